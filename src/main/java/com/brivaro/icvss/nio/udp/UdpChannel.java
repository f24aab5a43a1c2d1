/*
 * Wraps a DatagramSocket with a reader thread started by the constructor, so the listener can be
 * called before the constructor's caller holds the object. Each datagram is given to the listener
 * twice, first as bytes and then decoded as UTF-8 text, both on the reader thread. close ends the
 * loop: receive throws once the socket is closed.
 */
package com.brivaro.icvss.nio.udp;

import com.brivaro.icvss.nio.base.SocketListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A UDP socket on a free local port; a thread reads datagrams and hands them to the listener until
 * close.
 */
public class UdpChannel {
    private final DatagramSocket socket;
    private final SocketListener listener;

    public UdpChannel(SocketListener listener) throws IOException {
        this(new DatagramSocket(), listener);
    }

    UdpChannel(DatagramSocket socket, SocketListener listener) {
        this.socket = socket;
        this.listener = listener;
        new Thread(this::receive, "udp-channel").start();
    }

    public void send(String message, SocketAddress to) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    public void close() {
        socket.close();
    }

    private void receive() {
        // One 4096-byte buffer is reused; a longer datagram is cut to 4096 bytes.
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                // An error after close is expected and not reported; any other IO error goes to
                // onError and ends the thread.
                if (!socket.isClosed()) {
                    listener.onError(e);
                }
                return;
            }
            // The copy to the exact length keeps the data from being overwritten by the next
            // receive into the shared buffer.
            byte[] data = Arrays.copyOf(buf, p.getLength());
            listener.onData(data, p.getSocketAddress());
            listener.onMessage(new String(data, StandardCharsets.UTF_8), p.getSocketAddress());
        }
    }
}
