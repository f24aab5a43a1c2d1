/*
 * Holds no fields, so an instance carries meaning only through its class.
 */
package com.peldetro.peephole.brivaro.event.garrotia.push;

public class UserElsewhereLoginEvent {
    public UserElsewhereLoginEvent() {
    }
}
