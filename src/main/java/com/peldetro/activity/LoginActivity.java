/*
 * Signs a user in: the fields are filled from stored preferences, the login is posted through
 * HttpUtil with this activity as the callback, and a successful reply starts three further
 * requests. When the reply's company code is "0", the user info and credentials are stored, ads
 * are requested, and an Ezviz token request and an account sync are posted. The sync's reply,
 * whether success or error, opens HnActivity and finishes this screen. Every request registers
 * this activity as HttpUtil's callback again, and onSuccess and onError tell the replies apart by
 * event id. The submit button's text also serves as the flag that a login is in progress.
 */
package com.peldetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.activity.register.RegForget1;
import com.peldetro.control.AdsAndNewsManage;
import com.peldetro.control.UserManage;
import com.peldetro.data.EnumEvent;
import com.peldetro.frames.SelfFragment;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.SecretClick;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.PushPopupsUtils;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginActivity extends Activity implements HttpUtil.OnHttpCallback {
    private static String TAG = "LoginActivity";

    private TextView tvSubmitBt;// 登录按钮

    private EditText etAccount;// 用户账号
    private EditText etPassword;// 用户/密码

    private CheckBox cbRememberPs;// 记住密码的选择按钮

    private boolean mIsRemember;

    /**
     * These are static, so their values outlive one instance and are shared by every
     * LoginActivity; mToKey is written in onSuccess just before saveLoginInfo stores it.
     */
    private static String mUserAccount;// 用户账号
    private static String mPassword;// 用户密码
    private static String mToKey;// 登录返回的token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SelfFragment.first = true;
        setContentView(R.layout.login_activity);
        init();

        // This runs after init, so the stored remember-password choice overrides the checked
        // default that init sets.
        exportLocalInfo();

        // The intent extra "auto" submits the prefilled fields at once, and they still pass
        // through the same empty-field check as a click.
        if (getIntent().getBooleanExtra("auto", false)) {
            enterLogin();
        }
    }

    private void init() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The keyboard is hidden on every click, including taps on the background layout,
                // whose case does nothing else.
                ComBase.hideInputMethod(LoginActivity.this);
                switch (v.getId()) {
                case R.id.login_layout:
                    break;
                case R.id.login_tvSubmitBt:
                    Lg.i(TAG, "点击login Button!");
                    TextView temp = (TextView) findViewById(R.id.login_tvSubmitBt);
                    // While the button reads Logging a request is pending, so a second tap posts
                    // no second login; onError and the refused-login path put the normal label
                    // back.
                    if (!temp.getText().toString()
                            .equals(getString(R.string.Logging))) {
                        enterLogin();
                    }
                    break;
                case R.id.login_tvRegisterBt:
                    enterRegist();
                    break;
                case R.id.login_tvForgotPasswordBt:
                    enterForget();
                    break;
                case R.id.login_etAccount:
                    etAccount.setSelection(etAccount.getText().length());
                    break;
                }
            }
        };

        findViewById(R.id.login_layout).setOnClickListener(listener);
        findViewById(R.id.login_tvSubmitBt).setOnClickListener(listener);
        findViewById(R.id.login_tvRegisterBt).setOnClickListener(listener);
        findViewById(R.id.login_tvForgotPasswordBt).setOnClickListener(
                listener);

        tvSubmitBt = (TextView) findViewById(R.id.login_tvSubmitBt);
        etAccount = (EditText) findViewById(R.id.login_etAccount);
        etPassword = (EditText) findViewById(R.id.login_etPassword);
        cbRememberPs = (CheckBox) findViewById(R.id.login_RememberPasswordButton);

        cbRememberPs.setChecked(true);

        // 连续点击图标10次，按密码框内容触发隐藏设置
        SecretClick.set(findViewById(R.id.icon), 10, () -> {
            String pass = etPassword.getText().toString().trim();
            if (pass.equals("7355608")) {
                SecretClick.ENABLE_SECRET =true;
                Tt.show(this, getString(R.string.app_name));
            }else if (pass.equals("0")){
                // Swaps the two server URLs, so entering the same value again switches back to the
                // first one.
                String tmp = HttpUtil.mUrl;
                HttpUtil.mUrl = HttpUtil.mUrl2;
                HttpUtil.mUrl2 = tmp;
                Tt.show(this, HttpUtil.mUrl);
            }else if (pass.equals("debug")){
                MySampleDate msd = MySampleDate.getI(this,"set");
                // The toggled debug flag is saved in the "set" store, and the toast asks for a
                // restart before it takes effect.
                ComBase.debug = !ComBase.debug;
                msd.saveBooleanValue("debug", ComBase.debug);
                Tt.show(this, "debug:"+ ComBase.debug+", plz reset to enable");
            }
        }, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "conflict" extra logs out the previous session each time the screen resumes with
        // that intent.
        if (getIntent().getBooleanExtra("conflict", false))
            clearLogin();
    }

    /**
     * Returns true when input is missing, the opposite of valid. The account is checked first, so
     * with both fields empty only the account tip is shown and focus goes to etAccount.
     */
    private boolean checkInputContent() {

        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        View view = null;
        String mTip = "";
        boolean hasError = false;

        if (account.isEmpty()) {
            // 账号为空
            view = etAccount;
            mTip = getResources().getString(R.string.accountNotNull);
            hasError = true;
        }

        if (!hasError) {
            if (password.isEmpty()) {
                // 密码为空
                view = etPassword;
                mTip = getResources().getString(R.string.passwordNotNull);
                hasError = true;
            }
        }

        if (hasError) {
            view.setFocusable(true);
            Tt.show(this, mTip);
        }
        return hasError;
    }

    private void enterRegist() {

        Intent i = new Intent(this, RegForget1.class);
        i.putExtra("UseBehave", ComBase.UseBehave.Register);
        startActivity(i);

    }

    /**
     * 忘记密码
     */
    private void enterForget() {

        Intent i = new Intent(this, RegForget1.class);
        i.putExtra("UseBehave", ComBase.UseBehave.Forget);
        startActivity(i);

    }

    /**
     * Sends the trimmed account and password, the push channel id, the device type and a language
     * code ("1" when isCN, otherwise "2"); the label change after Post marks the request as in
     * flight.
     */
    private void enterLogin() {

        if (checkInputContent()) {
            return;
        }

        String username = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("channelId", UserManageHelper.getI().getJPushId());
        params.put("deviceType", "3");
        params.put("language",com.csst.commbase.ComBase.isCN?"1":"2");

        HttpUtil hu = HttpUtil.getI();
        hu.setEntireCallback(this);
        hu.Post("login", params, EnumEvent.UserLoginEvent.getInt());

        tvSubmitBt.setText(getString(R.string.Logging));
    }

    /**
     * 保存用户信息
     */
    private void saveLoginInfo() {
        // The stored login account is the phone number, or the user name when that is empty;
        // getPlantEzvivToken and syncAccount read it back from "LoginAccount".
        mUserAccount = UserManageHelper.getI().getPhone();
        if (TextUtils.isEmpty(mUserAccount)) {
            mUserAccount = UserManageHelper.getI().getUserName();
        }
        MySampleDate.get().saveStringValue("LoginAccount", mUserAccount);

        MySampleDate.get().saveStringValue("Password",
                etPassword.getText().toString().trim());
        MySampleDate.get().saveStringValue("ToKen", mToKey);

        /**
         * 保存是否记住密码
         */
        MySampleDate.get().saveBooleanValue("RememberPassword",
                cbRememberPs.isChecked());
        // The password is written first and then blanked when remember is unchecked, so storage
        // keeps it only while the box is ticked.
        if (!cbRememberPs.isChecked()) {
            // 没有选择记住密码，则清空密码
            MySampleDate.get().saveStringValue("Password", "");
        }
        // RememberAccount keeps what the user typed, which exportLocalInfo puts back into the
        // field, while LoginAccount keeps the phone or name from the server.
        MySampleDate.get().saveStringValue("RememberAccount",
                etAccount.getText().toString().trim());
    }

    /**
     * 输出本地数据
     */
    private void exportLocalInfo() {
        /**
         * 输出账号
         */
        mUserAccount = MySampleDate.get().getStringValue("RememberAccount");
        etAccount.setText(mUserAccount);
        // Puts the cursor after the restored account text.
        etAccount.setSelection(mUserAccount.length());
        /**
         * 输出密码，根据情况，是否有选择要记住密码
         */
        if (MySampleDate.get().getBooleanValue("RememberPassword")) {
            mPassword = MySampleDate.get().getStringValue("Password");
            etPassword.setText(mPassword);
        }
        /**
         * 输出是否勾选记住密码
         */
        cbRememberPs
                .setChecked(MySampleDate.get().getBooleanValue("RememberPassword"));

    }

    /**
     * 进入首页
     */
    private void enterMain() {
        Lg.i(TAG, "推送退出标示置回false");
        // Resets the push exit flag that clearLogin sets to true on logout.
        PushPopupsUtils.systemOut = false;
        Lg.i(TAG, "进入主界面!");
        Intent intent = new Intent(this, HnActivity.class);
        intent.setAction("LoginSuccess");
        startActivity(intent);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    /**
     * 获取莹石的 Token
     */
    private void getPlantEzvivToken() {
        Lg.i(TAG, "获取ing,莹石的token !");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String token = MySampleDate.get().getToKen();

        // The request is skipped only when both the account and the token are empty; if either one
        // is present it is sent.
        if (account.isEmpty() && token.isEmpty()) {
            return;
        }

        String request = "ysyun/" + account;
        HttpUtil hu = HttpUtil.getI();
        hu.setEntireCallback(this);
        hu.Get(request, null, EnumEvent.GetPlantEzvizTokeyEvent.getInt(), token);
    }

    /**
     * 与服务器进行同步
     */
    private void syncAccount() {
        Lg.i(TAG, "与平台，进行ing同步！");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tel", account);

        HttpUtil hu = HttpUtil.getI();
        hu.setEntireCallback(this);
        // Posts the stored login account as "tel" together with the stored token; the reply
        // triggers enterMain.
        hu.Post("ysyun/sync", params, EnumEvent.SyncAccountEvent.getInt(),
                MySampleDate.get().getToKen());
    }

    /**
     * 接口返回的方法
     */
    @Override
    public void onSuccess(int taskid, String result, int eventid) {
        EnumEvent mEvent = EnumEvent.intMapValue(eventid);
        Lg.i(TAG, "success event :" + mEvent);
        switch (mEvent) {
        case UserLoginEvent:
            // 记录Token等相关信息（返回内容含token，不写入日志）
            Lg.i(TAG, " result received");
            // The token is read before the company code check, so mToKey is replaced even when the
            // login is refused.
            HashMap<String, String> responseMap = ComBase.transHashMap(result);
            mToKey = responseMap.get("token");

            // Only "0" lets the user in; any other code, or a missing key, keeps the user on this
            // screen and resets the button.
            if("0".equals(responseMap.get("companyCode"))){
                /**
                 * 存储信息，进入首页！
                 */
                UserManageHelper.getI().updateUserInfo(responseMap);
                // saveLoginInfo must run before the two requests below, because they read
                // "LoginAccount" from storage.
                saveLoginInfo();

                /**
                 * 广告和预览图
                 */
                getAds();

                getPlantEzvivToken();

                syncAccount();
            }else{
                tvSubmitBt.setText(getString(R.string.login));
                Tt.show(this,getString(R.string.login_limit));
            }
            break;
        case GetPlantEzvizTokeyEvent:

            // 返回内容含accessToken，不写入日志
            Lg.i(TAG, " result received");
            HashMap<String, String> ezmap = ComBase.transHashMap(result);

            EzDeviceHelper.setEzSdkToken(ezmap.get("accessToken"));

            break;
        case SyncAccountEvent:

            Lg.i(TAG, " result:" + result);

            // IsSyncAccount records how the sync ended; onError stores false and also calls
            // enterMain, so a failed sync does not block entry.
            MySampleDate.get().saveBooleanValue("IsSyncAccount", true);

            enterMain();

            break;

        default:
            break;
        }
    }

    @Override
    public void onError(int threadid, String error, int eventid) {
        EnumEvent mEvent = EnumEvent.intMapValue(eventid);
        Lg.e(TAG, "Error event is:" + mEvent);
        switch (mEvent) {
        case UserLoginEvent:
            tvSubmitBt.setText(getString(R.string.login));
            Lg.e(TAG, "登录失败！");
            Lg.e(TAG, "Error code:" + threadid + "  result:"
                    + ComBase.transferUTF8(error));
            // ErrorHelper shows the user-facing message; the log lines above only record the code
            // and text.
            ErrorHelper.getE(this).showError(threadid, error, eventid);

            break;
        case GetPlantEzvizTokeyEvent:
            Lg.e(TAG, "获取莹石token 失败！");
            Lg.e(TAG, "Error code:" + threadid + "  result:" + error);
            break;
        case SyncAccountEvent:
            Lg.e(TAG, "同步失败！");
            Lg.e(TAG, "Error code:" + threadid + "  result:" + error);

            MySampleDate.get().saveBooleanValue("IsSyncAccount", false);

            enterMain();

            break;
        default:
            break;
        }
    }

    private void clearLogin() {
        UserManage.user = null;
        // The user object is always cleared, but the logout call, the push-exit flag and the token
        // removal happen only when a token is stored.
        if (!TextUtils.isEmpty(MySampleDate.get().getStringValue("ToKen"))) {
            Lg.i(TAG, "用户登出！");
            UserManage um = UserManage.getInstance();
            um.setmCallBack(null);
            um.logOut();
            PushPopupsUtils.systemOut = true;
            MySampleDate.get().deleteStringValue("ToKen");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 解绑监听
        UserManage.getInstance().setmCallBack(null);

    }

    private void getAds() {
        AdsAndNewsManage manage = AdsAndNewsManage.getInstance();
        manage.setmCallBack(new AdsManageCallback(this));
        manage.getAdsInfo();
    }

    /**
     * Holds the activity through a WeakReference, so a pending ads request does not keep a closed
     * LoginActivity in memory.
     */
    private static class AdsManageCallback implements HttpUtil.OnManageCallBack {

        private final WeakReference<LoginActivity> weakReference;

        public AdsManageCallback(LoginActivity activity) {
            weakReference = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void onManageListener(int resultCode, int threadId, Object object) {
        }
    }

}
