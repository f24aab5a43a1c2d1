// Stand-in for the com.fos.sdk camera library: a camera found on the local network.
package com.fos.sdk;

public class FosDiscovery_Node {
    public String name;
    public String uid;
    public String ip;
    public String mac;
    public String dns;
    public int port;
    public int mediaPort;
}
