/*
 * Holds one linkage rule between a trigger device and a response device for a user: ids, names and
 * type numbers for both sides, an on/off flag, and start and end values with their repeat
 * settings. It is a Serializable bean whose only logic pairs two numeric codes with the
 * InterconnectedManage.TRIGGER and RESPONSE values looked up from them. setTriggerCondition and
 * setResponseType store the code and cache the looked-up value. getTrigger and getResponse look
 * the value up again whenever the cache is null, so the plain setters can be called in any order.
 */
package com.ralsanix;

import com.peldetro.control.InterconnectedManage;

import java.io.Serializable;

/**
 * 联动设备
 */
public class Interconnected implements Serializable {

    /**
     * Numeric fields start at 0 and linkEnable at false, so a new rule reports 0 for every id,
     * type and time value until its setter runs.
     */
    private int deviceLinkId = 0; //设备编号
    private String name; //设备名称
    private int userId = 0; //用户编号
    private boolean linkEnable; //设备状态 false-关闭 true-开启
    private int triggerDeviceId = 0; //触发设备编号
    private String triggerDeviceName; //触发设备名称
    private int triggerDeviceType = 0; //触发设备类型
    private int triggerPartId = 0; //触发部件编号
    private String triggerPartName; //触发部件名称
    private int triggerPartType = 0; //触发部件类型
    /**
     * Raw trigger code; setTriggerCondition derives the trigger field below from it, and
     * getTrigger uses it as the fallback lookup key.
     */
    private int triggerCondition = 0; //触发条件
    /**
     * Cached TRIGGER for triggerCondition; it is null until setTriggerCondition or setTrigger
     * runs, and getTrigger covers that case by looking the value up on demand.
     */
    private InterconnectedManage.TRIGGER trigger;
    private int responseDeviceId = 0; //响应设备编号
    private String responseDeviceName; //响应设备名称
    private int responseDeviceType = 0; //响应设备类型
    private int responseType = 0; //响应类型
    private InterconnectedManage.RESPONSE response;
    private int linkStart = 0; //联动开始时间
    private int linkEnd = 0; //联动结束时间
    private int linkStartRepeat = 0; //开始时间重复
    private int linkEndRepeat = 0; //结束时间重复

    public int getDeviceLinkId() {
        return deviceLinkId;
    }

    public void setDeviceLinkId(int deviceLinkId) {
        this.deviceLinkId = deviceLinkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isLinkEnable() {
        return linkEnable;
    }

    public void setLinkEnable(boolean linkEnable) {
        this.linkEnable = linkEnable;
    }

    public int getTriggerDeviceId() {
        return triggerDeviceId;
    }

    public void setTriggerDeviceId(int triggerDeviceId) {
        this.triggerDeviceId = triggerDeviceId;
    }

    public String getTriggerDeviceName() {
        return triggerDeviceName;
    }

    public void setTriggerDeviceName(String triggerDeviceName) {
        this.triggerDeviceName = triggerDeviceName;
    }

    public int getTriggerDeviceType() {
        return triggerDeviceType;
    }

    public void setTriggerDeviceType(int triggerDeviceType) {
        this.triggerDeviceType = triggerDeviceType;
    }

    public int getTriggerPartId() {
        return triggerPartId;
    }

    public void setTriggerPartId(int triggerPartId) {
        this.triggerPartId = triggerPartId;
    }

    public String getTriggerPartName() {
        return triggerPartName;
    }

    public void setTriggerPartName(String triggerPartName) {
        this.triggerPartName = triggerPartName;
    }

    public int getTriggerPartType() {
        return triggerPartType;
    }

    public void setTriggerPartType(int triggerPartType) {
        this.triggerPartType = triggerPartType;
    }

    public int getTriggerCondition() {
        return triggerCondition;
    }

    public void setTriggerCondition(int triggerCondition) {
        this.triggerCondition = triggerCondition;
        // Keeps the cache in step with the code: setTriggerCondition(2) stores 2 and caches
        // TRIGGER.getInstance(2), so a later getTrigger returns that cached value without another
        // lookup.
        this.trigger = InterconnectedManage.TRIGGER.getInstance(triggerCondition);
    }

    public int getResponseDeviceId() {
        return responseDeviceId;
    }

    public void setResponseDeviceId(int responseDeviceId) {
        this.responseDeviceId = responseDeviceId;
    }

    public String getResponseDeviceName() {
        return responseDeviceName;
    }

    public void setResponseDeviceName(String responseDeviceName) {
        this.responseDeviceName = responseDeviceName;
    }

    public int getResponseDeviceType() {
        return responseDeviceType;
    }

    public void setResponseDeviceType(int responseDeviceType) {
        this.responseDeviceType = responseDeviceType;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
        // Same pairing as setTriggerCondition: the cached RESPONSE is replaced each time the code
        // changes, so a RESPONSE set earlier through setResponse does not survive a new
        // responseType.
        this.response = InterconnectedManage.RESPONSE.getInstance(responseType);
    }

    public int getLinkStart() {
        return linkStart;
    }

    public void setLinkStart(int linkStart) {
        this.linkStart = linkStart;
    }

    public int getLinkEnd() {
        return linkEnd;
    }

    public void setLinkEnd(int linkEnd) {
        this.linkEnd = linkEnd;
    }

    public int getLinkStartRepeat() {
        return linkStartRepeat;
    }

    public void setLinkStartRepeat(int linkStartRepeat) {
        this.linkStartRepeat = linkStartRepeat;
    }

    public int getLinkEndRepeat() {
        return linkEndRepeat;
    }

    public void setLinkEndRepeat(int linkEndRepeat) {
        this.linkEndRepeat = linkEndRepeat;
    }

    public InterconnectedManage.TRIGGER getTrigger() {
        // Falls back to a fresh lookup when nothing is cached, for instance when only the default
        // code 0 exists or setTrigger(null) was called; the result is returned but not stored, so
        // each such call repeats getInstance.
        return trigger != null ? trigger : InterconnectedManage.TRIGGER.getInstance(triggerCondition);
    }

    public InterconnectedManage.RESPONSE getResponse() {
        // Mirrors getTrigger for the response side: returns the cached RESPONSE, or resolves
        // responseType without caching the result.
        return response != null ? response : InterconnectedManage.RESPONSE.getInstance(responseType);
    }

    public void setTrigger(InterconnectedManage.TRIGGER trigger) {
        // Replaces only the cached value and leaves triggerCondition unchanged, so
        // getTriggerCondition and getTrigger each report whatever they were last given.
        this.trigger = trigger;
    }

    public void setResponse(InterconnectedManage.RESPONSE response) {
        // Like setTrigger, this leaves responseType unchanged.
        this.response = response;
    }
}
