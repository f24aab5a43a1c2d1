/*
 * Wi-Fi step of the device setup: it prefills the current network name and takes the Wi-Fi
 * password. Next checks that Wi-Fi is connected and that the password has at least 8 characters.
 * It then saves the password in the static SmartLinkConstant fields and opens the smart-link
 * screen with the network name, the password, a key-management index and the model. Later resumes
 * refill the saved password, but the first resume after firstSmartLink is set does not.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.util.PasswordUtil;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoscamConfigWifiActivity extends MyBaseActivity {
    private static final String TAG = "FoscamConfigWifiActivity";

    private TextView mTVDeviceModel = null;
    private EditText mEtWifiName = null;
    private EditText mEtWifiPassword = null;

    /**
     * Read again from NetControl both when the form is prefilled and when Next is pressed, so the
     * value sent is the network connected at that moment.
     */
    private String mWiFiName = "";
    private String mWiFiPassword = "";

    private ImageView mPasswordShowIv = null;
    private boolean isShowPw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foscam_configwifi);

        initViews();
        getRemoteData();
    }

    private void initViews() {
        //initialize the customized actionBar
        OnClickNoDoubleListener onClickNoDoubleListener=new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId())
                {
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                    case R.id.firstAddingDevice_FirstAddBt:
                        goSmartLinkUI();
                        break;
                    case R.id.fistAddingDevice_showPwBt:
                        isShowPw = !isShowPw;
                        PasswordUtil passwordUtil = new PasswordUtil();
                        passwordUtil.passwordVisibleSwitch(isShowPw, mEtWifiPassword, mPasswordShowIv);
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);

        TextView foscamTitle = (TextView)findViewById(R.id.customizedActionbarTitle);
        foscamTitle.setText(getResources().getString(R.string.addingDevice_First_title));

        mTVDeviceModel = (TextView)findViewById(R.id.firsAddingDevice_tvDeviceName);
        mEtWifiName = (EditText)findViewById(R.id.fistAddingDevice_etWifiName);
        mEtWifiPassword = (EditText)findViewById(R.id.fistAddingDevice_etPassword);
        preEditWifiName();

        mPasswordShowIv = (ImageView) findViewById(R.id.fistAddingDevice_showPwBt);
        mPasswordShowIv.setOnClickListener(onClickNoDoubleListener);

        //下一步
        findViewById(R.id.firstAddingDevice_FirstAddBt).setOnClickListener(onClickNoDoubleListener);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {

    }

    private void getRemoteData() {
        // The model label is always the fixed text "P2P", matching the devicemodel extra sent
        // later.
        mTVDeviceModel.setText("P2P");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the flag is cleared and the field keeps its current content. On
        // later resumes, such as returning from the smart-link screen, the stored password is
        // restored.
        if (SmartLinkConstant.firstSmartLink)
        {
            //第一次登陆不显示之前的密码
            SmartLinkConstant.firstSmartLink = false;
        }
        else
        {
            if (!TextUtils.isEmpty(SmartLinkConstant.curWifiPassword))
            {
                mEtWifiPassword.setText(SmartLinkConstant.curWifiPassword);

            }
        }

    }

    private void preEditWifiName() {
        mWiFiName = NetControl.getWifiName(this);
        // Only the displayed text is trimmed; mWiFiName itself keeps whatever NetControl returned.
        mEtWifiName.setText(mWiFiName.trim());
    }

    private boolean isWifiModel() {
        mWiFiName = NetControl.getWifiName(this);
        // An empty name is treated as not being on Wi-Fi. The warning's button closes this screen.
        if (TextUtils.isEmpty(mWiFiName)) {
            showWarningMessage(R.string.add_wifi_disable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return false;
        } else {
            return true;
        }
    }

    private void goSmartLinkUI() {
        if (isWifiModel()) {
            mWiFiPassword = mEtWifiPassword.getText().toString().trim();
            // Counts the field's raw text, so spaces around the password count toward the 8
            // characters.
            if (mEtWifiPassword.length() < 8) {
                Tt.show(this,getResources().getString(R.string.Common_WiFiPWD_FormatError));
                return;
            }
            // Saving the password here lets onResume restore it when the user comes back from the
            // next screen.
            SmartLinkConstant.firstSmartLink = false;
            SmartLinkConstant.curWifiPassword = mWiFiPassword;

            // Takes the single character at index 20 of the serial number, so the serial must be
            // at least 21 characters long or substring throws.
            String deviceBrand = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum().substring(20, 21);
            Pattern p = Pattern.compile("[5CDEcde]");
            Matcher m = p.matcher(deviceBrand);

            // This activity is not finished, so back from the smart-link screen returns here.
            Intent intent = new Intent(this, FoscamSmartLinkIpcActivity.class);
            intent.putExtra("wifi_name", mWiFiName);
            intent.putExtra("wifi_password", mWiFiPassword);
            intent.putExtra("scan_code", getPwdType());
            intent.putExtra("devicemodel", "P2P");
            startActivity(intent);
        }
    }
    /**
     * Finds the saved network whose SSID and network id match the current connection. It returns
     * the lowest set bit among indices 0 to 4 of allowedKeyManagement, which are the
     * WifiConfiguration.KeyMgmt constants, so a WPA_PSK network gives 1. If no network matches, it
     * returns 0.
     */
    private int getPwdType() {

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        WifiInfo info = wifiManager.getConnectionInfo();



        for (WifiConfiguration existingConfig : existingConfigs) {

            // Android wraps UTF-8 SSIDs in double quotes, so quotes are stripped on both sides
            // before comparing.
            String SSID = existingConfig.SSID.replace("\"", "");

            if (info.getSSID().replace("\"", "")
                    .equals(SSID) && info.getNetworkId() == existingConfig.networkId) {
                for (int i = 0; i < 5; i++) {
                    if (existingConfig.allowedKeyManagement.get(i)) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }
}
