/*
 * Shows the settings for one peephole device and sends every change through the BrivaroManager
 * singleton. Results come back as EventBus events, which reach this screen only between onResume
 * and onPause. Changing the doorbell light or ring is checked in three steps: a configure status
 * of 1 starts openCheckTimer, which asks for device details every second, and each SingleDevice
 * reply goes through updateDeviceStatus. When the reported value matches the pending one in
 * mSetProperty, mCheckTimerHandler stops polling and refreshes the view; after 20 seconds a
 * message with code 0 ends polling with a timeout toast. Deleting runs the cloud delete, then the
 * local delete, then opens the main screen.
 */
package com.peldetro.peephole.brivaro.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.RestApiMethodCode;
import com.peldetro.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.peldetro.peephole.brivaro.event.RemoteRestartEvent;
import com.peldetro.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.peldetro.peephole.brivaro.event.garrotia.DeleteBrivaroDeviceEvent;
import com.peldetro.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrivaroSettingActivity extends MyBaseActivity {

    private static final String TAG = "BrivaroSettingActivity";
    /**
     * The light state asked for by the last switch toggle; updateDeviceStatus compares it with the
     * device's reported getDbLightEnable value.
     */
    private boolean isDoorBellOpen = false;
    private String[] arrayRing;
    /**
     * The ring index last chosen in the picker; case 2 of updateDeviceStatus waits until the
     * device reports this same index.
     */
    private int doorBellRing = 0;
    private Timer mCloseCheckTimer;         //超时后终止状态校验的定时器
    private Timer mStartCheckTimer;            //定时触发请求状态定时器
    private OnClickNoDoubleListener listener;

    private SwitchView mSwitchView;
    private TextView mDeviceName;
    private TextView mDoorBellToneTv;
    /**
     * The value is also sent as msg.what to mCheckTimerHandler, so 0, 1 and 2 here match that
     * handler's cases.
     */
    private int mSetProperty = 0; //门铃灯：1，门铃铃声：2，无：0

    /**
     * Sets the inherited layoutResID and onCreateFlag before any lifecycle method runs.
     */
    public BrivaroSettingActivity() {
        layoutResID = R.layout.activity_brivaro_setting;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Settings calls below go through BrivaroManager, so a login is started first if none is
        // active.
        if (!BrivaroManager.isLogin) {
            Lg.e(TAG, "userLogin***************");
            BrivaroManager.getInstance().userLogin();
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events reach this screen only while
        // it is in the foreground; updateDeviceStatus then redraws from the cached device, for
        // example after returning from the rename screen.
        EventBus.getDefault().register(this);
        updateDeviceStatus();
    }

    private void initViews() {
        listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {

                // Back, rename, motion detection, version and information still open without a
                // network; every other row shows the network error toast and stops here.
                if (!NetControl.isNetworkAvailable(BrivaroSettingActivity.this)
                        && v.getId() != R.id.customizedActionbarUpback
                        && v.getId() != R.id.brivaroDeviceSettingRenameLayout
                        && v.getId() != R.id.brivaroHumanMovementDetectionLayout
                        && v.getId() != R.id.brivaroDeviceVersionLayout
                        && v.getId() != R.id.brivaroDeviceInformationLayout) {
                    Tt.show(BrivaroSettingActivity.this, getString(R.string.netException));
                    return;
                }

                // Even with a network, the tone, version and reset rows are blocked while the
                // device reports itself offline.
                if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                    if (v.getId() == R.id.brivaroDoorbellToneLayout
                        || v.getId() == R.id.brivaroDeviceVersionLayout
                        || v.getId() == R.id.brivaroDeviceResetLayout) {
                        Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                        return;
                    }
                }

                switch (v.getId()) {
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;

                    case R.id.brivaroDeviceSettingRenameLayout: // 跳转至智能猫眼重命名
                        goRenameUI();
                        break;

                    case R.id.brivaroDoorbellToneLayout: // 门铃铃声切换
                        // Marks the ring tone as the pending setting, so later SingleDevice
                        // replies are checked against doorBellRing in updateDeviceStatus.
                        mSetProperty = 2;
                        initDoorBellTonePickerView();
                        break;

                    case R.id.brivaroHumanMovementDetectionLayout: // 移动侦测
                        goHumanMovementDetectionUI();
                        break;

                    case R.id.brivaroDeviceVersionLayout: // 设备版本
                        goDeviceVersionUI();
                        break;

                    case R.id.brivaroDeviceInformationLayout: // 设备信息
                        goDeviceInformationUI();
                        break;

                    case R.id.brivaroDeviceResetLayout: // 设备重置-remote restart
                        remoteStart();
                        break;

                    case R.id.brivaroDeviceDeleteLayout: // 删除设备
                        deleteDevice();
                        break;

                    default:
                        break;
                }
            }
        };

        // Only the back button gets the listener here; each init helper below attaches it to its
        // own row, so the listener must exist before they run.
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(listener);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.brivaro_peepholeSetting));

        initDeviceName();
        initDoorBellSwitch();
        initDoorBellRing();
        findViewById(R.id.brivaroHumanMovementDetectionLayout).setOnClickListener(listener);
        initDoorBellSoftVersion();
        findViewById(R.id.brivaroDeviceInformationLayout).setOnClickListener(listener);
        findViewById(R.id.brivaroDeviceResetLayout).setOnClickListener(listener);
        findViewById(R.id.brivaroDeviceDeleteLayout).setOnClickListener(listener);

    }

    private void goRenameUI() {
        Intent intent = new Intent(this, BrivaroDeviceRenameActivity.class);
        // Passes the text currently shown, which is the generic peephole label while the device is
        // offline.
        String deviceName = mDeviceName.getText().toString().trim();
        intent.putExtra("DEVICE_NAME", deviceName);
        startActivity(intent);
    }

    private void goHumanMovementDetectionUI() {
        Intent intent = new Intent(this, BrivaroHumanMovementDetectionActivity.class);
        startActivity(intent);
    }

    private void goDeviceVersionUI() {
        Intent intent = new Intent(this, BrivaroDeviceVersionActivity.class);
        startActivity(intent);
    }

    private void goDeviceInformationUI() {
        Intent intent = new Intent(this, BrivaroDeviceInformationActivity.class);
        startActivity(intent);
    }

    private void initDeviceName() {
        findViewById(R.id.brivaroDeviceSettingRenameLayout).setOnClickListener(listener);
        mDeviceName = (TextView) findViewById(R.id.brivaroDeviceSettingName);

        if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
            // 离线状态下，设备名显示：猫眼
            mDeviceName.setText(getResources().getString(R.string.brivaro_peephole));
        } else {
            mDeviceName.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
        }
    }

    private void initDoorBellSwitch() {
        TextView tv = (TextView) findViewById(R.id.customized_togglebutton_functionname);
        tv.setText(getResources().getString(R.string.brivaro_Doorbell_Toggle));
        mSwitchView = (SwitchView) findViewById(R.id.customized_togglebutton_switchview);
        mSwitchView.setOnStateChangedListener(new DoorBellLightStateChangedListener());
        // Only the value 1 counts as on; any other reported value shows the switch as off.
        boolean isOpen = BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() == 1;
        mSwitchView.toggleSwitch(isOpen);
    }

    private void initDoorBellRing() {
        findViewById(R.id.brivaroDoorbellToneLayout).setOnClickListener(listener);
        mDoorBellToneTv = (TextView) findViewById(R.id.brivaroDoorbellToneTv);
        arrayRing = getResources().getStringArray(R.array.BrivaroDoorBellToneArray);
        // Assumes the reported ring index is within the bounds of BrivaroDoorBellToneArray.
        mDoorBellToneTv.setText(arrayRing[BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()]);
    }

    private void initDoorBellSoftVersion() {
        findViewById(R.id.brivaroDeviceVersionLayout).setOnClickListener(listener);

        TextView version = (TextView) findViewById(R.id.brivaro_DeviceVersionTv);
        String getswVersion = BrivaroManager.getInstance().getBrivaroDevice().getSwVersion();
        if (!TextUtils.isEmpty(getswVersion)) {
            // A 4-character version is shown with two dots, for example "1203" becomes "V1.2.03";
            // for any other length the text view keeps its layout text.
            if (getswVersion.length() == 4) {
                char[] swVersion = getswVersion.toCharArray();
                version.setText("V" + swVersion[0] + "." + swVersion[1] + "." + getswVersion.substring(2));
            }
        }
    }

    private void deleteDevice() {
        // The delete runs in two steps: the cloud delete here, then the local delete in
        // onDeleteDeviceFromBrivaroEvent after code 4000.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog stays up until onDeleteDeviceFromBrivaroEvent or
                // onDeleteDeviceEventBus dismisses it.
                BrivaroSettingActivity.this.showCustomProgressDialog();
                BrivaroManager.getInstance().deleteDeviceFromBrivaro();
            }
        });
    }

    private void remoteStart() {
        showConfirmMessage(R.string.brivaro_DeviceResetSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No progress dialog is shown here; the outcome appears only as a toast from
                // onRemoteRestartEvent.
                BrivaroManager.getInstance().remoteRestart();
            }
        });
    }

    private void initDoorBellTonePickerView() {
        ArrayList<String> optionsItems = new ArrayList<String>();
        if (arrayRing.length > 0) {
            optionsItems.addAll(Arrays.asList(arrayRing));
        }

        showPickView(R.string.brivaro_Doorbell_Tone, optionsItems, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                doorBellRing = options1;
                // Choosing the ring the device already reports sends no request and shows no
                // dialog.
                if (doorBellRing == BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()) {
                    return;
                }
                showCustomProgressDialog();
                BrivaroManager.getInstance().setDoorBellRing(options1);
            }
        });
        // timePickView is an inherited field; the picker does not wrap around and opens on the
        // device's current ring index.
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing());
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    @Override
    public void initView() {

    }

    @Override
    protected void onPause() {
        // Stops any running status polling before unregistering, so no timer keeps requesting
        // device details after the screen leaves the foreground.
        closeCheckTimer();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Called when a configure request returns status 1. Device details are requested at once and
     * then every 1000 ms, and each reply comes back through onObtainDeviceInfoEvent.
     */
    public void openCheckTimer() {
        Lg.e(TAG, "openCheckTimer().");
        if (mStartCheckTimer != null) {
            mStartCheckTimer.cancel();
        }
        if (mCloseCheckTimer != null) {
            mCloseCheckTimer.cancel();
        }
        mStartCheckTimer = new Timer();
        mCloseCheckTimer = new Timer();
        // Each call cancels any timers left from an earlier call before making new Timer objects.
        mStartCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BrivaroManager.getInstance().obtainDeviceDetailInfo();
            }
        }, 0, 1000);

        // 20秒后终止设备状态校验
        mCloseCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissCustomProgressDialog();
                Message msg = mCheckTimerHandler.obtainMessage();
                mSetProperty = 0;
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        }, 20 * 1000);
    }

    /**
     * Dismisses the progress dialog, then cancels and clears both timers so the next
     * openCheckTimer starts from nothing; with no timers running it only dismisses the dialog.
     */
    public void closeCheckTimer() {
        Lg.e(TAG, "closeCheckTimer().");
        dismissCustomProgressDialog();
        if (mStartCheckTimer != null) {
            mStartCheckTimer.cancel();
            mStartCheckTimer.purge();
            mStartCheckTimer = null;
        }

        if (mCloseCheckTimer != null) {
            mCloseCheckTimer.cancel();
            mCloseCheckTimer.purge();
            mCloseCheckTimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Message codes: 0 means the check timed out, 1 means the light state was confirmed and 2
     * means the ring was confirmed; cases 1 and 2 clear the pending setting and redraw from the
     * device.
     */
    private Handler mCheckTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //检查超时之后做的处理，状态没有变化
                    Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.fail_timeout));
                    closeCheckTimer();
                    break;
                case 1:
                    //门铃灯开关状态
                    mSetProperty = 0;
                    closeCheckTimer();
                    boolean isOpen = BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() == 1;
                    mSwitchView.toggleSwitch(isOpen);
                    break;
                case 2:
                    //门铃铃声
                    mSetProperty = 0;
                    closeCheckTimer();
                    mDoorBellToneTv.setText(arrayRing[BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()]);
                    break;
                default:
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDeviceFromBrivaroEvent(DeleteBrivaroCatEyeEvent event) {
        if (event == null) {
            return;
        }

        // Code 4000 means the cloud delete succeeded, so the local delete starts and its result
        // arrives as a DeleteBrivaroDeviceEvent; 4005 and every other code end with the
        // delete-failed toast.
        switch (event.getCode()) {
            case 4000:
                BrivaroManager.getInstance().deleteDeviceFromIOTP();
                break;

            case 4005:
                Tt.show(this, getResources().getString(R.string.DelFail));
                dismissCustomProgressDialog();
                break;

            default:
                Tt.show(this, getResources().getString(R.string.DelFail));
                dismissCustomProgressDialog();
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDeviceEventBus(DeleteBrivaroDeviceEvent event) {
        if (event == null) {
            return;
        }

        // Result 1 dismisses the dialog and opens the main screen, and 0 only dismisses it; any
        // other value leaves the dialog showing.
        switch (event.getEventResult()) {
            case 0:
                super.dismissCustomProgressDialog();
                break;

            case 1:
                super.dismissCustomProgressDialog();
                goMainUi();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureDeviceEvent(ConfigureDeviceEvent event) {
        if (event == null) {
            return;
        }

        // For both the light and ring settings, status 1 means the request was accepted and
        // polling starts; any other status clears the pending setting and shows the matching
        // failure toast.
        switch (event.getEventType()) {
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE: // 门铃灯
                switch (event.getStatus()) {
                    case 1:
                        openCheckTimer();
                        break;

                    case 2003:
                    case 2007:
                    default:
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(this, getResources().getString(R.string.brivaro_Doorbell_Toggle_Setting_Failed));
                        break;
                }
                break;

            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING: // 门铃铃声
                switch (event.getStatus()) {
                    case 1:
                        openCheckTimer();
                        break;
                    case 2003:
                    case 2007:
                    default:
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(this, getResources().getString(R.string.brivaro_Doorbell_Tone_Setting_Failed));
                        break;
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteRestartEvent(RemoteRestartEvent event) {
        if (event == null) {
            Tt.show(this, "设备重启失败");
            return;
        }

        // Any result other than 1 counts as failure.
        if (event.getResult() != 1) {
            Tt.show(this, "设备重启失败");
        } else {
            Tt.show(this, "设备重启成功");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangeEvent(DeviceStateChangeEvent pushEvent) {
        if (pushEvent == null) {
            return;
        }

        // Pushes for other devices are ignored; for this device a detail request is sent, and its
        // reply arrives as a SingleDevice event.
        if (pushEvent.getDevId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().obtainDeviceDetailInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice event) {
        if (event == null) {
            return;
        }

        // Replaces the cached device only when the IDs match, then runs updateDeviceStatus, which
        // is how polling replies confirm a pending change.
        if (event.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().setBrivaroDevice(event);
            updateDeviceStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectionChangeEvent(NetConnectivityChangeEvent event) {
        if (event == null) {
            return;
        }

        // When the network drops, polling stops and the dialog is dismissed, so no timeout toast
        // follows.
        if (!event.isHasNet()) {
            closeCheckTimer();
            Tt.show(this, getString(R.string.netException));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserElsewhereLoginEvent(UserElsewhereLoginEvent event) {
        // 账号在其他手机上登录，账号下线，终止设备状态校验
        closeCheckTimer();
    }

    /**
     * 门铃灯开关状态监听
     */
    private class DoorBellLightStateChangedListener implements SwitchView.OnStateChangedListener {

        @Override
        public void toggleToOn(SwitchView view) {
            if (!NetControl.isNetworkAvailable(BrivaroSettingActivity.this)) {
                Tt.show(BrivaroSettingActivity.this, getString(R.string.netException));
                return;
            }

            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }

            // The requested state is stored before the request is sent so updateDeviceStatus can
            // tell when the device reports it.
            showCustomProgressDialog();
            isDoorBellOpen = true;
            mSetProperty = 1;
            BrivaroManager.getInstance().setDoorBellLight(1);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            if (!NetControl.isNetworkAvailable(BrivaroSettingActivity.this)) {
                Tt.show(BrivaroSettingActivity.this, getString(R.string.netException));
                return;
            }

            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }

            showCustomProgressDialog();
            isDoorBellOpen = false;
            mSetProperty = 1;
            BrivaroManager.getInstance().setDoorBellLight(0);
        }
    }

    /**
     * While a setting is pending, only the name is refreshed and a confirm message is sent once
     * the reported value matches; a non-matching reply changes nothing and polling goes on until
     * the timeout.
     */
    private void updateDeviceStatus() {
        // Unlike initDeviceName, this shows the reported name even while the device is offline.
        mDeviceName.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
        switch (mSetProperty) {
            case 1:
                // 设置门铃灯 状态
                int isTrue = isDoorBellOpen ? 1 : 0;
                if (isTrue == BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable()) {
                    Message msg = mCheckTimerHandler.obtainMessage();
                    msg.what = mSetProperty;
                    msg.sendToTarget();
                }
                break;

            case 2:
                //设置门铃铃声
                if (doorBellRing == BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()) {
                    Message msg = mCheckTimerHandler.obtainMessage();
                    msg.what = mSetProperty;
                    msg.sendToTarget();
                }
                break;

            // With nothing pending, the switch and ring text are both redrawn from the cached
            // device.
            default:
                // 无待校验的设置时刷新界面
                if (BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() == 1) {
                    mSwitchView.toggleSwitch(true);
                } else {
                    mSwitchView.toggleSwitch(false);
                }

                mDoorBellToneTv.setText(arrayRing[BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()]);
                break;
        }
    }

    /**
     * Opens HnActivity without finishing this screen.
     */
    private void goMainUi() {
        Intent intent = new Intent(this, HnActivity.class);
        startActivity(intent);
    }
}
