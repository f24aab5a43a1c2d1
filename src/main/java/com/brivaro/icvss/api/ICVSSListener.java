package com.brivaro.icvss.api;

import org.json.JSONObject;

/**
 * Receives what the intercom service sends to a user instance. Called on the SDK's reader thread.
 */
public interface ICVSSListener {
    /**
     * Also called when login cannot connect; the engine passes -1 in both cases.
     */
    void onDisconnect(int errcode);

    void onPingPong(int statusCode);

    void onMeaasgeResponse(JSONObject result);
}
