/*
 * Drives the device settings screen by calling the Foscam SDK on the device handle held by
 * FoscamDeviceManager, either directly, on a new thread or through the manager. Every outcome
 * comes back as a Message on MyHandler, which turns event codes into calls on a view it holds only
 * weakly, so results that arrive after the view is collected are dropped. MyHandler uses the
 * no-argument Handler constructor, so the presenter has to be created on a thread with a Looper,
 * and view callbacks run on that thread.
 */
package com.peldetro.p2p.foscam.ipcsetting;

import android.os.Handler;
import android.os.Message;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.StrData;
import com.peldetro.R;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;
import com.peldetro.widget.SysApp;

import java.lang.ref.WeakReference;

public class FoscamDeviceSettingPresenter implements FoscamDeviceSettingContract.FoscamDeviceSettingPresenter{
    private static final String TAG = "FoscamDeviceSettingPresenter";
    private FoscamDeviceSettingContract.FoscamDeviceSettingView mDeviceSettingView =null;
    private MyHandler  myHandler = null;

    public FoscamDeviceSettingPresenter(FoscamDeviceSettingContract.FoscamDeviceSettingView deviceSettingView) {
        this.mDeviceSettingView = deviceSettingView;
        myHandler = new MyHandler(mDeviceSettingView);
    }

    @Override
    public void sysAccount() {

    }

    @Override
    public void delMultiDev() {

        // Two-second timeout for the delete call; reboot is passed to DelMultiDev unchanged.
        int timeout = 1000 * 2;
        int reboot = 1;
        StrData data = new StrData();
        // The device name is read only for logging, and a failed read does not stop the deletion.
        int ret = FosSdkJNI.GetDevName(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000, data);
        if(ret == 0)
        {
            Lg.e(TAG, "IPC name = "+data.str);
        }

        // Runs on the calling thread and can block for up to the two-second timeout. The result
        // still reaches the view through the handler.
        int delStatus = FosSdkJNI.DelMultiDev(FoscamDeviceManager.getInstance().getFoscamHandler(), timeout, reboot);
        Lg.e(TAG, "delStatus = " + delStatus);
        if (delStatus == 0) {
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_DEVICE_DELETE_SUCCESS);
        }else{
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_DEVICE_DELETE_FAIL);
            Lg.e(TAG, "delete device Fail.");
        }
    }

    @Override
    public void getAudioVolume() {
        // Without a logged-in session nothing is requested and the view gets no callback.
        if(false == FoscamDeviceManager.getInstance().isLogin()){
            return;
        }
        FoscamDeviceManager.getInstance().getDeviceVolume(myHandler);
    }

    @Override
    public void setAudioVolume(final int audioVolume) {
        // The SDK call runs on its own thread, and only the posted message touches the view.
        Thread thread = new Thread("setAudioVolume"){
            public void run() {
                int ret = FosSdkJNI.SetAudioVolume(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000, audioVolume);
                if(ret == 0) {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_SUCCESS);
                }else{
                    Message message = myHandler.obtainMessage();
                    message.what = FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_FAILED;
                    // The SDK error code travels in arg1, but MyHandler shows a fixed localized
                    // text instead.
                    message.arg1 = ret;
                    message.sendToTarget();
                }
            }
        };
        thread.start();

    }

    @Override
    public void setSystemTime() {
     //设置系统时间
        FoscamDeviceManager.getInstance().setSystemTime(myHandler);

    }

    /**
     * Static, so it keeps no implicit reference to the presenter, and the view is reachable only
     * through the WeakReference.
     */
    private static class MyHandler extends Handler {
        String failResult = "";
        WeakReference<FoscamDeviceSettingContract.FoscamDeviceSettingView> mWeakReference;

        public MyHandler(FoscamDeviceSettingContract.FoscamDeviceSettingView view){
            mWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            FoscamDeviceSettingContract.FoscamDeviceSettingView deviceSettingView = mWeakReference.get();
            // the view may already be gone
            if (deviceSettingView == null) {
                return;
            }
            // Event codes not listed here, GETAUDIOVOLUME_FAILED among them, are ignored.
            switch (msg.what) {
                case FoscamEvent.EVENT_DEVICE_DELETE_SUCCESS:
                    deviceSettingView.setDeviceDeleteSuccessUI();
                    break;
                case FoscamEvent.EVENT_DEVICE_DELETE_FAIL:
                    deviceSettingView.setDeviceDeleteFailUI();
                    break;

                case FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_SUCCESS:
                    deviceSettingView.setSyncTimeSuccessUI();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_FAILED:
                    deviceSettingView.setSyncTimeFailedUI();
                    break;
                case FoscamEvent.EVENT_OVERRALL_CALLING:
                    break;
                case FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_SUCCESS:
                    // arg1 carries the volume read from the device. It is applied to the view
                    // before the success callback.
                    int volume = msg.arg1;
                    deviceSettingView.setAudioVolume(volume);
                    deviceSettingView.getAudioVolumeSuccess();
                    break;
                case FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_SUCCESS:
                    deviceSettingView.setAudioVolumeSuccess();
                    break;
                case FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_FAILED:
                {
                    // The SDK code in arg1 is not used, so every failure shows the same resource
                    // string.
                    failResult = SysApp.context.getResources().getString(R.string.Foscam_Common_DeviceSet_Volume_Error);
                    deviceSettingView.setAudioVolumeFailed(failResult);
                }
                break;
            }
        }

    }
}
