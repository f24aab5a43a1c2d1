/*
 * Static helpers that read the phone's network state through Android system services and java.net:
 * the Wi-Fi name, the first non-loopback IPv4 address, connectivity checks and the Wi-Fi broadcast
 * address. They also convert between dotted IPv4 strings and a long. No state is kept, and each
 * method queries the system when called. getBroadcastAddress calls isWiFiActive first and computes
 * the address only when that check passes.
 */
package com.peldetro.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class NetControl {

    /**
     * 获取当前wifi网名称
     */
    public static String getWifiName(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Returns an empty string when Wi-Fi is switched off, without reading connection info.
        if (!wifiManager.isWifiEnabled())
            return "";

        // Android reports SSIDs wrapped in double quotes, e.g. "\"Home\"" becomes Home below;
        // names without both quotes are returned as they are.
        String ssid = wifiManager.getConnectionInfo().getSSID();

        int length = ssid.length();

        // strip the surrounding quotes
        if ((ssid.startsWith("\"") && ssid.endsWith("\"")))
            ssid = ssid.substring(1, length - 1);

        return ssid;
    }

    /**
     * 获取手机连接的ip地址
     **/
    public static String getPhoneIp() {
        try {
            // Walks the interfaces and their addresses in system order and returns the first
            // non-loopback IPv4, so which network wins depends on that order; with none found, or
            // on an exception, it returns an empty string.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the low 32 bits as four octets, most significant first; e.g. 3232235777 (0xC0A80101)
     * gives 192.168.1.1.
     */
    public static String ip2Str(long ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append((ipInt >> 24) & 0xff).append(".");
        sb.append((ipInt >> 16) & 0xff).append(".");
        sb.append((ipInt >> 8) & 0xff).append(".");
        sb.append(ipInt & 0xff);
        return sb.toString();
    }

    public static   long ip2Long(String ipARR){
        String[] ips = ipARR.split("\\.");
        long a = 0;
        a = (a | Long.valueOf(ips[0]))<<24;
        a = a | Long.valueOf(ips[1])<<16;
        a = a | Long.valueOf(ips[2])<<8;
        a = a | Long.valueOf(ips[3]);
        return a;
    }

    /**
     * 返回网络是否可用
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // True as soon as any network of any type is CONNECTED; false when the service or the
            // list is missing or empty.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否已经连接WiFi
     *
     * @param context 上下文
     * @return 是否已连接WiFi
     */
    public static boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (null != networkInfo) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // Matches the type name "WIFI" exactly and requires a connected state.
                    if (networkInfo[i].getTypeName().equals("WIFI") && networkInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取广播地址
     */
    public static String getBroadcastAddress(Context context) {
        // Returns "" when Wi-Fi isn't active and null when there is no DHCP info.
        if (isWiFiActive(context)) {
            WifiManager wifi = (WifiManager)
                    context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();
            if (dhcp == null) {
                return null;
            } else {
                int broadcast = (dhcp.ipAddress & dhcp.netmask)
                        | ~dhcp.netmask;
                byte[] quads = new byte[4];
                for (int k = 0; k < 4; k++) {
                    quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
                }
                try {
                    return InetAddress.getByAddress(quads).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


}
