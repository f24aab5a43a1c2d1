/*
 * Holds one device's identity, settings and status as a serializable record. Nearly all members
 * are plain get/set pairs that store values unchecked and need no call order. Three members derive
 * values. The barcode getter trims a 16-character code. The zigbee MAC setter reformats raw hex
 * into colon-separated pairs. getT1Type classifies the device by passing the raw stored barcode to
 * Device lookups.
 */
package com.ralsanix;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so a whole instance serializes without extra handling.
 */
public class T1 implements Serializable {

	/**
	 * Starts at 0 until setDeviceId is called.
	 */
	private int deviceId = 0;
	private int userId;
	private String name;
	
	private int sirenVolume = 0;
	private int sirenDuration;
	private int alarmDelay;
	private int dependDelay;
	private boolean delayEnable;
	
	private String ipcDeviceSerial;
	
	/**
	 * The regular defend schedule fields start disabled and zeroed until their setters are called.
	 */
	private boolean regularDefendEnable = false;
	private int regularDefendTime = 0;
	private int regularUnDefendTime = 0;
	private int regularDefendRepeat = 0;
	private int regularUnDefendRepeat = 0;

	private int type;
	private int deviceCode;
	private int manufacturerCode;
	private String manufacturerName;
	private String barcode;
	private String productVersion;
	private String description;
	private String sharedCode;

	private boolean isOnline;
	/**
	 * Unlike the other int status fields, state starts at 1 rather than 0.
	 */
	private int state = 1;
	private int defendState;
	private String encryptKey;
	
	/**
	 * Both permission flags start true, so a new instance grants alarm push and defend control
	 * until a setter clears them.
	 */
	private boolean authAlarmPush = true;
	private boolean authDefendControl = true;
	
	private boolean isVirtual = false;

	private int shareStart;
	private int shareEnd;
	private int shareStartRepeat;
	private int shareEndRepeat;
	
	
	private String zigbeeVersion;
	private String zigbeeMacAddress;
	
	private int mainFeature;
	
	private int wifiFilm;
	private int wifiModel;
	
	private String macAddress;
	
	private String mainVersion;
	private String wifiVersion;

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

	public int getSirenVolume() {
		return sirenVolume;
	}

	public void setSirenVolume(int sirenVolume) {
		this.sirenVolume = sirenVolume;
	}

	public int getSirenDuration() {
		return sirenDuration;
	}

	public void setSirenDuration(int sirenDuration) {
		this.sirenDuration = sirenDuration;
	}

	public int getAlarmDelay() {
		return alarmDelay;
	}

	public void setAlarmDelay(int alarmDelay) {
		this.alarmDelay = alarmDelay;
	}

	public int getDependDelay() {
		return dependDelay;
	}
	
	public void setDependDelay(int dependDelay) {
		this.dependDelay = dependDelay;
	}
	
	public boolean isDelayEnable() {
		return delayEnable;
	}

	public void setDelayEnable(boolean delayEnable) {
		this.delayEnable = delayEnable;
	}

	public String getIpcDeviceSerial() {
		return ipcDeviceSerial;
	}

	public void setIpcDeviceSerial(String ipcDeviceSerial) {
		this.ipcDeviceSerial = ipcDeviceSerial;
	}

	public boolean isRegularDefendEnable() {
		return regularDefendEnable;
	}

	public void setRegularDefendEnable(boolean regularDefendEnable) {
		this.regularDefendEnable = regularDefendEnable;
	}

	public int getRegularDefendTime() {
		return regularDefendTime;
	}

	public void setRegularDefendTime(int regularDefendTime) {
		this.regularDefendTime = regularDefendTime;
	}

	public int getRegularUnDefendTime() {
		return regularUnDefendTime;
	}

	public void setRegularUnDefendTime(int regularUnDefendTime) {
		this.regularUnDefendTime = regularUnDefendTime;
	}

	public int getRegularDefendRepeat() {
		return regularDefendRepeat;
	}

	public void setRegularDefendRepeat(int regularDefendRepeat) {
		this.regularDefendRepeat = regularDefendRepeat;
	}

	public int getRegularUnDefendRepeat() {
		return regularUnDefendRepeat;
	}

	public void setRegularUnDefendRepeat(int regularUnDefendRepeat) {
		this.regularUnDefendRepeat = regularUnDefendRepeat;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSharedCode() {
		return sharedCode;
	}

	public void setSharedCode(String sharedCode) {
		this.sharedCode = sharedCode;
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
		// A barcode must be set before this call, because length() is called on the field with no
		// null check. Only a code of exactly 16 characters is trimmed, by dropping its first four
		// characters. For example, "ABCD112233445566" returns "112233445566", while codes of any
		// other length come back unchanged.
		if (barcode.length() == 16) {
			return barcode.substring(4, 16);
		}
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
	 * setIsOnline and setOnline write the same field, so either one changes what isOnline returns.
	 */
	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getDefendState() {
		return defendState;
	}

	public void setDefendState(int defendState) {
		this.defendState = defendState;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public boolean isAuthAlarmPush() {
		return authAlarmPush;
	}
	
	public void setAuthAlarmPush(boolean authAlarmPush) {
		this.authAlarmPush = authAlarmPush;
	}

	public boolean isAuthDefendControl() {
		return authDefendControl;
	}
	
	public void setAuthDefendControl(boolean authDefendControl) {
		this.authDefendControl = authDefendControl;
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

	public void setZigbeeMacAddress(String zigbeeMacAddress) {
		
		// A null argument is stored as null, and one shorter than two characters as an empty
		// string.
		if (zigbeeMacAddress == null) {
			this.zigbeeMacAddress = null;
			return;
		}
		// Uppercasing comes before splitting, so the stored pairs use uppercase hex letters
		// whatever case the caller passes.
		String mac = zigbeeMacAddress.toUpperCase();
		int size = mac.length();

        StringBuffer sb = new StringBuffer();

        // Split the hex string into byte pairs joined by colons
        for (int start = 2; start <= size; start += 2) {
        	// Pairs are taken only while start stays within the length. An odd trailing character
        	// is therefore dropped: "ABC" stores "AB", and "00124b0001" stores "00:12:4B:00:01".
        	sb.append(mac.substring(start - 2, start) + ":");
        }
        
		// Each pair was appended with a colon after it, so the last character is cut off to remove
		// the trailing separator. An empty buffer skips the cut, which would otherwise call
		// substring with a negative end.
		this.zigbeeMacAddress = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
		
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
	
	public int getWifiModel() {
		return wifiModel;
	}

	public void setWifiModel(int wifiModel) {
		this.wifiModel = wifiModel;
	}
	
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public Type getT1Type() {
		// Defaults to t1_2, and that default is returned whenever any of the checks below fails.
		Type type = Type.t1_2;
		// This reads the raw barcode field, not getBarcode, so a 16-character code is compared at
		// full length against Device.codeLength. TextUtils.isEmpty rejects a null or empty barcode
		// before length() is reached, so this method, unlike getBarcode, does not fail when no
		// barcode is set.
		if (!TextUtils.isEmpty(barcode) && barcode.length() == Device.codeLength) {
			Device device = Device.getInstance(barcode);
			// A null result from Device.getInstance, or any result other than Device.t1_3, leaves
			// the type at t1_2.
			if (null != device && device == Device.t1_3) {
				type = Type.t1_3;
			}
		}
		return type;
	}
	
	/**
	 * These are the only two values getT1Type can return.
	 */
	public static enum Type {
		t1_2,
		t1_3,
	}

	public String getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	public String getWifiVersion() {
		return wifiVersion;
	}

	public void setWifiVersion(String wifiVersion) {
		this.wifiVersion = wifiVersion;
	}

	/**
	 * Returns 1 for an instance whose state was never set, because of the field's initial value.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
