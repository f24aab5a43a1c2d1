package com.brivaro.icvss.utils;

import java.io.IOException;

/**
 * How a message reaches a buddy: the addresses to put in it and the sender that carries it.
 */
public class Route {
    public interface Sender {
        void sendMessage(String msg) throws IOException;
    }

    /**
     * Final, so a route keeps the from it was made with, even after a new login.
     */
    public final String from;
    public final String to;
    public final Sender sender;

    public Route(String from, String to, Sender sender) {
        this.from = from;
        this.to = to;
        this.sender = sender;
    }
}
