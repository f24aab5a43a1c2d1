/*
 * Serializable session profile for the signed-in user: server token, login password and
 * remember-password choice, role, type, company code, contact and name fields, and a push
 * registration ID. Most accessors store and return fields unchanged. The name getters turn null
 * into "". getPushID fills an empty ID from JPush on demand, saves it through MySampleDate and
 * keeps it in the field, so later calls skip the lookup once a non-empty ID is held.
 */
package com.peldetro.data;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public int getCompanyCode() {
        return companyCode;
    }

    public int getType() {
        return this.type;
    }

    public String getFullname() {
        // Only the fullname and nickname getters map null to ""; getMail, getTel and the others
        // return null if a setter stored it.
        if (fullname == null) {
            return "";
        }
        return fullname;
    }

    public String getMail() {
        return mail;
    }

    public String getNickname() {
        if (nickname == null) {
            return "";
        }
        return nickname;
    }

    public String getRole() {
        return role;
    }

    public String getTel() {
        return tel;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getBaiduChannelID() {
        return BaiduChannelID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public boolean isRemember() {
        return remember;
    }

    public String getPushID() {
        // TextUtils.isEmpty treats null and "" alike, so setPushID(null) also triggers a fresh
        // lookup on the next call.
        if (TextUtils.isEmpty(pushID)) {
            String pushInfo = JPushInterface.getRegistrationID(SysApp.context);
            // The result is saved under "JPushId" before it is checked, so an empty registration
            // ID is saved as well.
            MySampleDate.get().saveStringValue("JPushId", pushInfo);
            pushID = pushInfo;
            // The registration ID can still be empty before JPush finishes registering; the fixed
            // fallback is returned without being kept, so later calls repeat the JPush lookup.
            if (TextUtils.isEmpty(pushID)) {
                return "123456";
            }
        }
        return pushID;
    }

    /**
     * Setting a non-empty ID here makes getPushID return it without asking JPush.
     */
    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setBaiduChannelID(String aBaiduChannelID) {
        this.BaiduChannelID = aBaiduChannelID;
    }

    public void setCompanyCode(int aCompanyCode) {
        companyCode = aCompanyCode;
    }

    public void setFullname(String aFullname) {
        fullname = aFullname;
    }

    public void setMail(String aMail) {
        mail = aMail;
    }

    public void setNickname(String aNickname) {
        nickname = aNickname;
    }

    public void setRole(String aRole) {
        role = aRole;
    }

    public void setTel(String aTel) {
        tel = aTel;
    }

    public void setToken(String aToken) {
        token = aToken;
    }

    public void setType(int aType) {
        type = aType;
    }

    public void setUsername(String aUsername) {
        username = aUsername;
    }


    public UserInfo() {
    }

    /**
     * 是否记住密码
     */
    private boolean remember = false;
    /**
     * 登录密码
     */
    private String userPassword = "";
    /**
     * type and companyCode have no initializer, so they read 0 until set.
     */
    private int type;
    private int companyCode;
    private String token = "";
    private String tel = "";
    private String mail = "";
    private String username = "";
    private String nickname = "";
    private String fullname = "";
    private String role = "";
    private String BaiduChannelID = "";
    private String pushID = "";
}
