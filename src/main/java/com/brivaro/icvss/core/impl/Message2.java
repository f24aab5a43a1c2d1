package com.brivaro.icvss.core.impl;

import org.json.JSONObject;

/**
 * One message from the service; the protocol has no envelope, so json and content are the same object.
 */
public class Message2 {
    public final JSONObject json;
    /**
     * Same object as json, so a change through one shows through the other.
     */
    public final JSONObject content;

    public Message2(JSONObject json) {
        this.json = json;
        this.content = json;
    }
}
