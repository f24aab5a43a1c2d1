/*
 * Carries the state of one device as a serializable bean: identity, firmware strings, network
 * details, alarm and GSM or PSTN settings, and its list of Partition objects. Nearly every field
 * is reached through a plain getter and setter pair with no validation or derived values. The
 * exceptions are isOnline and isVirtual, which turn a null wrapper into false, and authAlarmPush
 * and shareStartRepeat, which have getters but no setters.
 */
package com.peldetro.activity.lhd8006.bean;

import java.io.Serializable;
import java.util.List;

public class Lhd8006 implements Serializable{

    /**
     * Nullable; getOnline returns it as stored, while isOnline maps null to false.
     */
    private Boolean isOnline;

    /**
     * Starts as false, but setVirtual accepts null, which isVirtual again reports as false.
     */
    private Boolean isVirtual = false;

    /**
     * No setter is declared, so within this class the value stays at its initial true and
     * isAuthAlarmPush returns true; Java deserialization restores whatever value was stored
     * instead.
     */
    private boolean authAlarmPush = true;

    public int getShareEnd() {
        return shareEnd;
    }

    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }

    public int getShareStart() {
        return shareStart;
    }

    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }

    /**
     * The share fields are declared after their accessors, which Java allows; each is 0 until set.
     */
    private int shareEnd;
    private int shareStart;
    /**
     * Only a getter exists, so this stays 0 unless restored by deserialization.
     */
    private int shareStartRepeat;

    public int getShareStartRepeat() {
        return shareStartRepeat;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }

    public boolean isOnline() {
        // A null field gives false, Boolean.TRUE gives true and Boolean.FALSE gives false, so
        // callers can test this directly where unboxing getOnline could throw.
        return isOnline != null && isOnline;
    }

    public boolean isVirtual() {
        return isVirtual != null && isVirtual;
    }

    /**
     * Held only at device level; nothing here keeps it in step with the defendState of each
     * Partition in partitionList.
     */
    private int defendState;

    public int getDefendState() {
        return defendState;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    private int deviceId;

    private int userId;

    private String name;

    private int type;

    private String description;

    private int deviceCode;

    private String barcode;

    private int manufacturerCode;

    private String manufacturerName;

    private String prodictVersion;

    /**
     * Like the other Boolean wrapper fields below, this starts as null rather than false, so
     * callers that unbox getGprsEnabled, getGsmEnable, getGsmSecurityEnable, getPstnEnable or
     * getPstnTel must handle null first.
     */
    private Boolean gprsEnabled;

    private int gprsIntensity;

    /**
     * Stored and returned unchanged as a String; this class neither encodes nor checks it.
     */
    private String encryptKey;

    private int mainFeature;//mainFeature产品主要功能

    private int wifiFirm;

    private String zigbeeVersion;

    private String zigveeMacAddress;//zigbee标签编号

    private String publicIp;//上次连接服务器的公网IP

    private String serverAddress;

    private String wifiVersion;

    private String mainVersion;

    private String location;

    private int state;

    /**
     * A plain int with no bounds check; it is 0 until set.
     */
    private int sirenDuration;

    private String gsmMobile;

    private Boolean gsmEnable;

    private Boolean gsmSecurityEnable;

    private Boolean pstnEnable;//是否允许固话报警

    private Boolean pstnTel;

    /**
     * The setter keeps the caller's list reference and the getter returns that same reference, so
     * edits made through either side change what this bean holds; it is null until set.
     */
    private List<Partition> partitionList;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getProdictVersion() {
        return prodictVersion;
    }

    public void setProdictVersion(String prodictVersion) {
        this.prodictVersion = prodictVersion;
    }

    /**
     * Returns the raw wrapper, possibly null, unlike isOnline.
     */
    public Boolean getOnline() {
        return isOnline;
    }

    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public Boolean getVirtual() {
        return isVirtual;
    }

    /**
     * Accepts null, which replaces the false initializer.
     */
    public void setVirtual(Boolean virtual) {
        isVirtual = virtual;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public int getMainFeature() {
        return mainFeature;
    }

    public void setMainFeature(int mainFeature) {
        this.mainFeature = mainFeature;
    }

    public int getWifiFirm() {
        return wifiFirm;
    }

    public void setWifiFirm(int wifiFirm) {
        this.wifiFirm = wifiFirm;
    }

    public String getZigbeeVersion() {
        return zigbeeVersion;
    }

    public void setZigbeeVersion(String zigbeeVersion) {
        this.zigbeeVersion = zigbeeVersion;
    }

    public String getZigveeMacAddress() {
        return zigveeMacAddress;
    }

    public void setZigveeMacAddress(String zigveeMacAddress) {
        this.zigveeMacAddress = zigveeMacAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    public void setWifiVersion(String wifiVersion) {
        this.wifiVersion = wifiVersion;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public Boolean getGprsEnabled() {
        return gprsEnabled;
    }

    public void setGprsEnabled(Boolean gprsEnabled) {
        this.gprsEnabled = gprsEnabled;
    }

    public int getGprsIntensity() {
        return gprsIntensity;
    }

    public void setGprsIntensity(int gprsIntensity) {
        this.gprsIntensity = gprsIntensity;
    }

    public String getGsmMobile() {
        return gsmMobile;
    }

    public void setGsmMobile(String gsmMobile) {
        this.gsmMobile = gsmMobile;
    }

    public Boolean getGsmEnable() {
        return gsmEnable;
    }

    public void setGsmEnable(Boolean gsmEnable) {
        this.gsmEnable = gsmEnable;
    }

    public Boolean getGsmSecurityEnable() {
        return gsmSecurityEnable;
    }

    public void setGsmSecurityEnable(Boolean gsmSecurityEnable) {
        this.gsmSecurityEnable = gsmSecurityEnable;
    }

    public Boolean getPstnEnable() {
        return pstnEnable;
    }

    public void setPstnEnable(Boolean pstnEnable) {
        this.pstnEnable = pstnEnable;
    }

    public Boolean getPstnTel() {
        return pstnTel;
    }

    public void setPstnTel(Boolean pstnTel) {
        this.pstnTel = pstnTel;
    }

    public List<Partition> getPartitionList() {
        return partitionList;
    }

    public void setPartitionList(List<Partition> partitionList) {
        this.partitionList = partitionList;
    }

}
