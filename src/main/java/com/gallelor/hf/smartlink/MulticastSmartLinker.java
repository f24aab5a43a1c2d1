/*
 * A single shared linker runs at most one Link at a time: start replaces any running Link, and
 * stop closes its socket. Each Link owns one broadcast socket and two threads. The sender repeats
 * the Wi-Fi datagram and the probe every second, and the receiver turns replies into
 * SmartLinkedModule callbacks. All callbacks are posted to the main looper. When the sender's time
 * runs out, it stops its own Link and reports completion or timeout, but only if that Link is
 * still the current one.
 */
package com.gallelor.hf.smartlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gallelor.hf.all.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the Wi-Fi name and password to the modules on the LAN once a second for LINK_TIME, each time
 * followed by the module search probe, and reports each module that answers the probe with
 * "ip,mac,...". The datagram with the Wi-Fi data is "smartlink\n{mac}\n{ssid}\n{password}".
 */
public class MulticastSmartLinker {
    private static final String TAG = "MulticastSmartLinker";
    /**
     * Where the sends go: the LAN broadcast address; a test points it at 127.0.0.1.
     */
    public static String targetHost = "255.255.255.255";
    private static final int PORT = 48899;
    private static final byte[] PROBE = "HF-A11ASSISTHREAD".getBytes(StandardCharsets.UTF_8);
    private static final long LINK_TIME = 60 * 1000;
    private static MulticastSmartLinker instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSmartLinkListener listener;
    private Link link;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    /**
     * mac is the id of the module being set up; it goes with the Wi-Fi data. A running link is
     * stopped first.
     */
    public synchronized void start(Context context, String mac, String password, String ssid) throws IOException {
        // Closing the old socket ends its threads without a callback, since the old sender then
        // finds that link no longer points to it.
        stop();
        link = new Link(("smartlink\n" + mac + "\n" + ssid + "\n" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Ends the link without a callback.
     */
    public synchronized void stop() {
        if (link != null) {
            link.socket.close();
            link = null;
        }
    }

    private class Link {
        /**
         * This socket is created before the constructor body runs; a SocketException here
         * propagates out of start, leaving link null after the stop above.
         */
        final DatagramSocket socket = new DatagramSocket();
        final Set<String> linked = new HashSet<>();

        Link(final byte[] data) throws IOException {
            socket.setBroadcast(true);
            new Thread(() -> send(data), "smartlink-send").start();
            new Thread(this::receive, "smartlink-receive").start();
        }

        private void send(byte[] data) {
            long end = System.currentTimeMillis() + LINK_TIME;
            // Runs for about 60 rounds. A send failure is logged and the round still sleeps, so
            // one error does not end the link.
            while (!socket.isClosed() && System.currentTimeMillis() < end) {
                try {
                    InetAddress to = InetAddress.getByName(targetHost);
                    socket.send(new DatagramPacket(data, data.length, to, PORT));
                    socket.send(new DatagramPacket(PROBE, PROBE.length, to, PORT));
                } catch (IOException e) {
                    Log.e(TAG, "send: " + e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Held under the linker's lock so a concurrent start or stop cannot slip between the
            // check and this stop(). stop re-enters the same monitor and closes the socket, which
            // also ends receive.
            synchronized (MulticastSmartLinker.this) {
                if (link != this) {
                    return;
                }
                stop();
            }
            final boolean none;
            synchronized (linked) {
                none = linked.isEmpty();
            }
            handler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (none) {
                    listener.onLinkTimeOut();
                } else {
                    listener.onCompleted();
                }
            });
        }

        private void receive() {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    return;
                }
                String[] f = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).trim().split(",");
                boolean added;
                synchronized (linked) {
                    added = f.length > 1 && Utils.isIP(f[0]) && linked.add(f[1]);
                }
                if (added) {
                    final SmartLinkedModule module = new SmartLinkedModule(f[0], f[1]);
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onLinked(module);
                        }
                    });
                }
            }
        }
    }
}
