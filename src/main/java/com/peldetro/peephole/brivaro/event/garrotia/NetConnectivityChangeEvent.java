/*
 * Holds no state. isHasNet reads the static ComBase.HAS_NET on each call.
 */
package com.peldetro.peephole.brivaro.event.garrotia;

import com.ralsanix.ComBase;

public class NetConnectivityChangeEvent {
    public boolean isHasNet() {
        return ComBase.HAS_NET;
    }
}
