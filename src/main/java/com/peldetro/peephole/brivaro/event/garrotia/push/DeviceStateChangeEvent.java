package com.peldetro.peephole.brivaro.event.garrotia.push;

/**
 * Pushed when a device's state changed, so open screens reload it.
 */
public class DeviceStateChangeEvent {

    /**
     * Id of the changed device; screens showing another device can ignore it.
     */
    private int devId;

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }
}
