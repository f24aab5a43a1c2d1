package com.peldetro.peephole.brivaro.event;

/**
 * Outcome of sending the encrypt info to a device: 0 success, 1 receive error, 2 timeout, 3 empty
 * message, 4 socket not open.
 */
public class ConfigureEncryptInfoEvent {

    /**
     * One of the values 0 to 4 listed above; 0 until set.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
