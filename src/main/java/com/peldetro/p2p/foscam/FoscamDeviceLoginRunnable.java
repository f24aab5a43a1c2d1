/*
 * Logs in to the camera held by FoscamDeviceManager on a worker thread and reports the outcome to
 * a Handler. run locks the manager, so this runnable and the logout runnable, which locks the same
 * way, cannot overlap on one manager. login creates an SDK handle only when none is stored, then
 * logs in and updates the manager's login flags, starting its event thread on success. A create
 * failure is sent as its own what code, while a login result is sent as EVENT_OVERRALL_CALLING
 * with the outcome in arg1.
 */
package com.peldetro.p2p.foscam;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;

public class FoscamDeviceLoginRunnable implements Runnable {
    private static final String TAG = "FoscamDeviceLoginRunnable";

    private FoscamDeviceManager mFoscamDeviceManager;
    private Handler mHandler;
    private String mUserName;
    private String mPassword;

    public FoscamDeviceLoginRunnable(FoscamDeviceManager foscamDeviceManager, Handler handler) {
        // Calls the same-named void method with null credentials, so both fields are read from the
        // current device's P2P username and password.
        FoscamDeviceLoginRunnable(foscamDeviceManager, handler, null, null);
    }

    /**
     * This is an ordinary method, not a constructor; each field is filled from the device when the
     * matching argument is empty.
     */
    public void FoscamDeviceLoginRunnable(FoscamDeviceManager foscamDeviceManager, Handler handler, String userName, String password) {
        if(TextUtils.isEmpty(userName)){
            this.mUserName = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername();
        }
        if(TextUtils.isEmpty(password)){
            this.mPassword = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword();
        }
        this.mFoscamDeviceManager = foscamDeviceManager;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        synchronized (mFoscamDeviceManager) {
            login();
        }
    }

    private void login() {
        Lg.e(TAG, "Login().");
        // The logining flag is set first and cleared on every exit path below, including a failed
        // create.
        FoscamDeviceManager.getInstance().setLogining(true);

        // A stored handle above 0 is reused, and only 0 or a negative value triggers
        // FosSdkJNI.Create with the device's address, serial number, credentials and ports.
        if (FoscamDeviceManager.getInstance().getFoscamHandler() <= 0) {
            int handle = FosSdkJNI.Create(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(), 0, 0);
            Lg.e(TAG, " FosSdkJNI.Create handler = " + handle);
            // A handle of 0 or less means the create failed; login is not attempted and the
            // manager keeps its old handle.
            if (handle <= 0) {
                FoscamDeviceManager.getInstance().setLogining(false);
                mHandler.sendEmptyMessage(FoscamEvent.EVENT_OVERRALL_CREATE_FAIL);
                return;
            }
            mFoscamDeviceManager.setFoscamHandler(handle);
        }
        Lg.e(TAG, "Login(). handleNo = " + FoscamDeviceManager.getInstance().getFoscamHandler());
        Integer integer = new Integer(-1);
        int result = FosSdkJNI.Login(FoscamDeviceManager.getInstance().getFoscamHandler(), integer, 9000);
        Lg.e(TAG, " FosSdkJNI.Login1  = " + result);

        Message message = mHandler.obtainMessage();
        message.what = FoscamEvent.EVENT_OVERRALL_CALLING;
        // 0 means success and 1 a login failure; any other code, for example 9, is passed through
        // in arg1 so that FoscamApiCommonResult.lookUp can describe it.
        switch (result) {
            case 0:
                message.arg1 = FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS;
                FoscamDeviceManager.getInstance().setLogin(true);
                FoscamDeviceManager.getInstance().setLogining(false);
                // On success the manager's event thread is started and setSystemTime is called
                // with null.
                FoscamDeviceManager.getInstance().startEventThread();
                mFoscamDeviceManager.setSystemTime(null);

                break;
            case 1:
                message.arg1 = FoscamEvent.EVENT_OVERRALL_LOGIN_FAILED;
                FoscamDeviceManager.getInstance().setLogin(false);
                FoscamDeviceManager.getInstance().setLogining(false);
                break;
            default:
                message.arg1 = result;
                FoscamDeviceManager.getInstance().setLogin(false);
                FoscamDeviceManager.getInstance().setLogining(false);
                break;
        }
        message.sendToTarget();
    }


    /**
     * Only messages sent after this change are affected, so it must be called before run to
     * redirect them.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

}
