package com.peldetro.p2p.foscam.event;

/**
 * The stream type the device reports: 0, 1 or 2.
 */
public class StreamTypeEvent {

    /**
     * Stored as given; the setter does not limit it to 0, 1 or 2.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
