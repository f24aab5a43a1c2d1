/*
 * Holds timeout event codes for the camera login and account-change commands.
 */
package com.peldetro.p2p.foscam;

public class FoscamTimeoutEvent {
    public static final int SYSTEMCONTROL_LOGIN_TIMEOUT = 0x0101;
    public static final int USERACCOUNT_CHANGEUSERNAMEANDPWDTOGETHER = 0x0901;
}
