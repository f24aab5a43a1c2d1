/*
 * Carries the auth mode, SSID, password and custom string to the native start call.
 */
package com.evtebex.ipc.ipcam;

public class WiFiConfigInfo {
    public int     dwAuthMode;
    public String  sSSID;
    public String  sPassWord;
    public String  sCustomInfo;
}
