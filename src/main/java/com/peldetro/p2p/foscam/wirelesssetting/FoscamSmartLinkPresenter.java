/*
 * Drives the camera's Wi-Fi linking and the checks that follow it. startSmartLinkTask first looks
 * for the device on the LAN and reports success at once if it is found. Otherwise it starts a
 * SmartLinkFoscamIpcThread, whose result arrives through onSmartLinked. Results are posted to
 * MyHandler, which on success runs checkDefaultAdminAccount and then sends the view to the verify,
 * modify-password or failure screen. FoscamDeviceManager's device record is the shared state:
 * saveDeviceInfo overwrites it, and the admin check reads its IP, UID and ports.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.os.Handler;
import android.os.Message;

import com.fos.sdk.FosDiscovery_Node;
import com.fos.sdk.FosSdkJNI;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;

import java.lang.ref.WeakReference;

public class FoscamSmartLinkPresenter implements FoscamSmartLinkContract.IFoscamSmartLinkPresenter, OnSmartLinkListener {
    private static final String TAG = "FoscamSmartLinkPresenter";

    /**
     * Strong reference that MyHandler uses to reach the view. It is set by the constructor and
     * again by attachView, and detachView does not clear it.
     */
    private FoscamSmartLinkContract.IFoscamSmartLinkView mFoscamSmartLinkView = null;

    private WeakReference<FoscamSmartLinkContract.IFoscamSmartLinkView> mViewWeakRef;

    private SmartLinkFoscamIpcThread smartLinkThread = null;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the presenter, which is onCreate's thread in the activity.
     */
    private final MyHandler myHandler = new MyHandler(this);

    public FoscamSmartLinkPresenter(FoscamSmartLinkContract.IFoscamSmartLinkView view) {
        mFoscamSmartLinkView = view;
    }

    @Override
    public void attachView(FoscamSmartLinkContract.IFoscamSmartLinkView view) {
        mViewWeakRef = new WeakReference<>(view);
        mFoscamSmartLinkView = mViewWeakRef.get();
    }

    @Override
    public void detachView() {
        if (isViewAttached()) {
            mViewWeakRef.clear();
            mViewWeakRef = null;
        }
    }

    @Override
    public boolean isViewAttached() {
        return mViewWeakRef != null && mViewWeakRef.get() != null;
    }

    @Override
    public void startSmartLinkTask(String ssid, String pwd) {
        // A non-null thread means a task is running or was not cleared, so the call does nothing.
        if (smartLinkThread == null) {
            Lg.e(TAG, "startSmartLinkTask().");
            // 设备已在局域网中时直接视为配网成功
            FosDiscovery_Node[] nodes = new FosDiscovery_Node[64];
            Integer nodeCount = new Integer(-1);
            // Discovery waits with a 1000 timeout and fills at most 64 nodes. A count of -1 or 0
            // in nodeCount skips the search.
            FosSdkJNI.Discovery2(nodes, nodes.length, nodeCount, 1000);
            if (nodeCount.intValue() > 0) {
                for (int i = 0; i < nodeCount.intValue(); i++) {
                    // A UID match counts as already linked: onSmartLinked saves this node and
                    // posts success without starting the thread.
                    if (nodes[i].uid.equalsIgnoreCase(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum())) {
                        onSmartLinked(0, nodes[i]);
                        return;
                    }
                }
            }

            smartLinkThread = new SmartLinkFoscamIpcThread(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(), ssid, pwd);
            // The listener must be set before startSmartLink, which marks the thread running only
            // when a listener exists. Both calls must come before start, so run can report.
            smartLinkThread.setSmartLinkListener(this);
            smartLinkThread.startSmartLink();
            smartLinkThread.start();
        }
    }

    @Override
    public void stopSmartLinkTask() {
        // Only an alive thread is stopped and cleared; a thread that has already returned stays
        // referenced.
        if (smartLinkThread != null && smartLinkThread.isAlive()) {
            smartLinkThread.stopSmartLink();
            smartLinkThread = null;
            new Thread("StopEZlinkThread") {
                @Override
                public void run() {
                    int iRet = FosSdkJNI.StopEZlink();
                    Lg.e(getName(), "Stop EZLink = " + iRet);
                }
            }.start();
        }
    }

    /**
     * May be called from the link thread, its timer, or startSmartLinkTask's caller. Zero means
     * success; posting moves the follow-up onto the handler's thread.
     */
    @Override
    public void onSmartLinked(int iRet, FosDiscovery_Node node) {
        Lg.e(TAG, "p2p smart link = " + iRet);
        if (iRet != 0) {
            myHandler.sendEmptyMessage(MyHandler.MESSAGE_SMART_LINK_DEVICE_FAILED);
        } else {
            //配网成功, 保存设备信息
            saveDeviceInfo(node);
            myHandler.sendEmptyMessage(MyHandler.MESSAGE_SMART_LINK_DEVICE_SUCCESSFUL);
        }
    }

    /**
     * 检测Admin用户是否存在密码
     */
    public void checkDefaultAdminAccount() {
        // On a new thread, opens an SDK handle as admin with an empty password using the stored
        // device, refreshes the record from discovery, then tries to log in.
        new Thread("CheckDefaultAdminAccountThread") {
            @Override
            public void run() {
                int handle = FosSdkJNI.Create(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                        FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(), "admin", "",
                        FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
                        FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(), 0, 0);

                Lg.e(TAG, "ip = " + FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp()
                        + "\nUID = " + FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum()
                        + "\n");

                FosDiscovery_Node[] nodes = new FosDiscovery_Node[64];
                Integer nodeCount = new Integer(-1);
                FosSdkJNI.Discovery2(nodes, nodes.length, nodeCount, 1000);
                for (int i = 0; i < nodeCount.intValue(); i++) {

                    if (nodes[i].uid.equalsIgnoreCase(FoscamDeviceManager.getInstance()
                            .getmFoscamDevice().getP2pSerialNum())) {
                        saveDeviceInfo(nodes[i]);
                        break;
                    }
                }

                if (handle > 0) {
                    // The login result is kept, then the handle is logged out and released; this
                    // happens for every positive handle.
                    int iRet = FosSdkJNI.Login(handle, -1, 6000);
                    FosSdkJNI.Logout(handle, 300);
                    FosSdkJNI.Release(handle);
                    Lg.e(TAG, " FosSdkJNI.Login(checkDefaultAdminAccount) = " + iRet);
                    // Login result 0 leads to the modify-password screen, 2 to account
                    // verification, and 3 or any other code to the failure screen.
                    if (iRet != 0) {
                        switch (iRet) {
                            case 2:
                                myHandler.sendEmptyMessage(MyHandler.MESSAGE_DEFAULT_ADMIN_WITH_PASSWORD);
                                break;
                            case 3:
                            default:
                                myHandler.sendEmptyMessage(MyHandler.MESSAGE_SMART_LINK_DEVICE_FAILED);
                                break;
                        }
                    } else{
                        myHandler.sendEmptyMessage(MyHandler.MESSAGE_DEFAULT_ADMIN_WITHOUT_PASSWORD);
                    }
                } else {
                    myHandler.sendEmptyMessage(MyHandler.MESSAGE_SMART_LINK_DEVICE_FAILED);
                }
            }
        }.start();
    }

    /**
     * Builds a new record from the node and installs it as FoscamDeviceManager's device, replacing
     * the previous one.
     */
    public void saveDeviceInfo(FosDiscovery_Node m_Node) {
        SingleDevice mSingleDevice = new SingleDevice();
        mSingleDevice.setP2pSerialNum(m_Node.uid);
        mSingleDevice.setP2pUsername(m_Node.name);
        mSingleDevice.setPort(m_Node.port);
        mSingleDevice.setMediaPort(m_Node.mediaPort);
        mSingleDevice.setInnerIp(m_Node.ip);
        mSingleDevice.setDns(m_Node.dns);
        mSingleDevice.setMacAddress(m_Node.mac);

        // The checks run in order and the first substring match wins, so a name containing both
        // 1608 and 2607 gets 1101. A name with none of them gets no type set.
        if (m_Node.name.contains("1608")) {
            mSingleDevice.setType(1101);
        } else if (m_Node.name.contains("1405")) {
            mSingleDevice.setType(1102);
        } else if (m_Node.name.contains("2403")) {
            mSingleDevice.setType(1103);
        } else if (m_Node.name.contains("2607")) {
            mSingleDevice.setType(1104);
        }

        FoscamDeviceManager.getInstance().setmFoscamDevice(mSingleDevice);
    }

    /**
     * Holds the presenter weakly, so queued messages do not keep it reachable; a message arriving
     * after it is collected is dropped.
     */
    private static class MyHandler extends Handler {
        public static final int MESSAGE_DEFAULT_ADMIN_WITHOUT_PASSWORD = 0x00800001; //进入修改默认admin密码界面
        public static final int MESSAGE_DEFAULT_ADMIN_WITH_PASSWORD = 0x00800002; //admin密码不为空
        public static final int MESSAGE_SMART_LINK_DEVICE_SUCCESSFUL = 0x00010000; // 设备信息入网成功
        public static final int MESSAGE_SMART_LINK_DEVICE_FAILED = 0x08020001; // 设备信息入网失败
        private final WeakReference<FoscamSmartLinkPresenter> mPresenter;

        public MyHandler(FoscamSmartLinkPresenter presenter) {
            mPresenter = new WeakReference<FoscamSmartLinkPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            FoscamSmartLinkPresenter presenter = mPresenter.get();
            if (null == presenter) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_DEFAULT_ADMIN_WITHOUT_PASSWORD:
                    //正常跳转至先修改admin密码
                    presenter.mFoscamSmartLinkView.goModifyDefaultAccountUI();
                    break;
                case MESSAGE_DEFAULT_ADMIN_WITH_PASSWORD:
                    //正常跳转至密码验证页面
                    presenter.mFoscamSmartLinkView.goAccountVerifyUI();
                    break;
                case MESSAGE_SMART_LINK_DEVICE_SUCCESSFUL:
                    presenter.checkDefaultAdminAccount();
                    break;
                case MESSAGE_SMART_LINK_DEVICE_FAILED:
                    //正常跳转至添加失败页面
                    presenter.mFoscamSmartLinkView.showSmartlinkFail();
                    break;
                default:
                    break;
            }
        }
    }
}
