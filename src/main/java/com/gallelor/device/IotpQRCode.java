/*
 * Parses a 19-character QR device ID by fixed character positions and checks each field against a
 * list of allowed values. Positions 0 to 1 hold the manufacturer, 2 the main type, 3 to 4 the
 * subtype, 5 the main features, 6 the wifi type and 7 to 18 the 12-character device ID. For
 * example, "LH" + "1" + "01" + "3" + "2" + "AABBCCDDEEFF" gives main type 1, subtype "01",
 * features 3, wifi type 2 and devId "AABBCCDDEEFF". The constructor parses immediately, and
 * isLegal then validates the parsed fields.
 */
package com.gallelor.device;

import java.util.Arrays;

/**
 * 类型二维码ID字符串的数据结构
 */
public class IotpQRCode {
    /**
     * The raw input string; isLegal checks its length again, and toString returns it unchanged.
     */
    private String devCode;
    /**
     * 厂商代码 2位
     */
    private String manufacturerCode;
    /**
     * 主类型 1位
     */
    private int mainType;
    /**
     * 子类型 2位
     */
    private String subType;
    /**
     * 主设备特征 1位
     */
    private int mainFeatures;
    /**
     * 配网类型 1位
     */
    private int wifiType;
    /**
     * 设备ID（第7位之后的部分）
     */
    private String devId;
    /**
     * 厂商代码
     */
    private String[] manufacturerArray = {"LH", "Lh", "lH", "lh"};
    /**
     * 设备主类型
     */
    private int[] mainTypeArray = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * 设备子类型 （网关）
     */
    private String[] subTypeGw = {"00", "01", "03", "05"};
    /**
     * 主设备特征
     */
    private int[] mainFeatureArray = {0, 1, 2, 3, 4, 5};
    /**
     * 配网类型
     */
    private int[] wifiTypeArray = {0, 1, 2, 3, 4};
    /**
     * 二维码ID长度
     */
    private static final int MAXLEN = 19;

    /**
     * 解析二维码ID
     *
     * @param devCode 二维码ID
     */
    public IotpQRCode(String devCode) {
        this.devCode = devCode;
        parseQRCode(devCode);
    }

    /**
     * 将二维码ID解析成各个字段，方便使用
     *
     * @param devCode 二维码ID
     */
    private void parseQRCode(String devCode) {
        // A null input or a wrong length leaves every field at its default (null or 0); isLegal
        // then fails on its own null and length checks.
        if (devCode == null) return;
        if (devCode.length() != MAXLEN) return;
        manufacturerCode = devCode.substring(0, 2);
        // Each single-digit field is parsed with parseDigit, so a non-digit there is stored
        // as -1, which isLegal rejects.
        mainType = parseDigit(devCode.substring(2, 3));
        subType = devCode.substring(3, 5);
        mainFeatures = parseDigit(devCode.substring(5, 6));
        wifiType = parseDigit(devCode.substring(6, 7));
        // Takes everything from index 7 on, which is 12 characters for a 19-character code.
        devId = devCode.substring(7);
    }

    /**
     * Returns -1 for anything Integer.parseInt rejects, such as "A", a value that none of the
     * allowed-value arrays contain.
     */
    private static int parseDigit(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    /**
     * The setters change parsed fields without touching devCode, so isLegal then validates the new
     * values against the original code's length.
     */
    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getMainFeatures() {
        return mainFeatures;
    }

    public void setMainFeatures(int mainFeatures) {
        this.mainFeatures = mainFeatures;
    }

    /**
     * 判断设备二维码ID是否合法，主要判断厂商编码、主类型、子类型、主设备特征、无线类型
     *
     * @return true 合法，false 非法
     */
    public boolean isLegal() {
        if (devCode == null) return false;
        if (devCode.length() != MAXLEN) return false;
        // The list spells out all four letter cases of the code because List.contains compares
        // case-sensitively.
        if (!Arrays.asList(manufacturerArray).contains(getManufacturerCode())) return false;
        // binarySearch 未找到时返回负数
        if (Arrays.binarySearch(mainTypeArray, getMainType()) < 0) return false;
        // Only the gateway subtypes of subTypeGw are accepted.
        if (!Arrays.asList(subTypeGw).contains(getSubType())) return false;
        // Arrays.binarySearch needs a sorted array; the allowed-value arrays are ascending, so
        // keep them that way when editing.
        if (Arrays.binarySearch(mainFeatureArray, getMainFeatures()) < 0) return false;
        // Wifi types 0 to 4 are legal here, but GalleLorDriver provisions only type 2.
        if (Arrays.binarySearch(wifiTypeArray, getWifiType()) < 0) return false;
        return true;
    }

    @Override
    public String toString() {
        return this.devCode;
    }
}
