package com.brivaro.icvss.nio.base;

import java.net.SocketAddress;

/**
 * Receives what a channel reads: each datagram as bytes and as UTF-8 text.
 */
public interface SocketListener {
    void onData(byte[] pkt, SocketAddress from);

    void onMessage(String message, SocketAddress from);

    /**
     * Not called for the error that close itself causes.
     */
    void onError(Exception ex);
}
