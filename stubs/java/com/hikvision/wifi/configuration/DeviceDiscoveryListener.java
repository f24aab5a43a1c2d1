// Stand-in for the com.hikvision.wifi.configuration Wi-Fi setup library: what a setup reports.
package com.hikvision.wifi.configuration;

public interface DeviceDiscoveryListener {
    void onDeviceFound(DeviceInfo deviceInfo);

    void onDeviceLost(DeviceInfo deviceInfo);

    void onError(String message, int code);
}
