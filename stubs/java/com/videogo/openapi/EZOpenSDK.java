// Stand-in for the com.videogo camera cloud SDK: one reachable account whose devices are kept in
// memory; every camera is online, plays with no video, and holds a few record files.
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.util.LocalInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps one account's devices and their record files in memory under this object's lock, where the
 * real SDK calls the cloud. addDevice makes three ten-minute records that start three, two and one
 * hours back. startConfigWifi's thread reports each setup state a second apart and stops once
 * stopConfigWiFi or a newer setup raises the run counter.
 */
public class EZOpenSDK {
    /** Serial of the camera that waits on this network for Wi-Fi setup; null: none (tests set it). */
    public static volatile String lanSerial;
    /** Serials of the cameras that turn (pan-tilt); the others are fixed. Tests name them before a camera is added. */
    public static final Set<String> turning = Collections.synchronizedSet(new HashSet<>());

    private static final EZOpenSDK instance = new EZOpenSDK();
    private final Map<String, EZDeviceInfo> devices = new LinkedHashMap<>();
    private final Map<String, List<EZDeviceRecordFile>> records = new HashMap<>();
    private int configRun;

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public static void showSDKLog(boolean show) {
    }

    public static void enableP2P(boolean enable) {
    }

    /**
     * Does nothing, unlike the real initLib, which sets up the SDK with the app key before any
     * other call.
     */
    public static void initLib(Application application, String appKey, String path) {
    }

    public void setAccessToken(String accessToken) {
        LocalInfo.getInstance().setAccessToken(accessToken);
    }

    /** The account signs in at once. */
    public void openLoginPage() {
        setAccessToken(UUID.randomUUID().toString().replace("-", ""));
    }

    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        List<EZDeviceInfo> all = new ArrayList<>(devices.values());
        int from = Math.min(pageIndex * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    public synchronized EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        EZDeviceInfo device = devices.get(deviceSerial);
        if (device == null) {
            throw new BaseException("device does not exist", 120002);
        }
        return device;
    }

    public synchronized EZProbeDeviceInfo probeDeviceInfo(String deviceSerial) throws BaseException {
        if (deviceSerial == null || deviceSerial.isEmpty()) {
            throw new BaseException("device does not exist", 120002);
        }
        if (devices.containsKey(deviceSerial)) {
            throw new BaseException("device is online and added by this account", 120020);
        }
        return new EZProbeDeviceInfo();
    }

    public synchronized boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        probeDeviceInfo(deviceSerial);
        devices.put(deviceSerial, new EZDeviceInfo(deviceSerial, turning.contains(deviceSerial)));
        List<EZDeviceRecordFile> list = new ArrayList<>();
        for (int hours = 3; hours > 0; hours--) {
            EZDeviceRecordFile file = new EZDeviceRecordFile();
            Calendar time = Calendar.getInstance();
            time.add(Calendar.HOUR_OF_DAY, -hours);
            file.setStartTime(time);
            time = (Calendar) time.clone();
            time.add(Calendar.MINUTE, 10);
            file.setStopTime(time);
            list.add(file);
        }
        records.put(deviceSerial, list);
        return true;
    }

    public synchronized boolean deleteDevice(String deviceSerial) throws BaseException {
        getDeviceInfo(deviceSerial);
        devices.remove(deviceSerial);
        records.remove(deviceSerial);
        return true;
    }

    public synchronized boolean setDeviceName(String deviceSerial, String deviceName) throws BaseException {
        getDeviceInfo(deviceSerial).setDeviceName(deviceName);
        return true;
    }

    public synchronized boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        getDeviceInfo(deviceSerial);
        return true;
    }

    public synchronized boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                                           EZConstants.EZPTZAction action, int speed) throws BaseException {
        EZDeviceInfo device = getDeviceInfo(deviceSerial);
        if (action == EZConstants.EZPTZAction.EZPTZActionSTART && device.isSupportPTZ()) {
            device.moves.add(command);
        }
        return device.isSupportPTZ();
    }

    /** The device's record files that overlap the given time span. */
    public synchronized List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                                           Calendar startTime, Calendar endTime) throws BaseException {
        getDeviceInfo(deviceSerial);
        List<EZDeviceRecordFile> found = new ArrayList<>();
        for (EZDeviceRecordFile file : records.get(deviceSerial)) {
            if (file.getStopTime().after(startTime) && file.getStartTime().before(endTime)) {
                found.add(file);
            }
        }
        return found;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer();
    }

    public void releasePlayer(EZPlayer player) {
        player.stopRealPlay();
        player.stopPlayback();
    }

    /** The camera waiting on the network ({@link #lanSerial}) joins it, then reaches the cloud. */
    public void startConfigWifi(Context context, String ssid, String password, final DeviceDiscoveryListener listener) {
        final int run;
        synchronized (this) {
            run = ++configRun;
        }
        final String serial = lanSerial;
        if (serial == null) {
            return;
        }
        new Thread("EzConfigWifi") {
            @Override
            public void run() {
                for (DeviceInfo.State state : DeviceInfo.State.values()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (EZOpenSDK.this) {
                        if (run != configRun) {
                            return;
                        }
                    }
                    listener.onDeviceFound(new DeviceInfo(serial, state));
                }
            }
        }.start();
    }

    public synchronized void stopConfigWiFi() {
        configRun++;
    }
}
