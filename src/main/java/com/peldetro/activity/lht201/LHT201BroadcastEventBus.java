/*
 * Narrows setAction's return type so chained calls keep this subclass type.
 */
package com.peldetro.activity.lht201;

public class LHT201BroadcastEventBus extends LHT201PlayEventBus {

    @Override
    public LHT201BroadcastEventBus setAction(String action) {
        super.setAction(action);
        return this;
    }
}
