package com.gallelor.hf.smartlink;

/**
 * A module that joined the Wi-Fi: its address on the LAN and its MAC.
 */
public class SmartLinkedModule {
    /**
     * Always a dotted IPv4 address when made by MulticastSmartLinker; mac is the text the module
     * sent.
     */
    private final String ip;
    private final String mac;

    public SmartLinkedModule(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }
}
