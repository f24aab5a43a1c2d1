/*
 * Runs one blocking EZlink SDK call on its own thread to put a camera on the phone's Wi-Fi, then
 * reports the result code and filled node to a listener. A Timer started in run reports instead if
 * the call has not returned by its deadline. Both reports need isRunning: startSmartLink sets it,
 * and stopSmartLink clears it along with the listener and timer.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import com.fos.sdk.FosDiscovery_Node;
import com.fos.sdk.FosSdkJNI;
import com.peldetro.control.NetControl;
import com.peldetro.helper.Lg;

import java.util.Timer;
import java.util.TimerTask;

public class SmartLinkFoscamIpcThread extends Thread {

    private static final String TAG = "SmartLinkFoscamIpcThread";
    private OnSmartLinkListener mOnSmartLinkListener = null;
    private Timer mSmartLinkTimeoutTimer;

    private String mUid = "";
    private String mSsid = "";
    private String mPwd = "";

    /**
     * Set once EZlink returns, so a later timer tick does not report a second result.
     */
    private boolean mSmartLinkFlag = false;

    private boolean isRunning = false;

    private FosDiscovery_Node mFosNode = new FosDiscovery_Node();

    private int mMaxConfigOutTime = 18000;

    public SmartLinkFoscamIpcThread(String uid, String ssid, String pwd) {
        mUid = uid;
        mSsid = ssid;
        mPwd = pwd;
    }

    public void setSmartLinkListener(OnSmartLinkListener listener) {
        if (listener != null)
            mOnSmartLinkListener = listener;
    }

    /**
     * The timer reports this value unchanged, since it is overwritten only when EZlink returns.
     */
    int fosResult = 267386880;

    public void startSmartLink() {
        if (mOnSmartLinkListener == null)
            return;
        isRunning = true;
    }

    public void stopSmartLink() {
        isRunning = false;
        closeTimeoutTimer();
        mOnSmartLinkListener = null;
    }

    @Override
    public void run() {
        mSmartLinkFlag = false;
        startTimeoutTimer();
        try {
            Lg.e(TAG, "配网开始");
            long local_ip = NetControl.ip2Long(NetControl.getPhoneIp());
            // The phone's IP string is converted to a long and cast to int for the SDK, with
            // mMaxConfigOutTime passed as the timeout.
            fosResult = FosSdkJNI.EZlink(mUid, mSsid, mPwd,
                    (int) local_ip, mFosNode, mMaxConfigOutTime, 0);
            mSmartLinkFlag = true;
            closeTimeoutTimer();
            if (isRunning) {
                Lg.e(TAG, "EZlink R = " + fosResult);
                mOnSmartLinkListener.onSmartLinked(fosResult, mFosNode);
            }
        } catch (Exception e) {
            // An exception skips setting the flag and closing the timer. The still-armed timer
            // then reports the initial fosResult later if isRunning is still true.
            Lg.e(TAG, "配网异常");
            e.printStackTrace();
        }
        Lg.e(TAG, "配网结束");
    }

    private void startTimeoutTimer() {
        if (mSmartLinkTimeoutTimer != null)
            closeTimeoutTimer();
        // With mMaxConfigOutTime of 18000, the deadline is 18000 * 10 + 10000 = 190000 ms.
        mSmartLinkTimeoutTimer = new Timer();
        /**
         * 超时停止配网 = 超时时间 + 10sec
         */
        mSmartLinkTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mSmartLinkFlag) {
                    Lg.e(TAG, "SmartLink TimeOut " + fosResult);
                    // Runs on the timer thread; after stopSmartLink the listener is null.
                    OnSmartLinkListener listener = mOnSmartLinkListener;
                    if (isRunning && listener != null)
                        listener.onSmartLinked(fosResult, mFosNode);
                }
            }
        }, (mMaxConfigOutTime * 10 + 10000));
    }

    private void closeTimeoutTimer() {
        if (mSmartLinkTimeoutTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is nulled and
            // startTimeoutTimer builds a new one.
            mSmartLinkTimeoutTimer.purge();
            mSmartLinkTimeoutTimer.cancel();
            mSmartLinkTimeoutTimer = null;
        }
    }
}
