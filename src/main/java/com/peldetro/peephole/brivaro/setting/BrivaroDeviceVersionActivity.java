/*
 * Shows the software and plugin versions of the device cached in BrivaroManager, formatting the
 * software version when it has exactly four characters. If the manager is not logged in, a login
 * starts before the views are filled. Only the back button reacts to clicks. onResume and onPause
 * add nothing to the framework behaviour.
 */
package com.peldetro.peephole.brivaro.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.helper.Lg;
import com.peldetro.peephole.brivaro.BrivaroManager;

public class BrivaroDeviceVersionActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "BrivaroDeviceVersionActivity";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_deviceversion);
        // The login runs before initViews, but initViews reads the cached device straight away
        // without waiting for the login.
        if (! BrivaroManager.isLogin) {
            Lg.e(TAG, "userLogin***************");
            BrivaroManager.getInstance().userLogin();
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
        TextView mTextView = (TextView) findViewById(R.id.customizedActionbarTitle);
        mTextView.setText(getResources().getString(R.string.deviceVersion));

        initDoorBellSoftVersion();


        findViewById(R.id.brivaro_version_pluginLayout).setOnClickListener(this);
        TextView tv_plugin = (TextView) findViewById(R.id.brivaro_version_plugin);

        // A non-empty value gets a "V" prefix. For example, "2.1" is shown as "V2.1".
        String productVersion = BrivaroManager.getInstance().getBrivaroDevice().getProductVersion();
        if (!TextUtils.isEmpty(productVersion)) {
            tv_plugin.setText("V" + productVersion);
        }
    }

    private void initDoorBellSoftVersion(){

        findViewById(R.id.brivaro_version_softLayout).setOnClickListener(this);
        TextView tv_version = (TextView) findViewById(R.id.brivaro_DeviceVersionTv);

        String softVersion = BrivaroManager.getInstance().getBrivaroDevice().getSwVersion();
        if (!TextUtils.isEmpty(softVersion)) {

            // Any length other than four is shown unchanged. A four-character value is split after
            // its first and second characters, so "1234" becomes "V1.2.34.".
            if (softVersion.length() != 4) {
                tv_version.setText(softVersion);
            } else {
                String formatSoftVersion = "V" + softVersion.charAt(0) + "." + softVersion.charAt(1) + "." + softVersion.substring(2) + ".";
                tv_version.setText(formatSoftVersion);
            }
        }

    }

    /**
     * Other registered views fall through the switch without any action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customizedActionbarUpback:
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
