/*
 * Holds the result of a remote restart reply, read only through getResult.
 */
package com.peldetro.peephole.brivaro.event;

/**
 * Service reply "restart_device_result".
 */
public class RemoteRestartEvent {

    private int result;

    public int getResult() {
        return result;
    }
}
