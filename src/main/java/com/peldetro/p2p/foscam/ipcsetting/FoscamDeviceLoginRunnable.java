/*
 * Checks an account name and password against the device held by FoscamDeviceManager by opening a
 * temporary SDK session, logging in and tearing the session down again. run() blocks on the SDK
 * calls, and the outcome reaches the caller only as a message on the given Handler.
 */
package com.peldetro.p2p.foscam.ipcsetting;

import android.os.Handler;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;

public class FoscamDeviceLoginRunnable implements Runnable{
    private static final String TAG = "FoscamDeviceLoginRunnable";
    private Handler mHandler = null;
    private String mAccountName = "";
    private String mAccountPassword = "";

    public FoscamDeviceLoginRunnable(Handler mHandler, String accountName, String accountPassword) {
        this.mHandler = mHandler;
        this.mAccountName = accountName;
        this.mAccountPassword = accountPassword;
    }

    @Override
    public void run() {

        int foscamHandler = -1;
        int ret;
        foscamHandler = FosSdkJNI.Create(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(),
                mAccountName,
                mAccountPassword,
                FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
                FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(),
                0, 0);

        // A handle of zero or below means Create failed, and in that case no message is sent at
        // all.
        if(foscamHandler > 0) {
            ret = FosSdkJNI.Login(foscamHandler,-1, 6000);

            // The session only serves to check the credentials, so it is logged out with a 300
            // timeout and released right after Login, before the result is looked at.
            FosSdkJNI.Logout(foscamHandler, 300);
            FosSdkJNI.Release(foscamHandler);
            Lg.e(TAG, "FosSdkJNI.Login3 = " + ret);

            switch (ret)
            {
                case 0:
                    // account verified
                    mHandler.sendEmptyMessage(FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS);
                    break;
                // Any nonzero code, 2 included, is forwarded unchanged as the message's what value
                // rather than mapped to an event constant.
                case 2:
                    mHandler.sendEmptyMessage(ret);
                    break;
                default:
                    mHandler.sendEmptyMessage(ret);
                    break;
            }
        }

    }
}
