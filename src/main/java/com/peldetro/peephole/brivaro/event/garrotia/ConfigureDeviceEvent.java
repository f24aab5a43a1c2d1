package com.peldetro.peephole.brivaro.event.garrotia;

/**
 * Result of a device setting sent through the cloud: which setting (eventType) and its status.
 */
public class ConfigureDeviceEvent {
    /**
     * Which setting this result belongs to, so listeners can ignore results for other settings.
     */
    private int eventType;
    private int status;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
