/*
 * Shows one LHT201 hub: its arm mode, its attached fittings and, for some fitting types, a
 * flipping panel of readings. It lets the user arm, disarm, silence, add and delete fittings.
 * Requests go through LHT201Manage or T1FittingManage, and answers come back to onManageListener
 * or t1FittingManageCallBack, keyed by request code: 3 carries the hub, 4 the fitting list, and
 * the other codes carry results of adds, update checks and deletes. Arm changes and deletes run
 * inside BlockRefreshUnit objects. Their execCheck hooks fetch fresh state, and their listeners
 * decide when the expected result has arrived. The static DENY_PUSH flag ties an arm command in
 * flight to refreshBroadcast, which ignores refresh events while it is set.
 */
package com.peldetro.activity.lht201;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.zxing.client.android.CaptureActivity;
import com.peldetro.R;
import com.peldetro.activity.FittingSetActivity;
import com.peldetro.adapter.T1FittingItemAdapter;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.control.ClumpRunUnit;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.PushInfoManage;
import com.peldetro.control.T1FittingManage;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.dialog.RemindDialog;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.sub_activity.AddDeviceCommonActivity;
import com.peldetro.sub_activity.DiagnosisActivity;
import com.peldetro.sub_activity.t1.FittingAutoMatchActivity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.LHT201;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LHT201Activity extends MyBaseActivity implements HttpUtil.OnManageCallBack{
    /**
     * True from the moment an arm command is issued until its outcome is known. refreshBroadcast
     * skips refresh events while it is set, and refreshT1Info uses it to show the success message
     * once. It is cleared on network failure, on unit failure, on success, and in onCreate and
     * onDestroy. Being static, it is shared by every instance of this activity.
     */
    public static boolean DENY_PUSH = false;
    /**
     * Latest hub state from request code 3. It is null until the first answer arrives, which is
     * why several handlers test it for null or for online first.
     */
    private LHT201                   device ;
    /**
     * Drives the away, stay and disarm operations. Its execCheck re-requests hub info, and its
     * refreshUI and fail hooks reset goRefresh and DENY_PUSH.
     */
    private BlockRefreshUnit unit;
    /**
     * Mode labels in away, stay, disarm order, matching defend states 1, 2 and 3 at indexes 0, 1
     * and 2.
     */
    private            List<TextView>              textViewSet;
    private TextView mHeatText;
    private TextView mHumitityText;
    private TextView mPMText;
    private TextView mVOCText;
    private TextView mPMUnitText;
    private TextView mVOCUnitText;
    private View heat;
    private View air;
    private SwipeMenuListView                      mT1FittingListView;
    private PtrClassicFrameLayout            mT1FittingListFrame;
    private ViewFlipper          mFlipper;
    private T1FittingItemAdapter                   fittingItemAdapter;
    /**
     * The list shown by the adapter; it is refilled in place from fittingTempDatas.
     */
    private ArrayList<T1Fitting> fittingDatas;
    /**
     * Last fitting list received with request code 4; it may be null before the first answer.
     */
    private ArrayList<T1Fitting> fittingTempDatas;
    private RemindDialog    remindDialog;
    private SimpleChange simpleChange;
    /**
     * Set for 3.5 s after a silence tap so repeated taps send nothing; a network failure also
     * clears it.
     */
    private boolean silenceClick=false;
    /**
     * Result code from child screens; onActivityResult finishes this screen on it or on 6.
     */
    public static int  DELETE = 2;
    /**
     * When false, refreshT1Info leaves the mode highlight alone. Unit failure and network failure
     * set it false; it becomes true again after the next hub answer is shown.
     */
    private boolean goRefresh = true;
    private ClumpRunUnit     refreshClumpRunUnit;
    /**
     * Makes the firmware update check run only on the first hub answer shown.
     */
    private boolean init=true;
    /**
     * Loaded from the persisted flag in initButton. The empty-list guide overlay appears only
     * while this is true.
     */
    private boolean showAddFittingGuide=true;
    /**
     * Last code passed to addDev; getFittingTypeName reads the type from it when the add result
     * arrives.
     */
    private String fittingBarcode;
    private int armOperating=0;//0不操作动作   1布防   2在家    3撤防
    private T1FittingManage t1FittingManage;
    private LHT201Manage deviceManage;
    /**
     * Hub id from the launching intent's "id" extra; 0 makes onCreate finish.
     */
    private int     mDeviceID;
    /**
     * Runs after the server accepts a delete (request code 23). Its execCheck asks for the deleted
     * part's info, and its refreshUI reloads the hub and nulls deletePartId.
     */
    private BlockRefreshUnit deleteUnit;
    /**
     * Receives T1FittingManage answers during deletes. A Boolean result on request code 3 ends
     * deleteUnit through finish(), but only once exec has given it an executeListener.
     */
    private HttpUtil.OnManageCallBack t1FittingManageCallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int httpCode, int requestCode, Object result) {
            dismissProgressDialog();
            if (requestCode == 3 && result instanceof Boolean) {
                if (deleteUnit.executeListener != null) {
                    deleteUnit.finish();
                }
            }
        }
    };
    /**
     * Re-requests hub info after ms milliseconds on a new Timer thread rather than the main
     * thread. It is used after a fitting add, 1854 ms after request code 10 answers. The callback
     * is reassigned before each request throughout this class, because several places point the
     * manager elsewhere.
     */
    public void delayToRefreshInfo(int ms){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                deviceManage.setmCallBack(LHT201Activity.this);
                deviceManage.getT1Info(String.valueOf(mDeviceID));
            }
        },ms);
    }
    /**
     * Part id of the fitting being deleted. It is set on confirm, read by deleteUnit's checks, and
     * nulled by its refreshUI.
     */
    private String deletePartId="";
    /**
     * Category selector from the fitting-type picker. 0b01111111111 is 1023, the case in which
     * juggDirectedScan accepts any type. Values 0 to 9 restrict matching to one category, and
     * values of 1024 and up go to auto-match instead.
     */
    private int scan=0b01111111111;

    /**
     * Sets base-class fields in the constructor, before onCreate runs: the layout to inflate and
     * the onCreate flag.
     */
    public LHT201Activity() {
        layoutResID = R.layout.activity_lht201;
        onCreateFlag = true;
    }
    /**
     * Both BlockRefreshUnits and the ClumpRunUnit are built before super.initActivity, and the
     * managers are fetched only for a non-zero id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                goRefresh = true;
                refreshT1Info();
            }

            @Override
            protected void fail() {
                goRefresh = false;
                DENY_PUSH = false;
                run(() -> Tt.show(LHT201Activity.this, getString(ComBase.NET_FAIL_REMIND_RES)));
            }

            @Override
            protected void execCheck() {
                deviceManage.setmCallBack(LHT201Activity.this);
                deviceManage.getT1Info(mDeviceID +"");
            }
        };
        deleteUnit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                deviceManage.setmCallBack(LHT201Activity.this);
                deviceManage.getT1Info(mDeviceID +"");
                deletePartId = null;
            }

            @Override
            protected void fail() {
                showWarningMessage(R.string.t1_fitting_delect_fail);
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(t1FittingManageCallBack);
                t1FittingManage.getFittingInfo(deletePartId);
            }
        };
        refreshClumpRunUnit = new ClumpRunUnit(this, 750);
        super.initActivity();
        DENY_PUSH = false;
        showProgressDialog(getString(R.string.t1_info_obtaining),true);
        mDeviceID = getIntent().getIntExtra("id", 0);
        // An id of 0 means no hub was passed. finish() is called, but the title lookup below still
        // runs.
        if(mDeviceID!=0){
            initDatas();
        }else {
            finish();
        }
        // The title starts as the name stored in PreDeviceHelper's list, or empty when no entry
        // has mDeviceID. refreshT1Info later replaces it with the live name.
        String text = "";
        for (SingleDevice d: PreDeviceHelper.getI().getDeviceList()) {
            if(mDeviceID==d.getDeviceId()){
                text = d.getName();
                break;
            }
        }
        TextView titleText = (TextView)findViewById(R.id.title_string);
        titleText.setText(text);
    }

    /**
     * Each return to the screen re-requests hub info and subscribes to the event bus. onPause
     * unsubscribes, so refreshBroadcast only runs between onResume and onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        deviceManage.setmCallBack(this);
        deviceManage.getT1Info(String.valueOf(mDeviceID));
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Detaches this activity from both managers so later answers are not delivered here, and
     * clears the static DENY_PUSH and CaptureActivity.LAST_INPUT_STRING. The managers are null
     * when onCreate ended early for id 0, hence the null checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DENY_PUSH = false;
        if (t1FittingManage != null) t1FittingManage.setmCallBack(null);
        if (deviceManage != null) deviceManage.setmCallBack(null);
        CaptureActivity.LAST_INPUT_STRING = null;
    }

    /**
     * SimpleChange receives three labels, three images, and their disabled and enabled drawables
     * in the same away, stay, disarm order. refreshT1Info's executeChange(index) picks one of the
     * three by that index.
     */
    @Override
    public void initView() {
        textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.t1_mode_away_string));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_stay_string));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_disalarm_string));

        List<ImageView> imageViews = new ArrayList<>();
        imageViews.add((ImageView) findViewById(R.id.t1_mode_away_img));
        imageViews.add((ImageView) findViewById(R.id.t1_mode_stay_img));
        imageViews.add((ImageView) findViewById(R.id.t1_mode_disalarm_img));
        List<Integer> disable = new ArrayList<>();
        disable.add(R.mipmap.t1_btn_arm_dis);
        disable.add(R.mipmap.t1_btn_stay_dis);
        disable.add(R.mipmap.t1_btn_disalarm_dis);
        List<Integer> enable = new ArrayList<>();
        enable.add(R.mipmap.t1_btn_arm);
        enable.add(R.mipmap.t1_btn_stay);
        enable.add(R.mipmap.t1_btn_disalarm);
        simpleChange = new SimpleChange(this, textViewSet, R.color.main_disable, R.color.main_color, imageViews,disable, enable);
    }

    @Override
    public void initButton() {
        // One no-double-click listener serves all six buttons. confirm only dismisses the
        // add-fitting guide and saves that choice. Every other button first needs a known hub that
        // is online.
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (v.getId() == R.id.confirm) {
                    findViewById(R.id.self_index).setVisibility(View.GONE);
                    findViewById(R.id.self_index).setClickable(false);
                    MySampleDate.setSingleMark(activity,"showAddFittingGuide", false);
                } else {
                    if(device==null||!device.isOnline()){
                        if(device==null)
                            Tt.show(LHT201Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                        else
                            Tt.show(LHT201Activity.this, getString(R.string.t1_operation_failed_offline));
                        return;
                    }
                    if (v.getId() == R.id.silence) {
                        // The 3500 ms timer clears silenceClick on its own thread, so taps within
                        // that time are dropped.
                        if (!silenceClick) {
                            silenceClick = true;
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    silenceClick = false;
                                }
                            }, 3500);
                            // Records which hub the silence is for in
                            // PushInfoManage.ALARM_DEVICE_ID before sending the command.
                            PushInfoManage.ALARM_DEVICE_ID = device.getDeviceId();
                            deviceManage.setmCallBack(LHT201Activity.this);
                            deviceManage.silence();
                        }
                        return;
                    } else if (v.getId() == R.id.t1_add_device) {
                        // The limit is checked against the static LHT201Manage.t1Fittings; 16 or
                        // more entries block adding.
                        if(LHT201Manage.t1Fittings.size()>=16){
                            showWarningMessage(R.string.t1_add_fitting_full);
                            return;
                        }
                        goToDirectedScan();
                    }
                    // A shared (virtual) hub may change mode only with defend-control rights and
                    // inside the share window from shareEffective.
                    if (device.isVirtual()) {
                        if (!device.isAuthDefendControl()||!shareEffective()) {
                            showWarningMessage(getString(R.string.t1_fail_competence));
                            return;
                        }
                    }
                    if (v.getId() == R.id.t1_mode_stay || v.getId() == R.id.t1_mode_away || v.getId() == R.id.t1_mode_disalarm) {
                        if (v.getId() == R.id.t1_mode_stay) {
                            doStay();
                        } else if (v.getId() == R.id.t1_mode_away) {
                            doAway();
                        } else if (v.getId() == R.id.t1_mode_disalarm) {
                            doDisalarm();
                        }
                    }

                }
            }
        };

        findViewById(R.id.t1_add_device).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.t1_mode_stay).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.t1_mode_away).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.t1_mode_disalarm).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.silence).setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.confirm).setOnClickListener(onClickNoDoubleListener);
        showAddFittingGuide = MySampleDate.getSingleMark(activity,"showAddFittingGuide", true);
    }

    /**
     * Decides whether the current time falls inside a virtual hub's share window. Date.getDay
     * gives 0 for Sunday, which is remapped to 7. So Monday tests bit 0 of getShareStartRepeat and
     * Sunday tests bit 6; a repeat value of 0b0011111 allows Monday to Friday only. A start of 0
     * with an end of 86400 counts as all day, with no time check.
     */
    private boolean shareEffective(){
        Date date = new Date();
        int dayOfWeek = date.getDay();
        dayOfWeek = 0==dayOfWeek?7:dayOfWeek;
        int week = (device.getShareStartRepeat()>>(dayOfWeek-1))&0x01;
        if(week==0){
            return false;
        }
        if (device.getShareStart() == 0 && device.getShareEnd() == 86400) {
            return true;
        }
        Date shareStartDate = T1Manage.getLocalTime(device.getShareStart());
        Date shareEndDate = T1Manage.getLocalTime(device.getShareEnd());

        // Times are compared in minutes of the day with strict bounds, so the start and end
        // minutes themselves fall outside. When end is before start, the window wraps midnight:
        // start 22:00 (1320) and end 06:00 (360) accept 23:00 (1380) and 05:00 (300). Equal start
        // and end minutes give false.
        int now_minute = date.getHours() * 60 + date.getMinutes();
        int shareStart_minute = shareStartDate.getHours() * 60 + shareStartDate.getMinutes();
        int shareEnd_minute = shareEndDate.getHours() * 60 + shareEndDate.getMinutes();
        if ((shareEnd_minute > shareStart_minute) && (now_minute > shareStart_minute && now_minute < shareEnd_minute) ||
                (shareEnd_minute < shareStart_minute) && (now_minute < shareEnd_minute || now_minute > shareStart_minute)) {
            return true;
        }
        return false;
    }

    @Override
    public void initListView() {
        mT1FittingListView = (SwipeMenuListView) findViewById(R.id.t1_device_list);
        // Taps do nothing on a virtual hub. On an online hub, a fitting with data state 3 that is
        // off the network opens the pairing reminder; any other fitting opens its settings.
        mT1FittingListView.setOnItemClickListener((parent, view, position, id) -> {
            if (!device.isVirtual()) {
                T1Fitting temp = fittingDatas.get(position);
                if (device.isOnline() && temp.isOffNet() && temp.getDataState() == 3) {
                    showIntonetRemind(temp);
                } else {
                    goFittingSet(position);
                }
            }
        });
        // Long press and the swipe menu's delete item both lead to deleteFitting's confirmation.
        mT1FittingListView.setOnItemLongClickListener((parent, view, position, id) -> {
            deleteFitting(position);
            return true;
        });
        /** 侧滑删除按钮创建 */
        SwipeMenuCreator creator = menu -> {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
            // set item width
            deleteItem.setWidth(ComBase.dip2px(this, 100));
            deleteItem.setTitle(R.string.Sys_delete);
            deleteItem.setTitleSize(20);
            deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
            // add to menu
            menu.addMenuItem(deleteItem);
        };
        mT1FittingListView.setMenuCreator(creator);
        mT1FittingListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mT1FittingListView.setOnMenuItemClickListener((position, menu, index) -> {
            deleteFitting(position);
            return false;
        });

        // Pull-to-refresh is disabled while a row is swiped so the two gestures do not conflict.
        // mT1FittingListFrame is assigned further down, but these callbacks run only on user
        // swipes, after that assignment.
        mT1FittingListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                System.out.println("onSwipeStart");
                mT1FittingListFrame.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                System.out.println("onSwipeEnd");
                mT1FittingListFrame.setEnabled(true);
            }
        });
        // This list is handed to the adapter. refreshT1FittingInfo refills the same list and then
        // calls notifyDataSetChanged.
        fittingDatas = new ArrayList<>();
        fittingItemAdapter = new T1FittingItemAdapter(this, fittingDatas, R.layout.item_t1_fitting);
        mT1FittingListView.setAdapter(fittingItemAdapter);
        /** 下拉刷新初始化 */
        mT1FittingListFrame = (PtrClassicFrameLayout) findViewById(R.id.t1_device_list_ptr_layout);
        mT1FittingListFrame.disableWhenHorizontalMove(true);
        mT1FittingListFrame.setLastUpdateTimeRelateObject(this);
        // A pull re-requests hub info only when a hub is known. onManageListener dismisses the
        // dialog and completes the pull on any answer.
        mT1FittingListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                if (device != null) {
                    deviceManage.setmCallBack(LHT201Activity.this);
                    deviceManage.getT1Info(String.valueOf(mDeviceID));
                }
            }
        });

    }

    /**
     * Nulls the static LHT201Manage.lht201, so goToAutoMatch returns early until it is set again.
     * Then it fetches both managers and hooks the fitting callback.
     */
    private void initDatas() {
        LHT201Manage.lht201=null;
        deviceManage = LHT201Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        t1FittingManage.setmCallBack(t1FittingManageCallBack);
    }

    private void refreshT1Info() {
        TextView titleText = (TextView)findViewById(R.id.title_string);
        titleText.setText(device.getName());
        titleText.setSelected(true);
        // Defend states 1, 2 and 3 light the away, stay and disarm controls at indexes 0, 1 and 2;
        // other states change nothing.
        if (goRefresh) {
            switch (device.getDefendState()) {
                case 1:
                    simpleChange.executeChange(0);
                    break;
                case 2:
                    simpleChange.executeChange(1);
                    break;
                case 3:
                    simpleChange.executeChange(2);
                    break;
            }
        }
        // The success message appears once, when an arm command is in flight and the hub reports
        // the target state. Clearing DENY_PUSH then lets refresh events through again.
        if (DENY_PUSH&&device.getDefendState()==armOperating) {
            DENY_PUSH = false;
            switch (device.getDefendState()) {
                case 1:
                    Tt.show(LHT201Activity.this, getString(R.string.t1_away_alarm_success));
                    break;
                case 2:
                    Tt.show(LHT201Activity.this, getString(R.string.t1_stay_alarm_success));
                    break;
                case 3:
                    Tt.show(LHT201Activity.this, getString(R.string.t1_disalarm_success));
                    break;
            }
            dismissCustomProgressDialog();
        }
        // For a virtual hub, settings and add are hidden, and list taps, long presses and the
        // swipe menu are removed, leaving a read-only list. The silence bar shows only with
        // alarm-push rights inside the share window.
        if(device.isVirtual()){
            findViewById(R.id.t1_set).setVisibility(View.GONE);
            findViewById(R.id.t1_add_device).setVisibility(View.INVISIBLE);
            mT1FittingListView.setOnItemClickListener(null);
            mT1FittingListView.setOnItemLongClickListener(null);
            mT1FittingListView.setMenuCreator(null);
            fittingItemAdapter.showArrow(false);
            if(device.isAuthAlarmPush()&&shareEffective()){
                findViewById(R.id.silence_layout).setVisibility(View.VISIBLE);
            } else{
                findViewById(R.id.silence_layout).setVisibility(View.GONE);
            }
        }
        // An offline hub offers diagnosis; otherwise hub state 2 offers a Wi-Fi reset through
        // resetWiFi.
        if (!device.isOnline()) {
            showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel, new DialogInterface.OnClickListener[]{
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(LHT201Activity.this, DiagnosisActivity.class);
                            intent.putExtra("type", "LHT201");
                            startActivityForResult(intent, 0);
                        }
                    },
            });
        } else if (device.getState() == 2) {
            showConfirmMessage(R.string.t1_offline_key_wrong, R.string.t1_set_wifi_reset, -1, new DialogInterface.OnClickListener[]{
                    (dialog, which) -> resetWiFi()
            });
        }

        // Checks for firmware updates once per screen, keyed by barcode characters 3 to 6, the
        // same key hasNewVersion looks up. The answer comes back as request code 18.
        if (init) {
            init = false;
            if (!device.isVirtual()) {
                deviceManage.setmCallBack(this);
                deviceManage.checkUpdateInfo(device.getBarcode().substring(3, 7));
            }
        }
    }

    private void refreshT1FittingInfo() {
        // Rebuilds the displayed list from fittingTempDatas. A non-empty list hides the
        // add-fitting guide. An empty or null list shows it only for a non-virtual hub while the
        // guide flag is still set.
        fittingDatas.clear();
        if (fittingTempDatas != null&&fittingTempDatas.size()!=0) {
            findViewById(R.id.self_index).setVisibility(View.GONE);
            findViewById(R.id.self_index).setClickable(false);
            fittingDatas.addAll(fittingTempDatas);
        } else {
            if(device!=null&&!device.isVirtual()&&showAddFittingGuide){
                findViewById(R.id.self_index).setVisibility(View.VISIBLE);
                findViewById(R.id.self_index).setClickable(true);
            }
        }
        if(mFlipper!=null){
            mFlipper.setVisibility(View.GONE);
        }
        int type = 0;
        // This loop is skipped when fittingTempDatas is null. Bit 0x01 marks
        // a type 0xA3 fitting and bit 0x02 a type 0x01 fitting. They choose the flipper pages.
        if (fittingTempDatas != null)
        for (T1Fitting t : fittingTempDatas
        ) {
            if(t.getType()==0b10100011) {//新风
                type = type | 0x01;
            }else if(t.getType()==0b00000001){//辐射
                type = type | 0x02;
            }
        }
        // Example: one 0xA3 fitting gives type 1, so only the heat page is added and filled.
        if(type!=0){
            initIndexView(type);
            changeHeatAndAirValue();
        }
        fittingItemAdapter.notifyDataSetChanged();
    }
    /**
     * Validates a scanned or typed code and asks the manager to add it as a fitting. The code must
     * pass isIDLegal and be 16 or 19 characters long, and the hub must be online. A 16-character
     * code passes these checks but ends at the final unmatch warning.
     */
    private void addDev(String code, boolean input) {
        fittingBarcode = code;
        if (!com.csst.commbase.ComBase.isIDLegal(code)) {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        if (code.length() == 16 || code.length() == 19) {

        } else {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }

        if (device == null || !device.isOnline()) {
            showWarningMessage(getString(R.string.t1_operation_failed_offline));
            return;
        }
        deviceManage.setmCallBack(this);
        // For 19-character codes, the character at index 2 must be 0 or 7. m1 is the hex digit at
        // index 5, and m2 is the hex pair at indexes 5 and 6; for example "11" gives m1 1 and m2
        // 17.
        if (code.length() == 19) {//新配件
            String xx = code.substring(2, 3);
            if (!(xx.equals("0") || xx.equals("7"))) {
                showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                return;
            }
            // The remembered typed input is cleared once the code's form is accepted.
            CaptureActivity.LAST_INPUT_STRING=null;
            int m1 = Integer.parseInt(code.substring(5, 6), 16);
            int m2 = Integer.parseInt(code.substring(5, 7), 16);
            Device temp = Device.getInstance(device.getBarcode());
            // juggDirectedScan checks the chosen category first and warns by itself on failure.
            // Then the hub's getC value must pair with the code: 1 with m2 1, 2 with m2 2, 3 with
            // m2 17, 4 with m2 18, 5 with m1 2, and 6 or 7 with any code. The answer arrives as
            // request code 10.
            if (!juggDirectedScan(code)) {
            } else if (temp.getC() == 1 && (m2 == 1)) {
                deviceManage.addFittingNew(device.getDeviceId(), code);
            } else if (temp.getC() == 2 && m2 == 2) {
                deviceManage.addFittingNew(device.getDeviceId(), code);
            } else if (temp.getC() == 3 && m2 == 17) {
                deviceManage.addFittingNew(device.getDeviceId(), code);
            } else if (temp.getC() == 4 && m2 == 18) {
                deviceManage.addFittingNew(device.getDeviceId(), code);
            } else if (temp.getC() == 5 && m1 == 2) {
                deviceManage.addFittingNew(device.getDeviceId(), code);
            } else if (temp.getC() == 6 || temp.getC() == 7) {
                deviceManage.addFittingNew(device.getDeviceId(), code);
            } else {
                showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
            }
        } else {
            showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
        }
    }

    /**
     * Does nothing if the hub is already away. armOperating holds the target defend state 1, which
     * jugg compares with each later hub answer, while the command code sent is 2. DENY_PUSH is set
     * inside the runnable handed to exec, next to the command.
     */
    private void doAway() {
        if (device.getDefendState() == 1) {
            return;
        }
        armOperating = 1;
        unit.exec(()->{
            DENY_PUSH = true;
            deviceManage.setmCallBack(this);
            deviceManage.doArmOperating(mDeviceID, 2);
        }, unit.new OnExecuteListener<LHT201>() {
            @Override
            public boolean jugg(LHT201 mData) {
                return armOperating ==mData.getDefendState();
            }
        });
    }

    /**
     * Same pattern as doAway, with target state 2 and command code 0.
     */
    private void doStay() {
        if (device.getDefendState() == 2) {
            return;
        }
        armOperating = 2;
        unit.exec(()->{
            DENY_PUSH = true;
            deviceManage.setmCallBack(this);
            deviceManage.doArmOperating(mDeviceID, 0);
        }, unit.new OnExecuteListener<LHT201>() {
            @Override
            public boolean jugg(LHT201 mData) {
                return armOperating ==mData.getDefendState();
            }
        });

    }

    /**
     * Same pattern as doAway, with target state 3 and command code 1.
     */
    private void doDisalarm() {
        if (device.getDefendState() == 3) {
            return;
        }
        armOperating = 3;
        unit.exec(()->{
            DENY_PUSH = true;
            deviceManage.setmCallBack(this);
            deviceManage.doArmOperating(mDeviceID, 1);
        }, unit.new OnExecuteListener<LHT201>() {
            @Override
            public boolean jugg(LHT201 mData) {
                return armOperating ==mData.getDefendState();
            }
        });
    }

    /**
     * Hands the tapped fitting to FittingSetActivity through the static T1FittingManage.item, with
     * action "lht201".
     */
    private void goFittingSet(int position) {
        T1FittingManage.item=fittingDatas.get(position);
        Intent intent = new Intent(this, FittingSetActivity.class);
        intent.setAction("lht201");
        startActivityForResult(intent, 0);
    }

    /**
     * Opens hub settings with request code 1, and refuses while no hub answer has arrived.
     */
    public void goT1Set(View v) {
        if (device == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
            return;
        }
        Intent intent = new Intent(this, LHT201SetActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK carries a fitting code in "result"; the scan reminder is turned off for later
        // scans.
        if (resultCode == RESULT_OK) {
            MySampleDate.setSingleMark(activity,"addFittingRemind", false);
            String result = data.getStringExtra("result");
            boolean input = data.getBooleanExtra("input", false);
            addDev(result, input);
        }else if (resultCode == DELETE||resultCode == 6) {
            finish();
        }else if (resultCode == 1) {
            // Result 1 carries the chosen category as the action string. A different category
            // clears the remembered input. Values below 1024 open the scanner, and 1024 and up
            // open auto-match.
            int m = Integer.valueOf(data.getAction());
            if (scan != m) {
                CaptureActivity.LAST_INPUT_STRING=null;
            }
            scan = m;
            /**
             * 0 -- 00000 00000
             * 1 -- 00000 00001
             * */
            if (scan >> 10 == 0) {
                goToScan();
            }else{
                goToAutoMatch(scan);
            }
        }else if( requestCode==77&&resultCode==RESULT_CANCELED ){
            goToDirectedScan();
        }
    }

    @Override
    public void onManageListener(int httpCode, int requestCode, Object result) {
        // The dialog is dismissed and any pull is completed first, whatever the request. httpCode
        // -4 counts as a network failure: flags are reset, unit.cutDown is called, and no request
        // code is handled.
        dismissProgressDialog();
        mT1FittingListFrame.refreshComplete();
        if (httpCode == -4) {
            silenceClick = false;
            DENY_PUSH = false;
            Tt.show(LHT201Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDown();
            goRefresh = false;
            return ;
        } else {
            switch (requestCode) {
                case 3: {
                    if (httpCode != 0) {
                        // With no arm operation pending (unit.isEnd), the answer is shown at once.
                        // If the last operation failed (goRefresh false), the target state is
                        // written over the reported one, and armOperating becomes -1 so this
                        // happens only once. Because goRefresh is still false during that
                        // refreshT1Info call, the mode highlight stays unchanged. While an
                        // operation is pending, the unit finishes only when jugg sees the target
                        // state.
                        if (result instanceof LHT201) {
                            device = (LHT201) result;
                            if(unit.isEnd()){
                                if (!goRefresh && armOperating > 0) {
                                    device.setDefendState(armOperating);
                                    armOperating = -1;
                                }
                                refreshT1Info();
                                goRefresh = true;
                            }else{
                                if(unit.executeListener!=null&&unit.executeListener.jugg(result)){
                                    unit.finish();
                                }
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    // The fitting list is shown, then checked for fittings still being added, but
                    // only on an online, non-virtual hub.
                    fittingTempDatas = (ArrayList<T1Fitting>) result;
                    refreshT1FittingInfo();
                    if(device!=null&&device.isOnline()&&!device.isVirtual()) {
                        checkAddingFitting(fittingTempDatas);
                    }
                    break;
                }
                /** 配件添加结果 */
                case 10: {
                    // The result is a string resource id. The success id is swapped for a message
                    // naming the fitting type read from fittingBarcode. The hub is reloaded 1854
                    // ms later either way.
                    if (result != null) {
                        int error_code = (int) result;
                        String error = getString(error_code);
                        showWarningMessage(((error_code == R.string.t1_add_fitting_success) ? getString(R.string.t1_add_fitting_success2, getFittingTypeName()) : error));
                    }
                    delayToRefreshInfo(1854);
                    break;
                }
                /** 更新版本 */
                case 18:
                    // hasNewVersion decides whether the update badge shows; a false result leaves
                    // the badge as it was.
                    if ((boolean) result) {
                        if (device != null && hasNewVersion()) {
                            findViewById(R.id.update).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.update).setVisibility(View.GONE);
                        }
                    }
                    break;
                case 11:
                    // True closes this screen; false shows a failure warning.
                    if ((boolean) result) {
                        finish();
                    } else {
                        showWarningMessage(getString(R.string.t1_operation_failed));
                    }
                    break;
                case 21:
                    // Permission answer; only a virtual hub shows the refusal.
                    if(device.isVirtual()) {
                        if (!(boolean) result) {
                            showWarningMessage(getString(R.string.t1_fail_competence));
                        }
                    }
                    break;
                case 23:
                    // The server accepted the delete, so deleteUnit now asks for the removed
                    // part's info. Its listener accepts any answer.
                    if ((boolean) result)
                        deleteUnit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(t1FittingManageCallBack);
                                t1FittingManage.getFittingInfo(deletePartId);
                            }
                        }, deleteUnit.new OnExecuteListener<Object>() {
                            @Override
                            public boolean jugg(Object m) {
                                return true;
                            }
                        });
                    else {
                        showWarningMessage(R.string.t1_fitting_delect_fail);
                    }
                    break;
            }
        }
    }




    /**
     * Runs on the main thread. A "refresh" event re-requests hub info through refreshClumpRunUnit
     * unless an arm command is in flight. A "close" event finishes this screen when no hub is
     * known, or when the first data element equals this hub's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBroadcast(LHT201BroadcastEventBus obj) {
        if ("refresh".equals(obj.getAction())&&!DENY_PUSH) {
            refreshClumpRunUnit.run(new MyRun(){
                @Override
                public void run() {
                    goRefresh = true;
                    deviceManage.setmCallBack(LHT201Activity.this);
                    deviceManage.getT1Info(String.valueOf(mDeviceID));
                }
            });
        } else if("close".equals(obj.getAction())){
            if(device==null||device.getDeviceId()==0){
                finish();
            }else {
                if(device.getDeviceId()== (Integer) obj.getData()[0]){
                    finish();
                }
            }
        }
    }
    /**
     * Acts on at most one fitting per call. A fitting in data state 1 or 2 whose getAddOn seconds
     * are 5 or more in the past gets a reconnect request. A fitting in state 3 that is off the
     * network and was added under 30 s ago brings up the pairing reminder. Example: added 10 s ago
     * in state 2 triggers a reconnect; added 40 s ago in state 3 triggers nothing.
     */
    private void checkAddingFitting(ArrayList<T1Fitting> fittingDatas){
        if(fittingDatas!=null&&device!=null&&device.isOnline()) {
            for (T1Fitting temp :fittingDatas
            ) {
                if(temp.getDataState()==1||temp.getDataState()==2){
                    int nowSecond = (int) (System.currentTimeMillis()/1000);
                    long addSecond = temp.getAddOn();
                    if(nowSecond-addSecond>=5){//至少5秒
                        deviceManage.singleFittingReconnect(temp.getDevicePartId());
                        return;
                    }
                }else if(temp.getDataState() == 3)
                    if (temp.isOffNet()) {
                        if (System.currentTimeMillis() - 1000L * temp.getAddOn() < 30000) {
                            showIntonetRemind(temp);
                            return;
                        }
                    }
            }
        }
    }
    /**
     * Reads the type byte from the same positions juggDirectedScan uses: hex characters 6 and 7 of
     * a 16-character code, or 3 and 4 of a 19-character code. For example "A3" gives 163. Other
     * lengths give an empty name.
     */
    private String getFittingTypeName() {
        if (fittingBarcode.length() == 16) {
            int typeCode = Integer.parseInt(fittingBarcode.substring(6, 8), 16);
            return T1Fitting.getProduceNameByType(this, typeCode);
        } else if (fittingBarcode.length() == 19) {
            int typeCode = Integer.parseInt(fittingBarcode.substring(3, 5), 16);
            return T1Fitting.getProduceNameByType(this, typeCode);
        }
        return "";
    }
    /**
     * The minutes argument goes to intonetZigbee: 60 from the guide link, 1 from confirm.
     */
    private void t1_3Intonet(int minutes) {
        deviceManage.setmCallBack(this);
        deviceManage.intonetZigbee(device.getDeviceId(), minutes);//使用deviceId
    }
    private void showIntonetRemind(T1Fitting t1Fitting) {
        // Only one reminder shows at a time; a call while one is showing is ignored.
        if (remindDialog != null && remindDialog.isShowing()) {
            return;
        }
        remindDialog = new RemindDialog.Builder(this, new RemindDialog.OnSetViewListener() {
            @Override
            public View onSetView(LayoutInflater inflater, ViewGroup parent, RemindDialog dialog) {
                int title = 0;
                int image = 0;
                // The high nibble of the fitting type picks the title and image. For example 0x25
                // gives 2, the infrared entry, with the curtain picture for 0x25 itself. Every
                // 0xA_ type gets the heat title. Nibbles 0 and 1, 0x9_ types other than 0x92, 0x93
                // and 0x95, and nibbles above 0x0A keep a title of 0, so the layout's own text and
                // image stay.
                byte pro = (byte) ((t1Fitting.getType() >> 4) & 0x0F);
                switch (pro) {
                    case 0x00:
                        break;
                    case 0x01:
                        break;
                    case 0x02:
                        title = R.string.t1_add_fitting_infrared;
                        image = R.mipmap.t1_fitting_connect_infrared;
                        if (t1Fitting.getType() == 0x25) image = R.mipmap.t1_fitting_connect_curtain;
                        break;
                    case 0x03:
                        title = R.string.t1_add_fitting_sensor;
                        image = R.mipmap.t1_fitting_connect_sensor;
                        break;
                    case 0x04:
                        title = R.string.t1_add_fitting_gas;
                        image = R.mipmap.t1_fitting_connect_gas;
                        break;
                    case 0x05:
                        title = R.string.t1_add_fitting_smoke;
                        image = R.mipmap.t1_fitting_connect_smoke;
                        break;
                    case 0x06:
                        title = R.string.t1_add_fitting_gas;
                        image = R.mipmap.t1_fitting_connect_gas;
                        break;
                    case 0x07:
                        title = R.string.t1_add_fitting_water;
                        image = R.mipmap.t1_fitting_connect_water;
                        break;
                    case 0x08:
                        title = R.string.t1_add_fitting_water;
                        image = R.mipmap.t1_fitting_connect_water;
                        break;
                    case 0x09:
                        if (t1Fitting.getType() == 0x92 || t1Fitting.getType() == 0x93) {
                            title = R.string.t1_add_fitting_emergency;
                            image = R.mipmap.t1_fitting_connect_emergency;
                        } else if (t1Fitting.getType() == 0x95) {
                            title = R.string.t1_add_fitting_siren;
                            image = R.mipmap.t1_fitting_connect_siren;
                        }
                        break;
                    case 0x0A:
                        if (t1Fitting.getType() == 0xA1 || t1Fitting.getType() == 0xA2) {
                        }/**采暖 地热*/
                        else if (t1Fitting.getType() == 0xA3) {
                        }/**新风*/
                        title = R.string.t1_add_fitting_heat;
                        image = R.mipmap.t1_fitting_connect_water;
                        break;
                }
                View view = inflater.inflate(R.layout.item_fitting_zigbee_connect_remote_controller, parent, false);
                TextView guide2 = view.findViewById(R.id.guide_btn1);
                Button confirm = view.findViewById(R.id.confirm);

                TextView guide3 = view.findViewById(R.id.guide_text1);
                TextView guide4 = view.findViewById(R.id.guide_text2);

                ImageView guide5 = view.findViewById(R.id.device_img);

                TextView guide7 = view.findViewById(R.id.textView);
                ImageView guide8 = view.findViewById(R.id.image);

                guide3.setText(R.string.lht201_add_fitting_remote_controller);
                guide4.setText(R.string.lht201_add_fitting_remote_controller2);
                guide2.setText(R.string.lht201_add_fitting_remote_controller3);
                guide5.setImageResource(R.mipmap.add_device_lht201_remind);

                if (title != 0 && image != 0) {
                    guide7.setText(title);
                    guide8.setImageResource(image);
                }
                // The guide link keeps the dialog open and sends a 60-minute pairing window;
                // confirm sends 1 minute and closes it.
                View.OnClickListener listener = (v) -> {
                    if (v.getId() == R.id.guide_btn1) {
                        Tt.show(LHT201Activity.this, getString(R.string.t1_add_fitting_intonet));
                        t1_3Intonet(60);
                    } else if (v.getId() == R.id.confirm) {
                        t1_3Intonet(1);
                        dialog.cancel();
                    }
                };
                guide2.setOnClickListener(listener);
                confirm.setOnClickListener(listener);
                /** 下划线 */
                guide2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                return view;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        remindDialog.show();
    }

    /**
     * Ignored for virtual hubs. After confirmation on an online hub, the part id is stored for
     * deleteUnit and the delete request goes out; its answer is request code 23.
     */
    private void deleteFitting(int position) {
        if(!device.isVirtual()) {
            showConfirmMessage(R.string.t1_fitting_delete_remind, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (device.isOnline()) {
                        deletePartId = fittingDatas.get(position).getDevicePartId();
                        deviceManage.setmCallBack(LHT201Activity.this);
                        deviceManage.deleteFitting(deletePartId);
                    } else {
                        showWarningMessage(getString(R.string.t1_operation_failed_offline));
                    }
                }
            });
        }
    }

    /**
     * Compares the hub's main version, split on _, with the newest product version for its barcode
     * key. Segment 1 is skipped. Each other segment is matched by its first character against
     * every newest segment containing that character. Example: own "A1.0_x_B2.0" and newest
     * "A1.1_B2.0" compare A1.0 with A1.1 and B2.0 with B2.0. The result is true as soon as
     * UpdateVersions.hasNewVersions reports one. An empty version returns false.
     */
    private boolean hasNewVersion() {
        boolean result = false;
        if (TextUtils.isEmpty(device.getMainVersion()))
            return false;
        String[] selfVersion = device.getMainVersion().split("_");
        String[] newestVersionObj = T1Manage.allDeviceUpdateInfoHashMap.get(device.getBarcode().substring(3, 7)).getProductVersion().split("_");
        if (selfVersion.length > 0) {
            for (int i = 0; i < selfVersion.length; i++) {
                if (i == 1) {
                    continue;
                }
                String target = selfVersion[i].substring(0, 1);
                for (int k = 0; k < newestVersionObj.length; k++) {
                    if (newestVersionObj[k].contains(target)) {
                        if (UpdateVersions.hasNewVersions(selfVersion[i], newestVersionObj[k])) {
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Opens the scanner with request 77. Its reminder stays on until a code has come back once
     * with RESULT_OK.
     */
    private void goToScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        boolean isShowRemind = MySampleDate.getSingleMark(activity,"addFittingRemind", true);
        intent.putExtra("isShowRemind", isShowRemind);
        intent.putExtra("remindMark", "addFittingRemind");
        intent.putExtra("titleText", getString(R.string.add_device_title));
        intent.putExtra("inputRemindText", getString(R.string.input_id));
        startActivityForResult(intent, 77);
    }
    /**
     * Needs LHT201Manage.lht201. For any value other than 1024, the picker value minus one, kept
     * to 10 bits, is sent as "scan": 1025 becomes 0 and 1027 becomes 2. Minus binds tighter than
     * &, so this is (scan - 1) & 0x3FF.
     */
    private void goToAutoMatch(int scan){
        if(LHT201Manage.lht201 ==null){
            return;
        }
        Intent intent = new Intent(this, FittingAutoMatchActivity.class);
        if(scan!=1024) {
            intent.putExtra("scan", scan-1 & 0x3FF);
        }
        intent.putExtra("C", Device.getInstance(device.getBarcode()).getC());
        intent.putExtra("deviceId", device.getDeviceId());
        intent.putExtra("XX", device.getType());
        startActivityForResult(intent, 77);
    }
    /**
     * Opens the category picker; its choice comes back as result 1.
     */
    private void goToDirectedScan() {
        Intent intent = new Intent(this, AddDeviceCommonActivity.class);
        intent.setAction("2");
        startActivityForResult(intent, 0);
    }
    /**
     * Checks a code's type against the scan category. The type byte is hex characters 3 and 4 of a
     * 19-character code, or 6 and 7 of a 16-character code, and num is its high nibble. Example:
     * type 0x35 gives num 3, which category 1 accepts. Categories 0 to 5 test num (0 accepts 1 or
     * 2), 6 to 9 test the full type, and 1023 accepts all. Anything unmatched, including an
     * unlisted category, passes the jugg_device string to Tt.show and returns false.
     */
    private boolean juggDirectedScan(String result){
        int type_code=0;
        if (result.length() == 19) {//新配件
            type_code = Integer.parseInt(result.substring(3, 5), 16);
        } else if (result.length() == 16) {
            type_code = Integer.parseInt(result.substring(6, 8), 16);
        }
        byte num = (byte)((type_code >> 4) & 0x0F);
        switch (scan){
            case 0:
                if(num!=1&&num!=2){
                    getString(R.string.t1_fitting_new_name_pir_detector);
                }else{
                    return true;
                }
                break;
            case 1:
                if(num==3){
                    return true;
                }else{
                    getString(R.string.t1_fitting_new_name_sensor);
                }
                break;
            case 2:
                if(num==4){
                    return true;
                }else{
                    getString(R.string.t1_fitting_new_name_gas_detector);
                }
                break;
            case 3:
                if(num==5){
                    return true;
                }else{
                    getString(R.string.t1_fitting_name_smoke_detector);
                }
                break;
            case 4:
                if(num==7){
                    return true;
                }else{
                    getString(R.string.t1_fitting_name_water_sensor);
                }
                break;
            case 5:
                if(num==10){
                    return true;
                }else{
                    getString(R.string.t1_fitting_name_heat_detector);
                }
                break;
            case 6:
                if(type_code==0x91){
                    return true;
                }else{
                    getString(R.string.t1_fitting_name_remote_control);
                }
                break;
            case 7:
                if(type_code==0x92){
                    return true;
                }else{
                    getString(R.string.t1_fitting_name_emergency_button);
                }
                break;
            case 8:
                if(type_code==0x95){
                    return true;
                }else{
                    getString(R.string.t1_fitting_name_siren);
                }
                break;
            case 9:
                if(type_code==0x25){
                    return true;
                }else{
                    getString(R.string.t1_fitting_name_window_sensor);
                }
                break;
            case 0b01111111111:
                return true;
        }
        Tt.show(LHT201Activity.this,getString(R.string.jugg_device));
        return false;
    }
    /**
     * Reopens AddDeviceActivity in reset mode with the static hub's barcode and type.
     */
    private void resetWiFi() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("input", false);
        intent.putExtra("resetWifi", true);
        intent.putExtra("result", LHT201Manage.lht201.getBarcode());
        intent.putExtra("type",LHT201Manage.lht201.getType());
        startActivityForResult(intent, 0);
    }
    /**
     * Opens the video screen for an online hub; a virtual hub also needs preview rights inside the
     * share window. An offline hub is offered diagnosis, as in refreshT1Info.
     */
    public void onclick_play(View v) {
        if (device == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
            return;
        }
        if (device.isOnline()) {
            if (device.isVirtual()) {
                if (!device.isAuthIpcPreview()||!shareEffective()) {
                    showWarningMessage(getString(R.string.t1_fail_competence));
                    return;
                }
            }
            Intent intent = new Intent(this, LHT201VideoActivity.class);
            startActivity(intent);
        } else {
            showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel, new DialogInterface.OnClickListener[]{
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(LHT201Activity.this, DiagnosisActivity.class);
                            intent.putExtra("type", "LHT201");
                            startActivityForResult(intent, 0);
                        }
                    },
            });
        }
    }
    /**
     * type is the bit mask from refreshT1FittingInfo: 0x01 for the heat page, 0x02 for the air
     * page. The first call inflates both pages once and keeps them in fields. Later calls rebuild
     * the mask from the flipper's current children and return early when it matches, so flipping
     * is not restarted. Otherwise the pages are removed and re-added. Example: children heat and
     * air (mask 3) with type 1 leaves only heat.
     */
    private void initIndexView(int type) {
        if(mFlipper ==null) {
            mFlipper = findViewById(R.id.indicators_layout);
            mFlipper.setVisibility(View.VISIBLE);
            heat = LayoutInflater.from(this).inflate(R.layout.item_fitting_index_heat, null);
            mHumitityText = (TextView) heat.findViewById(R.id.text_0);
            mHeatText =  (TextView) heat.findViewById(R.id.text_1);
            air = LayoutInflater.from(this).inflate(R.layout.item_fitting_index_air, null);
            mPMText =  (TextView) air.findViewById(R.id.text_0);
            mVOCText =  (TextView) air.findViewById(R.id.text_1);
            mPMUnitText =  (TextView) air.findViewById(R.id.unit_0);
            mVOCUnitText =  (TextView) air.findViewById(R.id.unit_1);
        }else{
            int typeCopy = 0;
            for(int i=0;i<mFlipper.getChildCount();i++) {
                View v = mFlipper.getChildAt(i);
                if(v==heat){
                    typeCopy = typeCopy | 0x01;
                }else if(v ==air){
                    typeCopy = typeCopy | 0x02;
                }
            }
            if(typeCopy!=type){
                mFlipper.stopFlipping();
                mFlipper.removeAllViews();
            }else{
                return;
            }
        }
        if((type&0x01)==1){
            mFlipper.addView( heat);
        }
        if((type&0x02)==2){
            mFlipper.addView(air);
        }
        mFlipper.startFlipping();
    }
    /**
     * Writes the temperature and humidity of 0xA3 fittings to the heat page; with several, the
     * last one in the list wins. It runs only after initIndexView, which creates these text views.
     */
    private void changeHeatAndAirValue(){
        for (T1Fitting t : fittingTempDatas
                ) {
            if(t.getType()==0b10100011) {//新风
                mHeatText.setText(t.getTemperature() + "℃");
                mHumitityText.setText(t.getHumidness()+"%");
            }else if(t.getType()==0b00000001){//辐射
            }
        }
    }
}
