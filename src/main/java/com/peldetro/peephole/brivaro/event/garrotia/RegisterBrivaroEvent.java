package com.peldetro.peephole.brivaro.event.garrotia;

/**
 * Result of registering a cat-eye with the cloud.
 */
public class RegisterBrivaroEvent {

    /**
     * Outcome of the cloud registration, set by whoever posts the event.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
