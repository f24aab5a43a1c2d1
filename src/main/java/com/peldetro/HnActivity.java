/*
 * Hosts the main screen: three bottom tabs, each backed by a fragment created the first time it is
 * opened, plus the flow that turns a scanned or typed code into a device-adding screen. On the
 * first resume the fragment manager is obtained and a tab is chosen from the launching intent's
 * "jump" extra. After that, taps and new intents switch tabs by showing one fragment and hiding
 * the rest. Device adding runs through onActivityResult. A directed type choice comes back with
 * result code 1 and opens the scanner with request code 77. The scanned text is then checked
 * against that type and classified, and either routed to a vendor setup screen or sent for a
 * server duplicate check whose answer arrives in onManageListener. The fields scanResult,
 * checkCode, device and scan carry state between these callbacks.
 */
package com.peldetro;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.client.android.CaptureActivity;
import com.peldetro.activity.LoginActivity;
import com.peldetro.activity.device_add.FirstAddingDevice;
import com.peldetro.activity.lht201.LHT201VideoActivity;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.T1Manage;
import com.peldetro.control.UserManage;
import com.peldetro.data.SingleDevice;
import com.peldetro.frames.MsgFragment;
import com.peldetro.frames.SelfFragment;
import com.peldetro.frames.SetFragment;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.helper.UlinkHelper;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;
import com.peldetro.p2p.foscam.wirelesssetting.FoscamConnectionTypeActivity;
import com.peldetro.p2p.foscam.wirelesssetting.SmartLinkConstant;
import com.peldetro.peephole.brivaro.smartlink.BrivaroWifiConnectionRemindActivity;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.sub_activity.AddDeviceCommonActivity;
import com.peldetro.widget.CheckScanCodeUnit;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.PushPopupsUtils;
import com.peldetro.widget.SysApp;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DevData;
import com.ralsanix.Device;
import com.ralsanix.LHT201;
import com.ralsanix.Tt;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LocalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HnActivity extends MyBaseActivity implements View.OnClickListener,
        HttpUtil.OnManageCallBack {
    private static String TAG = "HnActivity";
    /**
     * Result code that onActivityResult treats as a request to sign the user out.
     */
    public static final int OPERATE_CANCEL = 2;
    private FragmentManager mfm;
    /**
     * Fragments already added to the container, in the order they were first opened; goFragment
     * walks this list to hide every one but the target.
     */
    private ArrayList<Fragment> mFragments;
    private ArrayList<DevData> mDevList;
    // 图片恢复默认
    private ArrayList<Integer> mDefulePic;
    // 控件
    private LinearLayout mFrameLayout;
    /**
     * Tab icons and labels in self, message, more order; indexes 0 to 2 line up with mDefulePic
     * and with the focus icons set in goSelf, goMsg and goMore.
     */
    private ArrayList<ImageView> mImages;
    private ArrayList<TextView> mTexts;

    // 三个主Fragment
    private SelfFragment mSelfFrament;
    private MsgFragment mMsgFragment;
    private SetFragment mMoreFragment;

    /**
     * Device-type positions stored in scan, sent as the scanner's deviceMode extra, and used as
     * switch labels in addDeviceByScan and juggDirectedScan.
     */
    private final int POSITION_C2C = 0;
    private final int POSITION_C6 = 1;
    private final int POSITION_P2P = 2;
    private final int POSITION_T1 = 3;
    private final int POSITION_F1 = 4;
    private final int POSITION_CAT = 5;
    private final int POSITION_LHT201 = 6;
    private final int POSITION_LHD8006 = 7;

    private final int DEVICE_IPC = 0;
    private final int DEVICE_T1 = 1;
    private DeviceType mDevType = DeviceType.UNKNOWN;
    private UlinkHelper helper;
    /**
     * Scan text kept until the duplicate check answers; while it is non-empty, onResume leaves the
     * progress dialog open.
     */
    private String scanResult = "";
    /**
     * Code sent to the duplicate check; for bare hex serials and t1_2 codes it is padded to 16
     * uppercase hex digits.
     */
    private String checkCode = "";
    /**
     * Device type resolved from the last accepted scan, read later by jumpToAddOtherDevice.
     */
    private Device device;
    /**
     * Value of the "jump" intent extra: "message" opens the message tab, and "share" makes a newly
     * created self fragment call obtainShareMe.
     */
    private String jump;

    /**
     * True for 1.5 seconds after a first back press; a second press inside that window sends the
     * user to the home screen.
     */
    private boolean canClose = false;
    // 定向扫码添加设备的类型，1023 表示未指定
    private int scan = 1023;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static flag on SysApp, set on every creation of this screen, even when checkClose then
        // finishes it.
        SysApp.CHECK_RESET = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hn);

        // checkClose returns true for a forced sign-out; the view setup and list request are then
        // skipped and the activity finishes, while init below still runs in both cases.
        if (!checkClose()) {
            initial();
            getInterconnectedInfo();
        } else{
            finish();
        }
        init();
    }

    private void getInterconnectedInfo() {
        InterconnectedManage.getInstance(this).getList(0, 100);
	}

    /**
     * Runs on both onCreate paths; besides the notification warning, it has ComBase resolve the
     * storage path from the application.
     */
    private void init() {
        if (!ComBase.HAS_NOTIFICATIONS)
            showWarningMessage(getString(R.string.no_notifications));

        // 储存路径
        ComBase.getFilePath(getApplication());
    }

    /**
     * Collects the tab views, default icons and click listeners; no fragment is created here,
     * because the first one is added in onResume.
     */
    private void initial() {
        Lg.i(TAG, "initial !");
        // mfm stays null until onResume, and that null check is what makes onResume pick the first
        // tab only once per activity instance.
        mfm = null;

        // 初始化必要数据
        mFragments = new ArrayList<Fragment>();

        // 从XML获取需要改变的控件，并加入列表
        mFrameLayout = (LinearLayout) findViewById(R.id.main_realContent);
        mImages = new ArrayList<>();
        mImages.add((ImageView) findViewById(R.id.main_self_iv));
        mImages.add((ImageView) findViewById(R.id.main_msg_iv));
        mImages.add((ImageView) findViewById(R.id.main_more_iv));

        mTexts = new ArrayList<>();
        mTexts.add((TextView) findViewById(R.id.main_self_text));
        mTexts.add((TextView) findViewById(R.id.main_msg_text));
        mTexts.add((TextView) findViewById(R.id.main_more_text));

        // 控件的默认图片
        mDefulePic = new ArrayList<>();
        mDefulePic.add(R.mipmap.main_my);
        mDefulePic.add(R.mipmap.main_mes);
        mDefulePic.add(R.mipmap.main_set);

        // 注册三个底部按钮的监听
        findViewById(R.id.main_self).setOnClickListener(this);
        findViewById(R.id.main_msg).setOnClickListener(this);
        findViewById(R.id.main_more).setOnClickListener(this);

        Lg.i(TAG, "FrameLayout get ChildCount:" + mFrameLayout.getChildCount());
        Lg.i(TAG, "Fragments List :" + mFragments.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_self:
                goSelf();
                break;

            case R.id.main_msg:
                goMsg();
                break;

            case R.id.main_more:
                goMore();
                break;
            case R.id.content_tv_Text:
                break;
            default:
                break;
        }
    }

    /**
     * Highlights tab 0 and shows the self fragment, adding it on the first call; it uses mfm, so
     * it depends on onResume having set the fragment manager.
     */
    @TargetApi(23)
    private void goSelf() {
        // 重置控件图标
        resetDefult();

        // 设置第一个图标和字体的颜色
        mImages.get(0).setImageResource(R.mipmap.main_my_focus);
        mTexts.get(0).setTextColor(getResources().getColor(R.color.main_color));

        Lg.i(TAG, "  Self Frament is Null:" + (mSelfFrament == null));
        Lg.i(TAG, "mfm is Null:" + (mfm == null));
        if (mSelfFrament == null) {
            // 一开始APP，直接开启"我"的Fragment
            mSelfFrament = new SelfFragment();
            mfm.beginTransaction()
                    .add(mFrameLayout.getId(), mSelfFrament, "Self").commit();
            mFragments.add(mSelfFrament);

            // Runs only when the fragment is created, so a "share" jump is not acted on when the
            // tab already exists.
            if (!TextUtils.isEmpty(jump) && jump.equals("share"))
                mSelfFrament.obtainShareMe();
        }
        goFragment(mSelfFrament);
    }

    /**
     * Same pattern as goSelf for tab 1 with the message fragment, with no jump handling.
     */
    @TargetApi(23)
    private void goMsg() {
        // 重置控件图标
        resetDefult();

        // 设置第二个图标和字体的颜色
        mImages.get(1).setImageResource(R.mipmap.main_mes_focus);
        mTexts.get(1).setTextColor(getResources().getColor(R.color.main_color));

        if (mMsgFragment == null) {
            // 初始消息界面
            mMsgFragment = new MsgFragment();
            mfm.beginTransaction()
                    .add(mFrameLayout.getId(), mMsgFragment, "Msg").commit();
            mFragments.add(mMsgFragment);
        }
        // 切换为消息的Fragment
        goFragment(mMsgFragment);
    }

    /**
     * Same pattern as goSelf for tab 2 with the SetFragment.
     */
    @TargetApi(23)
    private void goMore() {
        // 重置控件图标
        resetDefult();

        // 设置第三个图标和字体的颜色
        mImages.get(2).setImageResource(R.mipmap.main_set_focus);
        mTexts.get(2).setTextColor(getResources().getColor(R.color.main_color));

        if (mMoreFragment == null) {
            // 初始设置界面
            mMoreFragment = new SetFragment();
            mfm.beginTransaction()
                    .add(mFrameLayout.getId(), mMoreFragment, "More").commit();
            mFragments.add(mMoreFragment);
        }
        // 切换为设置的Fragment
        goFragment(mMoreFragment);
    }

    /**
     * 恢复非选择状态的控件的样式
     */
    @TargetApi(23)
    private void resetDefult() {

        // Pairs icon i with default picture i, so mImages and mDefulePic must keep the same order,
        // with at least as many pictures as icons.
        int i = 0;
        for (ImageView im : mImages) {
            im.setImageResource(mDefulePic.get(i));
            i++;
        }
        for (TextView tv : mTexts)
            tv.setTextColor(getResources().getColor(R.color.main_disable));
    }

    /**
     * 切换Fragment
     */
    private void goFragment(Fragment fragment) {
        // Each show or hide is committed as its own transaction; a fragment missing from
        // mFragments is never shown, so callers add it to the list first.
        for (Fragment f : mFragments) {
            // 只显示当前要显示的Fragment
            if (f == fragment)
                mfm.beginTransaction().show(f).commit();
            else
                mfm.beginTransaction().hide(f).commit();
        }

    }

    // 判断返回的信息是哪个厂家的设备
    private DeviceType getDeviceType(String scanResult) {
        // The checks run in order, so a code accepted by EzDeviceHelper is IPC even if
        // FoscamDeviceManager would also accept it; a code both reject falls to OTHER, and UNKNOWN
        // is never returned here.
        if (EzDeviceHelper.isEzDevice(scanResult)) {
            return DeviceType.IPC;
        } else if (FoscamDeviceManager.getInstance().isValidDevice(scanResult)) {
            return DeviceType.FOSCAMIPC;
        } else {
            return DeviceType.OTHER;
        }
    }

    /**
     * Classes returned by getDeviceType; UNKNOWN appears only as the starting value of mDevType.
     */
    enum DeviceType {
        IPC, OTHER, UNKNOWN, FOSCAMIPC
    }

    /**
     * Opens the scanner in add-device mode with request code 77, whose cancel result
     * onActivityResult turns into the manual add screen. The remind flag comes from the saved
     * "addDeviceRemind" mark, which defaults to true. C2C and C6 hide manual input, P2P gets its
     * own input hint, and other modes keep the scanner defaults.
     */
    public void addDeviceByScan(int scanMode) {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("isShowRemind", MySampleDate.getSingleMark(this, "addDeviceRemind", true));
        intent.putExtra("remindMark", "addDeviceRemind");
        intent.putExtra("titleText", getString(R.string.add_device_title));
        intent.putExtra("scanType", CheckScanCodeUnit.Action.ADD_DEVICE.ordinal());
        intent.putExtra("deviceMode", scanMode);

        switch (scanMode) {
            case POSITION_C2C:
            case POSITION_C6:
                intent.putExtra("isShowInput", false);
                break;
            case POSITION_P2P:
                intent.putExtra("inputRemindText", getString(R.string.input_p2p_uid));
                break;
        }
        startActivityForResult(intent, 77);
    }

    /**
     * Opens the common add-device screen with action "0" and request code 0; onActivityResult
     * reads any result with code 1 by parsing its action as a type position.
     */
    public void addDeviceByDirected() {
        Intent intent = new Intent(this, AddDeviceCommonActivity.class);
        intent.setAction("0");
        startActivityForResult(intent, 0);
    }

    public void addFocamIpc() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the state from any earlier scan before this one is classified, so an early return
        // cannot leave an old device or code behind.
        if (resultCode == RESULT_OK) {
            scanResult = "";
            checkCode = "";
            device = null;

            String result = data.getStringExtra("result");
            boolean isInput = data.getBooleanExtra("input", false);
            Lg.i(TAG, "on Activity Result :" + result);

            // 检查二维码，根据不同方向判断
            if (scan != 1023) {
                // Runs only after a directed choice: a non-empty mismatch message aborts here, and
                // scan returns to 1023 on both paths, so the next result is undirected.
                String message = juggDirectedScan(result);
                if (!TextUtils.isEmpty(message)) {
                    Tt.show(HnActivity.this, message);
                    scan = 1023;
                    return;
                }
            }
            scan = 1023;

            // 根据传回的信息来判断
            switch (getDeviceType(result)) {
                // 萤石设备配置
                case IPC:
                    // EZ devices are accepted only when the saved login account passes
                    // ComBase.isMobileNO; other accounts get the email warning.
                    if (ComBase.isMobileNO(MySampleDate.get()
                            .getStringValue("LoginAccount"))) {
                        enterEzDevConfigActivity(result);
                        CaptureActivity.LAST_INPUT_STRING = null;
                    } else {
                        showWarningMessage(R.string.add_fail_email);
                    }
                    break;

                // 佛看摄像头配置
                case FOSCAMIPC:
                    enterFoscamDevConfigActivity(result);
                    CaptureActivity.LAST_INPUT_STRING = null;
                    break;

                // 其他厂家可以在这里添加
                case OTHER:
                    // 长度超过19的不作为设备码处理
                    if (result.length() <= 19) {
                        Device device;
                        // Two code shapes are accepted: text that Device.isLegal accepts, mapped
                        // through Device.getInstance, or a bare hex serial of at most 12 digits,
                        // mapped to an id with the LH10111 prefix.
                        if (Device.isLegal(result)) {
                            checkCode = result;
                            device = Device.getInstance(result);
                            if (device == null) {
                                if (!isInput)
                                    showWarningMessage(getString(R.string.main_device_code_fail));
                                else
                                    showWarningMessage(getString(R.string.main_device_code_fail_input));
                                return;
                            } else if (device == Device.t1_2) {
                                // For t1_2 the check code is the device id re-padded to 16 hex
                                // digits, for example id "1A2B" gives "0000000000001A2B"; other
                                // legal types keep the raw text.
                                checkCode = String.format("%016X", Long.parseLong(device.getId(), 16));
                            }
                        } else {
                            if (result.length() > 12 || !ComBase.isHex(result)) {
                                if (!isInput)
                                    showWarningMessage(getString(R.string.main_device_code_fail));
                                else
                                    showWarningMessage(getString(R.string.main_device_code_fail_input));
                                return;
                            } else {
                                // Example: result "1A2B" parses to 6699, so checkCode becomes
                                // "0000000000001A2B" and the device is looked up as
                                // "LH10111000000001A2B"; the 12-digit limit keeps the value well
                                // inside a long.
                                checkCode = String.format("%016X", Long.parseLong(result, 16));
                                device = Device.getInstance("LH10111" + (String.format("%012X", Long.parseLong(result, 16))));
                            }
                        }
                        // Stored for jumpToAddOtherDevice, which runs only after the duplicate
                        // check replies.
                        scanResult = result;
                        this.device = device;

                        // 到网络判断是否重复添加
                        showProgressDialog(
                                getString(R.string.regiter_change_remind), true);
                        // The reply arrives in onManageListener, which closes this progress
                        // dialog.
                        T1Manage manage = T1Manage.getInstance(this);
                        manage.setmCallBack(this);
                        manage.checkDeviceRepeat(checkCode);
                    } else {
                        if (!isInput)
                            showWarningMessage(getString(R.string.main_device_code_fail));
                        else
                            showWarningMessage(getString(R.string.main_device_code_fail_input));
                        return;
                    }
                    break;
                default:
                    break;
            }
            // 退出当前用户设置
        } else if (resultCode == OPERATE_CANCEL) {
            cancelAccount();
            // 扫描方向性添加设备
        } else if (resultCode == 1) {
            // Result code 1 carries a directed type: its action string is parsed as a position and
            // stored in scan for the check after scanning.
            scan = Integer.valueOf(data.getAction());

            // 萤石功能未启用时，提示用户先登录萤石账号
            if ((scan == POSITION_C2C || scan == POSITION_C6)
                    && !ComBase.EZ_ENABLE) {
                // C2C and C6 need EZ to be enabled; if it is not, the login offer is shown and
                // scan keeps the chosen position for the next scan result.
                showConfirmMessage(R.string.IsReceive3,
                        R.string.share_confirm_goto, R.string.share_confirm_dont_go,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 清除AccessToken
                                LocalInfo.getInstance().setAccessToken("");

                                // 跳转到登录界面
                                EZOpenSDK.getInstance().openLoginPage();
                            }
                        });
                return;
            }

            // Position 5 skips scanning and opens the Wi-Fi connection reminder screen through
            // goBrivaro.
            if (scan == POSITION_CAT) {
                goBrivaro();
                return;
            }

            // 调用扫描界面
            addDeviceByScan(scan);
            // 跳转到手动添加
        } else if (requestCode == 77 && resultCode == RESULT_CANCELED) {
            // Reached only when the scanner opened with request 77 is cancelled; a cancelled
            // result from any other request does nothing.
            addDeviceByDirected();
        }
    }

    /**
     * Callback from T1Manage after checkDeviceRepeat; the progress dialog is closed first on every
     * reply.
     */
    @Override
    public void onManageListener(int command, int ackType, Object object) {
        // 三个参数，网络操作执行码，参数类型，参数
        dismissProgressDialog();

        // 网络错误时提示用户
        if (command == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            return;
        }

        // 检查设备返回值，判断
        if (ackType == 24) {
            // For ack type 24 the object is cast to boolean: true continues to the add screen and
            // false warns about a repeat; other ack types are ignored.
            if ((boolean) object) // 未重复，继续通过二维码判断
                jumpToAddOtherDevice();
            else
                showWarningMessage(getString(R.string.main_add_device_repeat));
        }
    }

    /**
     * 跳转到添加设备界面
     */
    private void jumpToAddOtherDevice() {
        // Uses the scanResult and device saved in onActivityResult; clearing scanResult afterwards
        // lets onResume dismiss progress dialogs again.
        CaptureActivity.LAST_INPUT_STRING = null;
        Intent intent = new Intent(HnActivity.this, AddDeviceActivity.class);
        intent.putExtra("result", scanResult);
        intent.putExtra("type", String.valueOf(device.getValue()));
        intent.putExtra("input", false);
        startActivity(intent);
        scanResult = "";
    }

    // 进入萤石设备配置
    private void enterEzDevConfigActivity(String scanResult) {
        // 萤石功能未启用时，提示用户先登录萤石账号
        if (!ComBase.EZ_ENABLE) {
            // Same login offer as the directed C2C and C6 path: confirming clears the stored
            // access token and opens the EZ login page, and no setup screen starts.
            showConfirmMessage(R.string.IsReceive3,
                    R.string.share_confirm_goto, R.string.share_confirm_dont_go,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // 清除AccessToken
                            LocalInfo.getInstance().setAccessToken("");

                            // 跳转到登录界面
                            EZOpenSDK.getInstance().openLoginPage();
                        }
                    });
            return;
        }

        Intent intent = new Intent(this, FirstAddingDevice.class);
        intent.putExtra("ScanResult", scanResult);
        startActivity(intent);
    }

    // 进入佛看设备配置
    private void enterFoscamDevConfigActivity(String scanResult) {
        // 添加佛看设备
        SmartLinkConstant.firstSmartLink = true;
        // Resets the smart-link state to a first run with an empty Wi-Fi password; the scanned
        // text is not passed on to the next screen.
        SmartLinkConstant.curWifiPassword = "";

        Intent intent = new Intent(this, FoscamConnectionTypeActivity.class);
        startActivity(intent);
    }

    // 清空当前用户的密码，退出到登录界面
    private void cancelAccount() {
        Lg.i(TAG, "用户登出！");

        // Sign-out order: clear UserManage's callback and log out, clear part of the saved login
        // info, set the push-popup exit flag, then open the login screen and finish this one.
        UserManage manage = UserManage.getInstance();
        manage.setmCallBack(null);
        manage.logOut();

        Lg.i(TAG, "清除密码和记往密码标记");
        UserManageHelper.getI().clearPartLoginInfo();

        // 在退出登录的时候清除系统推送信息
        PushPopupsUtils.systemOut = true;

        startActivity(new Intent(this, LoginActivity.class));

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static flag that is false while this screen is paused and set back to true at the end of
        // onResume.
        SelfFragment.showing = false;
        JPushInterface.onPause(getApplication());
    }

    @Override
    protected void onResume() {
        Lg.i(TAG, " on  Resume ");

        if (TextUtils.isEmpty(scanResult)) {
            dismissProgressDialog();
        }

        super.onResume();
        JPushInterface.onResume(getApplication());
        // Push delivery is restarted on each resume if it was stopped.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        // Runs once per activity instance: it gets the fragment manager, clears the container's
        // views, then opens the tab requested by the launching intent's "jump" extra.
        if (mfm == null) {
            mfm = getSupportFragmentManager();
            Lg.i(TAG, " removeAllViews ");
            mFrameLayout.removeAllViews();
            jump = getIntent().getStringExtra("jump");

            if (jump != null && jump.equals("message")) {
                goMsg();
                // A non-zero responseDeviceId opens that device's live view on top of the message
                // tab.
                int deviceId = getIntent().getIntExtra("responseDeviceId", 0);
                if (deviceId != 0)
                    goShowLive(deviceId);
            } else
                goSelf();
        }

        SelfFragment.showing = true;
        Lg.i(TAG, "FrameLayout get ChildCount:" + mFrameLayout.getChildCount());
        Lg.i(TAG, "Fragments List :" + mFragments.size());
    }

    @Override
    protected void onRestart() {
        Lg.i(TAG, "onRestart ");
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment found in the container decides whether back first closes the message
            // tab's picker; when hidePickView returns true, the key is consumed without the exit
            // logic.
            Fragment fragment = mfm.findFragmentById(mFrameLayout.getId());
            if (fragment == mMsgFragment && mMsgFragment.hidePickView())
                return true;

            if (canClose) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            } else {
                canClose = true;
                // A one-off Timer clears canClose after 1500 ms on its own thread, so the second
                // press must come within 1.5 seconds.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        canClose = false;
                    }
                }, 1500);
                Toast.makeText(this, getString(R.string.Sys_close_remind), Toast.LENGTH_LONG).show();
            }
            // Back is always consumed here, so this screen is never finished by back; it is only
            // moved behind the home screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean checkClose() {
        // A true closeAPP extra means a forced sign-out: part of the login info and the stored
        // token are cleared, and the login screen opens with conflict set to true. Otherwise a
        // silent version check runs and false is returned.
        if (getIntent().getBooleanExtra("closeAPP", false)) {
            Lg.i(TAG, "清除密码和记往密码标记");
            UserManageHelper.getI().clearPartLoginInfo();
            MySampleDate.get().clearTokenValue();

            startActivity(new Intent(this, LoginActivity.class).putExtra("conflict", true));
            return true;
        } else
            UpdateVersions.getI(this).checkVersionWithoutShowToast();

        return false;
    }

    @Override
    protected void onDestroy() {
        // Clears the flag that checkClose reads from this intent.
        getIntent().removeExtra("closeAPP");
        super.onDestroy();
        UserManage.getInstance().setmCallBack(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A repeated launch only updates jump and switches tab, so a responseDeviceId is not acted
        // on here, and "share" matters only if the self fragment does not exist yet.
        jump = intent.getStringExtra("jump");

        Runnable task;

        if (jump != null && jump.equals("message")) {
            task = () -> goMsg();
        } else {
            task = () -> goSelf();
        }
        run(task, 10L);
    }

    /**
     * Base-class hooks left empty; view setup happens in initial.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initButton() {
    }

    @Override
    public void initListView() {
    }

    // 点击后先预设扫码类型，会在 onActivityResult 里重置为 1023, 扫码完成后判断扫码类型与预设的是否相同
    private String juggDirectedScan(String result) {
        // Returns null when the scan fits the preset type and the generic jugg_device message when
        // it does not; because a type prompt is set only together with boo, the generic message
        // replaces it.
        boolean boo = false;
        String prompt = null;
        Device device;

        // 0 为C2C，1 为C6，2 为P2P，3为T1，4为F1，6为LHT201，7为LHD8006
        switch (scan) {
            case POSITION_C2C:
                // EZ codes are split on carriage returns and the fourth field must contain the
                // model name; isEzDevice is checked first, so the split runs only on text that
                // helper accepts.
                if (!EzDeviceHelper.isEzDevice(result)
                        || !result.split("\\r")[3].contains("C2C")) {
                    boo = true;
                    prompt = getString(R.string.c2c_name);
                }
                break;

            case POSITION_C6:
                if (!EzDeviceHelper.isEzDevice(result)
                        || !result.split("\\r")[3].contains("C6")) {
                    boo = true;
                    prompt = getString(R.string.c6_name);
                }
                break;

            // 佛看安防
            case POSITION_P2P:
                if (!FoscamDeviceManager.getInstance().isValidDevice(result)) {
                    boo = true;
                    prompt = getString(R.string.p2p_name);
                }
                break;

            case POSITION_T1:
                // Same rules as the OTHER branch in onActivityResult, narrowed to T1: a legal code
                // must map to t1_2 or t1_3, while a code that is not legal passes if it has at
                // most 12 hex digits.
                if (result.length() <= 19) {
                    if (Device.isLegal(result)) {
                        device = Device.getInstance(result);
                        // 错误类型
                        if (device == null || (device != Device.t1_2 && device != Device.t1_3)) {
                            boo = true;
                            prompt = getString(R.string.t1_info_type_t1);
                        }
                    } else {
                        // 错误类型
                        if (result.length() > 12 || !ComBase.isHex(result)) {
                            boo = true;
                            prompt = getString(R.string.t1_info_type_t1);
                        }
                    }
                } else {
                    boo = true;
                    prompt = getString(R.string.t1_info_type_t1);
                }
                break;

            case POSITION_F1:
                // F1, LHT201 and LHD8006 codes must be exactly 19 characters long, legal, and map
                // to that one Device constant; all three cases use the F1 prompt string.
                if (result.length() != 19 || !Device.isLegal(result)) {
                    boo = true;
                    prompt = getString(R.string.f1_info_type_t1);
                } else {
                    device = Device.getInstance(result);
                    if (device == null || device != Device.f1) {
                        boo = true;
                        prompt = getString(R.string.f1_info_type_t1);
                    }
                }
                break;

            case POSITION_LHT201:
                if (result.length() != 19 || !Device.isLegal(result)) {
                    boo = true;
                    prompt = getString(R.string.f1_info_type_t1);
                } else {
                    device = Device.getInstance(result);
                    if (device == null || device != Device.lht201) {
                        boo = true;
                        prompt = getString(R.string.f1_info_type_t1);
                    }
                }
                break;

            case POSITION_LHD8006:
                if (result.length() != 19 || !Device.isLegal(result)) {
                    boo = true;
                    prompt = getString(R.string.f1_info_type_t1);
                } else {
                    device = Device.getInstance(result);
                    if (device == null || device != Device.lhd8006) {
                        boo = true;
                        prompt = getString(R.string.f1_info_type_t1);
                    }
                }
                break;
            // Position 5 sets no flag, so it always passes.
            case 5:
                getString(R.string.hello_world);
                break;
            default:
                // 未知的预设类型视为不匹配
                if (scan != 1023)
                    boo = true;
                break;
        }

        if (boo)
            return getString(R.string.jugg_device);
        return prompt;
    }

    private void goBrivaro() {
        startActivity(new Intent(this, BrivaroWifiConnectionRemindActivity.class));
    }

    private void goShowLive(int deviceId) {
        // Opens live view for the first online device in PreDeviceHelper's list whose id matches;
        // a null list, an offline device or no match does nothing.
        List<SingleDevice> list = PreDeviceHelper.getI().getDeviceList();

        if (list != null) {
            for (SingleDevice single : list) {
                // The loop stops at the first online match, even when its type fits none of the
                // branches below.
                if (single.getIsOnline() && single.getDeviceId() == deviceId) {
                    Intent intent;
                    // 如果是视频通道，进入视频画面
                    if (single.getType() == 1001
                            || single.getType() == 1002) {
                        intent = new Intent(this, PreviewActivity.class);
                        intent.putExtra("SingleDevice", single);
                        startActivity(intent);
                        // 如果是佛看摄像头
                    } else if (single.getType() == 1101
                            || single.getType() == 1102
                            || single.getType() == 1103
                            || single.getType() == 1104) {
                        intent = new Intent(this, FoscamRealPlayActivity.class);
                        // The bundle stays empty; the connection fields are written instead into
                        // the device object held by FoscamDeviceManager.getInstance() before the
                        // screen starts.
                        Bundle bundle = new Bundle();
                        FoscamDeviceManager.getInstance().getmFoscamDevice()
                                .setP2pSerialNum(single.getP2pSerialNum());
                        FoscamDeviceManager.getInstance().getmFoscamDevice()
                                .setInnerIp(single.getInnerIp());
                        FoscamDeviceManager.getInstance().getmFoscamDevice()
                                .setP2pUsername(single.getP2pUsername());
                        FoscamDeviceManager.getInstance().getmFoscamDevice()
                                .setP2pPassword(single.getP2pPassword());
                        FoscamDeviceManager.getInstance().getmFoscamDevice()
                                .setPort(single.getPort());
                        FoscamDeviceManager.getInstance().getmFoscamDevice()
                                .setMediaPort(single.getMediaPort());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // 如果是LHT201设备
                    } else if (single.getType() == 4) {
                        // Type 4 builds an LHT201 with playback, talk and serial copied from the
                        // list entry, and stores it in the static LHT201Manage.lht201 field.
                        LHT201 lht = new LHT201();
                        lht.setAuthIpcPlayback(single.isAuthIpcPlayback());
                        lht.setAuthIpcTalk(single.isAuthIpcTalk());
                        lht.setTutkSn(single.getTutkSn());
                        LHT201Manage.lht201 = lht;
                        startActivity(new Intent(HnActivity.this, LHT201VideoActivity.class));
                    }
                    break;
                }
            }
        }
    }
}
