/*
 * Shows and edits the human-movement (PIR) settings of the device that BrivaroManager holds: an
 * on/off switch, five picker rows and a volume selector. Each edit stores a numeric operation code
 * in mSetProperty and the requested value in a cache field, shows a progress dialog and asks
 * BrivaroManager to change the setting. A ConfigureDeviceEvent with status 1 then calls
 * openCheckTimer, which requests device details every second, and each matching SingleDevice event
 * replaces the stored device and runs updateDeviceStatus. The updater for the pending code posts
 * that code to mCheckTimerHandler once the device reports the requested value, and the handler
 * stops polling and redraws the row; after 20 seconds without a match the timer posts code 0
 * instead. EventBus subscriptions exist only between onResume and onPause.
 */
package com.peldetro.peephole.brivaro.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.RestApiMethodCode;
import com.peldetro.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.peldetro.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picker rows and the back arrow come through onClick; the PIR switch and the volume selector have
 * their own listeners.
 */
public class BrivaroHumanMovementDetectionActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "BrivaroHumanMovementDetectionActivity";
    private SwitchView mPIRSwitchView;
    /**
     * Target state of the last accepted toggle; updatePIRSwitch compares it, as 1 or 0, with the
     * device's alarm-enable value to detect that the change took effect.
     */
    private boolean isPIROpen = false;
    /**
     * One-shot 20-second timeout timer; mStartCheckTimer below is the one-second polling timer.
     * Both are null after closeCheckTimer, when no confirmation is pending.
     */
    private Timer mCloseCheckTimer;
    private Timer mStartCheckTimer;

    private TextView mAutoAlarmingTimeTv;
    /**
     * Display labels; each must sit at the same index as its numeric value in
     * mArrayIntPIRAlarmTime, because lookups return an index into the int array and that index is
     * then used on this array.
     */
    private String[] mArrayPIRAlarmTime; // 自动报警时间
    /**
     * Every lookup uses Arrays.binarySearch, which only returns a usable index if this array is
     * sorted ascending and contains the value the device reports; an absent value gives a negative
     * result instead of an index.
     */
    private int[] mArrayIntPIRAlarmTime; // 自动报警时间(int)
    /**
     * Value the user last picked; updatePIRAlarmTime compares it with each polled device value to
     * tell when the request has taken effect.
     */
    private int mPIRAlarmingTimeCache = 0; // 报警时间缓存

    private TextView mMonitoringSensitivityTv; // 侦测灵敏度
    private String[] mArrayPIRMonitorSensitivity; // 侦测灵敏度
    /**
     * Used only to turn the chosen picker row into a value; the row label and the picker's preset
     * are chosen by the fixed index rule in initPIRMonitoringSensitivity, not by searching this
     * array.
     */
    private int[] mArrayIntPIRMonitorSensitivity; // 报警灵敏度(int)
    private int mPIRMonitorSensitivityCache = 0; // 灵敏度缓存

    private TextView mAlarmingModeTv; // 报警模式
    private String[] mArrayPIRAlarmMode; // 报警模式
    private int[] mArrayIntPIRAlarmMode; // 报警模式(int)
    private int mPIRAlarmModeCache = 0; // 报警模式缓存

    private TextView mShootingCountTv; // 拍摄张数
    private String[] mArrayPIRCaptureNum; // 拍摄张数
    private int[] mArrayIntPIRCaptureNum; // 拍摄张数(int)
    /**
     * Like the other caches, it is overwritten on every pick, even when the pick equals the device
     * value and no request is sent.
     */
    private int mPIRCaptureNumCache; // 拍摄张数缓存

    private TextView mAlarmingRingToneTv; // 报警铃声
    private String[] mArrayPIRRingTone; // 报警铃声
    private int[] mArrayIntPIRRingTone; // 报警铃声(int)
    private int mPIRRingToneCache; // 报警铃声缓存

    private NumberSelector mVolumeSelector = null;
    /**
     * Volume sent with the last request from the selector, matched against the device in
     * updatePIRVolume.
     */
    private int mPIRVolumeCache; // Volume 缓存

    /**
     * Shown while detection is off and hidden while it is on, always paired with dimming
     * mPRIScrollView to 0.3 alpha or restoring it to 1.0.
     */
    private LinearLayout mPRIDetailLayout;
    private ScrollView mPRIScrollView;

    /**
     * Doubles as Message.what for mCheckTimerHandler: 3 is sensitivity, 4 alarm mode, 5 capture
     * count, 6 ring tone and 7 volume. Only one code is held, so starting a second edit before the
     * first is confirmed replaces the pending code.
     */
    private int mSetProperty = 0;// 操作属性 0：啥也不是 1：开启关闭、 2：自动报警时间...

    /**
     * The layout resource and the flag are assigned here, in the constructor, so both are already
     * set when onCreate calls into MyBaseActivity.
     */
    public BrivaroHumanMovementDetectionActivity() {
        layoutResID = R.layout.activity_brivaro_humanmovementdetection;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Login is started when BrivaroManager reports no session, but initViews runs straight
        // after without waiting, so the rows are filled from whatever device data BrivaroManager
        // already holds.
        if (!BrivaroManager.isLogin)
            BrivaroManager.getInstance().userLogin();
        initViews();
    }

    /**
     * The scroll view and detail layout are looked up before initPIRSwitch, which may dim and show
     * them; each later init call binds one row and fills it from the current device.
     */
    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.brivaro_HMD));
        mPRIScrollView = (ScrollView) findViewById(R.id.brivaro_pir_scrollview);
        mPRIDetailLayout = (LinearLayout) findViewById(R.id.brivaro_pir_settingLayout);
        initPIRSwitch();
        initPIRAutoAlarmTime();
        initPIRMonitoringSensitivity();
        initPIRAlarmMode();
        initPIRCaptureNum();
        initPIRRingTone();
        initPIRVolumeSelector();
    }

    /**
     * Left empty; all view setup is done by initViews, called from onCreate.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    protected void onResume() {
        // Subscribes for device and configuration events only while in the foreground, then
        // redraws every row from the device BrivaroManager currently holds.
        EventBus.getDefault().register(this);
        updateDeviceStatus();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pending confirmation polling and its dialog are stopped before unsubscribing, so no
        // timer keeps requesting device details while the activity is paused.
        closeCheckTimer();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Called from onConfigureDeviceEvent only after a change request comes back with status 1; the
     * progress dialog shown at the start of the edit stays up until closeCheckTimer.
     */
    public void openCheckTimer() {
        Lg.e(TAG, "openCheckTimer().");
        // Both timers are created anew on each call, after any timers left from an earlier call
        // are cancelled.
        if (mStartCheckTimer != null) {
            mStartCheckTimer.cancel();
        }
        if (mCloseCheckTimer != null) {
            mCloseCheckTimer.cancel();
        }
        mStartCheckTimer = new Timer();
        mCloseCheckTimer = new Timer();

        // Poll the device details every second until the change shows up
        mStartCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread, starting at once
                // (delay 0) and repeating every 1000 ms until cancelled.
                BrivaroManager.getInstance().obtainDeviceDetailInfo();
            }
        }, 0L, 1000L);

        // Give up after 20 seconds and report a timeout
        mCloseCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = mCheckTimerHandler.obtainMessage();
                // The pending code is cleared on the Timer thread before the message is posted, so
                // a device match that arrives later only redraws rows instead of taking a row's
                // success path; what 0 selects the timeout branch.
                mSetProperty = 0;
                message.what = mSetProperty;
                message.sendToTarget();
            }
        }, 20000L);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so
     * messages run on that thread's Looper, the main thread; this is how the Timer thread's
     * timeout reaches the views. Codes 1 to 7 are posted by the update methods once the device
     * matches the request.
     */
    private Handler mCheckTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 原本设置操作的属性为啥也不是
                    Tt.show(BrivaroHumanMovementDetectionActivity.this, BrivaroHumanMovementDetectionActivity.this.getResources().getString(R.string.fail_timeout)); // 操作失败！操作超时
                    // closeCheckTimer also dismisses the progress dialog shown when the edit
                    // began.
                    closeCheckTimer();
                    break;
                case 1: // 开启关闭
                    closeCheckTimer();
                    mSetProperty = 0;
                    // Redraws from the device value rather than from isPIROpen; the two agree here
                    // because updatePIRSwitch only posts code 1 on a match.
                    if (BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1) {
                        mPIRSwitchView.toggleSwitch(true);
                        mPRIScrollView.setAlpha(1.0F);
                        mPRIDetailLayout.setVisibility(View.GONE);
                    } else {
                        mPIRSwitchView.toggleSwitch(false);
                        mPRIScrollView.setAlpha(0.3F);
                        mPRIDetailLayout.setVisibility(View.VISIBLE);
                        // Setting any click listener, even null, marks an Android view clickable,
                        // so while this layout is visible it consumes taps that land on it.
                        mPRIDetailLayout.setOnClickListener(null);
                    }
                    break;
                case 2: // 自动报警时间
                    closeCheckTimer();
                    mSetProperty = 0;
                    // Maps the device value to a label through the sorted int array: with a
                    // hypothetical int array {10, 30, 60} and a sense time of 30, the search
                    // returns 1 and the second label is shown.
                    mAutoAlarmingTimeTv.setText(mArrayPIRAlarmTime[Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime())]);
                    break;
                case 3: // 报警灵敏度
                    closeCheckTimer();
                    mSetProperty = 0;
                    // Sensitivity 2 shows the first label and every other value the second; for
                    // example a sensitivity of 1 keeps index 1.
                    int index = 1;
                    if (BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2)
                        index = 0;
                    mMonitoringSensitivityTv.setText(mArrayPIRMonitorSensitivity[index]);
                case 4: // 报警模式
                    closeCheckTimer();
                    mSetProperty = 0;
                    mAlarmingModeTv.setText(mArrayPIRAlarmMode[Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat())]);
                    break;
                case 5: // 拍摄张数
                    mSetProperty = 0;
                    closeCheckTimer();
                    mShootingCountTv.setText(mArrayPIRCaptureNum[Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum())]);
                    break;
                case 6: // 报警铃声
                    mSetProperty = 0;
                    closeCheckTimer();
                    mAlarmingRingToneTv.setText(mArrayPIRRingTone[Arrays.binarySearch(mArrayIntPIRRingTone, BrivaroManager.getInstance().getBrivaroDevice().getRingtone())]);
                    break;
                case 7: //音量
                    mSetProperty = 0;
                    closeCheckTimer();
                    // Volume is applied directly as a number, with no lookup table.
                    mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
                    break;
            }
        }
    };

    /**
     * Each timer is cancelled, purged and nulled only when present, so repeated calls from pause,
     * network loss, logins elsewhere, timeout and success do no more than dismiss the dialog
     * again.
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
    public void onClick(View v) {
        // Without network, every tap except the back arrow stops here.
        if (!NetControl.isNetworkAvailable(this) && v.getId() != R.id.customizedActionbarUpback) {
            Tt.show(this, getString(R.string.netException));
            return;
        }

        // An offline device blocks the five picker rows; the back arrow still passes, and the
        // switch and volume selector make their own online checks in their listeners.
        if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline() && (v.getId() == R.id.brivaroHMD_AutoAlarmTimeLayout || v.getId() == R.id.brivaroHMD_MonitoringSensitivityLayout
                || v.getId() == R.id.brivaroHMD_ShootingCountLayout || v.getId() == R.id.brivaroHMD_AlarmModeLayout
                || v.getId() == R.id.brivaroHMD_AlarmingRingToneSelectLayout)) {

            Tt.show(this, getResources().getString(R.string.t1_operation_failed_offline));
            return;
        }
        switch (v.getId()) {
            case R.id.customizedActionbarUpback:
                finish();
                break;
            case R.id.brivaroHMD_AutoAlarmTimeLayout: // 自动报警时间
                showAutoAlarmingTimePickerView();
                break;
            case R.id.brivaroHMD_MonitoringSensitivityLayout: // 侦测灵敏度
                showMonitoringSensitivityPickerView();
                break;
            case R.id.brivaroHMD_AlarmModeLayout: // 报警模式
                showAlarmingModePickerView();
                break;
            case R.id.brivaroHMD_ShootingCountLayout: // 拍摄张数
                showShootingCountPickerView();
                break;
            case R.id.brivaroHMD_AlarmingRingToneSelectLayout: // 报警铃声
                showAlarmingRingTonePickerView();
                break;
        }
    }

    private void initPIRSwitch() {
        ((TextView) findViewById(R.id.customized_togglebutton_functionname)).setText(getResources().getString(R.string.brivaro_HMD));
        mPIRSwitchView = (SwitchView) findViewById(R.id.customized_togglebutton_switchview);
        mPIRSwitchView.setOnStateChangedListener(new EnablePIRStateListener());

        // Without network, the switch and the detail layout stay as the layout file declares them
        // instead of taking the device's state.
        if (!NetControl.isNetworkAvailable(this))
            return;
        // Only the off state changes alpha and visibility here; the on state leaves the layout's
        // defaults, whereas the handler and updatePIRSwitch also set alpha 1.0 and hide the detail
        // layout.
        if (BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1) {
            mPIRSwitchView.toggleSwitch(true);
        } else {
            mPIRSwitchView.toggleSwitch(false);
            mPRIScrollView.setAlpha(0.3F);
            mPRIDetailLayout.setVisibility(View.VISIBLE);
            mPRIDetailLayout.setOnClickListener(null);
        }
    }

    /**
     * Both directions run the same network and online checks; a failed check returns before
     * isPIROpen or mSetProperty change and before any request is sent.
     */
    private class EnablePIRStateListener implements SwitchView.OnStateChangedListener {
        @Override
        public void toggleToOn(SwitchView v) {
            if (!NetControl.isNetworkAvailable(BrivaroHumanMovementDetectionActivity.this)) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getString(R.string.netException));
                return;
            }

            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }

            // Recorded before the request so that updatePIRSwitch has the target state when polled
            // details arrive.
            isPIROpen = true;
            mSetProperty = 1;
            showCustomProgressDialog();
            // 1 asks the device to enable detection; toggleToOff sends 0, the same values
            // updatePIRSwitch compares against getAlarmEnable.
            BrivaroManager.getInstance().setPIREnable(1);
        }

        @Override
        public void toggleToOff(SwitchView v) {
            if (!NetControl.isNetworkAvailable(BrivaroHumanMovementDetectionActivity.this)) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getString(R.string.netException));
                return;
            }

            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }
            isPIROpen = false;
            mSetProperty = 1;
            showCustomProgressDialog();
            BrivaroManager.getInstance().setPIREnable(0);
        }
    }

    private void initPIRAutoAlarmTime() {
        findViewById(R.id.brivaroHMD_AutoAlarmTimeLayout).setOnClickListener(this);
        mAutoAlarmingTimeTv = (TextView) findViewById(R.id.brivaroHMD_AutoAlarmTimeTv);
        // Both resource arrays are loaded once here and reused by the picker, mCheckTimerHandler
        // and updatePIRAlarmTime.
        mArrayPIRAlarmTime = getResources().getStringArray(R.array.BrivaroPIRAutoAlarmingTimeArray);
        mArrayIntPIRAlarmTime = getResources().getIntArray(R.array.BrivaroPIRAutoAlarmingTimeIntArray);
        mAutoAlarmingTimeTv.setText(mArrayPIRAlarmTime[Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime())]);
    }

    private void initPIRMonitoringSensitivity() {
        findViewById(R.id.brivaroHMD_MonitoringSensitivityLayout).setOnClickListener(this);
        mMonitoringSensitivityTv = (TextView) findViewById(R.id.brivaroHMD_MonitoringSensitivityTv);
        mArrayPIRMonitorSensitivity = getResources().getStringArray(R.array.BrivaroHMDMonitoringSensitivityArray);
        mArrayIntPIRMonitorSensitivity = getResources().getIntArray(R.array.BrivaroHMDMonitoringSensitivityIntArray);
        // The row label comes from a fixed rule, not a search: sensitivity 2 selects the first
        // label and any other value the second.
        int index = 1;
        if (BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2)
            index = 0;
        mMonitoringSensitivityTv.setText(mArrayPIRMonitorSensitivity[index]);
    }

    private void initPIRAlarmMode() {
        mArrayPIRAlarmMode = getResources().getStringArray(R.array.BrivaroHMDAlarmingModeArray);
        mArrayIntPIRAlarmMode = getResources().getIntArray(R.array.BrivaroHMDAlarmingModeIntArray);
        findViewById(R.id.brivaroHMD_AlarmModeLayout).setOnClickListener(this);
        mAlarmingModeTv = (TextView) findViewById(R.id.brivaroHMD_AlarmModeTv);
        // Same pattern as the other picker rows: resource arrays for labels and values, the row
        // click routed to onClick, and the current label found by binary search on the device
        // value.
        mAlarmingModeTv.setText(mArrayPIRAlarmMode[Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat())]);
    }

    private void initPIRCaptureNum() {
        mArrayPIRCaptureNum = getResources().getStringArray(R.array.BrivaroHMDShootingCountArray);
        mArrayIntPIRCaptureNum = getResources().getIntArray(R.array.BrivaroHMDShootingCountIntArray);
        findViewById(R.id.brivaroHMD_ShootingCountLayout).setOnClickListener(this);
        mShootingCountTv = (TextView) findViewById(R.id.brivaroHMD_ShootingCountTv);
        mShootingCountTv.setText(mArrayPIRCaptureNum[Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum())]);
    }

    private void initPIRRingTone() {
        mArrayPIRRingTone = getResources().getStringArray(R.array.BrivaroHMDAlarmingRingArray);
        mArrayIntPIRRingTone = getResources().getIntArray(R.array.BrivaroHMDAlarmingRingIntArray);
        findViewById(R.id.brivaroHMD_AlarmingRingToneSelectLayout).setOnClickListener(this);
        mAlarmingRingToneTv = (TextView) findViewById(R.id.brivaroHMD_AlarmingRingToneTv);
        mAlarmingRingToneTv.setText(mArrayPIRRingTone[Arrays.binarySearch(mArrayIntPIRRingTone, BrivaroManager.getInstance().getBrivaroDevice().getRingtone())]);
    }

    private void initPIRVolumeSelector() {
        mVolumeSelector = (NumberSelector) findViewById(R.id.brivaroHMD_volume_selector);
        // The device volume is applied right after the selector is configured, so the selector
        // opens on the device's stored value.
        mVolumeSelector.setValues(1, 7, 1);
        mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
        mVolumeSelector.setNumberListener(new NumberSelector.OnNumberListener() {
            @Override
            public void onNumberChange(int number) {
                if (!NetControl.isNetworkAvailable(BrivaroHumanMovementDetectionActivity.this)) {
                    Tt.show(BrivaroHumanMovementDetectionActivity.this, getString(R.string.netException));
                    // A rejected change puts the selector back to the device's stored volume, so
                    // the refused number does not stay on screen.
                    mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
                    return;
                }
                if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                    Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                    mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
                    return;
                }
                // Unlike the pickers, no same-value check is made, so every accepted change sends
                // a request and starts operation 7.
                BrivaroHumanMovementDetectionActivity.this.showCustomProgressDialog();
                mSetProperty = 7;
                mPIRVolumeCache = number;
                BrivaroManager.getInstance().setPIRVolume(number);
            }
        });
    }

    private void showAutoAlarmingTimePickerView() {
        // The picker shows one column of labels; the chosen row index options1 is used on the int
        // array, so both arrays must share order, and options2 and options3 are not read.
        ArrayList<String> items_opt1 = new ArrayList<>();

        if (mArrayPIRAlarmTime.length > 0)
            items_opt1.addAll(Arrays.asList(mArrayPIRAlarmTime));

        showPickView(R.string.brivaro_HMD_AutoAlarmTime, items_opt1, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                mPIRAlarmingTimeCache = mArrayIntPIRAlarmTime[options1];
                // Picking the current value returns before any dialog or request and leaves
                // mSetProperty as it was.
                if (mPIRAlarmingTimeCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseTime())
                    return;
                // The dialog is shown and the code set before the request, so both are in place
                // when the ConfigureDeviceEvent or polled details come back.
                showCustomProgressDialog();
                mSetProperty = 2;
                BrivaroManager.getInstance().setPIRAlarmingTime(mPIRAlarmingTimeCache);
            }
        });
        // timePickView is the picker prepared by showPickView; its preset row is the current
        // device value's index, found the same way as the row label.
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime()));
    }

    private void showMonitoringSensitivityPickerView() {
        ArrayList<String> items_opt1 = new ArrayList<>();

        if (mArrayPIRMonitorSensitivity.length > 0)
            items_opt1.addAll(Arrays.asList(mArrayPIRMonitorSensitivity));

        showPickView(R.string.brivaro_HMD_MonitoringSensitivity, items_opt1, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                mPIRMonitorSensitivityCache = mArrayIntPIRMonitorSensitivity[options1];
                // Equal to the device value means nothing to change, so no dialog, code or
                // request.
                if (mPIRMonitorSensitivityCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity())
                    return;

                showCustomProgressDialog();
                mSetProperty = 3;
                BrivaroManager.getInstance().setPIRSensitivity(mPIRMonitorSensitivityCache);
            }
        });
        timePickView.setCyclic(false);

        // The preset row follows the same fixed rule as the row label, so a sensitivity of 2
        // preselects the first row and any other value the second.
        int index = 1;
        if (BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2)
            index = 0;
        timePickView.setSelectOptions(index);
    }

    private void showAlarmingModePickerView() {
        ArrayList<String> items_opt1 = new ArrayList<>();

        if (mArrayPIRAlarmMode.length > 0)
            items_opt1.addAll(Arrays.asList(mArrayPIRAlarmMode));

        showPickView(R.string.brivaro_HMD_AlarmMode, items_opt1, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                mPIRAlarmModeCache = mArrayIntPIRAlarmMode[options1];
                // The alarm mode is compared with the device's getFormat value, the same field
                // that the row label and updatePIRAlarmMode read.
                if (mPIRAlarmModeCache == BrivaroManager.getInstance().getBrivaroDevice().getFormat())
                    return;
                showCustomProgressDialog();
                mSetProperty = 4;
                BrivaroManager.getInstance().setPIRAlarmingMode(mPIRAlarmModeCache);
            }
        });
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat()));
    }

    private void showShootingCountPickerView() {
        ArrayList<String> items_opt1 = new ArrayList<>();

        if (mArrayPIRCaptureNum.length > 0)
            items_opt1.addAll(Arrays.asList(mArrayPIRCaptureNum));

        showPickView(R.string.brivaro_HMD_ShootingCount, items_opt1, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                mPIRCaptureNumCache = mArrayIntPIRCaptureNum[options1];
                // A pick matching the device's capture count sends nothing; otherwise operation 5
                // waits in updatePIRCaptureNum for the device to report mPIRCaptureNumCache.
                if (mPIRCaptureNumCache == BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum())
                    return;
                showCustomProgressDialog();
                mSetProperty = 5;
                BrivaroManager.getInstance().setPIRCaptureNum(mPIRCaptureNumCache);
            }
        });
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum()));
    }

    private void showAlarmingRingTonePickerView() {
        ArrayList<String> items_opt1 = new ArrayList<>();

        if (mArrayPIRRingTone.length > 0)
            items_opt1.addAll(Arrays.asList(mArrayPIRRingTone));

        showPickView(R.string.brivaro_HMD_AlarmingRingToneSelect, items_opt1, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                mPIRRingToneCache = mArrayIntPIRRingTone[options1];
                // A pick matching the device's ring tone sends nothing; otherwise operation 6
                // waits in updatePIRAlarmRing for the device to report mPIRRingToneCache.
                if (mPIRRingToneCache == BrivaroManager.getInstance().getBrivaroDevice().getRingtone())
                    return;
                showCustomProgressDialog();
                mSetProperty = 6;
                BrivaroManager.getInstance().setPIRRingTone(mPIRRingToneCache);
            }
        });
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRRingTone,
                BrivaroManager.getInstance().getBrivaroDevice().getRingtone()));
    }

    /**
     * Every listed event type follows one status rule: 1 means the request was accepted and starts
     * confirmation polling, while 0, 2003, 2007 and any other status clear the pending code, close
     * the dialog and pass that row's failure text to Tt.show. Event types not listed fall to the
     * default branch and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureDeviceEvent(ConfigureDeviceEvent event) {
        if (event != null) {
            switch (event.getEventType()) {
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE: // 开启关闭
                    switch (event.getStatus()) {
                        case 1:
                            // The progress dialog stays up; the success or timeout path dismisses
                            // it through closeCheckTimer.
                            openCheckTimer();
                            return;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            // Clearing the code here means later device refreshes redraw this row
                            // from the device instead of waiting for the rejected value.
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_HMD_Setting_Failed));
                            return;
                    }
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME: // 自动报警时间
                    switch (event.getStatus()) {
                        case 1:
                            openCheckTimer();
                            return;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_HMD_AutoAlarmTime_Setting_Failed));
                            return;
                    }
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY: // 侦测灵敏度
                    switch (event.getStatus()) {
                        case 1:
                            openCheckTimer();
                            return;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_HMD_MonitoringSensitivity_Setting_Failed));
                            return;
                    }
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE: // 报警模式
                    switch (event.getStatus()) {
                        case 1:
                            openCheckTimer();
                            return;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_HMD_AlarmMode_Setting_Failed));
                            return;
                    }
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM: // 拍摄张数
                    switch (event.getStatus()) {
                        case 1:
                            openCheckTimer();
                            return;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_HMD_ShootingCount_Setting_Failed));
                            return;
                    }
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE: // 报警铃声
                    switch (event.getStatus()) {
                        case 1:
                            openCheckTimer();
                            return;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_HMD_AlarmingRingToneSelect_Setting_Failed));
                            return;
                    }

                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME: // 音量
                    switch (event.getStatus()) {
                        case 1:
                            openCheckTimer();
                            return;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_HMD_Volume_Setting_Failed));
                            return;
                    }
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangeEvent(DeviceStateChangeEvent event) {
        // Only events for the device this screen shows lead to a fresh detail request; other
        // device ids are ignored.
        if (event != null && event.getDevId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().obtainDeviceDetailInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice device) {
        if (device != null && device.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().setBrivaroDevice(device);
            updateDeviceStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectionChangeEvent(NetConnectivityChangeEvent event) {
        // Losing the network stops polling and closes the dialog; an event with a connection
        // (isHasNet true) does nothing here.
        if (event != null && !event.isHasNet()) {
            closeCheckTimer();
            Tt.show(this, getString(R.string.netException));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserElsewhereLoginEvent(UserElsewhereLoginEvent event) {
        // Any such event stops polling and closes the dialog; the event's contents are not read.
        closeCheckTimer();
    }

    private void updatePIRSwitch() {
        // While operation 1 is pending, the row is left alone until the device's alarm-enable
        // equals the target, e.g. isPIROpen true needs getAlarmEnable() == 1; then code 1 is
        // posted. A poll without a match posts nothing, so polling continues until the 20-second
        // timeout.
        if (mSetProperty == 1) {
            if ((isPIROpen ? 1 : 0) == BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable()) {
                Message message = mCheckTimerHandler.obtainMessage();
                message.what = mSetProperty;
                message.sendToTarget();
            }
        } else {
            if (BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1) {
                mPIRSwitchView.toggleSwitch(true);
                mPRIScrollView.setAlpha(1.0F);
                mPRIDetailLayout.setVisibility(View.GONE);
            } else {
                mPIRSwitchView.toggleSwitch(false);
                mPRIScrollView.setAlpha(0.3F);
                mPRIDetailLayout.setVisibility(View.VISIBLE);
                mPRIDetailLayout.setOnClickListener(null);
            }
        }
    }

    private void updatePIRAlarmTime() {
        // Same wait-or-redraw rule as updatePIRSwitch, with code 2 and mPIRAlarmingTimeCache; when
        // any other code is pending, this row is simply redrawn from the device on each refresh.
        if (mSetProperty == 2) {
            if (mPIRAlarmingTimeCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseTime()) {
                Message message = mCheckTimerHandler.obtainMessage();
                message.what = mSetProperty;
                message.sendToTarget();
            }
        } else {
            mAutoAlarmingTimeTv.setText(mArrayPIRAlarmTime[Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime())]);
        }
    }

    private void updatePIRSenseSensitivity() {
        // Waits with code 3 for the device sensitivity to equal mPIRMonitorSensitivityCache;
        // otherwise redraws with the fixed rule where 2 maps to the first label.
        if (mSetProperty == 3) {
            if (mPIRMonitorSensitivityCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity()) {
                Message message = mCheckTimerHandler.obtainMessage();
                message.what = mSetProperty;
                message.sendToTarget();
            }
        } else {
            int index = 1;
            if (BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2)
                index = 0;
            mMonitoringSensitivityTv.setText(mArrayPIRMonitorSensitivity[index]);
        }
    }

    private void updatePIRAlarmMode() {
        // Waits with code 4 for the device's getFormat value to equal mPIRAlarmModeCache;
        // otherwise redraws the label by binary search.
        if (mSetProperty == 4) {
            if (mPIRAlarmModeCache == BrivaroManager.getInstance().getBrivaroDevice().getFormat()) {
                Message message = mCheckTimerHandler.obtainMessage();
                message.what = mSetProperty;
                message.sendToTarget();
            }
        } else {
            mAlarmingModeTv.setText(mArrayPIRAlarmMode[Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat())]);
        }
    }

    private void updatePIRCaptureNum() {
        // Waits with code 5 for the device capture count to equal mPIRCaptureNumCache; otherwise
        // redraws the label by binary search.
        if (mSetProperty == 5) {
            if (mPIRCaptureNumCache == BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum()) {
                Message message = mCheckTimerHandler.obtainMessage();
                message.what = mSetProperty;
                message.sendToTarget();
            }
        } else {
            mShootingCountTv.setText(mArrayPIRCaptureNum[Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum())]);
        }
    }

    private void updatePIRAlarmRing() {
        // Waits with code 6 for the device ring tone to equal mPIRRingToneCache; otherwise redraws
        // the label by binary search.
        if (mSetProperty == 6) {
            if (mPIRRingToneCache == BrivaroManager.getInstance().getBrivaroDevice().getRingtone()) {
                Message message = mCheckTimerHandler.obtainMessage();
                message.what = mSetProperty;
                message.sendToTarget();
            }
        } else {
            mAlarmingRingToneTv.setText(mArrayPIRRingTone[Arrays.binarySearch(mArrayIntPIRRingTone, BrivaroManager.getInstance().getBrivaroDevice().getRingtone())]);
        }
    }

    private void updatePIRVolume() {
        // Waits with code 7 for the device volume to equal mPIRVolumeCache; otherwise puts the
        // device volume back on the selector.
        if (mSetProperty == 7) {
            if (mPIRVolumeCache == BrivaroManager.getInstance().getBrivaroDevice().getVolume()) {
                Message message = mCheckTimerHandler.obtainMessage();
                message.what = mSetProperty;
                message.sendToTarget();
            }
        } else {
            mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
        }
    }

    /**
     * Runs all seven updaters on every device refresh; at most one of them can take its waiting
     * branch, because each checks a different code and mSetProperty holds a single code.
     */
    private void updateDeviceStatus() {
        updatePIRSwitch();
        updatePIRAlarmTime();
        updatePIRSenseSensitivity();
        updatePIRAlarmMode();
        updatePIRCaptureNum();
        updatePIRAlarmRing();
        updatePIRVolume();
    }
}
