/*
 * It has no fields, so an instance carries nothing beyond its type.
 */
package com.peldetro.peephole.brivaro.event;

public class PushRefreshEvent {

    public PushRefreshEvent () {

    }
}
