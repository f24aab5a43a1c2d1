/*
 * Collects the Wi-Fi name and password that a smart-link device will be set up with, then passes
 * both to BrivaroScanQrcodeActivity as the extras WIFI_NAME and WIFI_PWD. The name field is filled
 * in from the phone's current Wi-Fi connection. One no-double-click listener handles the back
 * arrow, the submit button and the password visibility toggle. Submit goes ahead only when Wi-Fi
 * is active and the password passes a length check and a character check.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.helper.TextHelper;
import com.peldetro.util.PasswordUtil;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

public class BrivaroConfigureWifiActivity extends Activity {
    private static final String TAG = "BrivaroConfigureWifiActivity";

    private EditText mEtWifiName = null;
    private EditText mEtWifiPassword = null;

    /**
     * Holds the untrimmed name read at creation; goScanQrcodeUI sends this value, not the name
     * field's current text.
     */
    private String mWiFiName = "";

    private ImageView mPasswordShowIv;
    /**
     * Tracks the toggle state across clicks; each click on the eye icon flips it and then applies
     * it to the password field.
     */
    private boolean isShowPassword = false;
    private PasswordUtil pwdUtil = new PasswordUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_smartlink);
        initViews();
    }

    private void initViews() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The Wi-Fi check applies only to the submit button, so back and the password
                // toggle still work without Wi-Fi.
                if(!NetControl.isWiFiActive(BrivaroConfigureWifiActivity.this) && (v.getId() == R.id.brivaroSmartLinkSubmit)){
                    Tt.show(BrivaroConfigureWifiActivity.this,getString(R.string.Brivaro_AddDevice_Error_For_JustWifi));
                    return;
                }
                int id = v.getId();
                if(id == R.id.customizedActionbarUpback){
                    finish();
                }else if(id == R.id.brivaroSmartLinkSubmit){
                    goScanQrcodeUI();
                }else if(id == R.id.BrivaroSmartLink_showPwBt){
                    isShowPassword = !isShowPassword;
                    pwdUtil.passwordVisibleSwitch(isShowPassword, mEtWifiPassword, mPasswordShowIv);
                }
            }
        };
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(listener);
        TextView title = findViewById(R.id.customizedActionbarTitle);
        title.setText(getResources().getString(R.string.add_title));
        findViewById(R.id.brivaroSmartLinkSubmit).setOnClickListener(listener);

        mEtWifiName = findViewById(R.id.BrivaroSmartLink_etWifiName);
        mEtWifiPassword = findViewById(R.id.BrivaroSmartLink_etPassword);

        mPasswordShowIv = findViewById(R.id.BrivaroSmartLink_showPwBt);
        mPasswordShowIv.setOnClickListener(listener);
        preEditWifiName();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Hides the password each time the screen comes back to the foreground, so a password
        // shown earlier is not still visible.
        pwdUtil.passwordVisibleSwitch(false, mEtWifiPassword, mPasswordShowIv);

    }

    private void preEditWifiName() {
        mWiFiName = NetControl.getWifiName(this);
        mEtWifiName.setText(mWiFiName.trim());
    }


    private void goScanQrcodeUI() {

        String mWiFiPassword = mEtWifiPassword.getText().toString().trim();
        // The length is taken from the field's raw text, so leading or trailing spaces count
        // toward the minimum of 8 characters.
        if(mEtWifiPassword.length()<8){
            Tt.show(BrivaroConfigureWifiActivity.this, getResources().getString(R.string.Common_WiFiPWD_FormatError));
            return;
        }
        // A non-zero result is used as a string resource id that names the problem and is shown as
        // a toast.
        int errRes = TextHelper.checkNameLegal(mWiFiPassword);
        if(errRes != 0){
            Tt.show(BrivaroConfigureWifiActivity.this,getString(errRes));
            return;
        }
        mWiFiPassword = mEtWifiPassword.getText().toString().trim();
        Intent intent = new Intent(this, BrivaroScanQrcodeActivity.class);
        intent.putExtra("WIFI_NAME", mWiFiName);
        intent.putExtra("WIFI_PWD",  mWiFiPassword);
        startActivity(intent);
    }
}
