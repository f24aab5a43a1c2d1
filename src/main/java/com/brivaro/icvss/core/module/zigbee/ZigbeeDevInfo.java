/*
 * A getter-only holder of a lid and lockNick string, the type, online, bind, lockState, battery,
 * function and workMode ints, and a long time. Nothing here assigns them, so a new instance reads
 * 0 or null.
 */
package com.brivaro.icvss.core.module.zigbee;

public class ZigbeeDevInfo {
    private String lid;
    private String lockNick;
    private int type;
    private int online;
    private int bind;
    private int lockState;
    private int battery;
    private int function;
    private long time;
    private int workMode;

    public String getLid() { return lid; }
    public String getLockNick() { return lockNick; }
    public int getType() { return type; }
    public int getOnline() { return online; }
    public int getBind() { return bind; }
    public int getLockState() { return lockState; }
    public int getBattery() { return battery; }
    public int getFunction() { return function; }
    public long getTime() { return time; }
    public int getWorkMode() { return workMode; }
}
