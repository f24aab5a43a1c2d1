package com.peldetro.devices;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Plays an HF Wi-Fi module on UDP 127.0.0.1:48899: answers the smart-link probe and keeps the AT settings. */
final class HfModule implements AutoCloseable {
    final Map<String, String> settings = new HashMap<>();
    private final DatagramSocket socket;

    HfModule(String mac) throws Exception {
        socket = new DatagramSocket(48899, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String in = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).trim();
                    String out = null;
                    if (in.equals("HF-A11ASSISTHREAD")) {
                        out = "127.0.0.1," + mac + ",HF-LPB100";
                    } else if (in.startsWith("AT+")) {
                        int eq = in.indexOf('=');
                        if (eq > 0) settings.put(in.substring(3, eq), in.substring(eq + 1));
                        String v = eq < 0 ? settings.get(in.substring(3)) : null;
                        out = (v == null ? "+ok" : "+ok=" + v) + "\r\n\r\n";
                    }
                    if (out != null) {
                        byte[] b = out.getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }, "hf-module").start();
    }

    @Override
    public void close() {
        socket.close();
    }
}
