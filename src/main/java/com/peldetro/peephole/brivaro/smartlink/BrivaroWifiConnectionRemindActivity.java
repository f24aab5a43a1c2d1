/*
 * Reminder screen shown before the Wi-Fi setup: one no-double-click listener serves both the up
 * button and submit, and submit opens BrivaroConfigureWifiActivity only while Wi-Fi is the active
 * connection, otherwise showing a toast. Each resume also toasts a warning when no network is
 * available.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

/**
 * Eques智能猫眼：连接WiFi配置提醒.
 */
public class BrivaroWifiConnectionRemindActivity extends Activity  {
    /**
     * Reminder screen before adding an Brivaro peephole; Submit only moves to Wi-Fi configuration
     * while Wi-Fi is the active connection.
     */
    private static final String TAG = "BrivaroWifiConnectionRemindActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_wificonnection_remind);
        initViews();
    }

    private void initViews() {
        // Dispatches on the clicked view id, with the Wi-Fi check run first.
        OnClickNoDoubleListener clickListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String showMessage = "";
                // The Wi-Fi check applies only to submit; the up button always finishes.
                if (!NetControl.isWiFiActive(BrivaroWifiConnectionRemindActivity.this)) {
                    if(v.getId() == R.id.brivaroWificonnectionRemindSubmit){
                        showMessage = getString(R.string.Brivaro_AddDevice_Error_For_JustWifi);
                        Tt.show(BrivaroWifiConnectionRemindActivity.this, showMessage);
                        return;
                    }
                }

                switch (v.getId()) {
                    case R.id.brivaroWificonnectionRemindSubmit:
                        goSmartlinkUI();
                        break;

                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                }
            }
        };

        View view = findViewById(R.id.customizedActionbarUpback);
        view.setOnClickListener(clickListener);

        TextView textView = findViewById(R.id.customizedActionbarTitle);
        textView.setText(getResources().getString(R.string.add_title));

        view = findViewById(R.id.brivaroWificonnectionRemindSubmit);
        view.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only warns; the screen stays usable without a network.
        if (!NetControl.isNetworkAvailable(this)) {
            Tt.show(this, getString(R.string.netException));
        }
    }

    /**
     * Starts the next screen without finishing, so back returns here.
     */
    private void goSmartlinkUI() {
        Intent intent = new Intent(this, BrivaroConfigureWifiActivity.class);
        startActivity(intent);
    }

}
