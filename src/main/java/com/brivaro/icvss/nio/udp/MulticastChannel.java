package com.brivaro.icvss.nio.udp;

import com.brivaro.icvss.nio.base.SocketListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * A UDP channel bound to port that has joined the multicast group host.
 */
public class MulticastChannel extends UdpChannel {

    public MulticastChannel(String host, int port, SocketListener listener) throws IOException {
        // The socket is bound and joined before UdpChannel starts its reader.
        super(join(host, port), listener);
    }

    private static MulticastSocket join(String host, int port) throws IOException {
        MulticastSocket socket = new MulticastSocket(port);
        // getByName also resolves a host name; joinGroup throws for an address that is not
        // multicast.
        socket.joinGroup(InetAddress.getByName(host));
        return socket;
    }
}
