/*
 * Holds an aid, an alarm int and two long times; aid and create have setters only, alarm and time
 * both getters and setters.
 */
package com.brivaro.icvss.core.module.zigbee;

public class ZigbeeAlarmInfo {
    private String aid;
    private int alarm;
    private long time;
    private long create;

    public void setAid(String aid) { this.aid = aid; }
    public int getAlarm() { return alarm; }
    public void setAlarm(int alarm) { this.alarm = alarm; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public void setCreate(long create) { this.create = create; }
}
