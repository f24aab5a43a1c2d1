/*
 * Keeps the SDK session state for one camera in a process-wide singleton: the native handle, login
 * flags, record-play status, and the device whose P2P serial is parsed from a QR code. Login,
 * logout, volume reading and release each run on a new thread, while time sync goes to a shared
 * executor. startEventThread and stopEventThread manage the EventThread reference, and that thread
 * polls with the handle stored here. Release waits for the alarm playback screen to close, then
 * stops events, cancels commands, logs out and frees the handle, in that order.
 */
package com.peldetro.p2p.foscam.function;

import android.os.Handler;
import android.text.TextUtils;

import com.csst.commbase.ComBase;
import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.MultiDevice;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.FoscamDeviceLoginRunnable;
import com.peldetro.p2p.foscam.FoscamDeviceLogoutRunnable;
import com.peldetro.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackActivity;
import com.peldetro.p2p.foscam.event.EventThread;
import com.peldetro.p2p.foscam.ipcsetting.FoscamGetDeviceVolumeRunnable;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.SysApp;

public class FoscamDeviceManager {
    private static String TAG = "FoscamDeviceManager";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static FoscamDeviceManager ourInstance = new FoscamDeviceManager();

    /**
     * Non-null while a login thread is tracked. It is cleared by setLogin or after the third
     * repeat call to overallLogin.
     */
    private Thread loginThread;
    private FoscamDeviceLoginRunnable loginRunnable;

    private SingleDevice mFoscamDevice = new SingleDevice();
    private boolean isLogin = false;
    private boolean isLogining = false;
    private int mRecordPlayStatus = FoscamPlayStatus.STATUS_STOP;
    /**
     * Starts at -1 and is set to 0 by overallRelease. The event poller and the release steps read
     * it again on each use.
     */
    private int mFoscamHandler = -1;
    /**
     * Result of FosSdkJNI.Init. isInit counts only a value of 1 as initialised.
     */
    private int mSdkInitStatus = 0;
    private int loginingCount = 0;
    private FoscamRealPlayContract.RealPlayPresenter mRealPlayPresenter = null;


    private FoscamDeviceManager() {
    }


    public static FoscamDeviceManager getInstance() {
        return ourInstance;
    }

    public void initFoscamSdk() {
        mSdkInitStatus = FosSdkJNI.Init();
    }

    public void deInitFoscamSdk() {
        FosSdkJNI.DeInit();
    }

    public boolean isInit() {
        return mSdkInitStatus == 1;
    }

    /**
     * The first call starts a login thread and resets the counter. Later calls while that thread
     * is tracked hand it the newest Handler and count up. Example: call 1 starts the thread, calls
     * 2 and 3 raise the count to 1 and 2, and call 4 reaches 3, which interrupts and drops the
     * thread, so call 5 starts a new one.
     */
    public void overallLogin(Handler mHandler) {
        Lg.e(TAG, "overallLogin()");
        if (loginThread == null) {
            loginRunnable = new FoscamDeviceLoginRunnable(this, mHandler);
            loginThread = new Thread(loginRunnable, "FoscamDeviceLogin");
            loginThread.start();
            loginingCount = 0;
        } else {
            loginRunnable.setmHandler(mHandler);
            Lg.e(TAG, "设备正在登录." + loginingCount);
            loginingCount++;
            // give up on a login thread that has been waited on too often
            if (loginingCount >= 3) {
                loginThread.interrupt();
                loginThread = null;
            }
        }
    }


    public void overallLogout() {

        FoscamDeviceLogoutRunnable foscamDeviceLogoutRunnable = new FoscamDeviceLogoutRunnable(this);
        Thread logoutThread = new Thread(foscamDeviceLogoutRunnable, "logoutThread");
        logoutThread.start();
    }

    public void overallRelease() {
        Lg.e("FoscamDeviceLogoutRunnable",
                "overallRelease  : " + this.getFoscamHandler());
        // The wait below can block for as long as the playback screen lives, so release runs on
        // its own thread.
        Thread t = new Thread("OverAllReleaseThread") {
            @Override
            public void run() {
                // wait until the alarm record playback screen is gone
                while (true) {
                    if (SysApp.isActivityLiving(FoscamAlarmRecordPlaybackActivity.class.getName())) {
                        try {
                            // Checks every 500 ms. An interrupt is printed and the wait goes on.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                // Event polling is told to stop before the handle is logged out and released.
                FoscamDeviceManager.getInstance().stopEventThread();
                FosSdkJNI.CancelAllNetCmd(FoscamDeviceManager.this.getFoscamHandler());
                FosSdkJNI.Logout(FoscamDeviceManager.this.getFoscamHandler(), 1000);
                // setLogin(false) also drops any tracked login thread and runnable.
                FoscamDeviceManager.this.setLogin(false);
                FoscamDeviceManager.this.setLogining(false);
                FosSdkJNI.Release(FoscamDeviceManager.this.getFoscamHandler());
                // The handle ends at 0 here, not at the initial -1.
                FoscamDeviceManager.this.setFoscamHandler(0);
            }
        };
        t.start();
    }

    public void addDevice(MultiDevice device) {
    }

    public void getDeviceVolume(Handler mHandler) {
        Lg.e(TAG, "getDeviceVolume()");
        FoscamGetDeviceVolumeRunnable foscamGetDeviceVolumeRunnable = new FoscamGetDeviceVolumeRunnable(this, mHandler);
        Thread deviceVolumeThread = new Thread(foscamGetDeviceVolumeRunnable, "getDeviceVolume");
        deviceVolumeThread.start();
    }

    public int getFoscamHandler() {
        return mFoscamHandler;
    }

    public void setFoscamHandler(int foscamHandler) {
        mFoscamHandler = foscamHandler;
    }

    public int checkHandle() {
        Integer param = new Integer(-1);
        FosSdkJNI.CheckHandle(FoscamDeviceManager.getInstance().getFoscamHandler(), param);
        return param.intValue();
    }

    public SingleDevice getmFoscamDevice() {
        return mFoscamDevice;
    }

    public void setmFoscamDevice(SingleDevice mFoscamDevice) {
        this.mFoscamDevice = mFoscamDevice;
    }

    public void setPresenter(FoscamRealPlayContract.RealPlayPresenter presenter) {
        mRealPlayPresenter = presenter;
    }

    /**
     * Accepts only a 29-character code that starts with u= and whose remainder has its first ;e=
     * at index 20. The serial is the 20 characters before the separator plus the 4 after it.
     * Example: u= plus 20 characters plus ;e= plus 4 characters gives a 24-character serial, which
     * is stored on mFoscamDevice. If any check fails, nothing is stored and false is returned.
     */
    public boolean isValidDevice(String qrCode) {
        boolean valid = false;
        if (!TextUtils.isEmpty(qrCode) //
                && qrCode.length() == 29 //
                && qrCode.startsWith("u=")) {
            String p2pSerialNum = qrCode.substring("u=".length());
            int cdIndex = p2pSerialNum.indexOf(";e=");
            if (cdIndex == 20) {
                // the serial number is the text around the ";e=" separator
                p2pSerialNum = p2pSerialNum.substring(0, cdIndex) + p2pSerialNum.substring(cdIndex + 3);
                valid = true;
                mFoscamDevice.setP2pSerialNum(p2pSerialNum);
            }
        }
        return valid;
    }

    /**
     * Builds the QR text from a 24-character UID that ComBase.isIDLegal accepts by inserting ;e=
     * after the UID's first 20 characters. The result is 29 characters in the layout isValidDevice
     * parses. Any other input yields just u=.
     */
    public String uid2Qrcode(String uid) {
        String qrCode = "u=";
        if (!TextUtils.isEmpty(uid) && uid.length() == 24 && ComBase.isIDLegal(uid)) {
            qrCode = "u=" + uid;
            StringBuilder str = new StringBuilder(qrCode);
            str.insert(22, ";e=");
            qrCode = str.toString();
        }
        return qrCode;
    }

    /**
     * Unlike the other device tasks, time sync is submitted to the shared executor instead of a
     * new thread.
     */
    public void setSystemTime(Handler mHandler) {
        FoscamSyncSystemTimeRunnable foscamSyncSystemTimeRunnable = new FoscamSyncSystemTimeRunnable(mHandler);
        MyExecutors.getInstace().submit(foscamSyncSystemTimeRunnable);
    }


    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Any call, true or false, drops the tracked login thread and runnable, so the next
     * overallLogin starts a new thread.
     */
    public void setLogin(boolean isLogin) {
        if (loginThread != null) {
            loginRunnable = null;
            loginThread = null;
        }
        this.isLogin = isLogin;
    }


    public boolean isLogining() {
        return isLogining;
    }

    public void setLogining(boolean isLogining) {
        this.isLogining = isLogining;
    }

    public int getRecordPlayStatus() {
        return mRecordPlayStatus;
    }

    public void setRecordPlayStatus(int recordPlayStatus) {
        mRecordPlayStatus = recordPlayStatus;
    }


    private EventThread mEventThread;

    /**
     * Creates and starts a thread only when none is held, so repeat calls do nothing.
     */
    public void startEventThread() {

        if (mEventThread == null) {
            Lg.e(TAG, "init event thread.");
            mEventThread = new EventThread();
            mEventThread.start();
        }
    }

    /**
     * The reference is cleared right after the stop request. A following startEventThread
     * therefore creates a new thread, even if the old one is still finishing its current poll or
     * sleep.
     */
    public void stopEventThread() {
        if (mEventThread != null) {
            Lg.e(TAG, "deInit event thread");
            mEventThread.stopEvent();
            mEventThread = null;
        }
    }


}
