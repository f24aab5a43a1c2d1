package com.brivaro.icvss.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

/**
 * A logged-in user of the intercom service. Requests are queued and sent in order; the answers
 * reach the ICVSSListener given when the instance was created.
 */
public interface ICVSSUserInstance {
    /**
     * url is "host:port" of the service.
     */
    void brivaroLogin(Context context, String url, String user, String appKey);

    /**
     * The logout request is sent before the connection closes.
     */
    void brivaroUserLogOut();

    void brivaroGetDeviceList();

    void brivaroDelDevice(String bid);

    void brivaroAckAddResponse(String reqid, int result);

    /**
     * Returns the session id of the call, or null when uid is null.
     */
    String brivaroOpenCall(String uid, Surface surface);

    /**
     * sid is the value brivaroOpenCall returned.
     */
    void brivaroCloseCall(String sid);

    void brivaroRestartDevice(String uid);

    /**
     * This engine only logs here, because the service sends no video frames.
     */
    void brivaroSnapCapture(int quality, String path);

    /**
     * This and the record switch only log, because a call carries no audio.
     */
    void brivaroAudioPlayEnable(boolean enable, String sid);

    void brivaroAudioRecordEnable(boolean enable, String sid);

    /**
     * The QR code a device scans to join the Wi-Fi and this user; margin is the quiet zone in
     * modules, size the side in pixels.
     */
    Bitmap brivaroCreateQrcode(String ssid, String pwd, String appKey, String user, int margin, int size);
}
