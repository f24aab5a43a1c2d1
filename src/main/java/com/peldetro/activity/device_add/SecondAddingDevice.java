/*
 * Offers a Wi-Fi form that is prefilled with the current SSID and a preset password, and reads the
 * serial from the "DeviceSerialNumber" extra. On next it passes serial, SSID and password to
 * ThirdAddingDevice. The serial and Wi-Fi values are static, so they are shared by all instances.
 */
package com.peldetro.activity.device_add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.peldetro.R;
import com.peldetro.control.NetControl;

public class SecondAddingDevice extends Activity implements View.OnClickListener {
    private static final String TAG = "SecondAddingDevice";

    /**
     * Starts empty; onCreate overwrites it, with null if the extra is missing.
     */
    private static String mDeviceSerialNumber = "";  //设备序列号
    private static String mWiFiName;
    /**
     * Static preset; after next is pressed it holds the typed text, so later instances prefill
     * that instead.
     */
    private static String mWiFiPassword = "CSST8090";
    private EditText et_WifiName;
    private EditText et_WifiPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adding_second);
        // init does not use the serial, so reading it afterwards is fine.
        init();

        /* 获取Intent传递过来的字符串 */
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceSerialNumber = intent.getStringExtra("DeviceSerialNumber");
        }
    }

    /**
     * 描述:初始化
     */
    private void init() {
        /* 初始化调用*/
        mWiFiName = NetControl.getWifiName(this);
        et_WifiName = (EditText) findViewById(R.id.secondAddingDevice_et_wifiName);
        et_WifiPassword = (EditText) findViewById(R.id.secondAddingDevice_et_password);

        et_WifiName.setText(mWiFiName);
        et_WifiPassword.setText(mWiFiPassword);

        // Only the next button gets this listener.
        findViewById(R.id.secondAddingDevice_bt_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secondAddingDevice_iv_BackLeft:
                Intent intent = new Intent(this, FirstAddingDevice.class);
                startActivity(intent);
                break;
            case R.id.secondAddingDevice_bt_next:
                /* 拿不到序列号 */
                if (mDeviceSerialNumber == null || mDeviceSerialNumber.isEmpty()) {
                    return;
                }
                // Unlike the first screen, neither value is trimmed.
                mWiFiPassword = String.valueOf(et_WifiPassword.getText());
                mWiFiName = String.valueOf(et_WifiName.getText());
                Intent ftIntent = new Intent(SecondAddingDevice.this, ThirdAddingDevice.class);
                ftIntent.putExtra("DeviceSerialNumber", mDeviceSerialNumber);
                ftIntent.putExtra("WifiID", mWiFiName);
                ftIntent.putExtra("WifiPassword", mWiFiPassword);
                startActivity(ftIntent);

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The password field gets focus only when an SSID was found.
        if (!mWiFiName.isEmpty()) {
            et_WifiPassword.setFocusable(true);
            et_WifiPassword.setFocusableInTouchMode(true);
            et_WifiPassword.requestFocus();
        }
    }
}
