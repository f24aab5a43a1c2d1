package com.peldetro.peephole.brivaro.event;

/**
 * Service message "call" about a video session; state "close" ends it.
 */
public class VideoCloseEvent {
    private String sid;
    /**
     * Only "close" ends the session named by sid; other states leave it open.
     */
    private String state;

    public String getSid() {
        return sid;
    }

    public String getState() {
        return state;
    }
}
