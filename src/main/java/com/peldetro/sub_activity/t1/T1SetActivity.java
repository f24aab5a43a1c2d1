/*
 * Runs the settings screen for one T1 device held in T1Manage.t1. It switches between seven
 * stacked pages in one layout, shows name, versions, siren, delay and timing values, and sends
 * edits through T1Manage and T1FittingManage. Most edits go through a BlockRefreshUnit: it runs a
 * request, and onManageListener then checks the refreshed device or fitting list against the
 * predicate supplied for that edit before the screen is redrawn through resetView. Each T1Manage
 * request is preceded by setting this activity as its callback, and the replies arrive in
 * onManageListener keyed by a type code. Firmware updates are followed by a Timer thread that
 * polls progress every three seconds, and update() turns its JSON replies into a progress bar and
 * messages.
 */
package com.peldetro.sub_activity.t1;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peldetro.R;
import com.peldetro.activity.T1Activity;
import com.peldetro.adapter.T1SetFittingItemAdapter;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.control.T1FittingManage;
import com.peldetro.control.T1Manage;
import com.peldetro.helper.TextHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.sub_activity.f1.F1Activity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.T1;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class T1SetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    /**
     * Working copy of the device. It is re-read from the static T1Manage.t1 on each init() and
     * after a child activity returns RESULT_OK.
     */
    private T1 t1;
    private T1Manage t1Manage;
    private T1FittingManage t1FittingManage;
    private TextView deviceNameView, versionView, version2View, sirenTimeView, awayTimeView, disalarmTimeView, titleTextView, timingDayTextView;
    private T1SetFittingItemAdapter awayFittingItemAdapter, stayFittingItemAdapter, disarmFittingItemAdapter;
    private ListView awayListView, stayListView, disarmListView;
    private EditText changeNameEditText;
    /**
     * Set to true just before a fitting arm change is sent. It sends the reply to the fitting-list
     * branch (type 4) instead of the device branch (type 3) in onManageListener, and resetView
     * clears it after redrawing the lists.
     */
    private boolean refreshList = false;
    /**
     * One list shared by all three fitting adapters. init() refills it in place, so the adapters
     * keep pointing at the same instance.
     */
    private ArrayList<T1Fitting> alarmStatusItems;
    private SimpleChange layoutChange;
    /**
     * Index of the visible page; 0 is the main settings page. Back handling returns to page 0 from
     * any other page and finishes the activity only from page 0.
     */
    private int currentLayoutPosition = 0;
    private BlockRefreshUnit unit;
    private SwitchView t1DelaySwitchView, timingSwitchView;
    /**
     * True until the first initValueBtn call, which sets the delay switch with setOpened; later
     * calls use toggleSwitch instead.
     */
    private boolean init = true;
    /**
     * Formats the regular defend and undefend times as 24-hour hour:minute text.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private ScrollView scrollView;
    private Timer timer;
    /**
     * Holds the name from before an optimistic rename so that a failed editName reply can restore
     * it; it is null when no rename is pending.
     */
    private String nameBeforeEdit;
    private NumberSelector sirenSelector;
    private DeviceUpdateInfo updateInfo;
    private boolean hasNewVersion = false;
    private ImageView updateProgress;
    /**
     * Last drawn progress as a fraction from 0 to 1, or -1 when nothing has been drawn since the
     * version page opened. While it is still -1, update() shows a different failure message and
     * handles state 5 differently.
     */
    private float lastUpdate = -1;
    private TextView mUpdateRemindText;
    /**
     * updateFail and updateFinish both stop the polling loop; onclick_update resets both before a
     * new attempt.
     */
    private boolean updateFail = false;
    private boolean updateFinish = false;
    /**
     * Volatile because the polling thread compares it with its own timer on every pass, while the
     * UI thread replaces or clears it.
     */
    private volatile Timer updateTimer;

    /**
     * Sets MyBaseActivity's layout resource and flag fields before onCreate runs.
     */
    public T1SetActivity() {
        layoutResID = R.layout.activity_t1_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() loads t1 and alarmStatusItems, which initView, initButton and initListView all
        // dereference, so it has to run before super.initActivity.
        init();//在initButton之前必须更新;
        t1Manage = T1Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        // The unit's callbacks work as follows: refreshUI redraws everything, fail redraws and
        // posts a network-failure toast, and execCheck asks for fresh device info with this
        // activity as the callback.
        unit = new BlockRefreshUnit(this) {//当有多个无dialog的网络请求时最好需要使用它
            @Override
            protected void refreshUI() {
                resetView();
            }

            @Override
            protected void fail() {
                // fail posts the redraw and the toast as two separate MyRun tasks through the
                // activity's run helper.
                T1SetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        resetView();
                    }
                });
                T1SetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(T1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                // execCheck re-requests the device by its id; the reply lands in onManageListener
                // like the other T1Manage replies.
                t1Manage.setmCallBack(T1SetActivity.this);
                t1Manage.getT1Info(String.valueOf(t1.getDeviceId()));
            }
        };
        super.initActivity();
        // layoutChange is assigned only in initView, so showing page 0 here depends on initView
        // having already run.
        layoutChange.executeChange(0);
        // Texts and switch states are filled from t1 only after the views exist.
        initValue();
        initValueBtn();
    }

    private void init() {
        // When the list already exists it is cleared and refilled instead of replaced, so the
        // three adapters built over it in initListView see the new fittings after
        // notifyDataSetChanged.
        t1 = T1Manage.t1;
        if (alarmStatusItems != null) {
            alarmStatusItems.clear();
            alarmStatusItems.addAll(T1Manage.t1Fittings);
        } else {
            alarmStatusItems = new ArrayList<>();
            // First call: the list starts empty, and fittings are copied only if the manager has a
            // list.
            if (T1Manage.t1Fittings != null) alarmStatusItems.addAll(T1Manage.t1Fittings);
        }
        // The filtered category is dropped before any adapter sees the list.
        filterItems();
    }

    private void filterItems() {
        int i;
        // Walks from the end so that removing index i never shifts an element that has not been
        // checked yet.
        for (i = alarmStatusItems.size() - 1; i >= 0; i--) {
            // Bits 4 to 7 of the type are compared with 9; shift binds tighter than &. A type of
            // 0x95 gives 9 and is removed, while 0x25 gives 2 and stays.
            if ((alarmStatusItems.get(i).getType() >> 4 & 0xF) == 9) alarmStatusItems.remove(i);
        }
    }

    /**
     * Full redraw from T1Manage after a request finishes or fails: data is reloaded first, then
     * texts, then switches.
     */
    private void resetView() {
        init();//在initButton之前必须更新
        initValue();
        initValueBtn();
        // Adapters and list heights are touched only after a fitting arm change, because only that
        // path sets refreshList.
        if (refreshList) {
            awayFittingItemAdapter.notifyDataSetChanged();
            stayFittingItemAdapter.notifyDataSetChanged();
            disarmFittingItemAdapter.notifyDataSetChanged();
            // Each list's height is recomputed after its data has changed.
            com.csst.commbase.ComBase.setListViewHeight(awayListView);
            com.csst.commbase.ComBase.setListViewHeight(stayListView);
            com.csst.commbase.ComBase.setListViewHeight(disarmListView);
            refreshList = false;
        }
    }

    @Override
    public void initView() {
        deviceNameView = findViewById(R.id.t1_name);
        versionView = findViewById(R.id.version);
        version2View = findViewById(R.id.t1_version_2);
        sirenTimeView = findViewById(R.id.t1_siren_time_show);
        awayTimeView = findViewById(R.id.t1_away_time_show);
        disalarmTimeView = findViewById(R.id.t1_disalarm_time_show);
        titleTextView = findViewById(R.id.title_string);
        scrollView = findViewById(R.id.scroll);
        timingDayTextView = findViewById(R.id.t1_set_timing_text);
        // Confirm button of the rename page; it is clickable only while the name field is not
        // empty.
        final Button btnPage2 = findViewById(R.id.btn_page_2);
        // 名称输入框
        changeNameEditText = findViewById(R.id.t1_name_edit);
        changeNameEditText
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Empty text greys the button and makes it unclickable; any text turns it
                        // white and makes it clickable again.
                        if (!TextUtils.isEmpty(s)) {
                            btnPage2.setTextColor(Color.WHITE);
                            btnPage2.setBackgroundResource(R.drawable.register_btn);
                            btnPage2.setClickable(true);
                        } else {
                            btnPage2.setTextColor(getResources().getColor(R.color.main_disable));
                            btnPage2.setBackgroundResource(R.mipmap.register_btn_disable);
                            btnPage2.setClickable(false);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        // Page views in index order. The index in each comment is the value passed to
        // executeChange and stored in currentLayoutPosition.
        final List<View> layoutViews = new ArrayList<>();
        /*主要设置界面——0*/
        layoutViews.add(findViewById(R.id.main));
        /*设置撤防布防点——1*/
        layoutViews.add(findViewById(R.id.away));
        /*设置在家布防点——2*/
        layoutViews.add(findViewById(R.id.stay));
        /*重新设置名称——3*/
        layoutViews.add(findViewById(R.id.page_3));
        /*查看设备版本——4*/
        layoutViews.add(findViewById(R.id.page_4));
        /*设置解除布防点——5*/
        layoutViews.add(findViewById(R.id.disalarm));
        /*设备版本描述——6*/
        layoutViews.add(findViewById(R.id.page_5));

        // One title per page, parallel to layoutViews: entry i titles page i, so both lists must
        // grow together and stay in the same order. Pages 4 and 6 share the device-version title.
        final List<Integer> titleStringResoure = new ArrayList<>();
        titleStringResoure.add(R.string.title_activity_t1_set);
        titleStringResoure.add(R.string.t1_set_away);
        titleStringResoure.add(R.string.t1_set_stay);
        titleStringResoure.add(R.string.t1_fitting_reset_name_title);
        titleStringResoure.add(R.string.t1_set_device_version);
        titleStringResoure.add(R.string.t1_set_disalarm);
        titleStringResoure.add(R.string.t1_set_device_version);

        // Page switcher: changeOther hides the keyboard, hides every page except the chosen one,
        // sets that page's title and records its index.
        layoutChange = new SimpleChange(activity, null
                , 0, 0) {//界面换页
            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != position) layoutViews.get(i).setVisibility(View.GONE);
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(getString(titleStringResoure.get(position)));
                currentLayoutPosition = position;
            }
        };

        // Only a t1_3 whose Device entry for its barcode reports C equal to 5 shows the zigbee
        // reset row. The zigbee and wifi version rows appear only when those strings are not
        // empty.
        if (t1.getT1Type() == T1.Type.t1_3 && Device.getInstance(t1.getBarcode()).getC() == 5) {
            findViewById(R.id.t1_3_function_zigbee_reset).setVisibility(View.VISIBLE);
            String zigbeeVersion = t1.getZigbeeVersion(), wifiVersion = t1.getWifiVersion();
            if (!TextUtils.isEmpty(zigbeeVersion)) {
                findViewById(R.id.t1_3_function_zigbee_version).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.t1_3_zigbee_version_text)).setText(zigbeeVersion);
            }
            if (!TextUtils.isEmpty(wifiVersion)) {
                findViewById(R.id.t1_3_function_wifi_version).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.t1_3_wifi_version_text)).setText(t1.getWifiVersion());
            }
        }
        TextView sirenTipTimeTV = (TextView) findViewById(R.id.t1_set_siren_string);
        // The siren value means seconds on a t1_2 and a repeat count on a t1_3. The label changes
        // to match, and the unit text is hidden for t1_3, the same split as the two pickers chosen
        // in onclick_change_siren_time.
        if (t1.getT1Type() == T1.Type.t1_2) {
            sirenTipTimeTV
                    .setText(R.string.t1_set_siren_time);
        } else if (t1.getT1Type() == T1.Type.t1_3) {
            sirenTipTimeTV
                    .setText(R.string.t1_set_siren_repeat);
            findViewById(R.id.t1_siren_time_unit).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.name2)).setText("T1");
        // Update info is cached by the four characters at indexes 3 to 6 of the barcode, so the
        // barcode must be at least seven characters long. On a cache miss the check is requested,
        // and its reply (type 18) fills updateInfo and redraws the update frame.
        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getBarcode().substring(3, 7));
        if (updateInfo != null) refreshUpdateFrame();
        else {
            t1Manage.setmCallBack(this);
            t1Manage.checkUpdateInfo(t1.getBarcode().substring(3, 7));
        }
    }

    /**
     * Copies name, version and siren value into their views; the product version goes to both the
     * main page and the version page.
     */
    private void initValue() {
        deviceNameView.setText(t1.getName());
        versionView.setText(t1.getProductVersion());
        version2View.setText(t1.getProductVersion());
        sirenTimeView.setText(String.valueOf(t1.getSirenDuration()));
        setTimingText();
    }

    private void initValueBtn() {
        // The first call sets the switch state directly; later calls go through toggleSwitch with
        // the device's current flag.
        if (init) {
            init = false;
            t1DelaySwitchView.setOpened(t1.isDelayEnable());
        } else {
            t1DelaySwitchView.toggleSwitch(t1.isDelayEnable());
        }
        // Delay times use the main color when delay is enabled. When it is disabled both read 0 in
        // the disabled color, and showDelayTimeSetLayout hides their rows.
        if (t1.isDelayEnable()) {//如果关闭了延时，那么逻辑就是不给显示除0外的任何值
            awayTimeView.setText(String.valueOf(t1.getAlarmDelay()));
            disalarmTimeView.setText(String.valueOf(t1.getDependDelay()));
            awayTimeView.setTextColor(getResources().getColor(R.color.main_color));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            awayTimeView.setText("0");
            disalarmTimeView.setText("0");
            awayTimeView.setTextColor(getResources().getColor(R.color.main_disable));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_disable));
        }
        showDelayTimeSetLayout(t1.isDelayEnable());
        // The timing switch and its row follow the device's regular defend flag on every redraw.
        timingSwitchView.setOpened(t1.isRegularDefendEnable());
        showTimingSetLayout(t1.isRegularDefendEnable());
    }

    @Override
    public void initButton() {
        // Shared back behaviour: leave a sub page for page 0, or finish from page 0. onKeyDown
        // repeats the same logic for the hardware key.
        View.OnClickListener backBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComBase.hideInputMethod(activity);
                if (currentLayoutPosition != 0) {
                    layoutChange.executeChange(0);
                } else finish();
            }
        };
        findViewById(R.id.back).setOnClickListener(backBtnListener);

        t1DelaySwitchView = findViewById(R.id.t1_set_delay);
        t1DelaySwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Sends the enable request. The predicate accepts the refreshed device only once
                // its delay flag is on, and in that case also warns when defendState is 1.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editDelayEnable(t1.getDeviceId(), true);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 device) {
                        if (device == null) return false;
                        if (device.isDelayEnable() && device.getDefendState() == 1) {
                            Tt.show(activity, getString(R.string.t1_operation_set_delay_s));
                        }
                        return device.isDelayEnable();
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Disable counterpart: accepted once the refreshed device reports the delay flag
                // off. A null device never satisfies either predicate.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editDelayEnable(t1.getDeviceId(), false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 device) {
                        if (device == null) return false;
                        return !device.isDelayEnable();
                    }
                });
            }
        });

        timingSwitchView = findViewById(R.id.t1_set_timing);
        timingSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The local t1 flag is set before editTiming sends the whole object, so the
                // request carries the new state; the predicate then waits for the refreshed device
                // to report that state.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1.setRegularDefendEnable(true);
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editTiming(t1, false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 device) {
                        if (device == null) return false;
                        return true == device.isRegularDefendEnable();
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        // Disabling clears the local flag first and then waits for the refreshed
                        // device to report it off.
                        t1.setRegularDefendEnable(false);
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editTiming(t1, false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 device) {
                        if (device == null) return false;
                        return !device.isRegularDefendEnable();
                    }
                });
            }
        });

        // The index device choice is stored only locally, under key index_device in the set store;
        // nothing is sent to the device.
        final MySampleDate mySampleDate = MySampleDate.getI(this, "set");
        SwitchView indexSwitch = findViewById(R.id.t1_set_index);
        // The switch starts on when the stored id matches this device's id, compared ignoring
        // case.
        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(String.valueOf(t1.getDeviceId()))) {
            indexSwitch.setOpened(true);
        }
        indexSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView switchView) {
                // Turning on stores this device's id and replaces any device chosen before.
                mySampleDate.saveInfo("index_device", String.valueOf(t1.getDeviceId()));
                switchView.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                // Turning off removes the key outright, through the static deleteInfo instead of
                // this store instance.
                MySampleDate.deleteInfo("index_device");
                switchView.toggleSwitch(false);
            }
        });
    }

    @Override
    public void initListView() {
        awayListView = findViewById(R.id.t1_set_fitting_away_list);
        // Mode 0 lists fittings for away arming; modes 1 and 2 below are stay and disarm. All
        // three adapters work over the same alarmStatusItems.
        awayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 0, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int state, final boolean arm) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {//repost设置的方法
                        // Marks the next reply as a fitting change so that onManageListener checks
                        // it in the type 4 branch.
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, state, arm);
                    }
                }, unit.new OnExecuteListener() {//设置为自定义的刷新条件
                    @Override
                    public boolean jugg(Object object) {
                        // For fitting changes the predicate is called with null. The fitting is
                        // then looked up by devicePartId in T1Manage.t1Fittings, the unfiltered
                        // list, and the change counts as applied once its away flag equals the
                        // requested arm value. A fitting that is not found returns false.
                        if (object != null) return false;
                        T1Fitting p = null;
                        for (T1Fitting t : T1Manage.t1Fittings) {
                            if (t.getDevicePartId().equals(devicePartId)) {
                                p = t;
                                break;
                            }
                        }
                        if (p == null) return false;
                        return arm == p.isMasterAwayDefend();
                    }
                });
            }
        });
        awayListView.setAdapter(awayFittingItemAdapter);
        com.csst.commbase.ComBase.setListViewHeight(awayListView);
        stayListView = findViewById(R.id.t1_set_fitting_stay_list);
        // Stay arming follows the same flow, checked against isMasterHomeDefend.
        stayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 1, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int state, final boolean arm) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {//repost设置的方法
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, state, arm);
                    }
                }, unit.new OnExecuteListener() {//设置为自定义的刷新条件
                    @Override
                    public boolean jugg(Object object) {
                        if (object != null) return false;
                        T1Fitting p = null;
                        for (T1Fitting t : T1Manage.t1Fittings) {
                            if (t.getDevicePartId().equals(devicePartId)) {
                                p = t;
                                break;
                            }
                        }
                        if (p == null) return false;
                        return arm == p.isMasterHomeDefend();
                    }
                });
            }
        });
        stayListView.setAdapter(stayFittingItemAdapter);
        com.csst.commbase.ComBase.setListViewHeight(stayListView);
        disarmListView = findViewById(R.id.t1_set_fitting_disalarm_list);
        // Disarm follows the same flow, checked against isMasterUnDefend.
        disarmFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 2, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int state, final boolean arm) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {//repost设置的方法
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, state, arm);
                    }
                }, unit.new OnExecuteListener() {//设置为自定义的刷新条件
                    @Override
                    public boolean jugg(Object object) {
                        if (object != null) return false;
                        T1Fitting p = null;
                        for (T1Fitting t : T1Manage.t1Fittings) {
                            if (t.getDevicePartId().equals(devicePartId)) {
                                p = t;
                                break;
                            }
                        }
                        if (p == null) return false;
                        return arm == p.isMasterUnDefend();
                    }
                });
            }
        });
        disarmListView.setAdapter(disarmFittingItemAdapter);
        com.csst.commbase.ComBase.setListViewHeight(disarmListView);
    }

    /**
     * Opens the rename page with the current name already filled in.
     */
    public void onclick_change_name(View v) {
        layoutChange.executeChange(3);
        changeNameEditText
                .setVisibility(View.VISIBLE);
        changeNameEditText.setText(t1.getName());
    }

    /**
     * Validation runs first. The name is then applied to t1 before the request, with the old one
     * saved in nameBeforeEdit so a failure reply can restore it; success is handled as type 8 in
     * onManageListener.
     */
    public void onclick_reset_name_finish(View v) {
        if (checkInfo(8)) {
            final String name = changeNameEditText.getText().toString();
            showCustomProgressDialog();
            nameBeforeEdit = t1.getName();
            t1.setName(name);
            t1Manage.setmCallBack(this);
            t1Manage.editName(t1);
        }
    }

    /**
     * Offline devices are refused. Otherwise the picker depends on the type: seconds for t1_2 and
     * repeat count for t1_3; any other type does nothing.
     */
    public void onclick_change_siren_time(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else if (t1.getT1Type() == T1.Type.t1_2) {
            changeVolumeTime();
        } else if (t1.getT1Type() == T1.Type.t1_3) {
            changeVolumeRepeatTime();
        }
    }

    /**
     * Picker rows are the custom entry followed by 0s to 1800s in steps of 60, 32 rows in all.
     */
    private void changeVolumeTime() {
        ArrayList<String> temp = new ArrayList<>();
        temp.add(getString(R.string.t1_set_time_custom));
        for (int i = 0; i <= 30 * 60; i += 60)
            temp.add(i + "s");
        OnInputConfirmListener onInputConfirmListener = new OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String inputValue) {
                // Typed values: empty input is ignored, negatives become 0, and anything above
                // 1800 is refused with a warning, so 1800 is the largest value sent.
                if (TextUtils.isEmpty(inputValue)) return;
                int setVal = Integer.parseInt(inputValue);
                if (setVal < 0) setVal = 0;
                if (setVal > 1800) {
                    showWarningMessage(getString(R.string.t1_set_siren_time_input_remind));
                    return;
                }
                final int finalSetVal = setVal;
                // The predicate waits until the refreshed device reports exactly the duration that
                // was sent.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editSiren(t1.getDeviceId(), "sirenDuration", finalSetVal);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 device) {
                        return finalSetVal == device.getSirenDuration();
                    }
                });
            }
        };
        showPickView(R.string.t1_set_siren_time, temp, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Row 0 opens the custom input dialog; row k sends (k - 1) * 60 seconds, so row 3
                // sends 120.
                if (options1 != 0) {
                    final int setVal = (options1 - 1) * 60;
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1Manage.setmCallBack(T1SetActivity.this);
                            t1Manage.editSiren(t1.getDeviceId(), "sirenDuration", setVal);
                        }
                    }, unit.new OnExecuteListener<T1>() {
                        @Override
                        public boolean jugg(T1 device) {
                            return setVal == device.getSirenDuration();
                        }
                    });
                } else
                    showInputDialog(R.string.t1_set_siren_time, onInputConfirmListener, InputType.TYPE_CLASS_NUMBER, 4, R.string.t1_set_siren_time_input_remind);
            }
        });
    }

    /**
     * Repeat-count picker for t1_3 with rows 1 to 30.
     */
    private void changeVolumeRepeatTime() {
        ArrayList<String> temp = new ArrayList<>();
        for (int i = 1; i <= 30; i++)
            temp.add(i + "");
        showPickView(R.string.t1_set_siren_repeat, temp, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The row index is zero based, so row 0 sends 1 and row 29 sends 30.
                final int setVal = options1 + 1;
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editSiren(t1.getDeviceId(), "sirenDuration", setVal);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 device) {
                        return setVal == device.getSirenDuration();
                    }
                });
            }
        });
        // Preselects the current count, so a stored 5 selects row 4; the picker wraps around.
        timePickView.setCyclic(true);
        timePickView.setSelectOptions(t1.getSirenDuration() - 1);
    }

    /**
     * Only acts while delay is enabled. The picker lists custom, 0s and 5s, then 10s to 300s in
     * steps of 10.
     */
    public void onclick_change_away_time(View v) {
        if (t1.isDelayEnable()) {
            ArrayList<String> temp = new ArrayList<>();
            temp.add(getString(R.string.t1_set_time_custom));
            temp.add("0s");
            temp.add("5s");
            for (int i = 10; i <= 5 * 60; i += 10)
                temp.add(i + "s");
            OnInputConfirmListener onInputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String inputValue) {
                    if (TextUtils.isEmpty(inputValue)) return;
                    final int setVal = Integer.parseInt(inputValue);
                    // Typed values must be 5 to 300, so 0 can only be chosen through its picker
                    // row.
                    if (setVal < 5 || setVal > 300) {
                        showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        return;
                    }
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1Manage.setmCallBack(T1SetActivity.this);
                            t1Manage.editDelay(t1.getDeviceId(), "alarmDelay", setVal);
                        }
                    }, unit.new OnExecuteListener<T1>() {
                        @Override
                        public boolean jugg(T1 device) {
                            return setVal == device.getAlarmDelay();
                        }
                    });
                }
            };
            showPickView(R.string.t1_set_away_time, temp, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 != 0) {
                        // Row 1 gives 0, row 2 gives 5, and row k from 3 on gives (k - 2) * 10, so
                        // row 3 is 10 and row 32 is 300.
                        final int setVal = (options1 == 1) ? 0 : (options1 == 2) ? 5 : (options1 - 2) * 10;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editDelay(t1.getDeviceId(), "alarmDelay", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 device) {
                                return setVal == device.getAlarmDelay();
                            }
                        });
                    } else
                        showInputDialog(R.string.t1_set_away_time, onInputConfirmListener, InputType.TYPE_CLASS_NUMBER, 3, R.string.t1_set_away_time_input_remind);
                }
            });
        }
    }

    /**
     * Uses the same lists and ranges as the away delay, but the value is sent as dependDelay and
     * checked against getDependDelay; the input warning reuses the away text.
     */
    public void onclick_change_disalarm_time(View v) {
        if (t1.isDelayEnable()) {
            ArrayList<String> temp = new ArrayList<>();
            temp.add(getString(R.string.t1_set_time_custom));
            temp.add("0s");
            temp.add("5s");
            for (int i = 10; i <= 5 * 60; i += 10)
                temp.add(i + "s");
            OnInputConfirmListener onInputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String inputValue) {
                    if (TextUtils.isEmpty(inputValue)) return;
                    final int setVal = Integer.parseInt(inputValue);
                    if (setVal < 5 || setVal > 300) {
                        showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        return;
                    }
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1Manage.setmCallBack(T1SetActivity.this);
                            t1Manage.editDelay(t1.getDeviceId(), "dependDelay", setVal);
                        }
                    }, unit.new OnExecuteListener<T1>() {
                        @Override
                        public boolean jugg(T1 device) {
                            return setVal == device.getDependDelay();
                        }
                    });
                }
            };
            showPickView(R.string.t1_set_disalarm_time, temp, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 != 0) {
                        // Same row mapping as the away delay picker.
                        final int setVal = (options1 == 1) ? 0 : (options1 == 2) ? 5 : (options1 - 2) * 10;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editDelay(t1.getDeviceId(), "dependDelay", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 device) {
                                return setVal == device.getDependDelay();
                            }
                        });
                    } else
                        showInputDialog(R.string.t1_set_disalarm_time, onInputConfirmListener, InputType.TYPE_CLASS_NUMBER, 3, R.string.t1_set_away_time_input_remind);
                }
            });
        }
    }

    /**
     * Hides the confirm view and shows the sending progress dialog; no request is made here.
     */
    public void confirm(View view) {
        findViewById(R.id.confirm).setVisibility(View.GONE);
        showProgressDialog(getString(R.string.t1_operation_sending), false);
    }

    /**
     * Navigation to the away, stay and disarm fitting pages is refused while the device is
     * offline.
     */
    public void onclick_go_set_away(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else layoutChange.executeChange(1);
    }

    public void onclick_go_set_stay(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else layoutChange.executeChange(2);
    }

    public void onclick_go_set_disarm(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else layoutChange.executeChange(5);
    }


    /**
     * After confirmation deleteT1 is sent; its reply in onManageListener sets the DELETE result
     * and finishes the screen.
     */
    public void onclick_deletc_device(View v) {//删除设备
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.t1_operation_sending), true);
                t1Manage.setmCallBack(T1SetActivity.this);
                t1Manage.deleteT1(t1);
            }
        }});
    }

    /**
     * Opens T1InfoActivity with type t1.
     */
    public void onclick_check_device_info(View v) {
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "t1");
        startActivity(intent);
    }

    /**
     * Needs a non-empty main version and an online device. Without a newer version page 4 is
     * shown. Otherwise page 6 opens, lastUpdate is reset to -1 and one progress query is sent; its
     * reply (type 20) starts the polling timer if none is running and no failure is recorded.
     */
    public void onclick_view_device_version(View v) {
        if (!TextUtils.isEmpty(t1.getMainVersion())) {
            if (t1.isOnline()) {
                if (!hasNewVersion(t1.getMainVersion())) {
                    layoutChange.executeChange(4);
                } else {
                    layoutChange.executeChange(6);
                    lastUpdate = -1;
                    t1Manage.setmCallBack(this);
                    t1Manage.getUpdateProgress(t1.getDeviceId());
                }
            } else {
                Tt.show(this, getString(R.string.t1_operation_failed_offline));
            }
        } else {
            Tt.show(this, getString(R.string.t1_set_jump_fail));
        }
    }

    /**
     * TimingActivity is started for a result; RESULT_OK makes onActivityResult reload t1 and the
     * timing text.
     */
    public void onclick_view_timing(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            Intent intent = new Intent(this, TimingActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * After confirmation the add-device flow runs in wifi-reset mode. The device is identified by
     * MAC on a t1_2 and by barcode otherwise, and result code 6 from that flow finishes this
     * screen as deleted.
     */
    public void onclick_reset_wifi(View v) {
        showConfirmMessage(R.string.t1_set_wifi_reset_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(T1SetActivity.this, AddDeviceActivity.class);
                intent.putExtra("input", false);
                intent.putExtra("resetWifi", true);
                intent.putExtra("result", t1.getT1Type() == T1.Type.t1_2 ? t1.getMacAddress() : t1.getBarcode());
                intent.putExtra("type", t1.getType());
                startActivityForResult(intent, 0);
            }
        }});
    }

    /**
     * After confirmation a zigbee reset is requested, with no progress dialog shown.
     */
    public void onclick_reset_zigbee(View v) {
        showConfirmMessage(R.string.t1_3_set_zigbee_reset_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                t1Manage.setmCallBack(T1SetActivity.this);
                t1Manage.resetZigbee(t1.getDeviceId());
            }
        }});
    }

    /**
     * Opens NewTimingActivity with the device id, user id and type, without waiting for a result.
     */
    public void onclick_go_set_timing(View v) {//进入时间设置
        Intent intent = new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId", t1.getDeviceId());
        intent.putExtra("userId", t1.getUserId());
        intent.putExtra("type", t1.getType());
        startActivity(intent);
    }

    /**
     * 参数检错
     *
     * @param type —— 检测的类型
     * @return 是否通过检测
     */
    private boolean checkInfo(int type) {
        // Only type 8, the rename, has checks; every other type passes. An empty name sets a field
        // error. Otherwise checkNameLegal returns 0 for a legal name, or a string resource id that
        // is shown as a toast.
        if (type == 8) {
            if (TextUtils.isEmpty(changeNameEditText.getText().toString())) {
                changeNameEditText.setError(getString(R.string.error_field_required));
                return false;
            }
            int res = TextHelper.checkNameLegal(changeNameEditText
                    .getText().toString());
            if (res != 0) {
                Tt.show(this, getString(res));
                return false;
            }
        }
        return true;
    }

    /**
     * Both delay rows share one visibility.
     */
    private void showDelayTimeSetLayout(boolean opened) {
        findViewById(R.id.t1_disalarm_time_layout).setVisibility(opened ? View.VISIBLE : View.GONE);
        findViewById(R.id.t1_away_time_layout).setVisibility(opened ? View.VISIBLE : View.GONE);
    }

    private void showTimingSetLayout(boolean opened) {
        findViewById(R.id.t1_set_timing_layout).setVisibility(opened ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && timePickView != null && timePickView
                .isShowing()) {
            timePickView.dismiss();
            return true;
        }
        // Otherwise back behaves like the title bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ComBase.hideInputMethod(this);
            if (currentLayoutPosition != 0) layoutChange.executeChange(0);
            else finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onManageListener(int state, int type, Object object) {
        // Every reply dismisses the progress dialog first.
        dismissProgressDialog();
        // States 2007 and -4 are both failures; if a rename was pending, its old name is restored
        // on t1 before the redraw.
        if ((state == 2007 || state == -4) && nameBeforeEdit != null) {
            t1.setName(nameBeforeEdit);
            nameBeforeEdit = null;
        }
        // 2007 is reported as offline and -4 as a network failure. Both stop the unit through
        // cutDownWithoutFail and redraw from current data.
        if (state == 2007) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            unit.cutDownWithoutFail();
            resetView();
            return;
        }
        if (state == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDownWithoutFail();
            resetView();
            return;
        }
        //这里进行不在判断错误的基础上刷新了，是在请求需要刷新时如果产生了错误那么才会更新界面，否则照旧
        if (type == -1) {
            Tt.show(this, getString(R.string.t1_operation_failed));
            unit.cutDownWithoutFail();
            resetView();
            return;
        }
        switch (type) {
            case 11://删除T1
                // Deletion clears the stored index device when it was this one, then finishes with
                // the DELETE result.
                setResult(T1Activity.DELETE);
                if (MySampleDate.get().getStringValue("index_device").equals(String.valueOf(t1.getDeviceId())))
                    MySampleDate.deleteInfo("index_device");
                finish();
                break;
            case 3://设备信息
                // Device info only completes a device-level edit, because fitting changes set
                // refreshList and are judged in the type 4 branch. The pending predicate receives
                // T1Manage.t1, and unit.finish runs when the predicate accepts it.
                if (!refreshList && object instanceof T1) {
                    if (unit.executeListener != null && unit.executeListener.juggToRefreshUI(T1Manage.t1)) {
                        unit.finish();//unit用的是自己查询线程，需要设置完成
                    }
                }
                break;
            case 4://配件列表
                // Fitting list replies are judged only while a fitting change is pending. The
                // predicate gets a null argument, matching the list predicates in initListView.
                if (refreshList && object instanceof ArrayList) {
                    if (unit.executeListener != null && unit.executeListener.juggToRefreshUI(null)) {
                        unit.finish();
                    }
                }
                break;
            case 8://修改名称
                // Rename confirmed: the old name is no longer needed, and the main page shows the
                // new name.
                dismissCustomProgressDialog();
                nameBeforeEdit = null;
                deviceNameView.setText(changeNameEditText.getText().toString());
                layoutChange.executeChange(0);
                break;
            case 15://删除设备
                // The reply object is a Boolean; false shows a failure toast and keeps the screen
                // open.
                if ((boolean) object) {
                    setResult(T1Activity.DELETE);
                    finish();
                } else {
                    Tt.show(this, getString(R.string.t1_operation_failed));
                }
                break;
            case 18://检查更新
                // A successful check reloads the cached update info and redraws the version frame.
                if ((boolean) object) {
                    updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getBarcode().substring(3, 7));
                    refreshUpdateFrame();
                }
                break;
            case 19://开始更新
                // Update accepted: polling restarts, and startUpdateProgress cancels the timer
                // that onclick_update started.
                if ((boolean) object) {
                    startUpdateProgress();
                }
                break;
            case 20://更新进度
                // A null progress reply is ignored.
                if (object == null) return;
                // After a finished update only the timer field is cleared. Otherwise polling
                // starts if none is running, no failure is recorded and the activity is not
                // finishing; a finishing activity cancels the timer instead. The JSON is then
                // applied in update().
                if (updateFinish) {
                    updateTimer = null;
                    return;
                } else if (updateTimer == null && !isFinishing() && !updateFail) {
                    startUpdateProgress();
                } else if (isFinishing() && updateTimer != null) updateTimer.cancel();
                update((String) object);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // RESULT_OK from a child reloads t1 and the timing text. Result code 6 means the device
        // was removed, so this screen passes DELETE up and finishes. Other codes go to the base
        // class.
        if (resultCode == RESULT_OK) {
            t1 = T1Manage.t1;
            setTimingText();
        } else if (resultCode == 6) {
            setResult(T1Activity.DELETE);
            finish();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void setTimingText() {
        // Both times are converted by T1Manage.getLocalTime before formatting.
        String startTime = format.format(T1Manage.getLocalTime(t1.getRegularDefendTime()));
        String endTime = format.format(T1Manage.getLocalTime(t1.getRegularUnDefendTime()));
        // The text is written only when at least one time is not 00:00; when both are 00:00 the
        // view keeps whatever it showed before.
        if (!startTime.equals("00:00") || !endTime.equals("00:00")) {
            String regular = startTime + "--" + endTime;
            timingDayTextView.setText(regular);
        }
    }

    /**
     * One-second debounce: each call cancels the previous timer, so only the last task scheduled
     * within a second runs.
     */
    private void setSirenVolumeDelay(TimerTask timerTask) {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    private void refreshUpdateFrame() {
        // With a newer version, the icon, new-version label and notes are shown. The progress
        // views that updateProgress and update() draw into are also looked up here; these two
        // fields are assigned only in this branch.
        if (hasNewVersion(t1.getMainVersion())) {
            findViewById(R.id.new_version_ico).setVisibility(View.VISIBLE);
            hasNewVersion = true;
            ((TextView) findViewById(R.id.version_3)).setText(getString(R.string.new_version, updateInfo.getProductVersion()));
            ((TextView) findViewById(R.id.update_content)).setText(updateInfo.getText());
            updateProgress = findViewById(R.id.update_progress);
            mUpdateRemindText = findViewById(R.id.update_remind);
        } else {
            versionView.setVisibility(View.VISIBLE);
            findViewById(R.id.new_version_ico).setVisibility(View.GONE);
        }
        // The current versions are written in both cases.
        versionView.setText(t1.getProductVersion());
        ((TextView) findViewById(R.id.version_2)).setText(getString(R.string.now_version, t1.getMainVersion()));
    }

    public void onclick_update(View v) {
        // Ignored while a polling timer exists, so this button cannot start a running update a
        // second time.
        if (updateTimer == null) {
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t1Manage.setmCallBack(T1SetActivity.this);
                    // Sends the target version from updateInfo, clears both end flags so the poll
                    // loop can run, and starts polling at once.
                    t1Manage.deviceUpdate(t1.getDeviceId(), updateInfo.getProductVersion());
                    updateFail = false;
                    updateFinish = false;
                    startUpdateProgress();
                }
            }});
        }
    }

    private void update(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The state code picks the branch. Each family has 1xx, 2xx and 3xx variants, and the
            // 102, 202 and 302 states also set the remind text to the update_zigbee, update_mcu
            // and update_wifi strings.
            int state = jsonObject.getInt("state");
            switch (state) {
                case 1://准备更新
                    updateProgress(0);
                    break;
                case 2://下载中
                case 4://下载中
                case 102:
                case 104:
                case 202:
                case 204:
                case 302:
                case 304:
                    // downloadProgress is read as a percentage, so 40 draws 40% of the bar.
                    updateProgress(jsonObject.getInt("downloadProgress"));
                    switch (state) {
                        case 102:
                            mUpdateRemindText.setText(R.string.update_zigbee);
                            break;
                        case 202:
                            mUpdateRemindText.setText(R.string.update_mcu);
                            break;
                        case 302:
                            mUpdateRemindText.setText(R.string.update_wifi);
                            break;
                    }
                    break;
                case 3:
                case 6:
                case 103:
                case 203:
                case 303:
                case 106:
                case 206:
                case 306:
                    // Failure states are acted on only once. The first one sets updateFail, stops
                    // polling, restores the button text and color, hides the progress layout and
                    // empties the bar. The message differs while lastUpdate is still -1.
                    if (!updateFail) {
                        if (lastUpdate == -1) showWarningMessage(getString(R.string.update_fail_last));
                        else showWarningMessage(getString(R.string.update_fail));
                        if (updateTimer != null) updateTimer.cancel();
                        updateTimer = null;
                        updateFail = true;
                        TextView tv = findViewById(R.id.update);
                        tv.setText(R.string.update);
                        tv.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                case 5:
                    // Completion reported before any progress has been drawn, while the device
                    // still has an older main version, is handled like a failure but with no
                    // message.
                    if (lastUpdate == -1 && hasNewVersion(t1.getMainVersion())) {
                        updateFail = true;
                        if (updateTimer != null) updateTimer.cancel();
                        updateTimer = null;
                        TextView tv = findViewById(R.id.update);
                        tv.setText(R.string.update);
                        tv.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    } else {
                        // Otherwise the new product version from the JSON is stored on t1, the
                        // frame is redrawn and the bar filled. When page 6 is visible, a dialog
                        // then finishes the activity with F1Activity.DELETE as its result.
                        if (updateTimer != null) updateTimer.cancel();
                        hasNewVersion = false;
                        updateFinish = true;
                        t1.setProductVersion(jsonObject.getString("newProductVersion"));
                        refreshUpdateFrame();
                        updateProgress(100);
                        if (currentLayoutPosition == 6)
                            showWarningMessageWithoutCancel(R.string.update_success, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(F1Activity.DELETE);
                                    finish();
                                }
                            });
                    }
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and ignored.
            e.printStackTrace();
        }
    }

    private void updateProgress(int progress) {
        // Converts the percentage to a fraction and returns early if it is unchanged. The bar
        // width is 350 dp times the fraction, converted to pixels, so 40 gives 140 dp.
        float number = ((float) progress) / 100;
        if (lastUpdate == number) return;
        ViewGroup.LayoutParams layoutParams = updateProgress.getLayoutParams();
        layoutParams.width = ComBase.dip2px(this, (int) (350 * number));
        updateProgress.setLayoutParams(layoutParams);
        lastUpdate = number;
    }

    private void startUpdateProgress() {
        // Any running timer is cancelled first; after a recorded failure nothing new is started.
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail) {
                return;
            }
        }
        updateTimer = new Timer();
        // pollTimer keeps this timer so the loop can tell when updateTimer has been replaced or
        // cleared.
        final Timer pollTimer = updateTimer;
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task sleeps 3 s between polls and returns once its timer is replaced or
                // cleared, the update has finished or failed, or the activity is finishing.
                while (pollTimer == updateTimer && !updateFinish && !updateFail && !isFinishing()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flags are checked again after the sleep so that no poll is sent for an
                    // update that ended in the meantime.
                    if (!updateFinish && !updateFail && !isFinishing()) {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.getUpdateProgress(t1.getDeviceId());
                    }
                }
            }
        }, 3000);
        // While polling, the button shows the updating text in the disabled color and the progress
        // layout is visible.
        TextView tv = findViewById(R.id.update);
        tv.setText(R.string.updating);
        tv.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing updateTimer makes the poll loop's identity check fail, so its
        // thread stops after the current sleep. The fitting manager's callback is cleared as well.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        t1FittingManage.setmCallBack(null);
    }

    /**
     * Compares the given version with updateInfo's version segment by segment. Both are split on
     * underscores; a version with two or fewer segments never counts as older, and segment 1 is
     * skipped. Each other segment's first character is searched for in every new segment,
     * UpdateVersions.hasNewVersions decides on each match, and any true result returns true. For
     * example, a12_x_b3 checks a12 and b3 against new segments containing a and b. Returns false
     * when there is no update info or the main version is empty.
     */
    private boolean hasNewVersion(String version) {
        if (updateInfo == null || TextUtils.isEmpty(t1.getMainVersion())) return false;
        String[] versions = version.split("_");
        String[] newVersions = updateInfo.getProductVersion().split("_");
        if (versions.length <= 2) return false;
        for (int i = 0; i < versions.length; i++) {
            if (i == 1) continue;
            String tempA = versions[i].substring(0, 1);
            for (int j = 0; j < newVersions.length; j++) {
                if (newVersions[j].contains(tempA)) {
                    if (UpdateVersions.hasNewVersions(versions[i], newVersions[j])) return true;
                }
            }
        }
        return false;
    }
}
