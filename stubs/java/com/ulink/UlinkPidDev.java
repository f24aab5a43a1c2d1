// Stand-in for the ulink Wi-Fi module SDK: one module found by a pid scan (product id and device id, two words each).
package com.ulink;

public class UlinkPidDev {
    private final int pid0, pid1, dev0, dev1, keytype;

    public UlinkPidDev(int pid0, int pid1, int dev0, int dev1, int keytype) {
        this.pid0 = pid0;
        this.pid1 = pid1;
        this.dev0 = dev0;
        this.dev1 = dev1;
        this.keytype = keytype;
    }

    public int getPid0() {
        return pid0;
    }

    public int getPid1() {
        return pid1;
    }

    public int getDev0() {
        return dev0;
    }

    public int getDev1() {
        return dev1;
    }

    public int getKeytype() {
        return keytype;
    }
}
