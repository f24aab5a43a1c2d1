// Stand-in for the ulink Wi-Fi module SDK (native in the real product): the modules in reach are
// the ones a test adds with addDevice; a scan lists them, key config stores the key, open checks it.
package com.ulink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UlinkNative {
    private static final ArrayList<UlinkPidDev> devices = new ArrayList<>();
    private static final Map<String, String> keys = new HashMap<>();

    public static synchronized void addDevice(UlinkPidDev dev) {
        devices.add(dev);
    }

    public static int ulinkInit(String host, String phoneId) {
        return 0;
    }

    public static void readPidListInit(String ssid, String password) {
    }

    /** Null while no module answers, as the callers expect. */
    public static synchronized ArrayList<UlinkPidDev> readPidList(int max) {
        if (devices.isEmpty()) return null;
        return new ArrayList<>(devices.subList(0, Math.min(max, devices.size())));
    }

    public static void readPidListFinish() {
    }

    /** 0 = key set, 7 = no such module. */
    public static synchronized int ulinkOnlyKeyConfig(String devId, String key) {
        if (!exists(devId)) return 7;
        keys.put(devId.toLowerCase(), key);
        return 0;
    }

    /** Non-zero when the module is there and the key matches the configured one; 0 = failure. */
    public static synchronized int ulinkOpen(String devId, String key) {
        String k = keys.get(devId.toLowerCase());
        return exists(devId) && (k == null || k.equals(key)) ? 1 : 0;
    }

    private static boolean exists(String devId) {
        for (UlinkPidDev d : devices) {
            if (String.format("%08x%08x", d.getDev0(), d.getDev1()).equalsIgnoreCase(devId)) return true;
        }
        return false;
    }
}
