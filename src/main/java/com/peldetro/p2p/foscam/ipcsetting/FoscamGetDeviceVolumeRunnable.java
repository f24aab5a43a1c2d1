/*
 * Reads the device's audio volume through the SDK on the calling thread and posts the outcome to a
 * Handler: the success event with the volume in arg1, or the failure event with an error code in
 * arg1. The read happens while holding the manager's monitor, so it is serialized with any other
 * code synchronized on the same FoscamDeviceManager instance.
 */
package com.peldetro.p2p.foscam.ipcsetting;

import android.os.Handler;
import android.os.Message;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;

public class FoscamGetDeviceVolumeRunnable implements Runnable{
    private static final String TAG = "FoscamGetDeviceVolumeRunnable";
    private FoscamDeviceManager mFoscamDeviceManager;
    private Handler mHandler;


    public FoscamGetDeviceVolumeRunnable(FoscamDeviceManager foscamDeviceManager, Handler handler) {
        mFoscamDeviceManager = foscamDeviceManager;
        mHandler = handler;
    }

    @Override
    public void run() {
        synchronized (mFoscamDeviceManager) {
            getDeviceVolume();
        }
    }

    private void getDeviceVolume() {
        Lg.e(TAG, "getDeviceVolume()");
        // Starts at 1, so that when there is no valid handle (0 or below) the failure message
        // still carries a nonzero code.
        int ret = 1;
        Integer integer = -1;
        if (mFoscamDeviceManager.getFoscamHandler() > 0) {
            ret = FosSdkJNI.GetAudioVolume(FoscamDeviceManager.getInstance().getFoscamHandler(), 500, integer);
            Lg.e(TAG, " getVolume = " + ret);
            if(ret == 0) {
                Message message = mHandler.obtainMessage();
                message.what = FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_SUCCESS;
                message.arg1 = integer;
                message.sendToTarget();
                return;
            }
        }
        // Reached both when the handle is invalid and when the SDK returns nonzero. arg1 is then 1
        // or the SDK code.
        Message message = mHandler.obtainMessage();
        message.what = FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_FAILED;
        message.arg1 = ret;
        message.sendToTarget();
    }

}
