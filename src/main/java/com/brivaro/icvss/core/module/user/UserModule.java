package com.brivaro.icvss.core.module.user;

import com.brivaro.icvss.core.impl.MessageClient;

/**
 * The account requests: login, logout, the device (buddy) list, removing a device and answering a
 * device's request to be added.
 */
public class UserModule {
    private final MessageClient connection;

    public UserModule(MessageClient connection) {
        this.connection = connection;
    }

    /**
     * Sent as {"method":"login","uname":user,"appkey":appKey}. The uid in the reply becomes the
     * client's selfId.
     */
    public void login(String user, String appKey) {
        connection.request("login", "uname", user, "appkey", appKey);
    }

    public void logout() {
        connection.request("logout");
    }

    public void getBuddyList() {
        connection.request("bdylist");
    }

    public void removeBuddy(String bid) {
        connection.request("rmbdy", "bid", bid);
    }

    public void ackAddBuddy(String reqid, int result) {
        // result goes out as a JSON number.
        connection.request("ack_addbdy", "reqid", reqid, "result", result);
    }
}
