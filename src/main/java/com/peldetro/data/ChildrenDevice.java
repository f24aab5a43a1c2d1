/*
 * A serializable bean for one child device record: numeric ids and codes, a name, barcode and
 * location, an addOn long, integer state and data state, and four flags. It has no logic, and each
 * getter returns the value last set. Unset fields keep Java defaults, so strings start as null,
 * numbers as 0 and flags as false.
 */
package com.peldetro.data;

import java.io.Serializable;

public class ChildrenDevice implements Serializable {

    private String barcode;
    private int companyCode;
    private String location;
    private int dataState;
    /**
     * deviceId, devicePartId, id and userId are separate ints. Nothing here links them or checks
     * that they are positive.
     */
    private int deviceId;
    private int devicePartId;
    private int id;
    private int manufacturerCode;
    private int partCode;
    private int type;
    private int state;
    private int userId;
    /**
     * Held as a long, unlike the int fields, so values beyond the int range are kept whole.
     */
    private long addOn;
    private String name;
    /**
     * The three master*Defend flags are independent, so any mix of them, including all true or
     * none true, can be stored.
     */
    private boolean lowVoltage, masterAwayDefend, masterHomeDefend, masterUnDefend;

    public int getState() {
        return state;
    }

    public boolean isLowVoltage() {
        return lowVoltage;
    }

    public boolean isMasterAwayDefend() {
        return masterAwayDefend;
    }

    public boolean isMasterHomeDefend() {
        return masterHomeDefend;
    }

    public boolean isMasterUnDefend() {
        return masterUnDefend;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public int getDataState() {
        return dataState;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getDevicePartId() {
        return devicePartId;
    }

    public int getId() {
        return id;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getPartCode() {
        return partCode;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Returns addOn exactly as set, with no unit or time zone conversion.
     */
    public long getAddOn() {
        return addOn;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDevicePartId(int devicePartId) {
        this.devicePartId = devicePartId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLowVoltage(boolean lowVoltage) {
        this.lowVoltage = lowVoltage;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setMasterAwayDefend(boolean masterAwayDefend) {
        this.masterAwayDefend = masterAwayDefend;
    }

    public void setMasterHomeDefend(boolean masterHomeDefend) {
        this.masterHomeDefend = masterHomeDefend;
    }

    public void setMasterUnDefend(boolean masterUnDefend) {
        this.masterUnDefend = masterUnDefend;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartCode(int partCode) {
        this.partCode = partCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Takes any int, and no range of states is checked here.
     */
    public void setState(int state) {
        this.state = state;
    }
}
