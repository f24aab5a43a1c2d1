/*
 * Shows a reminder screen after a device reset. It hides the action bar's up button and sets the
 * title. A debounced tap on the submit button opens the connection-type screen and closes this
 * one, and the hardware back key just closes it.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.ralsanix.OnClickNoDoubleListener;

public class FoscamResetDeviceRemindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foscam_deviceresetremind);

        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.customizedActionbarTitle);
        textView.setText(getResources().getString(R.string.reset_device));

        // The listener checks the clicked view's id, so only the submit button's id leads to
        // navigation; any other view wired to it would be ignored.
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int vid = v.getId();
                if(vid == R.id.foscamAddingDeviceCompleteResetSubmit) {
                    goDevicesListUI();
                }
            }
        };

        findViewById(R.id.foscamAddingDeviceCompleteResetSubmit).setOnClickListener(listener);
    }

    private void goDevicesListUI() {
        startActivity(new Intent(this, FoscamConnectionTypeActivity.class));
        // Finishing here keeps this reminder off the back stack, so back from the connection-type
        // screen does not return to it.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
