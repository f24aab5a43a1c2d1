/*
 * Holds one share record that another user has granted to the current user: the sharing time
 * window, the ids on both sides, the sharer's nickname, permission flags and the top, cancel and
 * delete markers. It has no logic beyond plain getters and setters, and no setter checks its
 * value. The defaults are part of its behaviour: name, owner and ysShareId start as empty strings
 * rather than null, alarm push and live preview start true, every other flag starts false, and
 * state starts at 0.
 */
package com.peldetro.data;

import java.io.Serializable;

/**
 * 共享给我的信息
 */
public class ShareMeInfo implements Serializable {

    /**
     * These four window values are plain ints with no range or order check, so nothing here
     * guarantees that shareStart is not after shareEnd or that the repeat values are valid.
     */
    private int shareStart, shareEnd, shareStartRepeat, shareEndRepeat;//共享时间段，开始时间,结束时间，开始重复，结束重复
    private int type;//类型
    private int id;//类型ID
    private int ownerId;//分享者id
    private int userId;//分享用户id
    /**
     * The empty-string default means getName returns "" rather than null until something else is
     * stored; setName(null) does replace it with null.
     */
    private String name = "";//别名
    /**
     * Same empty-string default as name; setOwner accepts null and stores it unchanged.
     */
    private String owner = "";//分享者昵称
    private int deviceId;//绑定在哪些设备上
    private int fromDeviceId;
    private int toDeviceId;
    private int sharedInfoId;
    private int sharedStateId;
    private long addOn;//添加时间
    /**
     * Only authAlarmPush and authIpcPreview are initialised to true, so a fresh record grants push
     * and preview and denies the other five until their setters run.
     */
    private boolean authAlarmPush = true, authDefendControl, authIpcPreview = true, authIpcPlayback, authIpcAlarm, authIpcTalk, authIpcCloud;//是否允许推送/布防，监控，录像，告警，对讲，云台
    /**
     * Starts as "" and setYsShareId stores its argument unchanged, null included.
     */
    private String ysShareId = "";//分享ID
    /**
     * All three start false; they are read through isTop, getIsCancel and getIsDeleted and written
     * through setTop, setCancel and setDeleted, so the getter and setter names do not share one
     * stem.
     */
    private boolean isTop, isCancel, isDeleted;//是否已置顶,是否取消了分享、是否删除分享
    /**
     * Starts at 0; setState stores any int unchecked.
     */
    private int state=0;


    public int getSharedInfoId() {
        return sharedInfoId;
    }

    public void setSharedInfoId(int sharedInfoId) {
        this.sharedInfoId = sharedInfoId;
    }

    public String getYsShareId() {
        return ysShareId;
    }

    public void setYsShareId(String ysShareId) {
        this.ysShareId = ysShareId;
    }

    /**
     * Paired with setCancel rather than setIsCancel, so code that pairs accessors by name must
     * expect the differing prefixes.
     */
    public boolean getIsCancel() {
        return isCancel;
    }

    /**
     * Paired with setDeleted, with the same split naming as getIsCancel.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }

    public boolean isAuthIpcAlarm() {
        return authIpcAlarm;
    }

    public boolean isAuthIpcCloud() {
        return authIpcCloud;
    }

    public boolean isAuthIpcPlayback() {
        return authIpcPlayback;
    }

    public boolean isAuthIpcPreview() {
        return authIpcPreview;
    }

    public boolean isAuthIpcTalk() {
        return authIpcTalk;
    }

    public long getAddOn() {
        return addOn;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getId() {
        return id;
    }

    public int getShareEnd() {
        return shareEnd;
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

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public boolean isTop() {
        return isTop;
    }

    public int getFromDeviceId() {
        return fromDeviceId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getToDeviceId() {
        return toDeviceId;
    }

    public String getOwner() {
        return owner;
    }

    public int getState() {
        return state;
    }

    public int getSharedStateId() {
        return sharedStateId;
    }

    public void setSharedStateId(int sharedStateId) {
        this.sharedStateId = sharedStateId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public void setAuthAlarmPush(boolean authAlarmPush) {
        this.authAlarmPush = authAlarmPush;
    }

    public void setAuthDefendControl(boolean authDefendControl) {
        this.authDefendControl = authDefendControl;
    }

    public void setAuthIpcAlarm(boolean authIpcAlarm) {
        this.authIpcAlarm = authIpcAlarm;
    }

    public void setAuthIpcCloud(boolean authIpcCloud) {
        this.authIpcCloud = authIpcCloud;
    }

    public void setAuthIpcPlayback(boolean authIpcPlayback) {
        this.authIpcPlayback = authIpcPlayback;
    }

    public void setAuthIpcPreview(boolean authIpcPreview) {
        this.authIpcPreview = authIpcPreview;
    }

    public void setAuthIpcTalk(boolean authIpcTalk) {
        this.authIpcTalk = authIpcTalk;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the given value as is, so passing null discards the empty-string default that callers
     * may rely on.
     */
    public void setName(String name) {
        this.name = name;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFromDeviceId(int fromDeviceId) {
        this.fromDeviceId = fromDeviceId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setToDeviceId(int toDeviceId) {
        this.toDeviceId = toDeviceId;
    }

}
