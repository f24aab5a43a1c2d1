/*
 * Carries the details of one device offered for sharing: text identifiers and codes, manufacturer
 * data, siren and delay settings, plus online and selection flags. It is a serializable bean with
 * plain accessors only. No field has an initialiser, so every String reads null and every number
 * and flag reads 0 or false until a setter runs.
 */
package com.peldetro.data;

import java.io.Serializable;

public class SharingDevice implements Serializable {
    /**
     * All eight strings are null until set, so callers must check for null before calling String
     * methods on what these getters return.
     */
    private String avatar, barCode, description, deviceCode, manufacturerName, name, productVersion, sharedCode;
    /**
     * Held as a String here, while SingleDevice holds deviceId as an int, so moving an id between
     * the two classes needs a conversion.
     */
    private String deviceId;
    private int manufacturerCode, sirenDuration, sirenVolume, type, dependDelay, alarmDelay;
    /**
     * Both flags start false; the setters are named setIsOnline and setIsSelect while the getters
     * are isOnline and isSelect.
     */
    private boolean isOnline, isSelect;

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public int getSirenVolume() {
        return sirenVolume;
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getName() {
        return name;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getSharedCode() {
        return sharedCode;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Stores the flag with no other effect; nothing else in this class reads isSelect.
     */
    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setDependDelay(int dependDelay) {
        this.dependDelay = dependDelay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setSharedCode(String sharedCode) {
        this.sharedCode = sharedCode;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public void setType(int type) {
        this.type = type;
    }

}
