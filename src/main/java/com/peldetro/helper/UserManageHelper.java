/*
 * Keeps one shared UserInfo for the current user and runs login over HttpUtil. The UserInfo is
 * first filled from values cached in MySampleDate. Each request registers this object as
 * HttpUtil's callback, and onSuccess and onError switch on the event tag that was passed with the
 * request. A successful login refreshes the user fields from the response and writes account,
 * password, token and remember flag back to the cache. It then starts the token request and the
 * account sync, and finally notifies the OnLoginListener.
 */
package com.peldetro.helper;

import android.text.TextUtils;

import com.csst.commbase.ComBase;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.UserInfo;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;

import java.util.HashMap;

/**
 * 功能描述： 用户管理助理
 */
public class UserManageHelper implements HttpUtil.OnHttpCallback {

    /**
     * Single instance, created by getI on its first call.
     */
    private static UserManageHelper useManageHelper;
    private static String TAG = "UserManageHelper";
    /**
     * Static so that getUserId can serve it without an instance; 0 counts as not yet known.
     */
    private static int USER_ID;
    private UserInfo mUserInfo = new UserInfo();
    private OnLoginListener loginListener;

    public static UserManageHelper getI() {
        if (useManageHelper == null) {
            useManageHelper = new UserManageHelper();
        }
        return useManageHelper;
    }

    /**
     * Private so that instances come only from getI; it fills mUserInfo from cached values so that
     * ogLogin() can log in again without user input.
     */
    private UserManageHelper() {
        //      利用Sample缓存的用户名
        mUserInfo.setUsername(MySampleDate.get().getStringValue("LoginAccount"));
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        mUserInfo.setUserPassword(MySampleDate.get().getStringValue("Password"));
        mUserInfo.setBaiduChannelID(MySampleDate.get().getStringValue("BaiduChannelID"));
    }

    public boolean isAutoLogin() {
        // Reads the flag from the cache again rather than the field, so a value written by
        // saveLoginInfo or cleared by clearPartLoginInfo is picked up.
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        Lg.i(TAG, "是否自动登录：" + mUserInfo.isRemember());
        return mUserInfo.isRemember();
    }

    public boolean hasBiduChannelID() {
        if (mUserInfo.getBaiduChannelID() == null || mUserInfo.getBaiduChannelID().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The result depends only on the stored password: true makes ogLogin() skip the request. An
     * empty username only notifies the listener with LoginFail and does not change the result.
     */
    public boolean isErrorValue() {
        if (mUserInfo.getUsername().isEmpty()) {
            if (loginListener != null) {
                loginListener.onLogin(EnumEvent.LoginFail.getEventCode(), EnumEvent.LoginFail.getEventCode());
            }
        }
        return mUserInfo.getUserPassword().isEmpty();
    }

    /**
     * 功能描述： 第一次登录。
     */
    public void ogLogin(String userName, String password, boolean RememberPassword) {
        // The username is not stored here; mUserInfo receives it from the server response in
        // updateUserInfo.
        mUserInfo.setRemember(RememberPassword);
        mUserInfo.setUserPassword(password);
        HashMap<String, String> pMap = new HashMap<String, String>();
        pMap.put("username", userName);
        pMap.put("password", password);
        // channelId comes from the cached value loaded in the constructor, while the no-argument
        // overload sends the push ID set through setJPushId.
        pMap.put("channelId", mUserInfo.getBaiduChannelID());
        pMap.put("deviceType", "3");
        HttpUtil http = HttpUtil.getI();
        // Setting the callback before each request routes the response to onSuccess or onError
        // here, and the third argument is the tag they switch on.
        http.setEntireCallback(this);
        http.Post("login", pMap, EnumEvent.UserLoginEvent.getInt());
    }

    /**
     * 功能描述： 重复登录，自动登录
     */
    public void ogLogin() {
        if (isErrorValue()) {
            return;
        }
        HashMap<String, String> pMap = new HashMap<String, String>();
        pMap.put("username", mUserInfo.getUsername());
        pMap.put("password", mUserInfo.getUserPassword());
        pMap.put("channelId", mUserInfo.getPushID());
        pMap.put("deviceType", "3");
        // language is "1" when ComBase.isCN is set, otherwise "2".
        pMap.put("language", ComBase.isCN ? "1" : "2");
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Post("login", pMap, EnumEvent.UserLoginEvent.getInt());
    }

    /**
     * 功能描述： 获取 莹石云的token
     */
    private void getPlantEzvivToken() {
        Lg.i(TAG, "获取ing,莹石的token !");
        // Both values are read from the cache that saveLoginInfo writes, so this call has to come
        // after it in onSuccess.
        String username = MySampleDate.get().getStringValue("LoginAccount");
        String token = MySampleDate.get().getToKen();
        if (username.isEmpty() || token.isEmpty()) {
            return;//主账号或token为空时 ，不请求
        }
        // The request path is the account with the prefix "ysyun/", so account "alice" requests
        // "ysyun/alice" with the cached token.
        username = "ysyun/" + username;
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Get(username, null, EnumEvent.GetPlantEzvizTokeyEvent.getInt(), token);
    }

    /**
     * 功能描述： 与第三方同步绑定账号。主要是莹石云。
     */
    private void syncAccount() {
        // Only an account with a bound phone number is synced; the number is sent together with
        // the cached token.
        if (mUserInfo.getTel() == null || mUserInfo.getTel().isEmpty()) {
            Lg.i(TAG, "1用户无绑定或者手机号，不需要同步！");
            return;
        }
        Lg.i(TAG, "与平台，进行ing同步！");
        HashMap<String, String> pMap = new HashMap<String, String>();
        pMap.put("tel", mUserInfo.getTel());
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.
                Post("ysyun/sync", pMap, EnumEvent.SyncAccountEvent.getInt(), MySampleDate.get().getToKen());
    }

    /**
     * 功能描述： 保存登录信息 本地。主要用在自动登录。
     */
    private void saveLoginInfo() {
        //如果有绑定手机号，使用手机号
        String accout = mUserInfo.getTel();
        // Falls back to the username when no phone number is bound, so the next automatic login
        // uses the phone number whenever there is one.
        if (TextUtils.isEmpty(accout)) accout = mUserInfo.getUsername();
        MySampleDate.get().saveStringValue("LoginAccount", accout);
        MySampleDate.get().saveStringValue("Password", mUserInfo.getUserPassword());
        MySampleDate.get().saveStringValue("ToKen", mUserInfo.getToken());
        MySampleDate.get().saveBooleanValue("RememberPassword", mUserInfo.isRemember());

    }

    /**
     * 功能描述： 退出清理部分登录信息
     */
    public void clearPartLoginInfo() {
        // The cached login account is not cleared here, only password, remember flag and token.
        MySampleDate.get().clearPasswrdValue();
        MySampleDate.get().clearIsRememberPassword();
        MySampleDate.get().clearTokenValue();
    }

    /**
     * 功能描述： 注销清理
     */
    public void logoff() {
        clearPartLoginInfo();
    }

    /**
     * 功能描述： 更新用户信息
     *
     * @param userInfoMap
     */
    public void updateUserInfo(HashMap<String, String> userInfoMap) {
        // Integer.parseInt for companyCode and type throws on a missing or non-numeric value. Only
        // the userId parse is caught, and in that case USER_ID keeps its old value while the other
        // fields are already set.
        Lg.i(TAG, "刷新用户信息！");
        mUserInfo.setToken(userInfoMap.get("token"));
        mUserInfo.setCompanyCode(Integer.parseInt(userInfoMap.get("companyCode")));
        mUserInfo.setUsername(userInfoMap.get("username"));
        mUserInfo.setFullname(userInfoMap.get("fullname"));
        mUserInfo.setNickname(userInfoMap.get("nickname"));
        mUserInfo.setType(Integer.parseInt(userInfoMap.get("type")));
        mUserInfo.setTel(userInfoMap.get("tel"));
        mUserInfo.setMail(userInfoMap.get("mail"));
        mUserInfo.setRole(userInfoMap.get("role"));
        try {
            USER_ID = Integer.parseInt(userInfoMap.get("userId"));
            MySampleDate.get().saveInfo("UserId", USER_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getUserName() {
        return mUserInfo.getUsername();
    }

    public String getPhone() {
        return mUserInfo.getTel();
    }

    public String getFullName() {
        return mUserInfo.getFullname();
    }

    public String getNickName() {
        return mUserInfo.getNickname();
    }

    public String getEmail() {
        return mUserInfo.getMail();
    }

    /**
     * A zero USER_ID is treated as unset, so the cached "UserId" is read; while it stays 0 the
     * cache is read on every call.
     */
    public static int getUserId() {
        if (USER_ID == 0) {
            USER_ID = MySampleDate.get().getIntValue("UserId");
        }
        return USER_ID;
    }

    public String getJPushId() {
        return mUserInfo.getPushID();
    }

    public void setJPushId(String jPushId) {
        mUserInfo.setPushID(jPushId);
    }

    @Override
    public void onSuccess(int statusCode, String content, int method_TAG) {
        // Maps the tag back to the EnumEvent that was passed to Post or Get; events not listed in
        // the switch are ignored.
        EnumEvent eventTAG = EnumEvent.intMapValue(method_TAG);
        Lg.i(TAG, "onSuccess :" + eventTAG);
        switch (eventTAG) {
            case UserLoginEvent:
                Lg.i(TAG, " result:" + content);
                // The order matters: updateUserInfo sets token and tel, and saveLoginInfo writes
                // the token and account to the cache. getPlantEzvivToken and syncAccount then read
                // those values.
                updateUserInfo(com.ralsanix.ComBase.transHashMap(content));
                saveLoginInfo();
                getPlantEzvivToken();
                syncAccount();
                if (loginListener != null) {
                    loginListener.onLogin(EnumEvent.LoginSuccess.getEventCode(), method_TAG);
                }
                break;
            case SyncAccountEvent:
                Lg.i(TAG, " result:" + content);
                // Records in the cache that the sync succeeded.
                MySampleDate.get().saveBooleanValue("IsSyncAccount", true);
                break;
            case GetPlantEzvizTokeyEvent:
                Lg.i(TAG, " result:" + content);
                HashMap<String, String> resultMap = com.ralsanix.ComBase.transHashMap(content);
                String token = resultMap.get("accessToken");
                Lg.i(TAG, "莹石 token :" + token);
                // Passes the accessToken from the response to EzDeviceHelper.
                EzDeviceHelper.setEzSdkToken(token);
                break;
        }
    }

    @Override
    public void onError(int errStatus, String errorMsg, int method_TAG) {
        EnumEvent eventTAG = EnumEvent.intMapValue(method_TAG);
        Lg.e(TAG, "onError :" + eventTAG);
        switch (eventTAG) {
            // Only a failed login reaches the listener; failed sync or token requests are only
            // logged.
            case UserLoginEvent:
                if (loginListener != null) {
                    loginListener.onLogin(EnumEvent.LoginFail.getEventCode(), method_TAG);
                }
                break;
        }
    }

    /**
     * Receives the LoginSuccess or LoginFail event code together with the request's tag.
     */
    public interface OnLoginListener {
        public void onLogin(int loginCode, int eventTag);
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.loginListener = listener;
    }

}
