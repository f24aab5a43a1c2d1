/*
 * Provisions an HF Wi-Fi gateway onto a network and then points it at a server. init stores the
 * context and listener. smartLinkConfig validates its arguments and the QR code, starts a
 * 90-second timeout and broadcasts the SSID and password over multicast smart link. When the
 * module whose MAC matches the QR device ID reports its IP, an ATCommand to that IP enters command
 * mode and chains host, port, key and reboot commands, each sent from the previous step's echoed
 * response. All result codes reach the ISmartLinked listener, and isCompleted is shared by the
 * timeout, unInit and the exit-mode callback so that only the first of them ends the session.
 */
package com.gallelor.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gallelor.hf.all.model.ATCommand;
import com.gallelor.hf.all.model.ATCommandListener;
import com.gallelor.hf.all.model.NetworkProtocol;
import com.gallelor.hf.smartlink.MulticastSmartLinker;
import com.gallelor.hf.smartlink.OnSmartLinkListener;
import com.gallelor.hf.smartlink.SmartLinkedModule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * IoT平台 gateway阶段的AT驱动  (只针对HF系统ＷiFi)
 */
public class GalleLorDriver {
    private static String TAG = "GalleLorDriver";
    private Context mContext;
    /**
     * SmartLink timeout timer
     */
    private Timer mSmartLinkTimer;
    /**
     * 反馈接口
     */
    private ISmartLinked mIsmartLinked;
    /**
     * unInit does its cleanup only while this is 2; smartLinkConfig overwrites it with the QR
     * code's wifi type even when that type is rejected.
     */
    private int driverMode = 2;
    /**
     * 二维码中deviceID
     */
    private String deviceMac;
    /**
     * 配网host:port
     */
    private String deviceHost;
    /**
     * 配网设备通信Key值
     */
    private String deviceKey;
    /**
     * 是否已经初始化
     */
    private boolean iotpDriverInited = false;
    private ATCommand mATCommand;
    /**
     * Set by whichever of the timeout, unInit or onExitCMDMode gets there first, and reset only by
     * init.
     */
    private boolean isCompleted = false;

    /**
     * 初始化IotpDeviceDriver驱动
     */
    public void init(Context context, ISmartLinked isLinked) {
        // Takes effect once per init/unInit cycle, so a second call with a new listener is ignored
        // until unInit clears the flag.
        if (!iotpDriverInited) {
            mContext = context;
            mIsmartLinked = isLinked;
            iotpDriverInited = true;
            isCompleted = false;
            mATCommand = null;
        }
    }

    /**
     * 释放驱动，即使没配网完成，也退退出AT指令模式和停止WiFi广播
     */
    public void unInit() {
        if (iotpDriverInited) {
            if (driverMode == 2) {//现阶段只针对HF系统WiFi
                if (mATCommand != null) {//退出AT指令模式
                    // Once the device is in command mode, exit it only if no other path has
                    // already ended the session; exitCMDMode runs off the caller's thread.
                    if (!isCompleted) {
                        isCompleted = true;
                        new Thread() {
                            @Override
                            public void run() {
                                mATCommand.exitCMDMode();
                            }
                        }.start();
                        smartLinkCallbackShow(ISmartLinked.IOTP_ERR_USER_TERMINATION);
                    }
                } else {//即没进入AT指令模式，也退屏蔽组播
                    // No module has answered yet, so stopping the multicast broadcast is the only
                    // cleanup needed.
                    MulticastSmartLinker.getInstance().stop();
                    smartLinkCallbackShow(ISmartLinked.IOTP_ERR_USER_TERMINATION);
                }
            }
            // Clearing this flag makes a still-scheduled timeout task do nothing when it fires.
            iotpDriverInited = false;
        }
    }


    /**
     * 配网
     *
     * @param ssid       ssid路由器账号
     * @param password   password路由器密码
     * @param deviceKey  设备自定义key
     * @param deviceHost serverUrl  IoT服务器url和端口号，格式 host:port
     * @param qr         设备二维码ID
     */
    public void smartLinkConfig(String ssid, String password, String deviceKey, String deviceHost, String qr) {
        // Checks run in this order: init, then listener, then five non-empty strings, then key
        // length; the first failure reports its code and stops.
        if (!iotpDriverInited) {//未调用init()方法初始化
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_INIT_NO);
            return;
        } else if (mIsmartLinked == null) {
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_INIT_NOLISTENER);
            return;
        } else if ((TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password) || TextUtils.isEmpty(deviceKey) || TextUtils.isEmpty(deviceHost) || TextUtils.isEmpty(qr))) {
            //WiFi参数错误
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_DRIVERPARA);
            return;
        } else if (deviceKey.length() != 16) {//deviceKey ：设备通信加密秘钥,非空且长度16
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_DRIVERPARA); //通信秘钥key错误
            return;
        }
        IotpQRCode mQRCode = new IotpQRCode(qr);
        if (!mQRCode.isLegal()) {//二维码解析判断
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_DEVID_INVILD);  //二维码错误
            return;
        }
        this.deviceHost = deviceHost;
        this.deviceKey = deviceKey;
        this.deviceMac = mQRCode.getDevId();
        // Recorded before the mode check, so a rejected type still changes driverMode.
        this.driverMode = mQRCode.getWifiType();
        // isLegal accepts wifi types 0 to 4, but only type 2 is provisioned; types 0, 1, 3 and 4
        // report IOTP_ERR_DRIVER_MODE.
        if (mQRCode.getWifiType() != 2) {
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_DRIVER_MODE);  //WiFi驱动模式错误
        } else {
            smartLinkHf(ssid, password);
        }
    }

    /**
     * 调用HFMulticastSmartLink快连库，屏蔽组播的wifi数据
     */
    private void smartLinkHf(String ssid, String password) {
        // The timer covers the whole flow from broadcast through the reboot command, and only
        // onLinkTimeOut and onExitCMDMode cancel it.
        startSmartLinkTimeoutTimer();
        //MulticastSmartLinker getInstance 单例模式
        MulticastSmartLinker.getInstance().setOnSmartLinkListener(new HFSmartLinkListener());
        try {
            // deviceMac, the QR device ID, goes in as the first argument, and onLinked matches
            // replies against the same value.
            MulticastSmartLinker.getInstance().start(mContext, this.deviceMac, password, ssid);
        } catch (Exception e) {
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_CONFIG_WIFI); //WIFI数据错误
            MulticastSmartLinker.getInstance().stop();
            e.printStackTrace();
        }
    }

    /**
     * 结果返回接口
     *
     * @param code code
     */
    private void smartLinkCallbackShow(int code) {
        if (mIsmartLinked != null) mIsmartLinked.onSmartLinked(code);
    }

    /**
     * 清除定时器
     */
    private void dismissSmartLinkTimeoutTimer() {
        if (mSmartLinkTimer != null) {
            Log.d(TAG, "dismissSmartLinkTimeoutTimer");
            // Purging and cancelling drops the scheduled task, and nulling the field lets the next
            // start create a fresh Timer, since a cancelled java.util.Timer cannot schedule again.
            mSmartLinkTimer.purge();
            mSmartLinkTimer.cancel();
            mSmartLinkTimer = null;
        }
    }

    /**
     * 开始定时器
     */
    private void startSmartLinkTimeoutTimer() {
        Log.d(TAG, "startSmartLinkTimeoutTimer");
        // Cancelling the earlier timer first keeps repeated smartLinkConfig calls from leaving two
        // timeouts pending.
        dismissSmartLinkTimeoutTimer();
        mSmartLinkTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, so the listener callback below arrives off the
                // caller's thread.
                if (iotpDriverInited) {
                    if (mATCommand != null) {//退出AT指令模式
                        if (!isCompleted) {
                            isCompleted = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    mATCommand.exitCMDMode();
                                }
                            }.start();
                        }
                    } else {//即没进入AT指令模式，也退屏蔽组播 MulticastSmartLinker
                        MulticastSmartLinker.getInstance().stop();
                    }
                    smartLinkCallbackShow(ISmartLinked.IOTP_ERR_CONFIG_WIFI_TIMEOUT);//connect wifi timeout
                }
            }
        };
        // One-shot rather than repeating; it fires only if no dismiss call cancels it first.
        mSmartLinkTimer.schedule(timerTask, 90 * 1000);// 90 second timeout
    }


    /**
     * HF_MUlticast发送WiFi账号密码
     */
    private class HFSmartLinkListener implements OnSmartLinkListener {
        @Override
        public void onLinked(SmartLinkedModule module) {
            Log.e(TAG, "onLinked()");
            // Only the module whose MAC equals the QR device ID, ignoring case, is configured;
            // replies from any other module are ignored.
            if (module.getMac().equalsIgnoreCase(GalleLorDriver.this.deviceMac)) {
                // Once mATCommand is set, cleanup switches from stopping the multicast broadcast
                // to exiting command mode.
                mATCommand = new ATCommand(module.getIp());    //WiFi连接后，显示AT指令打开
                mATCommand.setListener(new IotpATCommandListener());
                new Thread() {
                    @Override
                    public void run() {
                        mATCommand.enterCMDMode();
                    }
                }.start();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onLinkTimeOut() {//监听超时
            // Cancelling the driver's own timer here keeps the 90-second task from reporting a
            // second timeout.
            dismissSmartLinkTimeoutTimer();
            if (iotpDriverInited) {
                if (mATCommand != null) {
                    //退出AT指令模式
                    if (!isCompleted) {
                        isCompleted = true;
                        new Thread() {
                            @Override
                            public void run() {
                                mATCommand.exitCMDMode();
                            }
                        }.start();
                    }
                } else {//即没进入AT指令模式，也退屏蔽组播 MulticastSmartLinker
                    MulticastSmartLinker.getInstance().stop();
                }
                smartLinkCallbackShow(ISmartLinked.IOTP_ERR_CONFIG_WIFI_TIMEOUT);//connect wifi timeout
            }
        }
    }

    /**
     * HF_MUlticast AT指令监听
     */
    private class IotpATCommandListener implements ATCommandListener {

        @Override
        public void onResponse(String response) {
            Log.e(TAG, "AT_Response = " + response);
            if (!response.equals("+ok\r\n\r\n")) {
                if (response.startsWith("+ok=")) {
                    // Splitting on the literal "+ok=" yields an empty first element and the value,
                    // so a length of 2 means one marker with text after it.
                    String[] array = response.split("\\+ok=");
                    if (array.length == 2) {
                        if (array[1].replace("\r\n\r\n", "").equalsIgnoreCase(deviceHost.split(":")[0])) {
                            //检查host配置是否成功
                            onConfigServerIp(response);
                        } else if (array[1].replace("\r\n\r\n", "").equalsIgnoreCase(deviceHost.split(":")[1])) {
                            //检查端口号是否配置成功
                            onConfigServerPort(response);
                        } else if (array[1].replace("\r\n\r\n", "").equalsIgnoreCase(deviceKey)) {
                            //检查key是否配置成功
                            onConfigDeviceKey(response);
                        }
                    }
                }
            }
        }

        @Override
        public void onExitCMDMode(boolean exitSuccess, NetworkProtocol protocol) {
            //退出AT指令监听
            dismissSmartLinkTimeoutTimer();  //定时取消,等于OK
            // Reached after the reboot command makes the device leave AT mode; this path reports
            // success regardless of exitSuccess, unless a timeout or unInit already ended it.
            if (isCompleted) {
                return;
            }
            isCompleted = true;
            smartLinkCallbackShow(ISmartLinked.IOTP_ERR_NONE);
        }

        /**
         * First link of the AT chain (enter, host, port, key, reboot); in this class each later
         * link is called from onResponse when the device echoes the value just set.
         */
        @Override
        public void onEnterCMDMode(boolean enterSuccess) {
            //进入AT指令监听
            if (enterSuccess) {//判断AT指令模式是否打开
                new Thread() { //AT指令：配置服务器host
                    @Override
                    public void run() {
                        String[] array = deviceHost.split(":");
                        mATCommand.configHostCmd(array[0]);
                    }
                }.start();
            } else {
                smartLinkCallbackShow(ISmartLinked.IOTP_ERR_ENTERAT);//打开AT指令错误
            }
        }

        @Override
        public void onConfigServerIp(String serverIp) {
            // onConfigServerPort reports this same code when the port step fails, so the code
            // alone does not tell host and port failures apart.
            if (TextUtils.isEmpty(serverIp)) {
                smartLinkCallbackShow(ISmartLinked.IOTP_ERR_CONFIG_HOST); //设备服务域名配置错误
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        String[] array = deviceHost.split(":");
                        mATCommand.configPortCmd(array[1]);   //AT指令：配置服务器端口号
                    }
                }.start();
            }
        }

        @Override
        public void onConfigServerPort(String tcpServer) {
            if (TextUtils.isEmpty(tcpServer)) {
                smartLinkCallbackShow(ISmartLinked.IOTP_ERR_CONFIG_HOST); //设备服务域名配置错误
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        mATCommand.configKeyCmd(deviceKey); //AT指令：配置设备key
                    }
                }.start();
            }
        }

        @Override
        public void onConfigDeviceKey(String key) {
            if (TextUtils.isEmpty(key)) {
                smartLinkCallbackShow(ISmartLinked.IOTP_ERR_CONFIG_KEY); //设备服务key配置错误
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        // Reboot is the last step; leaving command mode afterwards triggers
                        // onExitCMDMode, which reports success.
                        mATCommand.configRebootCmd();       //AT指令：重启设备
                    }
                }.start();
            }
        }
    }

}
