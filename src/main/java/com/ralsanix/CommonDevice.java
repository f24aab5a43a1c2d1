/*
 * Holds the shared fields of a device: identity, owner, type, maker, version, online state, key,
 * sharing times, zigbee details, and filter and network-setup values. It has getters, setters and
 * a toString. Every field is public, so code may bypass the setters. Only setZigbeeMacAddress
 * changes what it stores, rewriting the address into upper-case hex pairs joined by colons.
 */
package com.ralsanix;

public class CommonDevice {

    /**
     * Starts at 0 explicitly; the other int fields also default to 0 and the strings to null.
     */
    public int deviceId = 0;
    public int userId;
    public String name;
    public int type;//设备类型
    public String description;
    public int deviceCode;
    public String barcode;
    public int manufacturerCode;
    public String manufacturerName;
    public String productVersion;
    public boolean isOnline; //是否在线
    public String encryptKey;
    /**
     * Defaults to false, so a device is treated as non-virtual unless this is set.
     */
    public boolean isVirtual = false;//是否虚拟设备
    /**配置开始时间*/
    public int shareStart;
    /**配置结束时间*/
    public int shareEnd;
    /**重复开始——周期*/
    public int shareStartRepeat;
    /**重复结束——周期*/
    public int shareEndRepeat;
    //zigbee 相关参数
    public String zigbeeVersion;
    /**
     * Assigned directly, this field skips the colon formatting that setZigbeeMacAddress applies,
     * so both forms can end up stored here.
     */
    public String zigbeeMacAddress;
    //query info过滤功能属性
    public int mainFeature;

    public int wifiFilm; //配网模式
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
    public String getProductVersion() {
        return productVersion;
    }
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }
    public boolean isOnline() {
        return isOnline;
    }
    /**
     * Writes the same field as setOnline; either name gives the same result.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    public String getEncryptKey() {
        return encryptKey;
    }
    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }
    public boolean isVirtual() {
        return isVirtual;
    }
    public void setVirtual(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }
    public int getShareStart() {
        return shareStart;
    }
    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }
    public int getShareEnd() {
        return shareEnd;
    }
    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }
    public int getShareStartRepeat() {
        return shareStartRepeat;
    }
    public void setShareStartRepeat(int shareStartRepeat) {
        this.shareStartRepeat = shareStartRepeat;
    }
    public int getShareEndRepeat() {
        return shareEndRepeat;
    }
    public void setShareEndRepeat(int shareEndRepeat) {
        this.shareEndRepeat = shareEndRepeat;
    }
    public String getZigbeeVersion() {
        return zigbeeVersion;
    }
    public void setZigbeeVersion(String zigbeeVersion) {
        this.zigbeeVersion = zigbeeVersion;
    }
    public String getZigbeeMacAddress() {
        return zigbeeMacAddress;
    }
    /**
     * Upper-cases the input with the default locale, then splits it into two-character pairs
     * joined by ":". Example: "00124b0001a2b3c4" becomes "00:12:4B:00:01:A2:B3:C4".
     */
    public void setZigbeeMacAddress(String zigbeeMacAddressT) {
        if (zigbeeMacAddressT == null) {
            this.zigbeeMacAddress = null;
            return;
        }
        String uZigbeeMacAddressT = zigbeeMacAddressT.toUpperCase();
        int leng = uZigbeeMacAddressT.length();
        StringBuffer sb = new StringBuffer();
        // i marks the exclusive end of each pair, so only complete pairs are taken and an
        // odd-length input drops its last character: "abc" becomes "AB".
        for(int i=2;i<=leng;i+=2){
            sb.append(uZigbeeMacAddressT.substring(i-2, i)+":");
        }
        // Removes the trailing colon. Input shorter than two characters leaves the buffer empty,
        // and the address is then stored as an empty string; null input is stored as null.
        this.zigbeeMacAddress = sb.length() == 0 ? "" : sb.substring(0, sb.length()-1);
    }
    public int getMainFeature() {
        return mainFeature;
    }
    public void setMainFeature(int mainFeature) {
        this.mainFeature = mainFeature;
    }
    public int getWifiFilm() {
        return wifiFilm;
    }
    public void setWifiFilm(int wifiFilm) {
        this.wifiFilm = wifiFilm;
    }
    @Override
    public String toString() {
        // Strings are wrapped in quotes, so a null name prints as 'null' rather than being left
        // out.
        return "CommonDevice{" +
                "deviceId=" + deviceId +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", description='" + description + '\'' +
                ", deviceCode=" + deviceCode +
                ", barcode='" + barcode + '\'' +
                ", manufacturerCode=" + manufacturerCode +
                ", manufacturerName='" + manufacturerName + '\'' +
                ", productVersion='" + productVersion + '\'' +
                ", isOnline=" + isOnline +
                ", encryptKey='" + encryptKey + '\'' +
                ", isVirtual=" + isVirtual +
                ", shareStart=" + shareStart +
                ", shareEnd=" + shareEnd +
                ", shareStartRepeat=" + shareStartRepeat +
                ", shareEndRepeat=" + shareEndRepeat +
                ", zigbeeVersion='" + zigbeeVersion + '\'' +
                ", zigbeeMacAddress='" + zigbeeMacAddress + '\'' +
                ", mainFeature=" + mainFeature +
                ", wifiFilm=" + wifiFilm +
                '}';
    }
}
