/*
 * A serializable pairing of a recorded span's start and end, kept both as Calendar objects and as
 * Strings, together with the EZDeviceRecordFile it belongs to.
 */
package com.peldetro.data;

import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.Serializable;
import java.util.Calendar;

public class RecordTimer implements Serializable {

    private Calendar startTimer;
    private Calendar endTimer;
    /**
     * The String times are set apart from the Calendar fields, and nothing here keeps the two
     * forms in step.
     */
    private String startTime;
    private String endTime;
    private EZDeviceRecordFile recordFile;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public Calendar getEndTimer() {
        return endTimer;
    }

    public Calendar getStartTimer() {
        return startTimer;
    }

    public EZDeviceRecordFile getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(EZDeviceRecordFile recordFile) {
        this.recordFile = recordFile;
    }

    /**
     * The Calendar is stored by reference, so later changes the caller makes to it show through
     * this object.
     */
    public void setStartTimer(Calendar startTimer) {
        this.startTimer = startTimer;
    }

    public void setEndTimer(Calendar endTimer) {
        this.endTimer = endTimer;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
