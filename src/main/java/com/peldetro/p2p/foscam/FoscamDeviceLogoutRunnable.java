/*
 * Logs the shared device out on a worker thread and announces when it is done. It holds the
 * manager's lock like the login runnable. When a handle above 0 is stored, it cancels outstanding
 * SDK commands before the logout call and clears the login flags. It always posts an EmptyEvent
 * with what 0 on the default EventBus, even when there was no handle.
 */
package com.peldetro.p2p.foscam;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.event.EmptyEvent;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;

import org.greenrobot.eventbus.EventBus;

public class FoscamDeviceLogoutRunnable implements Runnable {

    private FoscamDeviceManager mFoscamDeviceManager;

    public FoscamDeviceLogoutRunnable(FoscamDeviceManager foscamDeviceManager){
        this.mFoscamDeviceManager = foscamDeviceManager;
    }

    @Override
    public void run() {
        synchronized (mFoscamDeviceManager) {
            releaseSdk();
        }
    }

    private void releaseSdk() {
        // The handle itself is not reset here, so a later login reuses it instead of creating a
        // new one.
        if (mFoscamDeviceManager.getFoscamHandler() > 0) {
            // 停止所有命令
            FosSdkJNI.CancelAllNetCmd(mFoscamDeviceManager.getFoscamHandler());
            // 退出登录
            FosSdkJNI.Logout(mFoscamDeviceManager.getFoscamHandler(), 1000);
            mFoscamDeviceManager.setLogin(false);
            mFoscamDeviceManager.setLogining(false);
            Lg.e("FoscamDeviceLogoutRunnable", "overallLogout is success." + mFoscamDeviceManager.getFoscamHandler());
        } else {
            Lg.e("FoscamDeviceLogoutRunnable", "overallLogout is failed.");
        }
        EmptyEvent e = new EmptyEvent();
        e.setWhat(0);
        EventBus.getDefault().post(e);
    }
}
