package com.ralsanix;

/**
 * A timed arm or disarm of a device, as the cloud keeps it under devices/regulardefend.
 * regularTime is in seconds; regularRepeat is the weekday mask, bit 0 Monday.
 */
public class Timing {
    /**
     * Only read here; nothing in this class sets it.
     */
    private int regularDefendId;
    private int type;
    private boolean isActive;
    /**
     * In seconds: 3600 is one hour.
     */
    private int regularTime;
    /**
     * Bit 0 is Monday, so 5 (binary 101) repeats on Monday and Wednesday, and 127 on every day.
     */
    private int regularRepeat;

    public int getRegularDefendId() {
        return regularDefendId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getRegularTime() {
        return regularTime;
    }

    public void setRegularTime(int regularTime) {
        this.regularTime = regularTime;
    }

    public int getRegularRepeat() {
        return regularRepeat;
    }

    public void setRegularRepeat(int regularRepeat) {
        this.regularRepeat = regularRepeat;
    }
}
