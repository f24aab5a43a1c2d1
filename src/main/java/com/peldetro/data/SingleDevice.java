/*
 * Describes one device: account and parent ids, type and vendor codes, defence and siren settings,
 * the sharing window and permission flags, camera and peer-to-peer connection details, battery,
 * storage, Wi-Fi and doorbell settings, and a list of child devices. Most members are plain
 * accessors, but four getters derive a value. getName fills in a default name for types 2 and 4
 * and writes it back into the field. getSenseTime, getRingtone and getCaptureNum report a stored 0
 * as 1 and leave the field unchanged. toString prints the raw fields, so it can differ from what
 * those getters return.
 */
package com.peldetro.data;

import android.text.TextUtils;

import com.peldetro.R;
import com.peldetro.widget.SysApp;

import java.io.Serializable;
import java.util.List;

public class SingleDevice implements Serializable {

    /**
     * All these ints start at 0. Only senseTime, ringtone and captureNum have getters that map 0
     * to 1; every other getter returns 0 as stored, including the storage sizes, which are kept as
     * int.
     */
    private int deviceId, userId, parentId,  defendState, sirenDuration, type, companyCode, ringtone,volume,captureNum,format,
            deviceCode, manufacturerCode, shareStart, shareEnd, shareStartRepeat, shareEndRepeat, alarmDelay,dependDelay, batteryLevel,
    storageTotalSize,storageFreeSize,alarmEnable,dbLightEnable,doorbellRing,senseSensitivity,senseTime,
    wifiLevel,batteryStatus;
    /**
     * All of these start false, so every permission is denied by default; ShareMeInfo instead
     * starts alarm push and preview as true.
     */
    private boolean isVirtual, authAlarmPush, authDefendControl, isOnline, authIpcPreview, authIpcPlayback, authIpcTalk, authIpcCloud, authIpcAlarm, delayEnable,isSelect;
    /**
     * These strings have no initialiser and stay null until set, unlike the peer-to-peer strings
     * below, which start as "".
     */
    private String username, name, barcode,macAddress, encryptKey, ipcDeviceSerial, ipcCameraId, ipcCameraNo, ipcDeviceId, productVersion,owner,swVersion,hwVersion,wifiConfig,tutkSn;//设备名称、设备码、秘钥、IPC序列号、IPC摄像头ID、IPC摄像头码、IPC设备ID，产品版本,用户名,设备所属
    /**
     * Null until setChildren runs. getChildren returns that same list object, so changes made
     * through it show up in this device.
     */
    private List<ChildrenDevice> children;
    private long addOn;//添加时间

    /**
     * The peer-to-peer strings start as "" so their getters return an empty string rather than
     * null unless a setter passes null.
     */
    private String p2pSerialNum="";//p2p序列号
    private String p2pUsername="";//p2p序列用户名
    private String p2pPassword="";//p2p密码
    private String innerIp="";//内网IP地址
    /**
     * Both ports start at 88 rather than 0, so a record built with the constructor and never given
     * ports reports 88 for each.
     */
    private int port=88;//端口号
    private int mediaPort=88;
    private String dns="";

    /**
     * No initialiser, so it stays null until setDeviceUuid runs.
     */
    private String deviceUuid;

    /**
     * Named setSelect, while the other flag setters in this class use the setIs prefix, such as
     * setIsOnline and setIsVirtual.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Changing the type does not refresh a name that getName has already filled in, because that
     * name is no longer empty. For example, reading the name while type is 4 stores "LHT201", and
     * setting type to 2 afterwards still returns "LHT201".
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Setting null or "" lets the next getName call fill in the default name again for types 2 and
     * 4.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }

    /**
     * Named getIsOnline and paired with setIsOnline, unlike the is-prefixed getters used for the
     * permission flags.
     */
    public boolean getIsOnline() {
        return isOnline;
    }

    public boolean isDelayEnable() {
        return delayEnable;
    }


    public boolean getIsVirtual() {
        return isVirtual;
    }

    public boolean isAuthIpcAlarm() {
        return authIpcAlarm;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public boolean isAuthIpcCloud() {
        return authIpcCloud;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public int getDefendState() {
        return defendState;
    }

    public boolean isAuthIpcPreview() {
        return authIpcPreview;
    }

    public boolean isAuthIpcPlayback() {
        return authIpcPlayback;
    }

    public boolean isAuthIpcTalk() {
        return authIpcTalk;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getParentId() {
        return parentId;
    }

    public int getUserId() {
        return userId;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public int getType() {
        return type;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getShareEnd() {
        return shareEnd;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public int getShareEndRepeat() {
        return shareEndRepeat;
    }

    public int getShareStart() {
        return shareStart;
    }

    public int getShareStartRepeat() {
        return shareStartRepeat;
    }

    public List<ChildrenDevice> getChildren() {
        return children;
    }

    public long getAddOn() {
        return addOn;
    }

    public String getIpcCameraId() {
        return ipcCameraId;
    }

    public String getIpcCameraNo() {
        return ipcCameraNo;
    }

    public String getIpcDeviceId() {
        return ipcDeviceId;
    }

    public String getIpcDeviceSerial() {
        return ipcDeviceSerial;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * When the stored name is null or empty and the type is not 0, the switch picks a default:
     * type 2 reads a string resource through SysApp.context, and type 4 uses a fixed model string.
     * The result is written into the field, so this getter changes state and later calls skip the
     * lookup. For any other type, or when a name is already stored, the field is returned
     * unchanged, null included. For example, type 4 with name "" returns "LHT201" and leaves name
     * set to "LHT201".
     */
    public String getName() {
        if (TextUtils.isEmpty(name) && type != 0) {
            switch (type) {
                case 2:
                    // The resource is read once and kept in the field, so a later change of locale
                    // does not change a name filled in here. The call also needs SysApp.context to
                    // be set before this runs.
                    name = SysApp.context.getString(R.string.brivaro_peephole);
                    break;
                case 4:
                    name ="LHT201";
                    break;
            }
        }
        return name;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getUsername() {
        return username;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public void setAuthAlarmPush(boolean authAlarmPush) {
        this.authAlarmPush = authAlarmPush;
    }

    public void setAuthDefendControl(boolean authDefendControl) {
        this.authDefendControl = authDefendControl;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public void setAuthIpcPreview(boolean authIpcPreview) {
        this.authIpcPreview = authIpcPreview;
    }

    public void setAuthIpcAlarm(boolean authIpcAlarm) {
        this.authIpcAlarm = authIpcAlarm;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setAuthIpcPlayback(boolean authIpcPlayback) {
        this.authIpcPlayback = authIpcPlayback;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public void setAuthIpcCloud(boolean authIpcCloud) {
        this.authIpcCloud = authIpcCloud;
    }

    public void setAuthIpcTalk(boolean authIpcTalk) {
        this.authIpcTalk = authIpcTalk;
    }

    public void setChildren(List<ChildrenDevice> children) {
        this.children = children;
    }

    public void setDelayEnable(boolean delayEnable) {
        this.delayEnable = delayEnable;
    }

    public void setDependDelay(int dependDelay) {
        this.dependDelay = dependDelay;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setIpcCameraId(String ipcCameraId) {
        this.ipcCameraId = ipcCameraId;
    }

    public void setIpcCameraNo(String ipcCameraNo) {
        this.ipcCameraNo = ipcCameraNo;
    }

    public void setIpcDeviceId(String ipcDeviceId) {
        this.ipcDeviceId = ipcDeviceId;
    }

    public void setIpcDeviceSerial(String ipcDeviceSerial) {
        this.ipcDeviceSerial = ipcDeviceSerial;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIsVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }

    public void setShareEndRepeat(int shareEndRepeat) {
        this.shareEndRepeat = shareEndRepeat;
    }

    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }

    public void setShareStartRepeat(int shareStartRepeat) {
        this.shareStartRepeat = shareStartRepeat;
    }

    public String getP2pSerialNum() {
        return p2pSerialNum;
    }

    public void setP2pSerialNum(String p2pSerialNum) {
        this.p2pSerialNum = p2pSerialNum;
    }

    public String getP2pUsername() {
        return p2pUsername;
    }

    public void setP2pUsername(String p2pUsername) {
        this.p2pUsername = p2pUsername;
    }

    public String getP2pPassword() {
        return p2pPassword;
    }

    public void setP2pPassword(String p2pPassword) {
        this.p2pPassword = p2pPassword;
    }

    public String getInnerIp() {
        return innerIp;
    }

    public void setInnerIp(String innerIp) {
        this.innerIp = innerIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMediaPort() {
        return mediaPort;
    }

    public void setMediaPort(int mediaPort) {
        this.mediaPort = mediaPort;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getStorageTotalSize() {
        return storageTotalSize;
    }

    public void setStorageTotalSize(int storageTotalSize) {
        this.storageTotalSize = storageTotalSize;
    }

    public int getStorageFreeSize() {
        return storageFreeSize;
    }

    public void setStorageFreeSize(int storageFreeSize) {
        this.storageFreeSize = storageFreeSize;
    }

    public String getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(String wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public int getWifiLevel() {
        return wifiLevel;
    }

    public void setWifiLevel(int wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public int getDbLightEnable() {
        return dbLightEnable;
    }


    public void setDbLightEnable(int dbLightEnable) {
        this.dbLightEnable = dbLightEnable;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public int getDoorbellRing() {
        return doorbellRing;
    }

    public void setDoorbellRing(int doorbellRing) {
        this.doorbellRing = doorbellRing;
    }

    /**
     * Reports a stored 0, which is also the default, as 1 without changing the field. For example,
     * an unset value reads 1 and a stored 3 reads 3. A negative value is returned as is.
     */
    public int getSenseTime() {
        if(senseTime == 0){
            return 1;
        }
        return senseTime;
    }

    public void setSenseTime(int senseTime) {
        this.senseTime = senseTime;
    }

    public int getSenseSensitivity() {
        return senseSensitivity;
    }

    public void setSenseSensitivity(int senseSensitivity) {
        this.senseSensitivity = senseSensitivity;
    }

    /**
     * Uses the same rule as getSenseTime: a stored or default 0 reads as 1 and the field keeps 0,
     * so toString still shows ringtone=0.
     */
    public int getRingtone() {
        if(ringtone == 0){
            return 1;
        }
        return ringtone;
    }

    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Uses the same zero-to-one rule: a capture count never set reads as 1, while any other stored
     * value, negatives included, passes through unchanged.
     */
    public int getCaptureNum() {
        if(captureNum == 0){
            return 1;
        }
        return captureNum;
    }

    public void setCaptureNum(int captureNum) {
        this.captureNum = captureNum;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getTutkSn() {
        return tutkSn;
    }

    public void setTutkSn(String tutkSn) {
        this.tutkSn = tutkSn;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Prints the raw fields rather than calling the getters, so name shows what is stored before
     * any default from getName, and senseTime, ringtone and captureNum show 0 where their getters
     * report 1.
     */
    @Override
    public String toString() {
        return "SingleDevice{" +
                "deviceId=" + deviceId +
                ", userId=" + userId +
                ", parentId=" + parentId +
                ", isVirtual=" + isVirtual +
                ", companyCode=" + companyCode +
                ", username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", barcode='" + barcode + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", encryptKey='" + encryptKey + '\'' +
                ", type=" + type +
                ", deviceCode=" + deviceCode +
                ", manufacturerCode=" + manufacturerCode +
                ", productVersion='" + productVersion + '\'' +
                ", defendState=" + defendState +
                ", sirenDuration=" + sirenDuration +
                ", isOnline=" + isOnline +
                ", delayEnable=" + delayEnable +
                ", alarmDelay=" + alarmDelay +
                ", dependDelay=" + dependDelay +
                ", authAlarmPush=" + authAlarmPush +
                ", authDefendControl=" + authDefendControl +
                ", ipcDeviceSerial='" + ipcDeviceSerial + '\'' +
                ", ipcCameraId='" + ipcCameraId + '\'' +
                ", ipcCameraNo='" + ipcCameraNo + '\'' +
                ", ipcDeviceId='" + ipcDeviceId + '\'' +
                ", authIpcPreview=" + authIpcPreview +
                ", authIpcPlayback=" + authIpcPlayback +
                ", authIpcTalk=" + authIpcTalk +
                ", authIpcCloud=" + authIpcCloud +
                ", authIpcAlarm=" + authIpcAlarm +
                ", shareStart=" + shareStart +
                ", shareEnd=" + shareEnd +
                ", shareStartRepeat=" + shareStartRepeat +
                ", shareEndRepeat=" + shareEndRepeat +
                ", addOn=" + addOn +
                ", children=" + children +
                ", p2pSerialNum='" + p2pSerialNum + '\'' +
                ", p2pUsername='" + p2pUsername + '\'' +
                ", p2pPassword='" + p2pPassword + '\'' +
                ", innerIp='" + innerIp + '\'' +
                ", port=" + port +
                ", mediaPort=" + mediaPort +
                ", dns='" + dns + '\'' +
                ", deviceUuid='" + deviceUuid + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", batteryStatus=" + batteryStatus +
                ", storageTotalSize=" + storageTotalSize +
                ", storageFreeSize=" + storageFreeSize +
                ", wifiConfig='" + wifiConfig + '\'' +
                ", wifiLevel=" + wifiLevel +
                ", alarmEnable=" + alarmEnable +
                ", dbLightEnable=" + dbLightEnable +
                ", hwVersion='" + hwVersion + '\'' +
                ", swVersion='" + swVersion + '\'' +
                ", doorbellRing=" + doorbellRing +
                ", senseTime=" + senseTime +
                ", senseSensitivity=" + senseSensitivity +
                ", ringtone=" + ringtone +
                ", volume=" + volume +
                ", captureNum=" + captureNum +
                ", format=" + format +
                ", tutkSn='" + tutkSn + '\'' +
                ", isSelect=" + isSelect +
                ", owner='" + owner + '\'' +
                '}';
    }
}
