/*
 * Stand-in for a cat-eye on the phone's LAN during its Wi-Fi setup: UDP on 127.0.0.1:12339, it echoes each
 * "csst:...:end" as "csst:...:ok:end". On the test class path only.
 */
package standin.cateye;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public final class CatEyeLan implements AutoCloseable {
    private final DatagramSocket device;

    public CatEyeLan() throws Exception {
        device = new DatagramSocket(12339, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            byte[] buf = new byte[256];
            while (!device.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    device.receive(p);
                    String in = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
                    byte[] out = (in.substring(0, in.length() - 4) + ":ok:end").getBytes(StandardCharsets.UTF_8);
                    device.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
    }

    @Override
    public void close() {
        device.close();
    }
}
