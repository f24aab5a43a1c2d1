/*
 * Shows the final success screen of device adding. It sets a title, picks a device icon from the
 * type stored in FoscamDeviceManager, and gives a debounced submit button that opens HnActivity.
 * The back key is swallowed, and when the screen is destroyed it resets the shared
 * SmartLinkConstant values for a later setup.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.ralsanix.OnClickNoDoubleListener;

public class FoscamSmartLinkCompletedActivity extends Activity {

    private TextView mCustomizedActionbarTitle = null;
    private ImageView mDeviceIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foscam_smartlinkcompleted);

        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setVisibility(View.GONE);
        mCustomizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mCustomizedActionbarTitle.setText(getResources().getString(R.string.add_title));
        findViewById(R.id.foscamAddingDeviceCompletedSubmit).setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.foscamAddingDeviceCompletedSubmit) {
                    goDeviceListActivity();
                }
            }
        });

        mDeviceIcon = (ImageView) findViewById(R.id.foscamAddingDevice_DeviceIcon);
        // The type comes from the device saved during setup, which must be non-null here. Types
        // 1103 and 1104 get their own icons, and any other type keeps the layout's default image.
        switch (FoscamDeviceManager.getInstance().getmFoscamDevice().getType()) {
            case 1103:
                mDeviceIcon.setImageResource(R.mipmap.foscam_add_ptz_success);
                break;
            case 1104:
                mDeviceIcon.setImageResource(R.mipmap.foscam_add_ptz_2607_success);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts HnActivity without finishing this activity.
     */
    private void goDeviceListActivity() {
        startActivity(new Intent(this, HnActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the stored password and setting firstSmartLink back to true prepares these
        // statics for a later setup run.
        SmartLinkConstant.curWifiPassword = "";
        SmartLinkConstant.firstSmartLink = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed without finishing, so the submit button is the screen's own way
                // forward.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
