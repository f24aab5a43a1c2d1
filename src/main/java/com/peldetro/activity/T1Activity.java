/*
 * Runs the screen for one hub, chosen by the "id" intent extra. It shows the hub's arm mode (away,
 * stay or disarm), lists its fittings in a list with pull-to-refresh and a swipe-to-delete menu,
 * and flips through temperature and humidity panels. Server work goes through the shared T1Manage
 * singleton, whose callback is pointed back at this activity before each request; results return
 * in onManageListener and are handled by funNum. Arm commands and fitting deletion use a
 * BlockRefreshUnit, which sends a request and then tests later results with a jugg predicate. New
 * fittings come back from picker or scanner activities through onActivityResult into addDev, which
 * checks the barcode against the hub model.
 */
package com.peldetro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.zxing.client.android.CaptureActivity;
import com.peldetro.R;
import com.peldetro.activity.lht201.LHT201BroadcastEventBus;
import com.peldetro.adapter.T1FittingItemAdapter;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.control.ClumpRunUnit;
import com.peldetro.control.PushInfoManage;
import com.peldetro.control.T1FittingManage;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.dialog.RemindDialog;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.sub_activity.AddDeviceCommonActivity;
import com.peldetro.sub_activity.DiagnosisActivity;
import com.peldetro.sub_activity.t1.FittingAutoMatchActivity;
import com.peldetro.sub_activity.t1.T1SetActivity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.T1;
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

/**
 * Implements OnManageCallBack so it can be the T1Manage callback. Fitting-detail results go to the
 * separate t1FittingManageCallBack instead.
 */
public class T1Activity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    /**
     * Result code that makes onActivityResult close this screen; resultCode 6 does the same.
     */
    public static int DELETE = 2;

    private SwipeMenuListView mT1FittingListView;
    /**
     * Adapter's backing list. refreshT1FittingInfo clears it and refills it from fittingTempDatas,
     * so the adapter keeps the same list instance.
     */
    private ArrayList<T1Fitting> fittingDatas;
    private T1FittingItemAdapter fittingItemAdapter;
    private PtrClassicFrameLayout mT1FittingListFrame;

    private List<TextView> textViewSet;
    private SimpleChange simpleChange;
    /**
     * Debounce for the silence button: set on click, cleared by a 3500 ms timer or by a state -4
     * network failure in onManageListener.
     */
    private boolean silenceClick = false;
    private Timer timer;

    private T1Manage t1Manage;
    private T1FittingManage t1FittingManage;
    private T1 t1;
    private int mT1ID;

    /**
     * When false, refreshT1Info leaves the mode buttons as they are. It is cleared by the arm
     * unit's fail hook and by network failures, and set again by the next full redraw or a
     * "refresh" broadcast.
     */
    private boolean goRefresh = true;

    private BlockRefreshUnit unit;
    /**
     * Wait unit for fitting deletion; it polls fitting info for deletePartId until
     * t1FittingManageCallBack finishes it.
     */
    private BlockRefreshUnit deleteUnit;

    /**
     * Last barcode given to addDev. It is kept so getFittingTypeName can name the fitting when the
     * add succeeds.
     */
    private String fittingBarcode;
    private RemindDialog remindDialog;
    /**
     * True until the first refreshT1Info, so the firmware update check runs only once per screen.
     */
    private boolean init = true;

    private boolean showAddFittingGuide = true;

    /**
     * Defend state requested by the last arm command: 1 away, 2 stay, 3 disarm, 0 for none yet. It
     * is set to -1 after a failed wait forces it onto the display. refreshT1Info compares it with
     * the hub state to show the success toast.
     */
    private int armOperating = 0;

    private ClumpRunUnit refreshClumpRunUnit;
    /**
     * Temperature-side text views (text_0) of the heat panels, in wenShiList order;
     * changeHeatAndAirValue indexes this list with wenShiList's indices.
     */
    private List<TextView> list;
    /**
     * Humidity-side text views (text_1) of the heat panels, kept in the same order as list.
     */
    private List<TextView> lists;
    /**
     * Latest fitting list from GET_T1_FITTING_LIST. It may be null before the first result, and
     * refreshT1FittingInfo treats null as empty.
     */
    private ArrayList<T1Fitting> fittingTempDatas;
    private ViewFlipper mFlipper;
    private View heat;
    private TextView mHumitityText;
    private TextView mHeatText;
    private View air;
    private TextView mPMText;
    private TextView mVOCText;
    private TextView mPMUnitText;
    private TextView mVOCUnitText;
    /**
     * Fittings of type 0xa3; each gets one heat panel in the flipper.
     */
    private List<T1Fitting> wenShiList;
    /**
     * Fittings of type 1; each gets one air panel in the flipper.
     */
    private List<T1Fitting> airList;

    /**
     * Sets the inherited layout resource and onCreate flag before the base class's onCreate reads
     * them.
     */
    public T1Activity() {
        layoutResID = R.layout.activity_t1;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arm-command wait. execCheck asks again for hub info, whose result onManageListener tests
        // with the unit's jugg. refreshUI redraws with goRefresh forced on. fail turns goRefresh
        // off so later redraws keep the buttons as they are, and shows the network toast through
        // the activity's run helper.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                goRefresh = true;
                refreshT1Info();
            }

            @Override
            protected void fail() {
                goRefresh = false;
                T1Activity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(T1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(mT1ID + "");
            }
        };

        // Deletion wait. execCheck asks for detail on the fitting being deleted through
        // t1FittingManageCallBack. refreshUI reloads hub info so the list updates, then clears
        // deletePartId.
        deleteUnit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(mT1ID + "");
                deletePartId = null;
            }

            @Override
            protected void fail() {
                showWarningMessage(R.string.t1_fitting_delect_fail, new DialogInterface.OnClickListener[0]);
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(t1FittingManageCallBack);
                t1FittingManage.getFittingInfo(deletePartId);
            }
        };

        refreshClumpRunUnit = new ClumpRunUnit(this, 750);

        // Both units exist before initActivity runs, so anything it sets up can already use them.
        super.initActivity();
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        // An id of 0 means no hub was passed. Then the managers are never set up and the screen
        // finishes.
        mT1ID = getIntent().getIntExtra("id", 0);
        if (mT1ID != 0) {
            initDatas();
        } else {
            finish();
        }
        // Gives the title a name from the cached device list before the hub info arrives. If no
        // device matches the id the title stays empty; refreshT1Info later overwrites it with
        // t1.getName().
        String t1Name = "";
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice device : deviceList) {
            if (mT1ID == device.getDeviceId()) {
                t1Name = device.getName();
                break;
            }
        }
        ((TextView) findViewById(R.id.title_string)).setText(t1Name);
    }

    /**
     * Reloads hub info every time the screen comes back, and registers for EventBus. The matching
     * unregister in onPause means "refresh" and "close" broadcasts are handled only while this
     * screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        t1Manage.setmCallBack(this);
        t1Manage.getT1Info(String.valueOf(mT1ID));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Detaches the fitting callback from the T1FittingManage singleton so it no longer points at
     * this finished activity. It also clears the scanner's shared last-input string.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (t1FittingManage != null)
            t1FittingManage.setmCallBack(null);
        CaptureActivity.LAST_INPUT_STRING = null;
    }

    /**
     * The text, image and drawable lists are all in away, stay, disarm order, so SimpleChange
     * index 0, 1 or 2 matches defend state 1, 2 or 3 in refreshT1Info.
     */
    @Override
    public void initView() {
        textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.t1_mode_away_string));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_stay_string));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_disalarm_string));
        List<ImageView> ivList = new ArrayList<>();
        ivList.add((ImageView) findViewById(R.id.t1_mode_away_img));
        ivList.add((ImageView) findViewById(R.id.t1_mode_stay_img));
        ivList.add((ImageView) findViewById(R.id.t1_mode_disalarm_img));
        List<Integer> drawableIdDisableSet = new ArrayList<>();
        drawableIdDisableSet.add(R.mipmap.t1_btn_arm_dis);
        drawableIdDisableSet.add(R.mipmap.t1_btn_stay_dis);
        drawableIdDisableSet.add(R.mipmap.t1_btn_disalarm_dis);
        List<Integer> drawableIdEnableSet = new ArrayList<>();
        drawableIdEnableSet.add(R.mipmap.t1_btn_arm);
        drawableIdEnableSet.add(R.mipmap.t1_btn_stay);
        drawableIdEnableSet.add(R.mipmap.t1_btn_disalarm);
        wenShiList = new ArrayList<>();
        airList = new ArrayList<>();
        simpleChange = new SimpleChange(this, textViewSet, R.color.main_disable, R.color.main_color, ivList, drawableIdDisableSet, drawableIdEnableSet);
    }

    /**
     * One listener serves every button, and the order of checks matters. The guide's confirm
     * button works without a hub. Every other button needs a loaded, online hub. Silence and the
     * 16-fitting limit come before the permission check for virtual hubs. After goToDirectedScan
     * the add button falls through to the checks below, and the switch's default ends it.
     */
    @Override
    public void initButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.confirm) {
                    findViewById(R.id.self_index).setVisibility(View.GONE);
                    findViewById(R.id.self_index).setClickable(false);
                    MySampleDate.setSingleMark(activity, "showAddFittingGuide", false);
                    return;
                }

                if (t1 == null || !t1.isOnline()) {
                    if (t1 == null)
                        Tt.show(T1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    else
                        Tt.show(T1Activity.this, getString(R.string.t1_operation_failed_offline));
                    return;
                }

                // The silence request is sent at most once per 3.5 s.
                // PushInfoManage.ALARM_DEVICE_ID is set to this hub before T1Manage.silence, whose
                // result comes back as SILENCE.
                if (v.getId() == R.id.silence) {
                    if (!silenceClick) {
                        silenceClick = true;
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                silenceClick = false;
                            }
                        }, 3500);
                        PushInfoManage.ALARM_DEVICE_ID = t1.getDeviceId();
                        t1Manage.setmCallBack(T1Activity.this);
                        t1Manage.silence();
                    }
                    return;
                } else if (v.getId() == R.id.t1_add_device) {
                    // T1Manage.t1Fittings is the shared fitting list. At 16 or more entries the
                    // picker is not opened.
                    if (T1Manage.t1Fittings.size() >= 16) {
                        showWarningMessage(R.string.t1_add_fitting_full, new DialogInterface.OnClickListener[0]);
                        return;
                    }
                    goToDirectedScan();
                }

                // A virtual hub may change arm mode only when isAuthDefendControl holds and
                // shareEffective says the current time is inside the share window.
                if (t1.isVirtual()) {
                    boolean permissiion2Silence;
                    if (!(permissiion2Silence = t1.isAuthDefendControl()) || !shareEffective()) {
                        showWarningMessage(getString(R.string.t1_fail_competence));
                        return;
                    }
                }

                switch (v.getId()) {
                    case R.id.t1_mode_stay:
                    case R.id.t1_mode_away:
                    case R.id.t1_mode_disalarm:
                        if (v.getId() == R.id.t1_mode_stay) {
                            doStay();
                        } else if (v.getId() == R.id.t1_mode_away) {
                            doAway();
                        } else if (v.getId() == R.id.t1_mode_disalarm) {
                            doDisalarm();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.t1_add_device).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_stay).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_away).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_disalarm).setOnClickListener(clickListener);
        findViewById(R.id.silence).setOnClickListener(clickListener);
        findViewById(R.id.confirm).setOnClickListener(clickListener);

        showAddFittingGuide = MySampleDate.getSingleMark(activity, "showAddFittingGuide", true);
    }

    /**
     * Tests the share schedule against the local clock. Date.getDay gives 0 for Sunday to 6 for
     * Saturday, and Sunday is remapped to 7. Bit (weekday - 1) of getShareStartRepeat must be set,
     * so Monday tests bit 0 and Sunday tests bit 6 (value 64). A 0 to 86400 range counts as the
     * whole day. Any other range is compared in minutes of the day, as traced below.
     */
    private boolean shareEffective() {
        Date currentTime = new Date();
        int weekday = currentTime.getDay();
        if (weekday == 0) {
            weekday = 7;
        }
        if (((t1.getShareStartRepeat() >> (weekday - 1)) & 1) == 0)
            return false;
        if (t1.getShareStart() == 0 && t1.getShareEnd() == 86400) {
            return true;
        } else {
            boolean isPermissionTime = false;
            Date shareStart = T1Manage.getLocalTime(t1.getShareStart());
            Date shareEnd = T1Manage.getLocalTime(t1.getShareEnd());
            // Worked case: start 22:00 gives 1320, end 06:00 gives 360, and now 23:30 gives 1410.
            // Since end < start the window wraps midnight, and 1410 > 1320 allows it. Comparisons
            // are strict, so the exact start or end minute is outside, and start == end never
            // allows.
            int cur = currentTime.getHours() * 60 + currentTime.getMinutes();
            int start = shareStart.getHours() * 60 + shareStart.getMinutes();
            int end = shareEnd.getHours() * 60 + shareEnd.getMinutes();
            if ((end > start && cur > start && cur < end)
                    || (end < start && (cur < end || cur > start))) {
                isPermissionTime = true;
            }
            return isPermissionTime;
        }
    }

    @Override
    public void initListView() {
        mT1FittingListView = (SwipeMenuListView) findViewById(R.id.t1_device_list);
        // Taps do nothing for virtual hubs. On an online hub, a fitting with isOffNet and data
        // state 3 opens the network-join prompt; any other fitting opens its settings.
        mT1FittingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!t1.isVirtual()) {
                    T1Fitting t1Fitting = fittingDatas.get(position);
                    if (t1.isOnline() && t1Fitting.isOffNet() && t1Fitting.getDataState() == 3) {
                        showIntonetRemind(t1Fitting);
                    } else {
                        goFittingSet(position);
                    }
                }
            }
        });

        // A long press and the swipe menu's delete item both go through deleteFitting's
        // confirmation.
        mT1FittingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteFitting(position);
                return true;
            }
        });

        // Builds one red "delete" item 100 dp wide for every row; the list only swipes left to
        // show it.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
            item1.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
            item1.setWidth(ComBase.dip2px(this, 100));
            item1.setTitle(R.string.Sys_delete);
            item1.setTitleSize(20);
            item1.setTitleColor(getResources().getColor(android.R.color.white));
            menu.addMenuItem(item1);
        };
        // set creator
        mT1FittingListView.setMenuCreator(creator);

        mT1FittingListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        mT1FittingListView.setOnMenuItemClickListener((position, menu, index) -> {
            deleteFitting(position);
            return false;
        });

        // Pull-to-refresh is disabled while a row is swiping so the two gestures do not both act.
        // The frame is assigned further down this method, before any swipe can start.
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

        fittingDatas = new ArrayList<>();
        fittingItemAdapter = new T1FittingItemAdapter(this, fittingDatas, R.layout.item_t1_fitting);
        mT1FittingListView.setAdapter(fittingItemAdapter);

        mT1FittingListFrame = (PtrClassicFrameLayout) findViewById(R.id.t1_device_list_ptr_layout);
        mT1FittingListFrame.disableWhenHorizontalMove(true);
        mT1FittingListFrame.setLastUpdateTimeRelateObject(this);
        // Pull-to-refresh asks directly for hub info when the shared T1Manage.t1 is set. Otherwise
        // it posts a "refresh" broadcast, which refreshBroadcast handles while this screen is
        // registered.
        mT1FittingListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                if (T1Manage.t1 != null) {
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.getT1Info(String.valueOf(mT1ID));
                } else {
                    EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
                }
            }
        });
    }

    /**
     * Clears the shared T1Manage.t1, which the pull-to-refresh handler, goToAutoMatch and
     * resetWiFi read, so that a hub from an earlier screen is not used. It then binds the managers
     * and the fitting callback.
     */
    private void initDatas() {
        T1Manage.t1 = null;
        t1Manage = T1Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        t1FittingManage.setmCallBack(t1FittingManageCallBack);
    }

    /**
     * Needs t1 to be non-null, and is called only after a T1 result has been stored. Defend states
     * 1, 2 and 3 select button 0, 1 and 2. A success toast shows, and the progress dialog closes,
     * only when the hub state equals armOperating.
     */
    private void refreshT1Info() {
        TextView mTitleView = (TextView) findViewById(R.id.title_string);
        mTitleView.setText(t1.getName());
        mTitleView.setSelected(true);
        if (goRefresh) {
            switch (t1.getDefendState()) {
                case 1:
                    simpleChange.executeChange(0);
                    break;
                case 2:
                    simpleChange.executeChange(1);
                    break;
                case 3:
                    simpleChange.executeChange(2);
                    break;
                default:
                    break;
            }
        }

        if (t1.getDefendState() == armOperating) {
            switch (t1.getDefendState()) {
                case 1:
                    Tt.show(this, getString(R.string.t1_away_alarm_success));
                    break;
                case 2:
                    Tt.show(this, getString(R.string.t1_stay_alarm_success));
                    break;
                case 3:
                    Tt.show(this, getString(R.string.t1_disalarm_success));
                    break;
                default:
                    break;
            }

            dismissCustomProgressDialog();
        }

        // For a virtual hub, the settings and add controls are hidden, and row taps, long presses,
        // swipe deletes and row arrows are removed. The silence panel shows only with alarm-push
        // permission inside the share window.
        if (t1.isVirtual()) {
            findViewById(R.id.t1_set).setVisibility(View.GONE);
            findViewById(R.id.t1_add_device).setVisibility(View.INVISIBLE);
            mT1FittingListView.setOnItemClickListener(null);
            mT1FittingListView.setOnItemLongClickListener(null);
            mT1FittingListView.setMenuCreator(null);
            fittingItemAdapter.showArrow(false);

            if (t1.isAuthAlarmPush() && shareEffective())
                findViewById(R.id.silence_layout).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.silence_layout).setVisibility(View.GONE);
        }
        // An offline hub gets a dialog offering diagnosis. An online hub with state 2 gets a
        // dialog whose button starts the Wi-Fi reset flow.
        if (!t1.isOnline()) {
            showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel, new DialogInterface.OnClickListener[]{
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(T1Activity.this, DiagnosisActivity.class);
                            intent.putExtra("type", "T1");
                            startActivityForResult(intent, 0);
                        }
                    }
            });
        } else if (t1.getState() == 2) {
            showConfirmMessage(R.string.t1_offline_key_wrong, R.string.t1_set_wifi_reset, -1, new DialogInterface.OnClickListener[]{
                    (dialog, which) -> resetWiFi()
            });
        }
        if (init) {
            init = false;
            // Only non-virtual t1_3 hubs check for updates. The key is barcode characters 3 to 6,
            // the same key hasNewVersion uses to read T1Manage.allDeviceUpdateInfoHashMap, and the
            // answer arrives as GET_DEVICE_NEW_VERSION.
            if ((!t1.isVirtual()) && t1.getT1Type() == T1.Type.t1_3) {
                t1Manage.setmCallBack(this);
                t1Manage.checkUpdateInfo(t1.getBarcode().substring(3, 7));
            }
        }
    }

    /**
     * With no fittings, it shows the add-fitting guide overlay for a non-virtual hub unless the
     * guide was dismissed earlier. Otherwise it hides the overlay and copies the list into the
     * adapter's data. The flipper panels are rebuilt on every call.
     */
    private void refreshT1FittingInfo() {
        fittingDatas.clear();
        if (fittingTempDatas == null || fittingTempDatas.size() == 0) {
            if (t1 != null && !t1.isVirtual() && showAddFittingGuide) {
                findViewById(R.id.self_index).setVisibility(View.VISIBLE);
                findViewById(R.id.self_index).setClickable(true);
            }
        } else {
            findViewById(R.id.self_index).setVisibility(View.GONE);
            findViewById(R.id.self_index).setClickable(false);
            fittingDatas.addAll(fittingTempDatas);
        }
        wenShiList.clear();
        airList.clear();
        if (mFlipper != null) {
            mFlipper.setVisibility(View.GONE);
        }
        // Types 0xa3 and 1 also go to the flipper indicator lists. A null fittingTempDatas is
        // treated as an empty list.
        for (T1Fitting fitting : fittingTempDatas != null ? fittingTempDatas : new ArrayList<T1Fitting>()
                ) {
            if (fitting.getType() == 0xa3) {
                wenShiList.add(fitting);
            } else if (fitting.getType() == 1) {
                airList.add(fitting);
            }
        }
        initIndexView(wenShiList, airList);
        // initIndexView has just assigned mFlipper, so it is never null here, even on the first
        // call.
        mFlipper.setVisibility(View.VISIBLE);
        fittingItemAdapter.notifyDataSetChanged();
    }

    /**
     * Checks a barcode and sends the matching add request. Only lengths 16 and 19 get past the
     * check, and the hub must be online. A 19-character code needs character 2 to be "0" or "7",
     * and its character 5, read as hex, gives add. The input flag is not read.
     */
    private void addDev(String result, boolean input) {
        fittingBarcode = result;
        if (!com.csst.commbase.ComBase.isIDLegal(result)) {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        int len = result.length();
        if (len == 16 || len == 19) {
            if (t1 == null || !t1.isOnline()) {
                showWarningMessage(getString(R.string.t1_operation_failed_offline));
                return;
            }
            t1Manage.setmCallBack(this);
            if (len == 19) {
                String z = result.substring(2, 3);
                if (!(z.equals("0") || z.equals("7"))) {
                    showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                    return;
                }
                CaptureActivity.LAST_INPUT_STRING = null;
                String XX = result.substring(5, 6);
                int add = Integer.parseInt(XX, 16);
                // A t1_2 hub accepts a 19-character code only when add is 0 or 1, and turns it
                // into 16 characters: "LH0101" (6), characters 3 to 4 (2), "0" (1) and the last 7
                // characters. The type digits therefore move to positions 6 to 7, where
                // juggDirectedScan and getFittingTypeName read 16-character codes.
                if (t1.getT1Type() == T1.Type.t1_2)
                    if (add == 0 || add == 1) {
                        String barcode = "LH0101" + result.substring(3, 5) + "0" + result.substring(result.length() - 7, result.length());
                        if (!juggDirectedScan(barcode))
                            return;
                        t1Manage.addFitting(t1, barcode);
                    } else {
                        showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                    }
                else {
                    // Other hubs read characters 5 to 6 as hex add2 and pair them with the hub's
                    // Device C value: C1 with 0x01, C2 with 0x02, C3 with 0x11, C4 with 0x12. C5
                    // accepts when the single digit add is 2, which means any add2 from 0x20 to
                    // 0x2F, and C6 or C7 accept any value. The picker check runs before this
                    // pairing.
                    int add2 = Integer.parseInt(result.substring(5, 7), 16);
                    Device dev = Device.getInstance(t1.getBarcode());
                    if (!juggDirectedScan(result))
                        return;
                    if (dev.getC() == 1 && add2 == 1) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (dev.getC() == 2 && add2 == 2) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (dev.getC() == 3 && add2 == 0x11) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (dev.getC() == 4 && add2 == 0x12) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (dev.getC() == 5 && add == 2) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (dev.getC() == 6 || dev.getC() == 7) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else {
                        showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                    }
                }
            } else {
                // A 16-character code is accepted only by t1_2 hubs and is sent unchanged with
                // addFitting.
                if (t1.getT1Type() == T1.Type.t1_2) {
                    CaptureActivity.LAST_INPUT_STRING = null;
                    if (!juggDirectedScan(result))
                        return;
                    t1Manage.addFitting(t1, result);
                } else {
                    showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                }
            }
        } else {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
        }
    }

    /**
     * Does nothing if the hub is already away. It records target state 1 and sends command code 2.
     * The jugg predicate ends the wait once fetched hub info reports state 1. Command codes and
     * states differ: away sends 2, stay 0 and disarm 1, for states 1, 2 and 3.
     */
    private void doAway() {
        if (t1.getDefendState() == 1) return;
        armOperating = 1;
        unit.exec(() -> {
            t1Manage.setmCallBack(this);
            t1Manage.doArmOperating(mT1ID, 2);
        }, unit.new OnExecuteListener<T1>() {
            @Override
            public boolean jugg(T1 t1) {
                return armOperating == t1.getDefendState();
            }
        });
    }

    /**
     * Same pattern for stay: target state 2, command code 0.
     */
    private void doStay() {
        if (t1.getDefendState() == 2) return;
        armOperating = 2;
        unit.exec(() -> {
            t1Manage.setmCallBack(this);
            t1Manage.doArmOperating(mT1ID, 0);
        }, unit.new OnExecuteListener<T1>() {
            @Override
            public boolean jugg(T1 t1) {
                return armOperating == t1.getDefendState();
            }
        });
    }

    /**
     * Same pattern for disarm: target state 3, command code 1.
     */
    private void doDisalarm() {
        if (t1.getDefendState() == 3) return;
        armOperating = 3;
        unit.exec(() -> {
            t1Manage.setmCallBack(this);
            t1Manage.doArmOperating(mT1ID, 1);
        }, unit.new OnExecuteListener<T1>() {
            @Override
            public boolean jugg(T1 t1) {
                return armOperating == t1.getDefendState();
            }
        });
    }

    /**
     * Passes the tapped fitting through the static T1FittingManage.item rather than the intent.
     * The result returns with requestCode 0 and is handled by resultCode in onActivityResult.
     */
    private void goFittingSet(int position) {
        T1FittingManage.item = fittingDatas.get(position);
        Intent intent = new Intent(this, FittingSetActivity.class);
        intent.setAction("t1");
        startActivityForResult(intent, 0);
    }

    /**
     * Takes a View so it can serve as a click handler. It does nothing but warn until hub info has
     * loaded.
     */
    public void goT1Set(View view) {
        if (t1 == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
            return;
        }
        startActivityForResult(new Intent(this, T1SetActivity.class), 1);
    }

    /**
     * RESULT_OK carries a barcode in "result", turns off the scanner reminder and goes to addDev.
     * resultCode DELETE (2) or 6 closes the screen. resultCode 1 carries a picker choice as the
     * intent action. A cancel from the scanner or auto-match (request 77) reopens the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            MySampleDate.setSingleMark(activity, "addFittingRemind", false);
            addDev(data.getStringExtra("result"), data.getBooleanExtra("input", false));
        } else {
            if (resultCode == DELETE || resultCode == 6) {
                finish();
            } else if (resultCode == 1) {
                // A different choice clears the scanner's remembered input. Values below 1024 open
                // the scanner, and 1024 or more open auto-match. For example, 5 opens the scanner,
                // 1024 opens auto-match with no "scan" extra, and 1030 opens auto-match with scan
                // (1030 - 1) & 1023 = 5.
                int newScan = Integer.valueOf(data.getAction());
                if (scan != newScan)
                    CaptureActivity.LAST_INPUT_STRING = null;
                scan = newScan;
                if (scan >> 10 == 0) {
                    goToScan();
                } else {
                    goToAutoMatch(scan);
                }
            } else if (requestCode == 77 && resultCode == RESULT_CANCELED) {
                goToDirectedScan();
            }
        }
    }

    /**
     * Receives T1FittingManage results, which are used only while a deletion wait has a listener.
     * Any Boolean result with funNum 3 ends that wait, whether it is true or false.
     */
    private HttpUtil.OnManageCallBack t1FittingManageCallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int state, int funNum, Object result) {
            dismissProgressDialog();
            if (deleteUnit.executeListener != null) {
                if (funNum == 3)
                    if (result instanceof Boolean) {
                        if (deleteUnit.executeListener != null) {
                            deleteUnit.finish();
                        }
                    }
            }
        }
    };

    /**
     * Part id of the fitting being deleted. It is set when deletion is confirmed, read by
     * deleteUnit's polling, and set to null once the unit's refreshUI runs.
     */
    private String deletePartId = "";

    /**
     * Receives every T1Manage result, with funNum naming the request. State -4 is a network
     * failure: it resets the silence debounce, cuts the arm wait short through cutDown and stops
     * button redraws.
     */
    @Override
    public void onManageListener(int state, int funNum, Object result) {
        dismissProgressDialog();
        mT1FittingListFrame.refreshComplete();
        if (state == -4) {
            silenceClick = false;
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDown();
            goRefresh = false;
            return;
        }
        switch (funNum) {
            case T1Manage.GET_T1_INFO:
                // A hub result with a non-zero state replaces t1. With no arm wait pending, it
                // redraws at once. While a wait is pending, the result is only tested with the
                // unit's jugg, and a match finishes the unit.
                if (state != 0 && result instanceof T1) {
                    t1 = (T1) result;
                    if (unit.isEnd()) {
                        // After a failed wait, the shown state is forced to the requested one, once;
                        // later results redraw the hub's own state.
                        if (!goRefresh && armOperating > 0) {
                            t1.setDefendState(armOperating);
                            armOperating = -1;
                        }
                        refreshT1Info();
                        goRefresh = true;
                        break;
                    }
                    if (unit.executeListener != null && unit.executeListener.jugg(result))
                        unit.finish();
                }
                break;
            case T1Manage.GET_T1_FITTING_LIST:
                // The result is taken to be an ArrayList of fittings. For an online, non-virtual
                // hub each new list also goes through checkAddingFitting.
                fittingTempDatas = (ArrayList<T1Fitting>) result;
                refreshT1FittingInfo();
                if (t1 != null && t1.isOnline() && !t1.isVirtual())
                    checkAddingFitting(fittingTempDatas);
                break;
            case T1Manage.ADD_T1_FITTING:
                // The result is a string resource id. On success the message includes the
                // fitting's type name, taken from fittingBarcode. Hub info is reloaded after 1854
                // ms whatever the outcome.
                if (result != null) {
                    int resultId = (int) result;
                    String resultStr = getString(resultId);
                    if (resultId == R.string.t1_add_fitting_success) {
                        showWarningMessage(getString(R.string.t1_add_fitting_success2, getFittingTypeName()));
                    } else {
                        showWarningMessage(resultStr);
                    }
                }
                delayToRefreshInfo(1854);
                break;
            case T1Manage.DELETE_T1:
                // Deleting the hub closes the screen on success; otherwise a warning is shown.
                if ((boolean) result) {
                    finish();
                } else
                    showWarningMessage(getString(R.string.t1_operation_failed));
                break;
            case T1Manage.GET_DEVICE_NEW_VERSION:
                // The update marker shows only when the check succeeded, a hub is loaded and
                // hasNewVersion finds a newer part.
                if ((boolean) result) {
                    if (t1 != null && hasNewVersion())
                        findViewById(R.id.update).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.update).setVisibility(View.GONE);
                }
                break;
            case T1Manage.SILENCE:
                // A failed silence is reported only for virtual hubs, where the cause shown is
                // missing permission.
                if (t1.isVirtual())
                    if (!(boolean) result)
                        showWarningMessage(getString(R.string.t1_fail_competence));
                break;
            case T1Manage.DELETE_FITTING:
                if (!((boolean) result)) {
                    showWarningMessage(R.string.t1_fitting_delect_fail, new DialogInterface.OnClickListener[0]);
                } else {
                    // After a successful delete request, deleteUnit polls fitting detail for
                    // deletePartId. Its predicate always returns true, and the wait is ended by
                    // t1FittingManageCallBack.
                    deleteUnit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(t1FittingManageCallBack);
                            t1FittingManage.getFittingInfo(deletePartId);
                        }
                    }, deleteUnit.new OnExecuteListener() {
                        @Override
                        public boolean jugg(Object o) {
                            return true;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. "refresh" reloads hub info with button redraws allowed, through
     * refreshClumpRunUnit. "close" finishes this screen when no hub is loaded, when the hub id is
     * 0, or when the first data element equals this hub's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBroadcast(LHT201BroadcastEventBus broadcast) {
        if ("refresh".equals(broadcast.getAction())) {
            refreshClumpRunUnit.run(() -> {
                goRefresh = true;
                t1Manage.setmCallBack(this);
                t1Manage.getT1Info(String.valueOf(mT1ID));
            });
        } else if ("close".equals(broadcast.getAction())) {
            if (t1 == null || t1.getDeviceId() == 0 || t1.getDeviceId() == (int) broadcast.getData()[0])
                finish();
        }
    }

    /**
     * Acts on at most one fitting per call because of the breaks. A fitting in data state 1 or 2
     * that was added 5 or more seconds ago, comparing addOn in seconds, gets a reconnect request.
     * On a t1_3 hub, an off-net fitting in state 3 that was added less than 30 s ago opens the
     * join prompt; for example, one added 10 s ago gives 10000 < 30000.
     */
    private void checkAddingFitting(ArrayList<T1Fitting> fittingList) {
        if (fittingList == null || t1 == null || !t1.isOnline()) return;
        for (T1Fitting fitting : fittingList) {
            if (fitting.getDataState() == 1 || fitting.getDataState() == 2) {
                if ((int) (System.currentTimeMillis() / 1000) - fitting.getAddOn() >= 5L) {
                    t1Manage.singleFittingReconnect(fitting.getDevicePartId());
                    break;
                }
            } else if (fitting.getDataState() == 3 && t1.getT1Type() == T1.Type.t1_3 && fitting.isOffNet() && System.currentTimeMillis() - fitting.getAddOn() * 1000 < 30000) {
                showIntonetRemind(fitting);
                break;
            }
        }
    }

    /**
     * Reads the type byte from the same positions as juggDirectedScan: characters 6 to 7 of a
     * 16-character code, or 3 to 4 of a 19-character code, as hex. Any other length gives an empty
     * name.
     */
    private String getFittingTypeName() {
        if (fittingBarcode.length() == 16)
            return T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(6, 8), 16));
        else if (fittingBarcode.length() == 19)
            return T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(3, 5), 16));
        return "";
    }

    /**
     * Sends a Zigbee join command for this hub. The prompt's link sends status 60 and its confirm
     * button sends 1.
     */
    private void t1_3Intonet(int status) {
        t1Manage.setmCallBack(this);
        t1Manage.intonetZigbee(t1.getDeviceId(), status);
    }

    /**
     * Shows no second prompt while one is open. The high nibble of the fitting type selects the
     * text and image; for example, type 0x25 gives major 2, the infrared text and the curtain
     * image. Major 1, types not listed and other 0x09 types leave both ids at 0, so the layout's
     * default text and image stay.
     */
    private void showIntonetRemind(T1Fitting t1Fitting) {
        if (remindDialog != null && remindDialog.isShowing()) return;
        remindDialog = new RemindDialog.Builder(this, new RemindDialog.OnSetViewListener() {
            @Override
            public View onSetView(LayoutInflater inflater, ViewGroup container, RemindDialog dialog) {
                byte major = (byte) (t1Fitting.getType() >> 4 & 0x0f);
                int resId = 0, resId2 = 0;
                switch (major) {
                    case (byte) 0x01:
                        break;
                    case (byte) 0x02:
                        resId = R.string.t1_add_fitting_infrared;
                        resId2 = R.mipmap.t1_fitting_connect_infrared;
                        if (t1Fitting.getType() == 0x25) {
                            resId2 = R.mipmap.t1_fitting_connect_curtain;
                        }
                        break;
                    case (byte) 0x03:
                        resId = R.string.t1_add_fitting_sensor;
                        resId2 = R.mipmap.t1_fitting_connect_sensor;
                        break;
                    case (byte) 0x04:
                        resId = R.string.t1_add_fitting_gas;
                        resId2 = R.mipmap.t1_fitting_connect_gas;
                        break;
                    case (byte) 0x05:
                        resId = R.string.t1_add_fitting_smoke;
                        resId2 = R.mipmap.t1_fitting_connect_smoke;
                        break;
                    case 0x06:
                        resId = R.string.t1_add_fitting_gas;
                        resId2 = R.mipmap.t1_fitting_connect_gas;
                        break;
                    case 0x07:
                    case 0x08:
                        resId = R.string.t1_add_fitting_water;
                        resId2 = R.mipmap.t1_fitting_connect_water;
                        break;
                    case 0x09:
                        if (t1Fitting.getType() == 0x92 || t1Fitting.getType() == 0x93) {
                            resId = R.string.t1_add_fitting_emergency;
                            resId2 = R.mipmap.t1_fitting_connect_emergency;
                        } else {
                            if (0x95 == t1Fitting.getType()) {
                                resId = R.string.t1_add_fitting_siren;
                                resId2 = R.mipmap.t1_fitting_connect_siren;
                            }
                        }
                        break;
                    case 0x0a:
                        resId = R.string.t1_add_fitting_heat;
                        resId2 = R.mipmap.t1_fitting_connect_water;
                        break;
                    default:
                        break;
                }
                View view = inflater.inflate(R.layout.item_fitting_zigbee_connect_remote_controller, container, false);
                TextView textView = (TextView) view.findViewById(R.id.guide_btn1);
                Button yes = (Button) view.findViewById(R.id.confirm);
                TextView textTitle = (TextView) view.findViewById(R.id.textView);
                ImageView img1 = (ImageView) view.findViewById(R.id.image);
                if (resId != 0 && resId2 != 0) {
                    textTitle.setText(resId);
                    img1.setImageResource(resId2);
                }

                // 按钮点击事件
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.guide_btn1:
                                Tt.show(T1Activity.this, getString(R.string.t1_add_fitting_intonet));
                                t1_3Intonet(60);
                                break;
                            case R.id.confirm:
                                t1_3Intonet(1);
                                dialog.cancel();
                                break;
                        }
                    }
                };
                textView.setOnClickListener(listener);
                yes.setOnClickListener(listener);
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                return view;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        remindDialog.show();
    }

    /**
     * Only non-virtual hubs can delete. The row's part id is read, and online status checked, when
     * the user confirms, not when the dialog opens. The answer returns as DELETE_FITTING in
     * onManageListener.
     */
    private void deleteFitting(int position) {
        if (!t1.isVirtual()) {
            showConfirmMessage(R.string.t1_fitting_delete_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (t1.isOnline()) {
                        deletePartId = fittingDatas.get(position).getDevicePartId();
                        t1Manage.setmCallBack(T1Activity.this);
                        t1Manage.deleteFitting(deletePartId);
                    } else {
                        showWarningMessage(getString(R.string.t1_operation_failed_offline));
                    }
                }
            }});
        }
    }

    /**
     * Current picker choice. 1023 is the starting value, and juggDirectedScan accepts every type
     * while it is set.
     */
    private int scan = 1023;

    /**
     * The installed version needs more than two "_" parts. Every part except index 1 is matched by
     * its first character against the new version's parts that contain that character, then
     * compared by UpdateVersions. For example, "A1_x_B2" compares "A1" with new parts containing
     * "A" and "B2" with new parts containing "B".
     */
    private boolean hasNewVersion() {
        if (TextUtils.isEmpty(t1.getMainVersion()))
            return false;
        String[] versionArray = t1.getMainVersion().split("_");
        String[] newVersionArray = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getBarcode().substring(3, 7)).getProductVersion().split("_");
        if (versionArray.length > 2) {
            for (int i = 0; i < versionArray.length; i++) {
                if (i != 1) {
                    String begin = versionArray[i].substring(0, 1);
                    for (int j = 0; j < newVersionArray.length; j++) {
                        if (newVersionArray[j].contains(begin)) {
                            if (UpdateVersions.hasNewVersions(versionArray[i], newVersionArray[j]))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each call creates a one-shot Timer, and its request is sent from the timer thread. The
     * result still comes back through onManageListener.
     */
    public void delayToRefreshInfo(int delay) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(String.valueOf(mT1ID));
            }
        }, delay);
    }

    /**
     * Opens the barcode scanner with request code 77. Its reminder is shown until an added fitting
     * turns off the "addFittingRemind" mark.
     */
    private void goToScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("isShowRemind", MySampleDate.getSingleMark(activity, "addFittingRemind", true));
        intent.putExtra("remindMark", "addFittingRemind");
        intent.putExtra("titleText", getString(R.string.add_device_title));
        intent.putExtra("inputRemindText", getString(R.string.input_id));
        startActivityForResult(intent, 77);
    }

    /**
     * Does nothing until T1Manage.t1 is set. The scan extra is the low 10 bits minus one, for
     * example 1030 gives 5, and it is left out for 1024. The hub's Device C value, type and id go
     * along with it.
     */
    private void goToAutoMatch(int scan) {
        if (T1Manage.t1 == null)
            return;
        Intent intent = new Intent(this, FittingAutoMatchActivity.class);
        if (scan != 1024)
            intent.putExtra("scan", (scan - 1) & 1023);
        intent.putExtra("C", Device.getInstance(t1.getBarcode()).getC());
        intent.putExtra("XX", t1.getType());
        intent.putExtra("deviceId", t1.getDeviceId());
        startActivityForResult(intent, 77);
    }

    /**
     * Opens the fitting-type picker with action "1", or "2" when the hub's Device Z value is 2.
     * Request code 0 sends its result into the resultCode branches of onActivityResult.
     */
    private void goToDirectedScan() {
        Intent intent = new Intent(this, AddDeviceCommonActivity.class);
        intent.setAction("1");
        Device device = Device.getInstance(t1.getBarcode());
        if (device != null && device.getZ() == 2)
            intent.setAction("2");
        startActivityForResult(intent, 0);
    }

    /**
     * Checks that the scanned type matches the picker choice. XX is read from the same positions
     * as getFittingTypeName, and major is its high nibble. For example, a 16-character code with
     * "31" at positions 6 to 7 gives 0x31 and major 3, accepted when scan is 1. A mismatch or
     * unknown choice shows a toast and returns false.
     */
    private boolean juggDirectedScan(String barcode) {
        int len = barcode.length();
        int XX = 0;
        if (len == 19)
            XX = Integer.parseInt(barcode.substring(3, 5), 16);
        else if (len == 16)
            XX = Integer.parseInt(barcode.substring(6, 8), 16);
        byte major = (byte) (XX >> 4 & 0x0f);
        switch (scan) {
            case 1023:
                return true;
            case 0:
                if (major == 0x1 || major == 0x2) return true;
                else getString(R.string.t1_fitting_new_name_pir_detector);
                break;
            case 1:
                if (major == 0x3)
                    return true;
                else getString(R.string.t1_fitting_new_name_sensor);
                break;
            case 2:
                if (major == 0x4)
                    return true;
                else getString(R.string.t1_fitting_new_name_gas_detector);
                break;
            case 3:
                if (major == 0x5)
                    return true;
                else getString(R.string.t1_fitting_name_smoke_detector);
                break;
            case 4:
                if (major == 0x7)
                    return true;
                else getString(R.string.t1_fitting_name_water_sensor);
                break;
            case 5:
                if (major == 0xA)
                    return true;
                else getString(R.string.t1_fitting_name_heat_detector);
                break;
            case 6:
                if (XX == 0x91)
                    return true;
                else getString(R.string.t1_fitting_name_remote_control);
                break;
            case 7:
                if (XX == 0x92)
                    return true;
                else getString(R.string.t1_fitting_name_emergency_button);
                break;
            case 8:
                if (XX == 0x95)
                    return true;
                else getString(R.string.t1_fitting_name_siren);
                break;
            case 9:
                if (XX == 0x25)
                    return true;
                else getString(R.string.t1_fitting_name_window_sensor);
                break;
            default:
                break;
        }
        Tt.show(this, getString(R.string.jugg_device));
        return false;
    }

    /**
     * Opens the add-device flow in Wi-Fi reset mode, using the barcode and type of the shared
     * T1Manage.t1.
     */
    private void resetWiFi() {
        Intent intent = new Intent(this, com.peldetro.sub_activity.AddDeviceActivity.class);
        intent.putExtra("input", false);
        intent.putExtra("resetWifi", true);
        intent.putExtra("result", T1Manage.t1.getBarcode());
        intent.putExtra("type", T1Manage.t1.getType());
        startActivityForResult(intent, 0);
    }

    /**
     * Rebuilds every flipper panel on each call: one heat panel per wenShiList entry and then one
     * air panel per airList entry. list and lists get each heat panel's text_0 and text_1 in
     * order, so their sizes equal wenShiList's. The air-panel fields keep only the last panel
     * built.
     */
    private void initIndexView(List<T1Fitting> wenShiList, List<T1Fitting> airList) {
        Log.e("abcdefgh", "num:" + wenShiList);
        mFlipper = findViewById(R.id.indicators_layout);
        mFlipper.setVisibility(View.VISIBLE);
        mFlipper.removeAllViews();
        list = new ArrayList();
        lists = new ArrayList();
        list.clear();
        lists.clear();
        if (wenShiList != null) {
            for (int i = 0; i < wenShiList.size(); i++) {
                heat = LayoutInflater.from(this).inflate(R.layout.item_fitting_index_heat, null);

                mHumitityText = heat.findViewById(R.id.text_0);
                mHeatText = heat.findViewById(R.id.text_1);

                mFlipper.addView(heat);

                list.add(mHumitityText);
                lists.add(mHeatText);
            }
        }
        if (airList != null) {
            for (int i = 0; i < airList.size(); i++) {
                air = LayoutInflater.from(this).inflate(R.layout.item_fitting_index_air, null);
                mPMText = air.findViewById(R.id.text_0);
                mVOCText = air.findViewById(R.id.text_1);
                mPMUnitText = air.findViewById(R.id.unit_0);
                mVOCUnitText = air.findViewById(R.id.unit_1);
                mFlipper.addView(air);
            }
        }
        changeHeatAndAirValue();
        mFlipper.startFlipping();
    }

    /**
     * For each heat fitting, the text_0 view turns red when the temperature is outside min to max,
     * otherwise the protect color. The text_1 view is colored the same way by humidity. Both are
     * then filled with formatted values. Air panels are not filled here.
     */
    private void changeHeatAndAirValue() {
        for (int i = 0; i < wenShiList.size(); i++) {
            if ((wenShiList.get(i)).getTemperature() > (wenShiList.get(i)).getMaxTemperature() || (wenShiList.get(i)).getTemperature() < (wenShiList.get(i)).getMinTemperature()) {
                list.get(i).setTextColor(getResources().getColor(R.color.red));
                Log.e("abcdefgh", "list:" + list.size() + "lists:" + lists.size() + "fittingTempDatas:" + fittingDatas.size());
            } else {
                list.get(i).setTextColor(getResources().getColor(R.color.protect));
            }
            if (wenShiList.get(i).getHumidness() > wenShiList.get(i).getMaxHumidness() || wenShiList.get(i).getHumidness() < wenShiList.get(i).getMinHumidness()) {
                lists.get(i).setTextColor(getResources().getColor(R.color.red));
            } else {
                lists.get(i).setTextColor(getResources().getColor(R.color.protect));
            }
            list.get(i).setText(getString(R.string.t1_fitting_heat_unit, wenShiList.get(i).getTemperature()));
            lists.get(i).setText(getString(R.string.t1_fitting_humidity_unit, wenShiList.get(i).getHumidness()));
        }

    }
}
