/*
 * A serializable holder for one camera's details: its number, name and id, the parent device's
 * name, id and serial, a picture URL, and integer fields for defence, encryption, sharing, status
 * and video level. It only stores what its setters receive, so strings default to null and ints to
 * 0.
 */
package com.peldetro.data;

import java.io.Serializable;

public class EzDevCameraInfo implements Serializable {

    private int cameraNo;
    private int defence;
    /**
     * isEncrypt and isShared are ints rather than booleans, so callers compare them to numbers. No
     * allowed values are checked here.
     */
    private int isEncrypt;
    private int isShared;

    private int status;
    private int videoLevel;

    private String cameraId;
    private String cameraName;
    /**
     * deviceId is a String here, while ChildrenDevice keeps its deviceId as an int.
     */
    private String deviceId;
    private String deviceName;
    private String picUrl;
    private String deviceSerial;


    public int getCameraNo() {
        return cameraNo;
    }

    public int getDefence() {
        return defence;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public int getIsShared() {
        return isShared;
    }

    public int getStatus() {
        return status;
    }

    public String getCameraId() {
        return cameraId;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    /**
     * Each setter stores the value as given, including null, with no trimming or validation.
     */
    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }
}
