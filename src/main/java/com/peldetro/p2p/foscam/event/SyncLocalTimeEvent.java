/*
 * Carries one integer time sync result as an event object.
 */
package com.peldetro.p2p.foscam.event;

public class SyncLocalTimeEvent {

    private int sycResult;

    public int getSycResult() {
        return sycResult;
    }

    public void setSycResult(int sycResult) {
        this.sycResult = sycResult;
    }
}
