/*
 * Stand-in for the HF Wi-Fi module of the F1 and LHD8006 alarm panels, as the adding screens' smart link reaches it:
 * UDP on 127.0.0.1:48899, it answers the smart-link probe with its address and MAC and keeps the AT settings it is
 * sent. On the test class path only.
 */
package standin.hf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class HfModule implements AutoCloseable {
    public final Map<String, String> settings = new HashMap<>();
    private final DatagramSocket socket;

    public HfModule(String mac) throws Exception {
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
