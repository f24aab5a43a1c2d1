package com.peldetro.p2p.foscam.event;

/**
 * Posted when a device task ends with nothing to report; what tells which task.
 */
public class EmptyEvent {

    /**
     * 0 until setWhat is called.
     */
    private int what;

    public void setWhat(int what) {
        this.what = what;
    }
}
