/*
 * Wraps the account requests (profile fetch and update, version check, logout and password change)
 * behind one shared instance. Each request method reads the stored token where it needs one,
 * registers this object as util's callback with setEntireCallback, then sends the call tagged with
 * a request code. onSuccess and onError route the reply by that code, update shared state such as
 * the static user or the stored token, and pass the outcome to the single OnManageCallBack set
 * through setmCallBack.
 */
package com.peldetro.control;

import android.content.Context;
import android.text.TextUtils;

import com.peldetro.R;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.User;

import java.util.HashMap;

public class UserManage implements HttpUtil.OnHttpCallback {
    private static UserManage mUserManage;
    /**
     * Only one listener is held, so a later setmCallBack replaces the earlier one. While it is
     * null, both result handlers return right after logging.
     */
    private HttpUtil.OnManageCallBack mCallBack;
    /**
     * These codes share the switch in onSuccess with HttpUtil.GetUserInfo and
     * HttpUtil.ChangeUserInfoEvent, so that switch compiles only while all five values differ.
     */
    public final static int GET_VERSION = 0;
    public final static int LOGOUT = 1;
    public final static int CHANGE_PASSWORD = 2;
    private String TAG = UserManage.class.getSimpleName();
    private HttpUtil util = HttpUtil.getI();
    /**
     * Replaced as a whole by getUserFromResult after each successful profile fetch, and null until
     * the first one.
     */
    public static User user;
    public static String CHANNEL_ID="000000000000";

    private UserManage() {
    }

    public static UserManage getInstance() {
        if (mUserManage == null)
            mUserManage = new UserManage();
        return mUserManage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void getUserInfo() {
        String token = MySampleDate.get().getStringValue("ToKen");
        util.setEntireCallback(this);
        // The token is sent even when it is empty, unlike logOut, which skips its request in that
        // case.
        util.Get("users/info", null, HttpUtil.GetUserInfo, token);
    }

    /**
     * info must hold at least three entries, in the order nickname, full name, mail. A null or
     * empty entry is left out of the request, so for {"", "Ann", null} only fullname is sent.
     */
    public void updateUserInfo(Context context, String[] info) {
        final String ToKen = MySampleDate.get().getStringValue("ToKen");
        HashMap<String, String> keyValues = new HashMap<>();
        if (!TextUtils.isEmpty(info[0]))
            keyValues.put("nickname", info[0]);
        if (!TextUtils.isEmpty(info[1]))
            keyValues.put("fullname", info[1]);
        if (!TextUtils.isEmpty(info[2]))
            keyValues.put("mail", info[2]);
        util.setEntireCallback(this);
        util.Put("users/info", keyValues, HttpUtil.ChangeUserInfoEvent, ToKen);
    }

    private void getUserFromResult(HashMap<String, String> result) {
        User emp = new User();
        // parseInt throws NumberFormatException when userId is absent or not numeric. The static
        // user then keeps its old value, because it is assigned only on the last line.
        emp.setUserId(Integer.parseInt(result.get("userId")));
        emp.setUsername(result.get("username"));
        emp.setFullname(result.get("fullname"));
        emp.setNickname(result.get("nickname"));
        emp.setTel(result.get("tel"));
        emp.setMail(result.get("mail"));
        user = emp;
    }

    public void getAppVersion(int versionId) {
        util.setEntireCallback(this);
        util.Get("appversion/" + versionId, null, GET_VERSION);
    }

    public void logOut() {
        String token = MySampleDate.get().getStringValue("ToKen");
        // With no stored token no request goes out, so neither handler runs for this logout.
        if (TextUtils.isEmpty(token))
            return;
        util.setEntireCallback(this);
        util.Post("logout", new HashMap<String, String>(), LOGOUT, token);
    }

    public void changePassword(String oldPassword, String newPassword) {
        String token = MySampleDate.get().getStringValue("ToKen");
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPwd", oldPassword);
        params.put("newPwd", newPassword);
        util.setEntireCallback(this);
        util.Put("changepwd", params, CHANGE_PASSWORD, token);
    }

    @Override
    public void onSuccess(int status, String result, int requestCode) {
        Lg.i(TAG, "onSuccess result:" + result);
        // This check comes before the switch, so with no listener registered a successful logout
        // does not clear the stored token.
        if (mCallBack == null)
            return;
        switch (requestCode) {
            case HttpUtil.GetUserInfo:
                getUserFromResult(ComBase.transHashMap(result));
                if (mCallBack != null)
                    mCallBack.onManageListener(status, HttpUtil.GetUserInfo, result);
                break;
            case HttpUtil.ChangeUserInfoEvent:
                mCallBack.onManageListener(status, HttpUtil.ChangeUserInfoEvent, result);
                break;
            case LOGOUT:
                Lg.e(TAG, "帐号退出成功");
                MySampleDate.get().clearTokenValue();// 退出后，把服务器返回的token清空
                break;
            case CHANGE_PASSWORD:
                mCallBack.onManageListener(status, CHANGE_PASSWORD, result);
                break;
            case GET_VERSION:
                JsonHelper.transHashMap(result);
                mCallBack.onManageListener(status, GET_VERSION, result);
                break;
        }
    }

    @Override
    public void onError(int status, String result, int requestCode) {
        Lg.e(TAG, "onError \n code :" + status + "  result:" + result);
        if (mCallBack == null) return;

        // Logout failures are only logged and are never reported to the listener.
        if (requestCode == LOGOUT)
            return;
        switch (status) {
            case 3014:// 修改密码 错误原密码
                if (mCallBack != null)
                    mCallBack.onManageListener(status, requestCode, R.string.personal_alter_password_old_fail);
                break;
            case 4002:
                if (mCallBack != null)
                    mCallBack.onManageListener(status, requestCode, result);
                break;
            case -4:// 请求超时
                if (mCallBack != null)
                    mCallBack.onManageListener(status, requestCode, R.string.sys_timeout);
                break;
            default:
                // Any other status is reported as 0 with a localized failure text, so the listener
                // cannot recover the original status. 3014 and -4 pass a string resource id
                // instead, and 4002 passes the server text unchanged.
                if (mCallBack != null)
                    mCallBack.onManageListener(0, requestCode, SysApp.context.getString(R.string.t1_operation_failed));
                break;
        }
    }
}
