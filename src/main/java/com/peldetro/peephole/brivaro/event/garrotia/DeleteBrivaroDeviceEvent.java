/*
 * Holds one int result, which stays 0 until setEventResult. No constants here define its values.
 */
package com.peldetro.peephole.brivaro.event.garrotia;

public class DeleteBrivaroDeviceEvent {

    private int eventResult;

    public DeleteBrivaroDeviceEvent() {
    }

    public int getEventResult() {
        return eventResult;
    }

    public void setEventResult(int eventResult) {
        this.eventResult = eventResult;
    }
}
