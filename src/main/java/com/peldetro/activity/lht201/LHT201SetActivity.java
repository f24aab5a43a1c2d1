/*
 * Runs a multi-page settings screen for the device held in LHT201Manage.lht201, switching between
 * seven stacked layouts with a SimpleChange and sending edits such as name, delay, siren repeat,
 * scheduled arming, per-fitting arm modes, deletion, resets and firmware update through
 * LHT201Manage or T1FittingManage. Most edits go through a BlockRefreshUnit: the request runs,
 * manager replies arrive in onManageListener, and a per-edit jugg check decides whether the reply
 * shows the change took effect, after which resetView reloads the static device and fitting data
 * into the views. The firmware flow polls progress from a Timer thread every few seconds and feeds
 * each JSON reply to update, which moves a progress bar and ends the polling on success or
 * failure. The manager callback is set to this activity right before each request and cleared in
 * onDestroy.
 */
package com.peldetro.activity.lht201;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.T1FittingManage;
import com.peldetro.control.T1Manage;
import com.peldetro.helper.TextHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.sub_activity.f1.F1Activity;
import com.peldetro.sub_activity.t1.NewTimingActivity;
import com.peldetro.sub_activity.t1.T1InfoActivity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.LHT201;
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

/**
 * Implements HttpUtil.OnManageCallBack so it can register itself on the managers; replies are told
 * apart only by their which and eventCode values inside onManageListener, not by which request was
 * sent.
 */
public class LHT201SetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    /**
     * Working reference to the static LHT201Manage.lht201. init and onActivityResult read it
     * again, and the rename and scheduled-arm edits change fields on this object before sending it
     * to the manager.
     */
    private LHT201 device;
    private TextView deviceNameView;
    private TextView versionView;
    private NumberSelector sirenSelector;
    private ScrollView scrollView;
    private TextView titleTextView;
    private SwitchView timingSwitchView;
    private TextView timingDayTextView;
    private BlockRefreshUnit unit;
    private LHT201Manage deviceManage;
    private T1FittingManage t1FittingManage;
    /**
     * Fittings shown by the three arm-mode lists, built from LHT201Manage.t1Fittings minus the
     * entries that filterItems removes.
     */
    private ArrayList<T1Fitting> alarmStatusItems;
    /**
     * True while a per-fitting arm change is pending. It makes onManageListener accept list
     * replies (event 4) and ignore device replies (event 3), and tells resetView to redraw the
     * lists and then clear it.
     */
    private boolean refreshList = false;
    private ListView awayListView;
    private T1SetFittingItemAdapter awayFittingItemAdapter;
    private ListView stayListView;
    private T1SetFittingItemAdapter stayFittingItemAdapter;
    private ListView disarmListView;
    private T1SetFittingItemAdapter disarmFittingItemAdapter;
    /**
     * Index of the visible page in initView's layoutViews list, from 0 to 6. Back handling returns
     * to 0 before it will finish the activity.
     */
    private int currentLayoutPosition = 0;
    private SwitchView t1DelaySwitchView;
    private EditText changeNameEditText;
    /**
     * Single-shot timer owned by setSirenVolumeDelay; each call cancels and replaces it.
     */
    private Timer timer;
    /**
     * Name the device had before a rename was sent, so a failed reply can restore it; null when no
     * rename is pending.
     */
    private String nameBeforeEdit;
    private SimpleChange layoutChange;
    private TextView sirenTimeView;
    private TextView awayTimeView;
    /**
     * First-pass flag for initValueBtn: the delay switch is set directly once, then moved with
     * toggleSwitch on later refreshes.
     */
    private boolean init = true;
    private TextView disalarmTimeView;
    /**
     * Formats the scheduled arm and disarm times as 24-hour hours and minutes, for example 07:05.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private TextView mUpdateRemindText;
    private DeviceUpdateInfo updateInfo;
    /**
     * Set by refreshUpdateFrame when the device's main version is older than the cached update
     * info; cleared when an update reports success.
     */
    private boolean hasNewVersion = false;
    /**
     * Timer whose task polls update progress. startUpdateProgress replaces it, and the polling
     * loop stops once this field no longer points at its own timer.
     */
    private Timer updateTimer;
    private ImageView updateProgress;
    private TextView version2View;
    /**
     * Last drawn progress ratio from 0 to 1, or -1 when nothing has been drawn since the version
     * page was opened. Failure handling uses -1 to choose the update_fail_last message over
     * update_fail.
     */
    private float lastUpdate = -1;
    /**
     * Set when the update reports failure; it stops polling and keeps later failure replies from
     * showing a second message.
     */
    private boolean updateFail = false;
    /**
     * Set when the update reports success; the polling loop and the event 20 branch stop on it.
     */
    private boolean updateFinish = false;

    /**
     * Passes the layout resource and the onCreateFlag setting to MyBaseActivity through its fields
     * before onCreate runs.
     */
    public LHT201SetActivity() {
        layoutResID = R.layout.activity_lht201_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so device and alarmStatusItems are filled before anything else reads
        // them.
        init();
        deviceManage = LHT201Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);

        // The unit's hooks: refreshUI and fail both rebuild the views from the static data, fail
        // also shows the network failure text, and execCheck asks for the device info again so the
        // jugg checks can see its fresh state.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                resetView();
            }

            @Override
            protected void fail() {
                // fail posts its work through the activity's run helper as two separate MyRun
                // tasks, the view reset first and the message second.
                LHT201SetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        resetView();
                    }
                });
                LHT201SetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(LHT201SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                // The callback is registered again before the request because onDestroy sets it to
                // null and other requests in this class register it the same way.
                deviceManage.setmCallBack(LHT201SetActivity.this);
                deviceManage.getT1Info(String.valueOf(device.getDeviceId()));
            }
        };
        // initValue and initValueBtn come after initActivity and the switch to page 0, the main
        // settings page, because they write into views and switches that initView and initButton
        // look up.
        super.initActivity();
        layoutChange.executeChange(0);
        initValue();
        initValueBtn();
    }

    /**
     * Reloads device and the fitting list from LHT201Manage; it runs on create and again on every
     * resetView.
     */
    private void init() {
        device = LHT201Manage.lht201;
        // On later calls the existing list object is cleared and refilled instead of replaced, so
        // the object handed to the three adapters in initListView is the one that holds the
        // current items.
        if (alarmStatusItems != null) {
            alarmStatusItems.clear();
            if (LHT201Manage.t1Fittings != null) {
                alarmStatusItems.addAll(LHT201Manage.t1Fittings);
            }
        } else {
            alarmStatusItems = new ArrayList<>();
            // The static fitting list can be null on first entry and is only copied when it is
            // present. The refill branch above does the same.
            if (LHT201Manage.t1Fittings != null) {
                alarmStatusItems.addAll(LHT201Manage.t1Fittings);
            }
        }
        // Filtering follows both branches, so the reused list is pruned again on each refresh.
        filterItems();
    }

    /**
     * Walks from the end so that removals don't shift indexes not yet visited, and removes each
     * fitting whose type has 0x9 in bits 4 to 7. For type 0x93, 0x93 >> 4 & 0xf is 0x9 and the
     * item goes; for 0x13 it is 0x1 and the item stays.
     */
    private void filterItems() {
        for (int i = (alarmStatusItems.size() - 1); i >= 0; i--) {
            if ((byte) (alarmStatusItems.get(i).getType() >> 4 & 0xf) == 0x9) {
                alarmStatusItems.remove(i);
            }
        }
    }

    /**
     * Shared refresh after a reply: it reads the static data again and rewrites the values and
     * switches. Only when a list operation was pending does it notify the three adapters and
     * recompute the list heights.
     */
    private void resetView() {
        init();
        initValue();
        initValueBtn();
        if (refreshList) {
            awayFittingItemAdapter.notifyDataSetChanged();
            stayFittingItemAdapter.notifyDataSetChanged();
            disarmFittingItemAdapter.notifyDataSetChanged();
            // Each list's height is recomputed after its data changes, just as initListView does
            // right after setting each adapter.
            com.csst.commbase.ComBase.setListViewHeight(awayListView);
            com.csst.commbase.ComBase.setListViewHeight(stayListView);
            com.csst.commbase.ComBase.setListViewHeight(disarmListView);
            refreshList = false;
        }
    }

    @Override
    public void initView() {
        deviceNameView = (TextView) findViewById(R.id.t1_name);
        versionView = (TextView) findViewById(R.id.version);
        version2View = (TextView) findViewById(R.id.t1_version_2);
        sirenTimeView = (TextView) findViewById(R.id.t1_siren_time_show);
        awayTimeView = (TextView) findViewById(R.id.t1_away_time_show);
        disalarmTimeView = (TextView) findViewById(R.id.t1_disalarm_time_show);
        titleTextView = (TextView) findViewById(R.id.title_string);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        timingDayTextView = (TextView) findViewById(R.id.t1_set_timing_text);
        Button btnPage2 = (Button) findViewById(R.id.btn_page_2);
        changeNameEditText = (EditText) findViewById(R.id.t1_name_edit);

        // The rename confirm button is enabled and styled only while the name field holds at least
        // one character; an empty field greys it out and makes it unclickable.
        changeNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
            public void afterTextChanged(Editable s) {
            }
        });

        // The seven pages in index order: 0 main, 1 away, 2 stay, 3 rename, 4 version, 5 disarm,
        // and 6 the update page held in page_5. titleStringResoure must stay parallel to this
        // list, because changeOther indexes both with the same position.
        List<View> layoutViews = new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.away));
        layoutViews.add(findViewById(R.id.stay));
        layoutViews.add(findViewById(R.id.page_3));
        layoutViews.add(findViewById(R.id.page_4));
        layoutViews.add(findViewById(R.id.disalarm));
        layoutViews.add(findViewById(R.id.page_5));

        final List<Integer> titleStringResoure = new ArrayList<>();
        titleStringResoure.add(R.string.title_activity_t1_set);
        titleStringResoure.add(R.string.t1_set_away);
        titleStringResoure.add(R.string.t1_set_stay);
        titleStringResoure.add(R.string.t1_fitting_reset_name_title);
        titleStringResoure.add(R.string.t1_set_device_version);
        titleStringResoure.add(R.string.t1_set_disalarm);
        titleStringResoure.add(R.string.t1_set_device_version);
        // changeOther hides the soft keyboard, hides every page except the chosen one, shows the
        // chosen one, sets its title and records the position for back handling.
        layoutChange = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(LHT201SetActivity.this.activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != position) {
                        layoutViews.get(i).setVisibility(View.GONE);
                    }
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(getString(titleStringResoure.get(position)));
                currentLayoutPosition = position;
            }
        };

        // When getC on the Device looked up by this barcode returns 0x5, the zigbee reset row is
        // shown, and each of the two version rows is shown only when its version string is
        // non-empty.
        if (Device.getInstance(device.getBarcode()).getC() == 0x5) {
            findViewById(R.id.t1_3_function_zigbee_reset).setVisibility(View.VISIBLE);
            String zigbeeVersion = device.getZigbeeVersion();
            String wifiVersion = device.getWifiVersion();
            if (!TextUtils.isEmpty(zigbeeVersion)) {
                findViewById(R.id.t1_3_function_zigbee_version).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.t1_3_zigbee_version_text)).setText(zigbeeVersion);
            }
            if (!TextUtils.isEmpty(wifiVersion)) {
                findViewById(R.id.t1_3_function_wifi_version).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.t1_3_wifi_version_text)).setText(device.getWifiVersion());
            }
        }
        ((TextView) findViewById(R.id.t1_set_siren_string)).setText(R.string.t1_set_siren_repeat);
        // The siren row is relabelled as a repeat count and its time unit hidden, matching the 1
        // to 30 counts offered by changeVolumeRepeatTime.
        findViewById(R.id.t1_siren_time_unit).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.name2)).setText("LHT201");
        // Update info is cached under barcode characters 3 to 6. A hit fills the version panel at
        // once; a miss asks the server, and the event 18 reply reads the same key again.
        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(device.getBarcode().substring(3, 7));
        if (updateInfo != null) {
            refreshUpdateFrame();
        } else {
            deviceManage.setmCallBack(this);
            deviceManage.checkUpdateInfo(device.getBarcode().substring(3, 7));
        }
    }

    /**
     * Writes the name, the product version and the siren count from device; the version goes into
     * both the main row and the version page.
     */
    private void initValue() {
        deviceNameView.setText(device.getName());
        versionView.setText(device.getProductVersion());
        version2View.setText(device.getProductVersion());
        sirenTimeView.setText(String.valueOf(device.getSirenDuration()));
        // 定时设防
        setTimingText();
    }

    /**
     * Syncs the delay and scheduled-arm switches and the rows that depend on them. With delay off,
     * both delay times show 0 in the disabled colour and their rows are hidden, whatever delays
     * the device stores.
     */
    private void initValueBtn() {
        if (init) {
            init = false;
            t1DelaySwitchView.setOpened(device.isDelayEnable());
        } else {
            t1DelaySwitchView.toggleSwitch(device.isDelayEnable());
        }
        if (device.isDelayEnable()) {
            awayTimeView.setText(String.valueOf(device.getAlarmDelay()));
            disalarmTimeView.setText(String.valueOf(device.getDependDelay()));
            awayTimeView.setTextColor(getResources().getColor(R.color.main_color));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            awayTimeView.setText("0");
            disalarmTimeView.setText("0");
            awayTimeView.setTextColor(getResources().getColor(R.color.main_disable));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_disable));
        }
        showDelayTimeSetLayout(device.isDelayEnable());
        // 定时设防
        timingSwitchView.setOpened(device.isRegularDefendEnable());
        // The scheduled-arm row follows the same flag as its switch.
        showTimingSetLayout(device.isRegularDefendEnable());
    }

    @Override
    public void initButton() {
        // Back button: any page other than the main one returns to page 0; on the main page it
        // finishes the activity.
        android.view.View.OnClickListener cancleListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComBase.hideInputMethod(activity);
                if (currentLayoutPosition != 0) {
                    layoutChange.executeChange(0);
                } else {
                    finish();
                }
            }
        };
        findViewById(R.id.back).setOnClickListener(cancleListener);
        // 延时布机
        t1DelaySwitchView = (SwitchView) findViewById(R.id.t1_set_delay);
        // Both delay toggles send editDelayEnable through the unit. The jugg check accepts the
        // refreshed device only when its delay flag matches the request, and a null device counts
        // as not yet applied.
        t1DelaySwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editDelayEnable(device.getDeviceId(), true);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t) {
                        if (t == null) {
                            return false;
                        }
                        // When delay turns on while getDefendState returns 1, an extra message is
                        // shown as the result is accepted.
                        if (t.isDelayEnable() && t.getDefendState() == 1) {
                            Tt.show(activity, getString(R.string.t1_operation_set_delay_s));
                        }
                        return t.isDelayEnable();
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView v) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editDelayEnable(device.getDeviceId(), false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t) {
                        if (t == null) {
                            return false;
                        }
                        return !t.isDelayEnable();
                    }
                });
            }
        });
        timingSwitchView = (SwitchView) findViewById(R.id.t1_set_timing);
        // The scheduled-arm toggles write the flag into device first and then send the whole
        // object with editTiming; jugg waits for the refreshed flag to match.
        timingSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        device.setRegularDefendEnable(true);
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editTiming(device, false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t) {
                        if (t == null) {
                            return false;
                        }
                        return (true == t.isRegularDefendEnable());
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView v) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        device.setRegularDefendEnable(false);
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editTiming(device, false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t) {
                        if (t == null) {
                            return false;
                        }
                        return (!t.isRegularDefendEnable());
                    }
                });
            }
        });

        // The index switch keeps this device's id under index_device in the set preferences. It
        // starts opened only when the stored id equals this device's, compared ignoring case, and
        // turning it off removes the key whatever device it named.
        final MySampleDate mySampleDate = MySampleDate.getI(this, "set");

        SwitchView switchView = (SwitchView) findViewById(R.id.t1_set_index);
        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(String.valueOf(device.getDeviceId()))) {
            switchView.setOpened(true);
        }
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                mySampleDate.saveInfo("index_device", String.valueOf(device.getDeviceId()));
                v.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView v) {
                MySampleDate.deleteInfo("index_device");
                v.toggleSwitch(false);
            }
        });

    }

    @Override
    public void initListView() {
        awayListView = (ListView) findViewById(R.id.t1_set_fitting_away_list);
        awayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 0, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int mode, final boolean open) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, mode, open);
                    }
                }, unit.new OnExecuteListener() {
                    // Accepts only a null argument, which is what the event 4 branch passes, then
                    // finds the fitting by devicePartId in the static list and checks that its
                    // away flag equals the requested state; a missing fitting counts as not yet
                    // applied.
                    @Override
                    public boolean jugg(Object t) {
                        if (t != null) {
                            return false;
                        }
                        T1Fitting fitting = null;
                        // Searches LHT201Manage.t1Fittings rather than alarmStatusItems, so
                        // fittings removed by filterItems are searched too.
                        for (T1Fitting t1Fitting : LHT201Manage.t1Fittings) {
                            if (t1Fitting.getDevicePartId().equals(devicePartId)) {
                                fitting = t1Fitting;
                                break;
                            }
                        }
                        if (fitting == null) {
                            return false;
                        }
                        return open == fitting.isMasterAwayDefend();
                    }
                });
            }
        });
        awayListView.setAdapter(awayFittingItemAdapter);
        com.csst.commbase.ComBase.setListViewHeight(awayListView);

        stayListView = (ListView) findViewById(R.id.t1_set_fitting_stay_list);
        stayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 1, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int mode, final boolean open) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, mode, open);
                    }
                }, unit.new OnExecuteListener() {
                    // Same check as the away list, against the stay flag.
                    @Override
                    public boolean jugg(Object t) {
                        if (t != null) {
                            return false;
                        }
                        T1Fitting fitting = null;
                        for (T1Fitting t1Fitting : LHT201Manage.t1Fittings) {
                            if (t1Fitting.getDevicePartId().equals(devicePartId)) {
                                fitting = t1Fitting;
                                break;
                            }
                        }
                        if (fitting == null) {
                            return false;
                        }
                        return open == fitting.isMasterHomeDefend();
                    }
                });
            }
        });
        stayListView.setAdapter(stayFittingItemAdapter);
        com.csst.commbase.ComBase.setListViewHeight(stayListView);

        disarmListView = (ListView) findViewById(R.id.t1_set_fitting_disalarm_list);
        disarmFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 2, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int mode, final boolean open) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, mode, open);
                    }
                }, unit.new OnExecuteListener() {
                    // Same check as the away list, against the disarm flag.
                    @Override
                    public boolean jugg(Object t) {
                        if (t != null) {
                            return false;
                        }
                        T1Fitting fitting = null;
                        for (T1Fitting t1Fitting : LHT201Manage.t1Fittings) {
                            if (t1Fitting.getDevicePartId().equals(devicePartId)) {
                                fitting = t1Fitting;
                                break;
                            }
                        }
                        if (fitting == null) {
                            return false;
                        }
                        return (open == fitting.isMasterUnDefend());
                    }
                });
            }
        });
        disarmListView.setAdapter(disarmFittingItemAdapter);
        com.csst.commbase.ComBase.setListViewHeight(disarmListView);
    }

    /**
     * Opens page 3 with the field prefilled with the current name, which also enables the confirm
     * button through the text watcher.
     */
    public void onclick_change_name(View view) {
        layoutChange.executeChange(3);
        changeNameEditText.setVisibility(View.VISIBLE);
        changeNameEditText.setText(device.getName());
    }

    /**
     * The new name is written into device before the request so editName sends it. The old name is
     * kept so onManageListener can put it back when the reply reports which 2007 or -4.
     */
    public void onclick_reset_name_finish(View view) {
        if (checkInfo(8)) {
            String name = changeNameEditText.getText().toString();
            showCustomProgressDialog();
            nameBeforeEdit = device.getName();
            device.setName(name);
            deviceManage.setmCallBack(this);
            deviceManage.editName(device);
        }
    }

    public void onclick_change_siren_time(View view) {
        // Changing the siren count needs the device online; otherwise only the offline message is
        // shown.
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            changeVolumeRepeatTime();
        }
    }

    /**
     * Offers repeat counts 1 to 30. The picker index is zero-based, so index 11 sends 12, and the
     * initial selection is the current count minus 1.
     */
    private void changeVolumeRepeatTime() {
        ArrayList<String> times = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            times.add(i + "");
        }
        showPickView(R.string.t1_set_siren_repeat, times, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                final int setVal = (options1 + 1);
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editSiren(device.getDeviceId(), "sirenDuration", setVal);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t) {
                        // Accepted once the refreshed device reports the requested count.
                        return setVal == t.getSirenDuration();
                    }
                });
            }
        });
        // The picker wraps around from 30 back to 1.
        timePickView.setCyclic(true);
        timePickView.setSelectOptions(device.getSirenDuration() - 1);
    }

    /**
     * Works only while delay is enabled. Picker index 0 opens free input, 1 means 0 s, 2 means 5
     * s, and any higher index n means (n - 2) * 10 s: index 3 gives 10 s and index 32, the last,
     * gives 300 s.
     */
    public void onclick_change_away_time(View view) {
        if (device.isDelayEnable()) {
            ArrayList<String> times = new ArrayList<>();
            String custom = getString(R.string.t1_set_time_custom);
            times.add(custom);
            times.add("0s");
            times.add("5s");
            for (int i = 10; i <= 300; i += 10) {
                times.add(i + "s");
            }
            MyBaseActivity.OnInputConfirmListener inputConfirmListener = new MyBaseActivity.OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String str) {
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    final int setVal = Integer.parseInt(str);
                    // Typed values must lie within 5 to 300 s, while the picker also offers 0.
                    if (setVal < 5 || setVal > 300) {
                        showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        return;
                    }
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            deviceManage.setmCallBack(LHT201SetActivity.this);
                            deviceManage.editDelay(device.getDeviceId(), "alarmDelay", setVal);
                        }
                    }, unit.new OnExecuteListener<T1>() {
                        @Override
                        public boolean jugg(T1 t) {
                            return setVal == t.getAlarmDelay();
                        }
                    });
                }
            };

            showPickView(R.string.t1_set_away_time, times, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 != 0) {
                        final int setVal;
                        if (options1 == 1) {
                            setVal = 0;
                        } else if (options1 == 2) {
                            setVal = 5;
                        } else {
                            setVal = ((options1 - 2) * 10);
                        }
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                deviceManage.setmCallBack(LHT201SetActivity.this);
                                deviceManage.editDelay(device.getDeviceId(), "alarmDelay", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 t) {
                                return setVal == t.getAlarmDelay();
                            }
                        });
                    } else {
                        // Index 0, the custom entry, opens a text input dialog whose confirmed
                        // value goes through inputConfirmListener above.
                        showInputDialog(R.string.t1_set_away_time, inputConfirmListener, 2, 3, R.string.t1_set_away_time_input_remind);
                    }
                }
            });
        }
    }

    /**
     * Same picker and input rules as onclick_change_away_time, writing dependDelay instead of
     * alarmDelay; the range warning reuses the away-time text.
     */
    public void onclick_change_disalarm_time(View view) {
        if (device.isDelayEnable()) {
            ArrayList<String> times = new ArrayList<>();
            String custom = getString(R.string.t1_set_time_custom);
            times.add(custom);
            times.add("0s");
            times.add("5s");
            for (int i = 10; i <= 300; i += 10) {
                times.add(i + "s");
            }
            MyBaseActivity.OnInputConfirmListener inputConfirmListener = new MyBaseActivity.OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String str) {
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    final int setVal = Integer.parseInt(str);
                    if (setVal < 5 || setVal > 300) {
                        showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        return;
                    }
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            deviceManage.setmCallBack(LHT201SetActivity.this);
                            deviceManage.editDelay(device.getDeviceId(), "dependDelay", setVal);
                        }
                    }, unit.new OnExecuteListener<T1>() {
                        @Override
                        public boolean jugg(T1 t) {
                            return setVal == t.getDependDelay();
                        }
                    });
                }
            };
            showPickView(R.string.t1_set_disalarm_time, times, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 != 0) {
                        final int setVal;
                        if (options1 == 1) {
                            setVal = 0;
                        } else if (options1 == 2) {
                            setVal = 5;
                        } else {
                            setVal = ((options1 - 2) * 10);
                        }
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                deviceManage.setmCallBack(LHT201SetActivity.this);
                                deviceManage.editDelay(device.getDeviceId(), "dependDelay", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 t) {
                                return setVal == t.getDependDelay();
                            }
                        });
                    } else {
                        showInputDialog(R.string.t1_set_disalarm_time, inputConfirmListener, 2, 3, R.string.t1_set_away_time_input_remind);
                    }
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

    public void onclick_go_set_away(View view) {
        // The three arm-mode pages open only while the device is online.
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(1);
        }
    }

    public void onclick_go_set_stay(View view) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(2);
        }
    }

    public void onclick_go_set_disarm(View view) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(5);
        }
    }

    public void onclick_deletc_device(View view) {
        // Deletion is sent only after confirmation; the event 11 branch of onManageListener
        // handles the reply.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.t1_operation_sending), true);
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.deleteT1(device);
                    }
                }});
    }

    /**
     * The info screen receives only a type extra and reads the device itself.
     */
    public void onclick_check_device_info(View view) {
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "lht201");
        startActivity(intent);
    }

    /**
     * Needs a non-empty main version and an online device. It opens the plain version page 4 when
     * no newer version is known, or the update page 6 when one is; the latter resets lastUpdate to
     * -1 and asks for progress once, and if that reply arrives the event 20 branch starts polling.
     */
    public void onclick_view_device_version(View view) {
        if (!TextUtils.isEmpty(device.getMainVersion())) {
            if (device.isOnline()) {
                if (!hasNewVersion(device.getMainVersion())) {
                    layoutChange.executeChange(4);
                } else {
                    layoutChange.executeChange(6);
                    lastUpdate = -1;
                    deviceManage.setmCallBack(this);
                    deviceManage.getUpdateProgress(device.getDeviceId());
                }
            } else {
                Tt.show(this, getString(R.string.t1_operation_failed_offline));
            }
        } else {
            Tt.show(this, getString(R.string.t1_set_jump_fail));
        }
    }

    public void onclick_view_timing(View v) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            // Returns through onActivityResult, where RESULT_OK redraws the timing text.
            startActivityForResult(new Intent(this, com.peldetro.sub_activity.t1.TimingActivity.class), 0);
        }
    }

    /**
     * After confirmation, reopens the add-device flow in Wi-Fi reset mode with this barcode and
     * type; a result code of 6 then closes this screen with the DELETE result.
     */
    public void onclick_reset_wifi(View view) {
        showConfirmMessage(R.string.t1_set_wifi_reset_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LHT201SetActivity.this, AddDeviceActivity.class);
                intent.putExtra("input", false);
                intent.putExtra("resetWifi", true);
                intent.putExtra("result", device.getBarcode());
                intent.putExtra("type", device.getType());
                startActivityForResult(intent, 0);
            }
        }});
    }

    /**
     * After confirmation sends resetZigbee without a progress dialog; the event 15 branch finishes
     * with DELETE on true and shows a failure message on false.
     */
    public void onclick_reset_zigbee(View view) {
        showConfirmMessage(R.string.t1_3_set_zigbee_reset_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deviceManage.setmCallBack(LHT201SetActivity.this);
                deviceManage.resetZigbee(device.getDeviceId());
            }
        }});
    }

    public void onclick_go_set_timing(View view) {
        // Passes the device, user and type values; no result is expected back.
        Intent intent = new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        intent.putExtra("userId", device.getUserId());
        intent.putExtra("type", device.getType());
        startActivity(intent);
    }

    /**
     * Only type 8, the rename, is checked: an empty field gets an inline error, and a non-zero
     * result from TextHelper.checkNameLegal is used as a string resource for the message. Any
     * other type passes.
     */
    private boolean checkInfo(int type) {
        if (type == 8) {
            if (TextUtils.isEmpty(changeNameEditText.getText().toString())) {
                changeNameEditText.setError(getString(R.string.error_field_required));
                return false;
            }
            int result = TextHelper.checkNameLegal(changeNameEditText.getText().toString());
            if (result != 0) {
                Tt.show(this, getString(result));
                return false;
            }
        }
        return true;
    }

    /**
     * Shows or hides both delay-time rows together.
     */
    private void showDelayTimeSetLayout(boolean visible) {
        findViewById(R.id.t1_disalarm_time_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.t1_away_time_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showTimingSetLayout(boolean visible) {
        findViewById(R.id.t1_set_timing_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker, then leaves any sub-page for page 0, and finishes only
        // on page 0; both back cases consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != timePickView && timePickView.isShowing()) {
            timePickView.dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ComBase.hideInputMethod(this);
            if (currentLayoutPosition != 0) {
                layoutChange.executeChange(0);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onManageListener(int which, int eventCode, Object result) {
        // Every callback dismisses the progress dialog first, whatever the outcome; a failed
        // rename puts the old name back.
        dismissProgressDialog();
        // A reply with which 2007 or -4 rolls back a pending rename before the failure handling
        // below.
        if ((which == 2007 || which == -4) && nameBeforeEdit != null) {
            device.setName(nameBeforeEdit);
            nameBeforeEdit = null;
        }
        // Each failure branch shows its message, calls cutDownWithoutFail on the unit and then
        // resetView, so the switches and values fall back to the stored data.
        if (which == 2007) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            unit.cutDownWithoutFail();
            resetView();
        } else if (which == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDownWithoutFail();
            resetView();
        } else if (eventCode == -1) {
            Tt.show(this, getString(R.string.t1_operation_failed));
            unit.cutDownWithoutFail();
            resetView();
        } else {
            switch (eventCode) {
                // Device replies count only when no list operation is pending. The unit's listener
                // judges the static LHT201Manage.lht201 rather than the result object, and on a
                // match the unit finishes.
                case 3:
                    if (!refreshList && result instanceof T1) {
                        if (unit.executeListener != null && unit.executeListener.juggToRefreshUI(LHT201Manage.lht201)) {
                            unit.finish();
                        }
                    }
                    break;
                // List replies count only while refreshList is set; null is passed because the
                // list listeners reject any non-null argument and read the static fitting list
                // themselves.
                case 4:
                    if (refreshList && result instanceof ArrayList) {
                        if (unit.executeListener != null && unit.executeListener.juggToRefreshUI(null)) {
                            unit.finish();
                        }
                    }
                    break;
                // Rename accepted: the backup is dropped, the shown name is taken from the edit
                // field and the main page is restored.
                case 8:
                    dismissCustomProgressDialog();
                    nameBeforeEdit = null;
                    this.deviceNameView.setText(changeNameEditText.getText().toString());
                    layoutChange.executeChange(0);
                    break;
                case 11:
                    // Returns the DELETE result, removes the index_device key only if it names
                    // this device, and finishes.
                    setResult(T1Activity.DELETE);
                    if (MySampleDate.get().getStringValue("index_device").equals(String.valueOf(device.getDeviceId()))) {
                        MySampleDate.deleteInfo("index_device");
                    }
                    finish();
                    break;
                case 15:
                    // result is expected to be a Boolean here; true closes with DELETE.
                    if ((Boolean) result) {
                        setResult(T1Activity.DELETE);
                        finish();
                    } else {
                        Tt.show(this, getString(R.string.t1_operation_failed));
                    }
                    break;
                // A true result reads the update info again under the same barcode key initView
                // used and refreshes the version panel.
                case 18:
                    if ((Boolean) result) {
                        String key = device.getBarcode().substring(3, 7);
                        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(key);
                        refreshUpdateFrame();
                    }
                    break;
                case 19:
                    // A true result starts progress polling.
                    if ((Boolean) result) {
                        startUpdateProgress();
                    }
                    break;
                case 20:
                    // Progress reply. After success it only clears the timer. Otherwise it starts
                    // polling when no timer runs and the update has not failed, as after the
                    // single request from the version page, cancels the timer if the activity is
                    // finishing, and passes the JSON text to update.
                    if (result != null) {
                        if (updateFinish) {
                            updateTimer = null;
                            return;
                        }
                        if (updateTimer == null && !isFinishing() && !updateFail) {
                            startUpdateProgress();
                        } else if (isFinishing() && updateTimer != null) {
                            updateTimer.cancel();
                        }
                        update((String) result);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK reads the static device again and redraws the timing text from it; code 6
        // closes with DELETE; other codes go to the base class.
        if (resultCode == RESULT_OK) {
            device = LHT201Manage.lht201;
            setTimingText();
        } else if (resultCode == 6) {
            setResult(T1Activity.DELETE);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setTimingText() {
        //定时设防
        String start = format.format(T1Manage.getLocalTime(device.getRegularDefendTime()));
        // Converts both stored times with T1Manage.getLocalTime and shows them as start--end, for
        // example 22:00--06:30. When both are 00:00 the text is left as it was.
        String end = format.format(T1Manage.getLocalTime(device.getRegularUnDefendTime()));
        if (!(start.equals("00:00") && end.equals("00:00"))) {
            String timing = start + "--" + end;
            timingDayTextView.setText(timing);
        }
    }

    /**
     * Runs the task once after 1000 ms and cancels any timer from an earlier call, so of quick
     * successive calls only the latest task runs.
     */
    private void setSirenVolumeDelay(TimerTask task) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 1000);
    }

    /**
     * Fills the version panel. With a newer version it shows the new-version icon, the target
     * version and notes, and looks up the progress bar and remind text that update and
     * updateProgress write into; otherwise the icon is hidden. The current version rows are set
     * either way.
     */
    private void refreshUpdateFrame() {
        if (hasNewVersion(device.getMainVersion())) {
            findViewById(R.id.new_version_ico).setVisibility(View.VISIBLE);
            hasNewVersion = true;
            ((TextView) findViewById(R.id.version_3)).setText(getString(R.string.new_version, updateInfo.getProductVersion()));
            ((TextView) findViewById(R.id.update_content)).setText(updateInfo.getText());
            updateProgress = (ImageView) findViewById(R.id.update_progress);
            mUpdateRemindText = (TextView) findViewById(R.id.update_remind);
        } else {
            versionView.setVisibility(View.VISIBLE);
            findViewById(R.id.new_version_ico).setVisibility(View.GONE);
        }
        versionView.setText(device.getProductVersion());
        ((TextView) findViewById(R.id.version_2)).setText(getString(R.string.now_version, device.getMainVersion()));
    }

    public void onclick_update(View v) {
        // Ignored while a polling timer exists. After confirmation it asks for the update to
        // updateInfo's version, clears both end flags and starts polling.
        if (updateTimer == null) {
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel
                    , new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deviceManage.setmCallBack(LHT201SetActivity.this);
                            deviceManage.deviceUpdate(device.getDeviceId(), updateInfo.getProductVersion());
                            updateFail = false;
                            updateFinish = false;
                            startUpdateProgress();
                        }
                    }});
        }
    }

    /**
     * Handles one progress reply by its state: 102, 202 and 302 move the bar and set the zigbee,
     * MCU or Wi-Fi remind text; 2, 4, 104, 204 and 304 only move the bar; 1 empties it; three
     * failure groups share one branch; 5 is completion. Other states are ignored, and a JSON error
     * is only printed.
     */
    private void update(String str) {
        try {
            JSONObject object = new JSONObject(str);
            int state = object.getInt("state");
            switch (state) {
                case 102:
                    updateProgress(object.getInt("downloadProgress"));
                    mUpdateRemindText.setText(R.string.update_zigbee);
                    break;
                case 2:
                case 4:
                case 104:
                    updateProgress(object.getInt("downloadProgress"));
                    break;
                case 3:
                case 6:
                case 103:
                case 106:
                    // Failure is shown once per attempt because updateFail blocks repeats. The
                    // message is update_fail_last while lastUpdate is still -1 and update_fail
                    // otherwise; polling stops and the update button and layout return to their
                    // idle look with an empty bar.
                    if (!updateFail) {
                        if (lastUpdate == -1) {
                            showWarningMessage(getString(R.string.update_fail_last));
                        } else {
                            showWarningMessage(getString(R.string.update_fail));
                        }
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        updateTimer = null;
                        updateFail = true;
                        TextView text = (TextView) findViewById(R.id.update);
                        text.setText(R.string.update);
                        text.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                case 202:
                    updateProgress(object.getInt("downloadProgress"));
                    mUpdateRemindText.setText(R.string.update_mcu);
                    break;
                case 204:
                    updateProgress(object.getInt("downloadProgress"));
                    break;
                case 203:
                case 206:
                    // Same failure handling as the 3, 6, 103 and 106 group.
                    if (!updateFail) {
                        if (lastUpdate == -1) {
                            showWarningMessage(getString(R.string.update_fail_last));
                        } else {
                            showWarningMessage(getString(R.string.update_fail));
                        }
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        updateTimer = null;
                        updateFail = true;
                        TextView text = (TextView) findViewById(R.id.update);
                        text.setText(R.string.update);
                        text.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                case 302:
                    updateProgress(object.getInt("downloadProgress"));
                    mUpdateRemindText.setText(R.string.update_wifi);
                    break;
                case 304:
                    updateProgress(object.getInt("downloadProgress"));
                    break;
                case 303:
                case 306:
                    // Same failure handling as the 3, 6, 103 and 106 group.
                    if (!updateFail) {
                        if (lastUpdate == -1) {
                            showWarningMessage(getString(R.string.update_fail_last));
                        } else {
                            showWarningMessage(getString(R.string.update_fail));
                        }
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        updateTimer = null;
                        updateFail = true;
                        TextView text = (TextView) findViewById(R.id.update);
                        text.setText(R.string.update);
                        text.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                case 1:
                    updateProgress(0);
                    break;
                case 5:
                    // State 5 with no progress drawn yet and the device still older than
                    // updateInfo ends the attempt like a failure, but without a message.
                    if (lastUpdate == -1 && hasNewVersion(device.getMainVersion())) {
                        updateFail = true;
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        updateTimer = null;
                        TextView text = (TextView) findViewById(R.id.update);
                        text.setText(R.string.update);
                        text.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    } else {
                        // Otherwise the update succeeded: polling stops, the new product version
                        // from the reply is stored and shown, and the bar fills.
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        hasNewVersion = false;
                        updateFinish = true;
                        device.setProductVersion(object.getString("newProductVersion"));
                        refreshUpdateFrame();
                        updateProgress(100);
                        // The success dialog appears only while the update page is on screen; its
                        // button sets F1Activity.DELETE as the result and finishes.
                        if (currentLayoutPosition == 6) {
                            showWarningMessageWithoutCancel(R.string.update_success, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(F1Activity.DELETE);
                                    finish();
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a 0 to 100 percentage into a ratio and sets the bar width to 350 dp times that ratio;
     * 40 gives 0.4 and 140 dp. Unchanged ratios are skipped, and the first call always draws
     * because lastUpdate starts at -1.
     */
    private void updateProgress(int progress) {
        float ratio = progress / (float) 100;
        if (lastUpdate != ratio) {
            ViewGroup.LayoutParams params = updateProgress.getLayoutParams();
            params.width = ComBase.dip2px(this, (int) (350 * ratio));
            updateProgress.setLayoutParams(params);
            lastUpdate = ratio;
        }
    }

    /**
     * Cancels any existing polling timer and, if the attempt already failed, stops there.
     * Otherwise it starts a new timer whose single task loops on its own thread, sets the update
     * button to its busy look and shows the progress layout.
     */
    private void startUpdateProgress() {
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail) return;
        }
        // The local reference lets the loop detect that a newer call or onDestroy has replaced or
        // cleared updateTimer.
        final Timer pollTimer = new Timer();
        updateTimer = pollTimer;
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Polls every 3 s after a 3 s initial delay until the update finishes or fails,
                // the screen closes, or this timer is no longer the current updateTimer.
                do {
                    try {
                        // The sleep comes before each request, so with the 3000 ms schedule delay
                        // the first request goes out about 6 s after start.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This guard skips the request on the last pass before the loop ends.
                    if (!updateFinish && !updateFail && !isFinishing()) {
                        // The request runs on the timer thread; its reply reaches
                        // onManageListener, whose event 20 branch passes it to update.
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.getUpdateProgress(device.getDeviceId());
                    }
                } while (updateTimer == pollTimer && !updateFinish && !updateFail && !isFinishing());
            }
        }, 3000);
        TextView text = (TextView) findViewById(R.id.update);
        text.setText(R.string.updating);
        text.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels polling and nulls the timer so a running loop ends at its next check, then
        // unregisters from both managers so late replies don't reach this activity.
        super.onDestroy();
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = null;
        deviceManage.setmCallBack(null);
        t1FittingManage.setmCallBack(null);
    }

    /**
     * Returns false without update info or a main version. Otherwise it splits both versions on
     * underscores, skips segment 1 of the current one, pairs each other segment with every
     * new-version segment containing its first character, and lets UpdateVersions.hasNewVersions
     * decide. For current A12_X_B3 and new A13_X_B4, A12 pairs with A13 and B3 with B4.
     */
    private boolean hasNewVersion(String currentVersion) {
        if (updateInfo == null || TextUtils.isEmpty(device.getMainVersion())) {
            return false;
        }
        String[] currentVerStrings = currentVersion.split("_");
        String[] newVerStrings = updateInfo.getProductVersion().split("_");

        if (currentVerStrings.length > 0) {
            for (int i = 0; i < currentVerStrings.length; i++) {
                // Segment 1 of the current version never takes part in the comparison.
                if (i == 1) {
                    continue;
                }
                String first = currentVerStrings[i].substring(0, 1);
                for (String string : newVerStrings) {
                    if (string.contains(first)) {
                        if (UpdateVersions.hasNewVersions(currentVerStrings[i], string)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
