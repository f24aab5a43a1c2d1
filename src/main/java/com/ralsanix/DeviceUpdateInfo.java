/*
 * Describes one device version release: type, version string, module list, release time, update
 * notes in text and textEn, and a classification. Getters and setters store and return references
 * as given, with no checks or copies.
 */
package com.ralsanix;

import java.util.Date;
import java.util.List;

public class DeviceUpdateInfo {
    private int type;
    /**
     * 设备版本
     */
    private String productVersion;

    /**
     * Held by reference, so changes a caller makes to the list after setModules or getModules show
     * up here.
     */
    private List<DeviceModule> modules;
    /**
     * 版本上线时间
     */
    private Date addOn;

    /**
     * 版本更新说明
     */
    private String text;
    private String deviceClassification;
    /**
     * Kept alongside text; setting one never changes the other.
     */
    private String textEn;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public Date getAddOn() {
        return addOn;
    }

    public void setAddOn(Date addOn) {
        this.addOn = addOn;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDeviceClassification() {
        return deviceClassification;
    }

    public void setDeviceClassification(String deviceClassification) {
        this.deviceClassification = deviceClassification;
    }

    public String getTextEn() {
        return textEn;
    }

    public void setTextEn(String textEn) {
        this.textEn = textEn;
    }

    public List<DeviceModule> getModules() {
        return modules;
    }

    public void setModules(List<DeviceModule> modules) {
        this.modules = modules;
    }

    @Override
    public String toString() {
        // Prints modules through List.toString, which calls each DeviceModule's toString, and
        // addOn through Date.toString.
        return "DeviceUpdateInfo{" +
                "type=" + type +
                ", productVersion='" + productVersion + '\'' +
                ", modules=" + modules +
                ", addOn=" + addOn +
                ", text='" + text + '\'' +
                ", deviceClassification='" + deviceClassification + '\'' +
                ", textEn='" + textEn + '\'' +
                '}';
    }
}
