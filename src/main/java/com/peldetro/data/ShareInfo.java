/*
 * A serializable description of one device share. It holds ids for the share, user and device, a
 * type, an addOn long, start and end values with matching repeat values, seven permission flags, a
 * top flag, a name and a list of friend maps. Each getter returns the value last set. Numbers
 * start at 0, name at "", isTop at true and every auth flag at false, while friendsList stays null
 * until setFriendsList is called.
 */
package com.peldetro.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShareInfo implements Serializable {
    private int sharedInfoId = 0;

    private int userId = 0;
    private int deviceId = 0;
    private int type = 0;
    private long addOn = 0;
    /**
     * shareStart, shareEnd and their repeat counterparts are plain ints. No ordering, such as
     * start before end, is enforced here.
     */
    private int shareStart = 0;
    private int shareEnd = 0;
    private int shareStartRepeat = 0;
    private int shareEndRepeat = 0;
    private int id = 0;
    /**
     * Each auth flag is independent, so a share can allow playback without preview, for example.
     * All seven default to false.
     */
    private boolean authDefendControl;
    private boolean authIpcPlayback;
    private boolean authIpcPreview;
    private boolean authIpcTalk;
    private boolean authIpcAlarm;
    private boolean authIpcCloud;
    private boolean authAlarmPush;

    /**
     * Defaults to true, unlike the other flags, so a new share reports getIsTop() as true until
     * setIsTop(false) is called.
     */
    private boolean isTop = true;
    private String name = "";
    /**
     * Holds raw Map entries with no key or value types, so callers must know which keys they read.
     */
    private List<Map> friendsList;

    public void setShareStartRepeat(int shareStartRepeat) {
        this.shareStartRepeat = shareStartRepeat;
    }

    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }

    public void setShareEndRepeat(int shareEndRepeat) {
        this.shareEndRepeat = shareEndRepeat;
    }

    public boolean getIsTop() {
        return isTop;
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

    public int getDeviceId() {
        return deviceId;
    }

    public int getId() {
        return id;
    }

    public int getSharedInfoId() {
        return sharedInfoId;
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

    /**
     * Returns the stored list itself, so changes made through it affect this object. It is null if
     * never set.
     */
    public List<Map> getFriendsList() {
        return friendsList;
    }

    public long getAddOn() {
        return addOn;
    }

    public String getName() {
        return name;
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

    /**
     * Stores the given list by reference, without copying it.
     */
    public void setFriendsList(List<Map> friendsList) {
        this.friendsList = friendsList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSharedInfoId(int sharedInfoId) {
        this.sharedInfoId = sharedInfoId;
    }

    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }

    public void setIsTop(boolean top) {
        isTop = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
