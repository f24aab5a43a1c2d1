/*
 * Holds event codes that identify the P2P account and device-adding HTTP commands.
 */
package com.peldetro.p2p.foscam;

/**
 * Codes for HTTP commands
 */
public class HttpCmdEventCode {

    public static final int CONFIGDEVICE_P2P_ACCOUNT = 0x50201;

    public static final int DEVICE_ADDING_P2P = 0x54600;
}
