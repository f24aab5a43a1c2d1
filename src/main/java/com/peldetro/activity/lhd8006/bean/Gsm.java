/*
 * Holds one whitelist entry for a device: a numeric key, the owning device id, a phone string and
 * three permission flags, with plain getters and setters and no checks. Unlike the other beans
 * here it does not implement Serializable.
 */
package com.peldetro.activity.lhd8006.bean;

public class Gsm{

    private int gsmWhitelistId;

    private int deviceId;

    private String tel;

    /**
     * The three permission fields are Boolean wrappers that start as null, so unboxing an unset
     * one, as in if (g.getPermissionDefend()), throws a NullPointerException.
     */
    private Boolean permissionDefend;

    private Boolean permissionTalk;

    private Boolean permissionAlarm;

    public int getGsmWhitelistId() {
        return gsmWhitelistId;
    }

    public void setGsmWhitelistId(int gsmWhitelistId) {
        this.gsmWhitelistId = gsmWhitelistId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Boolean getPermissionDefend() {
        return permissionDefend;
    }

    public void setPermissionDefend(Boolean permissionDefend) {
        this.permissionDefend = permissionDefend;
    }

    public Boolean getPermissionTalk() {
        return permissionTalk;
    }

    public void setPermissionTalk(Boolean permissionTalk) {
        this.permissionTalk = permissionTalk;
    }

    public Boolean getPermissionAlarm() {
        return permissionAlarm;
    }

    public void setPermissionAlarm(Boolean permissionAlarm) {
        this.permissionAlarm = permissionAlarm;
    }

}
