// Stand-in for the com.hikvision.wifi.configuration Wi-Fi setup library: a camera seen during setup.
package com.hikvision.wifi.configuration;

public class DeviceInfo {
    /** WIFI: the camera joined the network; PLAT: it then reached the cloud. */
    public enum State {
        WIFI, PLAT
    }

    private final String serialNo;
    private final State state;

    public DeviceInfo(String serialNo, State state) {
        this.serialNo = serialNo;
        this.state = state;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public State getState() {
        return state;
    }
}
