package com.peldetro.peephole.brivaro.event.garrotia;

import com.ralsanix.T1Event;

import java.util.List;

/**
 * Visitor records read from the cloud; state 0 is a successful read.
 */
public class VisitorRecordEvent {
    /**
     * State 0 marks a successful read; check it before trusting records.
     */
    private int state;
    private List<T1Event> records;

    public void setState(int state) {
        this.state = state;
    }

    public List<T1Event> getRecords() {
        return records;
    }

    public void setRecords(List<T1Event> records) {
        this.records = records;
    }
}
