// Stand-in for the com.videogo camera cloud SDK: a record file kept on a device.
package com.videogo.openapi.bean;

import java.io.Serializable;
import java.util.Calendar;

public class EZDeviceRecordFile implements Serializable {
    private Calendar startTime;
    private Calendar stopTime;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }

    public void setStopTime(Calendar stopTime) {
        this.stopTime = stopTime;
    }
}
