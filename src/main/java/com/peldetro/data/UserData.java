/*
 * Serializable record of one user as a plain bean: identity, profile and contact strings, integer
 * type, state and device-type codes, a must-change-password flag, push-service identifiers, and
 * integer login, online and added times. Each getter returns its field as stored and each setter
 * overwrites it without checks, so the defaults below hold until a setter replaces them.
 */
package com.peldetro.data;

import java.io.Serializable;

public class UserData implements Serializable {
    public UserData() {
    }

    public void setDeviceType(int aDeviceType) {
        deviceType = aDeviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isMustChangePasswd() {
        return mustChangePasswd;
    }

    /**
     * Returns false until setOnline(true) is called; the flag is only stored, and nothing here
     * derives it from lastOnlineOn.
     */
    public boolean isOnline() {
        return isOnline;
    }

    public int getAddOn() {
        return addOn;
    }

    public int getLastLoginOn() {
        return lastLoginOn;
    }

    public int getLastOnlineOn() {
        return lastOnlineOn;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBaiduUserId() {
        return baiduUserId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getFullname() {
        return fullname;
    }

    public String getMail() {
        return mail;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTel() {
        return tel;
    }

    public String getUsername() {
        return username;
    }

    public void setAddOn(int aAddOn) {
        addOn = aAddOn;
    }

    public void setAvatar(String aAvatar) {
        avatar = aAvatar;
    }

    public void setBaiduUserId(String aBaiduUserId) {
        baiduUserId = aBaiduUserId;
    }

    public void setChannelId(String aChannelId) {
        channelId = aChannelId;
    }

    public void setFullname(String aFullname) {
        fullname = aFullname;
    }

    public void setLastLoginOn(int aLastLoginOn) {
        lastLoginOn = aLastLoginOn;
    }

    public void setLastOnlineOn(int aLastOnlineOn) {
        lastOnlineOn = aLastOnlineOn;
    }

    public void setMail(String aMail) {
        mail = aMail;
    }

    public void setMustChangePasswd(boolean aMustChangePasswd) {
        mustChangePasswd = aMustChangePasswd;
    }

    public void setNickname(String aNickname) {
        nickname = aNickname;
    }

    public void setOnline(boolean aOnline) {
        isOnline = aOnline;
    }

    public void setState(int aState) {
        state = aState;
    }

    public void setTel(String aTel) {
        tel = aTel;
    }

    public void setType(int aType) {
        type = aType;
    }

    public void setUserId(int aUserId) {
        userId = aUserId;
    }

    public void setUsername(String aUsername) {
        username = aUsername;
    }

    /**
     * Starts at 3 rather than 0, so a record that never gets setDeviceType still reads back 3
     * after serialization.
     */
    private int deviceType = 3;
    private int userId = 0;
    /**
     * String fields start empty instead of null, so getters return "" for untouched records; a
     * setter given null stores null, and these getters do not guard against it.
     */
    private String avatar = "";
    private String username = "";
    private String nickname = "";
    private String fullname = "";
    private String tel = "";
    private String mail = "";
    private int type = 1; //用户类型
    private int state = 0; // 用户状态
    /**
     * Defaults to true, so a new record reports a pending password change until
     * setMustChangePasswd(false) is called.
     */
    private boolean mustChangePasswd = true;
    /**
     * The time fields are plain ints that stay 0 until set; no conversion or unit is applied here.
     */
    private int lastLoginOn = 0;
    private String baiduUserId = "";
    private String channelId = "";
    private boolean isOnline = false;
    private int lastOnlineOn = 0;
    private int addOn = 0;
}
