/*
 * A serializable holder for one device's capability flags (PTZ, talk, upgrade and zoom), its
 * online indicator, and its camera id, channel number and serial, with nothing beyond getters and
 * setters.
 */
package com.peldetro.data;

import java.io.Serializable;

public class EzDevInfo implements Serializable {

    private boolean isSupportPTZ;
    private boolean isSupportTalk;
    private boolean isSupportUpgrade;
    private boolean isSupportZoom;

    /**
     * Stored as an int rather than a boolean like the capability flags, and 0 by default.
     */
    private int isOnline;

    private String cameraId;
    /**
     * The channel number is kept as a String, so any numeric comparison needs parsing by the
     * caller.
     */
    private String channelNo;
    private String deviceSerial;

    public boolean isSupportPTZ() {
        return isSupportPTZ;
    }

    public boolean isSupportTalk() {
        return isSupportTalk;
    }

    public boolean isSupportUpgrade() {
        return isSupportUpgrade;
    }

    public boolean isSupportZoom() {
        return isSupportZoom;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * The setters drop the "is" prefix of the field names, so setSupportPTZ writes isSupportPTZ.
     */
    public void setSupportPTZ(boolean supportPTZ) {
        isSupportPTZ = supportPTZ;
    }

    public void setSupportTalk(boolean supportTalk) {
        isSupportTalk = supportTalk;
    }

    public void setSupportUpgrade(boolean supportUpgrade) {
        isSupportUpgrade = supportUpgrade;
    }

    public void setSupportZoom(boolean supportZoom) {
        isSupportZoom = supportZoom;
    }
}
