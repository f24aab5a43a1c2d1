package com.gallelor.hf.all.model;

/**
 * Results of the AT command exchange with a module, delivered on ATCommand's handler thread.
 */
public interface ATCommandListener {
    void onResponse(String response);

    void onEnterCMDMode(boolean enterSuccess);

    /**
     * The protocol comes with the exit result; ATCommand itself reads none of its fields.
     */
    void onExitCMDMode(boolean exitSuccess, NetworkProtocol protocol);

    void onConfigServerIp(String serverIp);

    void onConfigServerPort(String tcpServer);

    void onConfigDeviceKey(String key);
}
