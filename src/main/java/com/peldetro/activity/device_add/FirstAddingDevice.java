/*
 * Shows the first step of adding a scanned device. It reads the serial from the "ScanResult"
 * extra, fills the SSID field with the current Wi-Fi name, shows the model name from
 * EzDeviceHelper with a matching image, and on the add button passes serial, SSID and password to
 * ThirdAddingDevice. When EzDeviceHelper.isEzDevice accepts the serial, the activity registers
 * itself as listener and requests a token. The callback either opens RegisterEzviz or stores the
 * token, user id and an enabled flag in MySampleDate. Otherwise DeviceControl parses the serial.
 */
package com.peldetro.activity.device_add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.activity.register.RegisterEzviz;
import com.peldetro.control.DeviceControl;
import com.peldetro.control.NetControl;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.HashMap;

/**
 * 描述: 第一界面.
 * 1.进行设备过滤确认(获取序列号和类型)
 */
public class FirstAddingDevice extends Activity implements EzDeviceHelper.OnEzDeviceHelperListener {
    private static String TAG = "FirstAddingDevice";

    private EditText etSsId;
    private EditText etPassword;
    private ImageView ivShowPwBt;

    /* 设备名称*/
    private TextView tvDevName;
    /**
     * Static, so it is shared by all instances and keeps the last value; each launch with an
     * intent overwrites it, with null if the extra is absent.
     */
    private static String mDeviceSerialNumber;  //扫描二维码获取的设备序列号
    private String mWiFiName;
    private String mWiFiPassword;

    /**
     * Starts false, so the password begins masked with the disabled eye icon.
     */
    private boolean isShowPw = false;   //用来判断WIFI密码是否明文显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adding_first);
        init();
    }

    private void init() {
        /* 点击事件 */
        OnClickNoDoubleListener clickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Every handled click first hides the keyboard; the layout and the already-added
                // button have no case, so clicking them only does this.
                ComBase.hideInputMethod(FirstAddingDevice.this);

                switch (v.getId()) {
                    case R.id.firstAddingDevice_iv_BackLeft:
                        /* 跳转到主界面,并清除其上的Activity*/
                        Intent intent = new Intent(FirstAddingDevice.this, HnActivity.class);
                        // CLEAR_TOP brings an existing HnActivity forward and removes the
                        // activities above it; finish() also ends this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.firstAddingDevice_FirstAddBt:
                        enterNext();
                        break;
                    case R.id.fistAddingDevice_showPwBt:
                        handlerPasswordShow();
                        break;
                }

            }
        };

        // Read here because onResume relies on mWiFiName to decide whether to focus the password
        // field.
        mWiFiName = NetControl.getWifiName(this);

        /* 获取Intent传递过来的字符串 */
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceSerialNumber = intent.getStringExtra("ScanResult");
        }
        Lg.i(TAG, "获取的 Device Serial : " + mDeviceSerialNumber);

        /* 初始化调用*/
        findViewById(R.id.addDeviceActivity_layout).setOnClickListener(clickNoDoubleListener);
        findViewById(R.id.firstAddingDevice_FirstAddBt).setOnClickListener(clickNoDoubleListener);
        findViewById(R.id.firstAddingDevice_alreadyAddBt).setOnClickListener(clickNoDoubleListener);
        findViewById(R.id.firstAddingDevice_iv_BackLeft).setOnClickListener(clickNoDoubleListener);
        ImageView ivDeviceLog = (ImageView) findViewById(R.id.firsAddingDevice_ivDeviceLogo);
        ivShowPwBt = (ImageView) findViewById(R.id.fistAddingDevice_showPwBt);

        tvDevName = (TextView) findViewById(R.id.firsAddingDevice_tvDeviceName);
        etSsId = (EditText) findViewById(R.id.fistAddingDevice_etWifiName);
        etPassword = (EditText) findViewById(R.id.fistAddingDevice_etPassword);
        ivShowPwBt.setOnClickListener(clickNoDoubleListener);

        boolean eze = EzDeviceHelper.isEzDevice(mDeviceSerialNumber);

        etSsId.setText(mWiFiName);
        String modul_dev = EzDeviceHelper.getEzvizDeviceModel(mDeviceSerialNumber);
        tvDevName.setText(modul_dev);
        // Both checks run, so if a model string matched both substrings the later C2C image would
        // win.
        if (modul_dev.contains("CS-C6"))
            ivDeviceLog.setImageResource(R.mipmap.ipc_c6);
        if (modul_dev.contains("CS-C2C"))
            ivDeviceLog.setImageResource(R.mipmap.ipc_c2c);

        Lg.i(TAG, "是否为萤石的设备：" + eze);
        if (eze) {
            // The listener is set before the token request so the result reaches
            // onEzDeviceHelperListener.
            EzDeviceHelper ezh = EzDeviceHelper.getI();
            ezh.setEzDeviceHelperListener(this);
            ezh.obtainPlantEzvivTokey();
        } else {
            final DeviceControl dc = DeviceControl.Maker();
            dc.parseJDSerial(mDeviceSerialNumber);

            // isShowPw is always false at this point, so this sets the masked icon; the other
            // branch keeps the layout's own icon.
            if (isShowPw) {
                ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
            } else {
                ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
            }
        }
    }

    /**
     * 处理明文显示密码的操作
     */
    private void handlerPasswordShow() {
        // Each tap flips the flag, and the icon and input type below follow it.
        isShowPw = !isShowPw;
        if (isShowPw) {
            ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        etPassword.requestFocus();
        // Puts the caret after the last character, e.g. length 3 for "abc", so typing continues at
        // the end.
        Selection.setSelection(etPassword.getText(), etPassword.getText().toString().length());
    }

    /**
     * 进入配网WIFI的流程
     */
    private void enterNext() {
        /* 拿不到序列号 */
        if (mDeviceSerialNumber == null || mDeviceSerialNumber.isEmpty()) {
            return;
        }
        // The password is trimmed but the SSID is not: " pw " becomes "pw", while spaces in the
        // SSID stay.
        mWiFiPassword = etPassword.getText().toString().trim();
        mWiFiName = etSsId.getText().toString();
        Intent intent = new Intent(FirstAddingDevice.this, ThirdAddingDevice.class);
        intent.putExtra("DeviceSerialNumber", mDeviceSerialNumber);
        intent.putExtra("WifiID", mWiFiName);
        intent.putExtra("WifiPassword", mWiFiPassword);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After enterNext, mWiFiName holds the edited SSID text, so returning to this screen uses
        // that value.
        if (!mWiFiName.isEmpty()) {
            etPassword.setFocusable(true);
            etPassword.setFocusableInTouchMode(true);
            etPassword.requestFocus();
        }
    }

    @Override
    public void onEzDeviceHelperListener(int resultCond, int event, String eResult) {
        EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.i(TAG, "onEzDeviceHelperListener event :" + enumEvent);
        Lg.i(TAG, "resultCond:" + resultCond + " result :" + eResult);
        // For 4002 the enabled flag is cleared and RegisterEzviz opens for a result with request
        // code 0; onActivityResult decides whether this screen stays.
        if (resultCond == 4002) {
            MySampleDate.get().saveBooleanValue("IsOpenEzvizSer", false);
            Intent intent = new Intent(this, RegisterEzviz.class);
            startActivityForResult(intent, 0);  //跳转页面，注册萤石云


        } else {
            // Any other code means eResult is parsed as JSON; a null or empty map shows a toast
            // and leaves all stored values and the flag unchanged.
            final HashMap<String, String> hMap = JsonHelper.transHashMap(eResult);

            if (hMap == null || hMap.isEmpty()) {
                Tt.show(FirstAddingDevice.this, getString(R.string.obtainParsedData));
                return;
            }
            // Values are stored as returned by the map, so a missing key stores null.
            MySampleDate.get().saveStringValue("EzvizTokey", hMap.get("accessToken"));
            MySampleDate.get().saveStringValue("EzvizUserId", hMap.get("userId"));
            MySampleDate.get().saveBooleanValue("IsOpenEzvizSer", true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a plain back press, closes this screen; the
        // request code is not checked.
        if (resultCode != RESULT_OK) {
            finish();
        }
    }
}
