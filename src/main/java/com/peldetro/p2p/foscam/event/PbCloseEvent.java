package com.peldetro.p2p.foscam.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The device closed a playback; read from the event's XML, result 0 is a normal close.
 */
@Root(strict = false)
public class PbCloseEvent {

    /**
     * Required in the XML. With strict false, other elements are ignored.
     */
    @Element
    private int result;

    public int getResult() {
        return result;
    }
}
