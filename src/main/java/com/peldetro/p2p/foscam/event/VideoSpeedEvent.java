/*
 * Carries one long video speed value as an event object.
 */
package com.peldetro.p2p.foscam.event;

public class VideoSpeedEvent {

    private long videoSpeed;

    public long getVideoSpeed() {
        return videoSpeed;
    }

    public void setVideoSpeed(long videoSpeed) {
        this.videoSpeed = videoSpeed;
    }
}
