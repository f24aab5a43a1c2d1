package com.peldetro;

import android.content.Context;

import com.ralsanix.DevData;

import java.util.ArrayList;

/**
 * What the app asks of a Wi-Fi module helper while adding a device: take the Wi-Fi account, scan
 * for modules, pick and open one.
 */
public abstract class DevBasicClass {

    /**
     * The context is not kept here; a subclass keeps what it needs.
     */
    public DevBasicClass(Context context) {
    }

    public abstract void onScanDevList();

    public abstract void onStopDevScan();

    public abstract void onSetWifiInfo(String ssid, String password);

    /**
     * The meaning of the returned int is set by the subclass.
     */
    public abstract int onOpenDev();

    public abstract void onSelectDev(int position);

    public abstract ArrayList<DevData> getDevDataList();
}
