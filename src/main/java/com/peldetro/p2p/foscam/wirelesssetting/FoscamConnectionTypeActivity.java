/*
 * Lets the user pick between a wired and a WiFi connection before device setup, then opens the
 * matching configuration flow. The two option labels share one click listener that recolours them,
 * swaps which status layout is visible and records the choice in isWired. The submit button then
 * reads that flag in goConfigureWifiActivity. The choice starts as wired, so submitting without
 * touching either option takes the wired path.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.ralsanix.OnClickNoDoubleListener;

/**
 * 选择连接方式界面
 */

public class FoscamConnectionTypeActivity extends Activity {

    /**
     * Sent as the classname extra when the wired path is chosen.
     */
    public static final String TAG = "FoscamConnectionTypeActivity";
    private boolean isWired = true;
    private LinearLayout mWiredLayout;
    private LinearLayout mWifiLayout;
    private TextView mTvWired;
    private TextView mTvWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foscam_choisenettype);
        initViews();
    }

    private void initViews() {
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                    case R.id.foscamNetConnectionChoseSubmit:
                        goConfigureWifiActivity();
                        break;
                    // The selected option gets main_color and its status layout becomes VISIBLE.
                    // The other option uses foscam_wired and INVISIBLE, so its layout keeps its
                    // space and the screen does not shift between choices.
                    case R.id.foscam_wired:
                        mTvWired.setTextColor(getResources().getColor(R.color.main_color));
                        mTvWifi.setTextColor(getResources().getColor(R.color.foscam_wired));
                        mWiredLayout.setVisibility(View.VISIBLE);
                        mWifiLayout.setVisibility(View.INVISIBLE);
                        isWired = true;
                        break;
                    case R.id.foscam_wifi:
                        mTvWired.setTextColor(getResources().getColor(R.color.foscam_wired));
                        mTvWifi.setTextColor(getResources().getColor(R.color.main_color));
                        mWiredLayout.setVisibility(View.INVISIBLE);
                        mWifiLayout.setVisibility(View.VISIBLE);
                        isWired = false;
                        break;
                }
            }
        };
        //  返回
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);
        //  actionbar title
        TextView tvActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        tvActionbarTitle.setText(getResources().getString(R.string.Foscam_Title_NetConnectionType));
        // 线缆
        mTvWired = (TextView) findViewById(R.id.foscam_wired);
        mTvWired.setOnClickListener(onClickNoDoubleListener);
        //WiFi
        mTvWifi = (TextView) findViewById(R.id.foscam_wifi);
        mTvWifi.setOnClickListener(onClickNoDoubleListener);

        //  submit
        findViewById(R.id.foscamNetConnectionChoseSubmit).setOnClickListener(onClickNoDoubleListener);

        mWiredLayout = (LinearLayout) findViewById(R.id.FoscamNetConnectionWiredStatusLayout);
        mWifiLayout = (LinearLayout) findViewById(R.id.FoscamNetConnectionWifiStatusLayout);
    }

    /**
     * 按所选连接方式跳转到配置界面
     */
    private void goConfigureWifiActivity() {
        // Shared static SmartLink state is reset before either path starts: firstSmartLink is set
        // to true and any stored WiFi password is cleared to an empty string.
        SmartLinkConstant.firstSmartLink = true;
        SmartLinkConstant.curWifiPassword = "";
        Intent intent;
        // Wired opens FoscamSmartLinkIpcActivity with devicemodel "P2P" and this screen's TAG as
        // classname. WiFi opens FoscamConfigWifiActivity with no extras. In both cases this screen
        // is finished afterwards.
        if (isWired) {
            intent = new Intent(this, FoscamSmartLinkIpcActivity.class);
            intent.putExtra("devicemodel", "P2P");
            intent.putExtra("classname", TAG);
        } else {
            intent = new Intent(FoscamConnectionTypeActivity.this, FoscamConfigWifiActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
