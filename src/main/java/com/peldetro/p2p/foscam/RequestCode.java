/*
 * Holds the request code that identifies the rename result from the device settings screen.
 */
package com.peldetro.p2p.foscam;

/**
 * Intent requestcode
 */
public class RequestCode {

    public final static int RequestCode_FoscamDevSetting_Rename = 1;

}
