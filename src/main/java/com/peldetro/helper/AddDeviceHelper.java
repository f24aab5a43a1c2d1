/*
 * Adds a device to Wi-Fi along up to three paths and reports progress and outcome through one
 * AddDeviceListener. configDevice stores the listener and picks the path. The Ulink path polls for
 * the device's MAC on a background executor and then pushes the key. The GalleLorDriver path
 * reports back through onSmartLinked. The lht201 path starts a smart connection guarded by a
 * 90-second timer; the caller then sends server settings with configAttrLHT201 and stops
 * everything with stopConfigLHT201. ulinkInit is a static, one-time setup of the Ulink library
 * shared by all instances.
 */
package com.peldetro.helper;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.peldetro.R;
import com.peldetro.control.T1Manage;
import com.peldetro.widget.MyExecutors;
import com.evtebex.ipc.ipcam.DeviceCheck;
import com.evtebex.ipc.ipcam.Log.LogUtil;
import com.evtebex.ipc.ipcam.WIFIConfig;
import com.gallelor.device.ISmartLinked;
import com.gallelor.device.GalleLorDriver;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs device network setup for one Device, picking the path by the device itself (lht201) or by
 * getZ(): 1 uses UlinkNative, 2 uses GalleLorDriver. Results go to the listener passed to
 * configDevice, so configDevice must be called before any callback can fire.
 */
public class AddDeviceHelper implements ISmartLinked {
    private static String TAG = "AddDeviceHelper";
    private Device device;
    private GalleLorDriver hfGalleLorDriver;
    /**
     * Non-null only while an lht201 smart connection runs; DeviceOnline and stopConfigLHT201 both
     * set it to null, so whichever runs second skips stopping it again.
     */
    private WIFIConfig mWifiConfig;
    private DeviceCheck mDeviceConfig;
    /**
     * Set by configDevice and read by every callback and background task, so none of them may run
     * before configDevice.
     */
    private AddDeviceListener listener;

    public AddDeviceHelper(Device device) {
        this.device = device;
        initWifiModel();
    }

    private Timer lht201Timer;

    /**
     * Callback from GalleLorDriver. Code 27 is a progress report and returns without
     * uninitialising the driver. Every other code ends the attempt: 0 reports success, anything
     * else reports a timeout, and then the driver is uninitialised.
     */
    @Override
    public void onSmartLinked(int i) {
        if (i == 27) {
            Lg.i(TAG, "hf 正在配网");
            return;
        }
        Lg.i(TAG, "SMARTLINK = " + i);
        switch (i) {
            case IOTP_ERR_NONE: {
                listener.onConfigFinish();
            }
            break;
            case IOTP_ERR_CONFIG_WIFI_TIMEOUT: {
                listener.onFail(R.string.sys_timeout);
            }
            break;
            default: {
                listener.onFail(R.string.sys_timeout);
            }
        }
        hfGalleLorDriver.unInit();
    }


    /**
     * Only getZ() == 2 creates the driver. For other values hfGalleLorDriver stays null, so its
     * only users are the z == 2 paths.
     */
    private void initWifiModel() {
        switch (device.getZ()) {
            case 2: {
                hfGalleLorDriver = new GalleLorDriver();
                break;
            }
            default:
                break;
        }
    }


    private static boolean ulinkInited = false;

    public static boolean ulinkInit(Context context) {
        if (!ulinkInited) {
            // The flag is raised before the checks and lowered again only when the Wi-Fi info or
            // the MAC is missing, so those two cases can be retried; a non-zero result from
            // UlinkNative.ulinkInit leaves it raised, and later calls then return true without
            // calling the library.
            ulinkInited = true;
            String s = T1Manage.HOST;
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info == null) {
                ulinkInited = false;
                System.out.println("ulink库初始化失败:  mWifiManager.getConnectionInfo() 为空");
                return false;
            }
            String macAddress = info.getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                ulinkInited = false;
                System.out.println("ulink库初始化失败:  info.getMacAddress() 为空");
                return false;
            }
            // Colons are stripped and four zeros prefixed, e.g. aa:bb:cc:dd:ee:ff becomes
            // 0000aabbccddeeff, 16 hex characters.
            macAddress = macAddress.replace(":", "");
            macAddress = "0000" + macAddress;
            int result = UlinkNative.ulinkInit(s, macAddress);
            System.out.println("ulink库初始化" + (result == 0 ? "成功" : "失败"));
            return result == 0;
        }
        return true;
    }


    public void configDevice(Context context, String ssid, String password, String pwd, AddDeviceListener listener) {
        this.listener = listener;
        switch (device) {
            case lht201:
                configLHT201(context, device.getBarCode(), ssid, password);
                break;
            default:
                // Only z values 1 and 2 start anything; any other value returns with no listener
                // call.
                switch (device.getZ()) {
                    case 1:// 联讯设备
                        UlinkNative.readPidListInit(ssid, password);
                        // The id is read as hex and left-padded to 16 upper-case digits, e.g.
                        // "1a2b" becomes 0000000000001A2B, the same shape as the %08X%08X MACs
                        // built from scanned devices; an id that is not hex or does not fit a
                        // signed long throws NumberFormatException on the caller's thread.
                        String s = String.format("%016X", Long.parseLong(device.getId(), 16));
                        startConfigUlink(ssid, password, s, pwd);
                        break;
                    case 2: {
                        // Initialised with this as callback before the host check, so results
                        // arrive in onSmartLinked; hfGalleLorDriver exists only for z == 2.
                        hfGalleLorDriver.init(context, this);
                        if (TextUtils.isEmpty(T1Manage.HOST_OTHER)) {
                            listener.onFail(R.string.init_ulink_fail);
                            return;
                        }
                        hfGalleLorDriver.smartLinkConfig(ssid, password, pwd, T1Manage.HOST_OTHER, device.getBarCode().toUpperCase());
                    }
                    break;
                }
                break;
        }
    }


    private void startConfigUlink(final String ssid, final String passwd, String s, String pwd) {
        MyExecutors.getInstace().submit(() -> {
            UlinkNative.readPidListInit(ssid, passwd);
            System.out.println("execute!");
            // Up to 7 scans, with a 5-second pause after every failed scan but the last, so about
            // 30 seconds of waiting before onFail(add_no_exist).
            int i = 7;
            while (i > 0) {
                ArrayList<UlinkPidDev> pids = UlinkNative.readPidList(64);
                Log.d("Ban", "try:" + i + "..." + pids);
                if (pids != null) {
                    for (UlinkPidDev pid : pids) {
                        // Each scanned device's two values form a 16-digit hex MAC compared with s
                        // ignoring case; the first match finishes the scan and hands off to
                        // configUlink on a new task.
                        String mac = String.format("%08X%08X", pid.getDev0(), pid.getDev1());
                        Log.d("Ban", "扫描到MAC:" + mac);
                        if (mac.equalsIgnoreCase(s)) {
                            UlinkNative.readPidListFinish();
                            configUlink(s, pwd);
                            return;
                        }
                    }
                }
                i--;
                if (i > 0) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onFail(R.string.add_no_exist);
                }
            }
            UlinkNative.readPidListFinish();
        });
    }

    /**
     * 联讯设备后去到MAC，直接配置
     */
    private void configUlink(final String mac, final String pwd) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                // Only a password of exactly 16 characters is used as the key; any other length,
                // e.g. 15, returns without any listener call.
                byte[] key = pwd.length() == 16 ? pwd.getBytes() : null;
                if (key == null) {
                    return;
                }
                Log.d("Ban", "联讯加密KEY:" + "****");
                listener.onGetKey();
                // onGetKey and onSetKey are reported about 1.7 seconds apart, before the blocking
                // configuration call.
                try {
                    Thread.sleep(1666);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                listener.onSetKey();
                int linkret = UlinkNative.ulinkOnlyKeyConfig(mac, pwd);
                // 0 means configured, 4 is reported as the device not being reset, and any other
                // code as a timeout.
                if (linkret == 0) {
                    listener.onConfigFinish();
                    return;
                } else if (linkret == 4) {
                    listener.onFail(R.string.t1_add_fail_not_reset);
                    return;
                }
                listener.onFail(R.string.sys_timeout);
            }
        });
    }

    /***********************
     * WIFI LHT-201 设备添加
     ************************/

    private void configLHT201(Context context, String barcode, String ssid, String pwd) {
        mWifiConfig = new WIFIConfig(context);

        // A previous attempt's timer is cancelled so only one timeout is pending.
        if (lht201Timer != null) {
            lht201Timer.cancel();
            lht201Timer = null;
        }
        lht201Timer = new Timer();
        // DeviceOnline does not cancel this timer; only stopConfigLHT201 or another configLHT201
        // call does, so callers must stop it once done or onFail(sys_timeout) fires 90 seconds
        // after start, on the Timer's thread.
        lht201Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onFail(R.string.sys_timeout);
            }
        }, 90 * 1000);
        mWifiConfig.setCheckDeviceListener(new WIFIConfig.OnCheckDeviceListener() {

            @Override
            public void DeviceOnline(String s) {
                Log.d("Ban", "LHT201  WIFI配置成功");
                // Stops the smart connection and drops mWifiConfig so stopConfigLHT201 will not
                // stop it twice, then onGetKey tells the caller the device came online.
                if (mWifiConfig != null) {
                    int sc_stop = mWifiConfig.StopSmartConnection();
                    if (sc_stop != 0) {
                        Log.d("Ban", "LHT201 WIFI配置关闭失败");
                    } else {
                        Log.d("Ban", "LHT201 WIFI配置关闭成功");
                    }
                }
                mWifiConfig = null;
                listener.onGetKey();
            }
        });


        // 加密方式: WPA-PSK 为 3, WEP 为 2, 其余为 1
        int encrymode = 1;

        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> lsCfg = wifimanager.getConfiguredNetworks();
        WifiInfo info = wifimanager.getConnectionInfo();
        // The mode comes from the saved configuration of the network the phone is connected to,
        // matched by SSID without quotes and by network id, not from the ssid argument; the first
        // match decides, and with no match the mode stays 1.
        for (WifiConfiguration i : lsCfg) {
            String ssid_x = i.SSID.replace("\"", "");
            if (info.getSSID().replace("\"", "").equals(ssid_x)) {
                if (info.getNetworkId() == (i.networkId)) {
                    if (i.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                        encrymode = 3;
                        break;
                    } else if (i.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                            || i.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                        encrymode = 1;
                        break;
                    } else if (i.wepKeys[0] != null) {
                        encrymode = 2;
                        break;
                    } else {
                        encrymode = 1;
                        break;
                    }
                }
            }
        }
        // 开启WIFI配置码模式
        int sc_start = mWifiConfig.StartSmartConnection(encrymode, ssid, pwd, barcode);
        LogUtil.d("WIFI libVersion: (" + mWifiConfig.GetlibVersion() + ") protoVersion:("
                + mWifiConfig.GetprotoVersion() + ")");
        if (sc_start != 0) {
            Log.d("Ban", "LHT201 WIFI配置失败");
            listener.onFail(R.string.add_no_exist);
            return;
        }
    }

    public void configAttrLHT201(Context context, String uid, String ip, String id, String pwd, String domain,
                                 String httpPort) {
        String tempIp[] = ip.split(":");
        if (tempIp.length != 2) {
            LogUtil.e("服务器所传数据有误");
            listener.onFail(R.string.t1_add_fail_not_reset);
            return;
        }
        try {
            Integer.parseInt(tempIp[1]);
        } catch (Exception e) {
            LogUtil.e("服务器所传数据有误");
            listener.onFail(R.string.t1_add_fail_not_reset);
            return;
        }

        mDeviceConfig = new DeviceCheck(context);

        mDeviceConfig.setDeviceConfigListener(new DeviceCheck.OnDeviceConfigListener() {

            // deviceID and result are not read, so every updateResult call reports onConfigFinish.
            @Override
            public void updateResult(String deviceID, int result) {
                listener.onConfigFinish();
            }
        });

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        int start = mDeviceConfig.StartDeviceConfig();
        if (start != 0) {
            LogUtil.e("开启设置失败 StartDeviceConfig Error RET=" + start);
            listener.onFail(R.string.t1_add_fail_not_reset);
            return;
        }

        int set = mDeviceConfig.SetDeviceInfo(uid, tempIp[0], Integer.valueOf(tempIp[1]), id, pwd,
                domain, httpPort);
        if (set != 0) {
            LogUtil.e("设置失败 SetDeviceInfo Error RET=" + set);
            listener.onFail(R.string.t1_add_fail_not_reset);
            return;
        }
    }

    public void stopConfigLHT201() {
        if (lht201Timer != null) {
            lht201Timer.cancel();
            lht201Timer = null;
        }

        // Each running configurator gets a 1.5-second pause before being stopped, so this can
        // block the caller up to 3 seconds; the fields are nulled, so a repeated call does
        // nothing.
        if (mWifiConfig != null) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mWifiConfig.StopSmartConnection();
            mWifiConfig = null;
        }

        if (mDeviceConfig != null) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mDeviceConfig.StopDeviceConfig();
            mDeviceConfig = null;
        }

    }

    /**
     * Callbacks can arrive on executor or Timer threads as well as the caller's thread; onFail
     * carries a string resource id.
     */
    public interface AddDeviceListener {
        void onFail(int log);

        void onConfigFinish();

        void onGetKey();

        void onSetKey();

    }
}
