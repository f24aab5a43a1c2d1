/*
 * Key strings for Intent extras that carry a class name, scan code, Wi-Fi name and password, and
 * device model.
 */
package com.peldetro.p2p.foscam;

public class IntentExtraName {
    public final static String CLASSNAME = "classname";

    public final static String SCANCODE = "scan_code";
    public final static String WIFI_SSID = "wifi_name";
    public final static String WIFI_PASSWORD = "wifi_password";


    public final static String DEVICEMODEL="devicemodel";
}
