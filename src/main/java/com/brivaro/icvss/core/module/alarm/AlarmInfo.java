/*
 * A plain holder for an alarm: string ids alarmId and deviceId, long time and create, an int mute,
 * an AlarmType, and lists of file and pvid ids. mute, type and pvidIds have setters only; the rest
 * have getters and setters.
 */
package com.brivaro.icvss.core.module.alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfo {
    private String alarmId;
    private String deviceId;
    private long time;
    private long create;
    private int mute;
    private AlarmType type;
    /**
     * Starts as an empty list, so getFileIds returns a list until setFileIds passes something
     * else.
     */
    private List<String> fileIds = new ArrayList<String>();
    private List<String> pvidIds;

    public String getAlarmId() { return alarmId; }
    public void setAlarmId(String alarmId) { this.alarmId = alarmId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public long getCreate() { return create; }
    public void setCreate(long create) { this.create = create; }
    public void setMute(int mute) { this.mute = mute; }
    public void setType(AlarmType type) { this.type = type; }
    public List<String> getFileIds() { return fileIds; }
    public void setFileIds(List<String> fileIds) { this.fileIds = fileIds; }
    public void setPvidIds(List<String> pvidIds) { this.pvidIds = pvidIds; }
}
