/*
 * Plain data holder for a sub-device: a string id, an int type, a string state and a title, with
 * only getters and setters.
 */
package com.ralsanix;

public class SubDevice {

    private String deviceId; //子设备编号
    private int deviceType; //子设备类型
    private String deviceState; //子设备状态
    private String deviceTitle; //子设备标题

    public SubDevice() {

    }

    /**
     * Sets every field except deviceTitle, which stays null until setDeviceTitle runs; the
     * no-argument constructor leaves all three strings null and the type at 0.
     */
    public SubDevice(String deviceId, int deviceType, String deviceState) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.deviceState = deviceState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }
}
