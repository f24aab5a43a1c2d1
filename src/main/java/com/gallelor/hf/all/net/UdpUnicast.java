/*
 * Sends UTF-8 text datagrams to one fixed host and port and hands every reply to a listener. open
 * must come first: it binds a socket to a free local port and starts a thread that reads from that
 * socket until close makes the read fail.
 */
package com.gallelor.hf.all.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * UDP to one module at ip:port from a free local port. Each datagram that comes back goes to the
 * current listener on the receiving thread.
 */
public class UdpUnicast {
    public interface UdpUnicastListener {
        void onReceived(byte[] data, int length);
    }

    private final String ip;
    private final int port;
    private DatagramSocket socket;
    private volatile UdpUnicastListener listener;

    public UdpUnicast(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setListener(UdpUnicastListener listener) {
        this.listener = listener;
    }

    public boolean open() {
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            return false;
        }
        // The thread gets this socket rather than the field, so it keeps reading the socket it was
        // started for.
        final DatagramSocket s = socket;
        new Thread(() -> receive(s), "udp-unicast").start();
        return true;
    }

    public boolean send(String text) {
        if (socket == null) {
            return false;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[1024];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (IOException e) {
                return;
            }
            // The listener is read once so the null check and the call see the same one. Copying
            // out lets buf be reused, and a datagram over 1024 bytes arrives cut to 1024.
            UdpUnicastListener l = listener;
            if (l != null) {
                l.onReceived(Arrays.copyOf(buf, p.getLength()), p.getLength());
            }
        }
    }
}
