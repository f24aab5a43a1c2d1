/*
 * Integer play states numbered 0 to 5. FoscamDeviceManager starts its record-play status at
 * STATUS_STOP, value 2.
 */
package com.peldetro.p2p.foscam.function;

public class FoscamPlayStatus {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PLAY = 3;
    public static final int STATUS_STOPING = 4;
    public static final int STATUS_PREPARE = 5;
}
