/*
 * Pushes the phone's current local clock to the connected camera. run fills a DevSystemTime with
 * the present date and time, then sends it through FosSdkJNI.SetSystemTime using the handle from
 * FoscamDeviceManager and the value 1000. It then posts a SyncLocalTimeEvent on the default
 * EventBus, carrying 0 when the SDK returned 0 and 1 otherwise. The Handler is used only to send a
 * failure message when no DevSystemTime is present. run clears both fields when it ends, so each
 * instance does one real sync.
 */
package com.peldetro.p2p.foscam.function;

import android.os.Handler;

import com.fos.sdk.DevSystemTime;
import com.fos.sdk.FosSdkJNI;
import com.peldetro.p2p.foscam.event.SyncLocalTimeEvent;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class FoscamSyncSystemTimeRunnable implements Runnable {
    private final static String TAG ="FoscamSyncSystemTimeRunnable";

    /**
     * Created once per instance and filled in place by syncCurrentTime before it is sent.
     */
    private DevSystemTime devSystemTime =new DevSystemTime();
    private Handler mHandler;

    public FoscamSyncSystemTimeRunnable(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        if (devSystemTime!=null) {
            try {
                syncCurrentTime(devSystemTime);
                // The struct must be filled before this call; the SDK receives the device handle,
                // the value 1000 and the filled struct.
                int ret=FosSdkJNI.SetSystemTime(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000, devSystemTime);
                SyncLocalTimeEvent syncLocalTimeEvent=new SyncLocalTimeEvent();
                // Any nonzero SDK result maps to sycResult 1, and zero maps to 0.
                if (ret!=0){
                    syncLocalTimeEvent.setSycResult(1);
                }else{
                    syncLocalTimeEvent.setSycResult(0);
                }
                EventBus.getDefault().post(syncLocalTimeEvent);
            }catch (Exception e){
                // Exceptions from the SDK call or the post are only printed, so no event is posted
                // in that case.
                e.printStackTrace();
            }
        }else{
            syncCurrentTimeFailed();
        }
        // Both fields are cleared after one run. A second run on this instance finds devSystemTime
        // null and takes the failure branch, which sends nothing because mHandler is null as well.
        devSystemTime=null;
        mHandler=null;
    }

    /**
     * 同步当前时间
     *
     * @param devSystemTime
     */
    private void syncCurrentTime(DevSystemTime devSystemTime) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        int year = currentTime.get(Calendar.YEAR);
        int mon = currentTime.get(Calendar.MONTH);
        int day = currentTime.get(Calendar.DAY_OF_MONTH);
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        int second = currentTime.get(Calendar.SECOND);
        devSystemTime.year =(year);
        // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
        devSystemTime.mon=(mon + 1);
        devSystemTime.day=(day);
        devSystemTime.hour=(hour);
        devSystemTime.minute=(minute);
        devSystemTime.sec=(second);
        devSystemTime.timeZone=(0);
        devSystemTime.timeSource=(1);//同步本地时间
        devSystemTime.ntpServer=("");
        devSystemTime.dateFormat=(0);
        devSystemTime.timeFormat=(1);
        devSystemTime.timeZone=(0);
        devSystemTime.isDst=(0);
    }

    private void syncCurrentTimeSuccess() {
        if (mHandler!=null){
            mHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_SUCCESS);
        }
    }

    private void syncCurrentTimeFailed() {
        if (mHandler!=null){
            mHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_FAILED);
        }
    }
}
