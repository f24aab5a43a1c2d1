/*
 * Drives the settings screen for one F1 device held in F1Manage.f1, a single layout whose four
 * pages (main, rename, firmware version, volume) SimpleChange swaps by index. Volume, siren
 * duration and sensitivity edits go through the BlockRefreshUnit, which is finished from the
 * GetDeviceInfo reply once the device reports the requested value; renames and deletion report
 * back through f1CallBack. Firmware work goes through T1Manage and t1CallBack: update info is read
 * from a cache or fetched, an update is started, and a timer thread polls progress every three
 * seconds. Each poll reply feeds update(), which redraws a progress bar and ends on success or
 * failure.
 */
package com.peldetro.sub_activity.f1;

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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peldetro.R;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.control.F1Manage;
import com.peldetro.control.T1Manage;
import com.peldetro.helper.TextHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.sub_activity.t1.NewTimingActivity;
import com.peldetro.sub_activity.t1.T1InfoActivity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.F1;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class F1SetActivity extends MyBaseActivity {
    private F1 f1;
    private F1Manage f1Manage;
    private T1Manage t1Manage;
    private SimpleChange layoutChange;
    private TextView deviceNameView;
    private TextView versionView;
    private TextView version2View;
    private TextView titleTextView;
    private EditText changeNameEditText;
    private NumberSelector numberSelector;
    private TextView alarmDurationView;
    private ScrollView scrollView;

    /**
     * Set only by refreshUpdateFrame when the offered firmware is newer, and cleared after a
     * successful update; it gates opening the version page.
     */
    private boolean hasNewVersion = false;
    private DeviceUpdateInfo f1UpdateInfo;
    /**
     * Index of the visible page, written by changeOther; any non-zero value makes the back key and
     * back button return to page 0 instead of finishing.
     */
    private int currentLayoutPosition = 0;
    private BlockRefreshUnit unit;
    /**
     * Debounce timer for volume changes, replaced on each change by setSirenVolumeDelay.
     */
    private Timer timer;
    /**
     * Name from before an unconfirmed rename, kept so f1CallBack can restore it when the request
     * fails; null when no rename is pending.
     */
    private String nameBeforeEdit;

    /**
     * Sets the layout id and flag for the base class before any lifecycle call runs.
     */
    public F1SetActivity() {
        this.layoutResID = R.layout.activity_f1_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device comes from the static F1Manage.f1, so it must be set before this screen
        // opens; every method here reads it without a null check.
        f1 = F1Manage.f1;
        f1Manage = new F1Manage(f1CallBack);
        t1Manage = T1Manage.getInstance(this);
        t1Manage.setmCallBack(t1CallBack);
        initActivity();
        // Page 0 is shown first, so the title and currentLayoutPosition start on the main page.
        layoutChange.executeChange(0);
        initValueText();
    }

    @Override
    public void initView() {
        deviceNameView = this.findViewById(R.id.t1_name);
        versionView = this.findViewById(R.id.version);
        version2View = this.findViewById(R.id.version_2);
        titleTextView = this.findViewById(R.id.title_string);
        scrollView = this.findViewById(R.id.scroll);
        final Button btnPage2 = findViewById(R.id.btn_page_2);
        changeNameEditText = findViewById(R.id.name_edit);
        changeNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name greys out the confirm button and makes it unclickable; any text
                // re-enables it.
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
            public void afterTextChanged(Editable editable) {

            }
        });
        // Page order matters: indices 0 to 3 are the main, rename, version and volume pages, used
        // by executeChange(1), (2) and (3) elsewhere, and the title list below must keep the same
        // order.
        final List<View> layoutViews = new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.page_3));
        layoutViews.add(findViewById(R.id.page_4));
        layoutViews.add(findViewById(R.id.volume));
        final List<Integer> titleStringResoure = new ArrayList<>();
        titleStringResoure.add(R.string.title_activity_f1_set);
        titleStringResoure.add(R.string.t1_fitting_reset_name_title);
        titleStringResoure.add(R.string.t1_set_device_version);
        titleStringResoure.add(R.string.f1_set_volume);
        layoutChange = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int index) {
                // Closes the keyboard so it does not stay open over the newly shown page.
                ComBase.hideInputMethod(activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != index) {
                        layoutViews.get(i).setVisibility(View.GONE);
                    }
                }
                layoutViews.get(index).setVisibility(View.VISIBLE);
                titleTextView.setText(getString(titleStringResoure.get(index)));
                currentLayoutPosition = index;
            }
        };
        numberSelector = findViewById(R.id.volume_selector);
        numberSelector.setValues(0, 5, 1);
        numberSelector.setNumberListener(new NumberSelector.OnNumberListener() {
            @Override
            public void onNumberChange(final int value) {
                // Each change restarts a one-second delay, so quick steps send only the last
                // value; e.g. stepping to 2 then 3 within half a second sends just 3.
                setSirenVolumeDelay(new TimerTask() {
                    @Override
                    public void run() {
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                f1.setSirenVolume(value);
                                f1Manage.editSirenVolume(f1);
                            }
                        }, unit.new OnExecuteListener<F1>() {
                            @Override
                            public boolean jugg(F1 Obj) {
                                // The edit counts as applied only when the device info reports the
                                // same volume that was requested.
                                return value == Obj.getSirenVolume();
                            }
                        });
                    }
                });
            }
        });
        alarmDurationView = this.findViewById(R.id.t1_alarm_time_show);
        ((TextView) this.findViewById(R.id.name2)).setText("F1");
        // Update info is cached per product key, the four barcode characters at indices 3 to 6; a
        // barcode shorter than seven characters throws StringIndexOutOfBoundsException here.
        f1UpdateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getBarcode().substring(3, 7));
        if (f1UpdateInfo != null) {
            refreshUpdateFrame();
        } else {
            t1Manage.setmCallBack(t1CallBack);
            // With no cached entry the server is asked; its reply comes back to t1CallBack as
            // action 18, which reads the cache again and redraws the frame.
            t1Manage.checkUpdateInfo(f1.getBarcode().substring(3, 7));
        }
    }

    @Override
    public void initButton() {
        // Same page logic as the back key in onKeyDown.
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComBase.hideInputMethod(activity);
                if (currentLayoutPosition != 0) {
                    layoutChange.executeChange(0);
                } else {
                    F1SetActivity.this.finish();
                }
            }
        };
        findViewById(R.id.back).setOnClickListener(backListener);
        final MySampleDate mySampleDate = MySampleDate.getI(this, "set");
        final SwitchView view = this.findViewById(R.id.t1_set_index);
        // The switch starts on when the stored index_device value equals this device id as text.
        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(f1.getDeviceId() + "")) {
            view.setOpened(true);
        }
        view.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView currentSwitch) {
                // Only one device id is stored, so switching on replaces any other device;
                // switching off removes the key whatever device it held.
                mySampleDate.saveInfo("index_device", f1.getDeviceId() + "");
                currentSwitch.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView currentSwitch) {
                MySampleDate.deleteInfo("index_device");
                currentSwitch.toggleSwitch(false);
            }
        });

    }

    @Override
    public void initListView() {
        // refreshUI, fail and execCheck are the hooks the unit calls; execCheck asks for fresh
        // device info, whose reply reaches f1CallBack as GetDeviceInfo.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                initValueText();
            }

            @Override
            protected void fail() {
                run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                f1Manage.getDeviceInfo(String.valueOf(f1.getDeviceId()));
            }
        };
    }

    public void initValueText() {
        deviceNameView.setText(f1.getName());
        String version = f1.getProductVersion();
        // A null or empty version shows as V0.1.
        if (TextUtils.isEmpty(version)) {
            version = "V0.1";
        }
        versionView.setText(version);
        // now_version is a format string that takes the version as its argument.
        version2View.setText(getString(R.string.now_version, version));
        numberSelector.setCurrentValue(f1.getSirenVolume());
        alarmDurationView.setText(String.valueOf(f1.getSirenDuration()));
    }

    /**
     * Switches to the rename page and prefills the current name, which through the text watcher
     * also enables the confirm button when that name is not empty.
     */
    public void onclick_change_name(View view) {
        layoutChange.executeChange(1);
        changeNameEditText.setVisibility(View.VISIBLE);
        changeNameEditText.setText(f1.getName());
    }

    public void onclick_view_timing(View view) {
    }

    public void onclick_reset_name_finish(View view) {
        final String deviceName = changeNameEditText.getText().toString();
        // Empty input stops here with an inline error and nothing is sent.
        if (TextUtils.isEmpty(deviceName)) {
            changeNameEditText.setError(getString(R.string.error_field_required));
            return;
        }
        // checkNameLegal returns 0 for a legal name, otherwise a string resource id that is shown
        // as the message.
        int checkNameValue = TextHelper.checkNameLegal(deviceName);
        if (checkNameValue != 0) {
            Tt.show(this, getString(checkNameValue));
            return;
        }
        showCustomProgressDialog();
        // The name is changed on f1 before the server answers; the old one is saved so f1CallBack
        // can put it back if the request fails.
        nameBeforeEdit = f1.getName();
        f1.setName(deviceName);
        f1Manage.editName(f1);
    }


    public void onclick_go_set_volume(View view) {
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
            return;
        }
        layoutChange.executeChange(3);
    }

    public void onclick_change_volume_time(View view) {
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
            return;
        }
        final List<String> options = new ArrayList<>();
        // Options are the strings 1 to 30, so picker index i stands for a duration of i + 1; e.g.
        // index 0 sets 1 and index 29 sets 30.
        for (int i = 1; i <= 30; i++) {
            options.add(i + "");
        }
        showPickView(R.string.t1_set_siren_repeat, options, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int index1, int index2, int index3) {
                final int setValue = index1 + 1;
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        f1.setSirenDuration(setValue);
                        f1Manage.editSirenDuration(f1);
                    }
                }, unit.new OnExecuteListener<F1>() {
                    @Override
                    public boolean jugg(F1 Obj) {
                        return setValue == Obj.getSirenDuration();
                    }
                });
            }
        });
        // The duration list wraps around when scrolled; the sensitivity list below does not.
        timePickView.setCyclic(true);
    }

    public void onclick_go_set_sensitivity(View view) {
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
            return;
        }
        final List<String> options = new ArrayList<>();
        options.add(getString(R.string.f1_set_sensitivity_high));
        options.add(getString(R.string.f1_set_sensitivity_normal));
        options.add(getString(R.string.f1_set_sensitivity_low));
        showPickView(R.string.f1_set_sensitivity, options, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int index1, int index2, int index3) {
                // list runs from high to low, sensibility value from 3 down to 1
                final int setValue = 3 - index1;
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        f1.setSensibility(setValue);
                        f1Manage.editSensibility(f1);
                    }
                }, unit.new OnExecuteListener<F1>() {
                    @Override
                    public boolean jugg(F1 Obj) {
                        return setValue == Obj.getSensibility();
                    }
                });
            }
        });
        timePickView.setCyclic(false);
        // Preselects the current level by reversing the same mapping: sensitivity 3 gives index 0,
        // sensitivity 1 gives index 2.
        timePickView.setSelectOptions(3 - f1.getSensibility());
    }

    public void confirm(View view) {
        findViewById(R.id.confirm).setVisibility(View.GONE);
        showProgressDialog(getString(R.string.t1_operation_sending), false);
    }

    public void onclick_deletc_device(View view) {
        // After confirmation the delete reply arrives in f1CallBack as the Delete action, which
        // closes the screen on success.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgressDialog(getString(R.string.t1_operation_sending), false);
                f1Manage.deleteT1(f1);
            }
        });
    }

    public void onclick_check_device_info(View view) {
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "f1");
        startActivity(intent);
    }

    private HttpUtil.OnManageCallBack f1CallBack = new HttpUtil.OnManageCallBack() {

        @Override
        public void onManageListener(int state, int actionType, Object Obj) {
            dismissProgressDialog();
            // A pending rename is rolled back on state 2007 or -4, so f1 keeps the name it had
            // before the edit.
            if ((state == 2007 || state == -4) && nameBeforeEdit != null) {
                f1.setName(nameBeforeEdit);
                nameBeforeEdit = null;
            }
            if (state == 2007) {
                showWarningMessage(R.string.f1_operation_failed_offline);
                unit.cutDownWithoutFail();
                return;
            }
            if (state == -4) {
                Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                unit.cutDownWithoutFail();
                return;
            }
            // actionType -1 is treated as a generic failure for every action.
            if (actionType == -1) {
                Tt.show(F1SetActivity.this, getString(R.string.t1_operation_failed));
                unit.cutDownWithoutFail();
                return;
            }
            switch (F1Manage.Action.getInstance(actionType)) {
                case GetDeviceInfo:
                    if (Obj instanceof F1) {
                        // The listener's jugg compares the requested value with F1Manage.f1 as
                        // just refreshed; only a match finishes the unit, otherwise nothing is
                        // done here.
                        if (unit.executeListener.juggToRefreshUI(F1Manage.f1)) {
                            unit.finish();
                        }
                    }
                    break;
                case EditName:
                    dismissCustomProgressDialog();
                    // Success clears the saved name so no later failure restores it.
                    nameBeforeEdit = null;
                    // The label takes the typed text, which matches the name already set on f1 in
                    // onclick_reset_name_finish.
                    deviceNameView.setText(changeNameEditText.getText().toString());
                    layoutChange.executeChange(0);
                    break;
                case Delete:
                    // Obj is a Boolean for this action; the unboxing throws if it is null.
                    if ((boolean) Obj) {
                        setResult(F1Activity.DELETE);
                        // Clears the start-screen preference only when it points at this device.
                        if (MySampleDate.get().getStringValue("index_device").equals(String.valueOf(f1.getDeviceId()))) {
                            MySampleDate.deleteInfo("index_device");
                        }
                        finish();
                    }
                    break;
            }
        }
    };

    public void onclick_reset_wifi(View view) {
        showConfirmMessage(R.string.f1_set_wifi_reset_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reopens the add-device flow for this barcode in Wi-Fi reset mode; a result code
                // of 6 from it is handled in onActivityResult.
                Intent intent = new Intent(F1SetActivity.this, AddDeviceActivity.class);
                intent.putExtra("input", false);
                intent.putExtra("resetWifi", true);
                intent.putExtra("result", f1.getBarcode());
                startActivityForResult(intent, 0);
            }
        });
    }

    public void onclick_go_set_timing(View view) {
        Intent intent = new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId", f1.getDeviceId());
        intent.putExtra("userId", f1.getUserId());
        intent.putExtra("type", f1.getType());
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open picker takes the first back press; the next one is handled by the page logic
        // below.
        if (keyCode == KeyEvent.KEYCODE_BACK && timePickView != null && timePickView.isShowing()) {
            timePickView.dismiss();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 6 is acted on; it closes this screen with the DELETE result as well.
        if (resultCode == 6) {
            setResult(F1Activity.DELETE);
            finish();
        }
    }

    private void setSirenVolumeDelay(TimerTask task) {
        // Timer.cancel drops the previous task that has not run yet, which is what makes this a
        // debounce.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 1000L);
    }

    public void onclick_view_device_version(View view) {
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
            return;
        }
        // Nothing happens unless refreshUpdateFrame found a newer version.
        if (hasNewVersion) {
            layoutChange.executeChange(2);
            // Resetting lastUpdate to -1 marks that no progress has been drawn yet, which update()
            // uses to choose the failure message and to judge a finish report.
            lastUpdate = -1;
            t1Manage.setmCallBack(t1CallBack);
            // A single progress request; its reply as action 20 starts polling unless the update
            // has already failed or finished.
            t1Manage.getUpdateProgress(f1.getDeviceId());
        }
    }

    private void refreshUpdateFrame() {
        // When the offered version is newer than the device's, the badge is shown, the version
        // page filled in, and the progress image bound for updateProgress to resize.
        if (UpdateVersions.hasNewVersions(f1.getProductVersion(), f1UpdateInfo.getProductVersion())) {
            findViewById(R.id.new_version_ico).setVisibility(View.VISIBLE);
            hasNewVersion = true;
            ((TextView) findViewById(R.id.version_3)).setText(getString(R.string.new_version, f1UpdateInfo.getProductVersion()));
            ((TextView) findViewById(R.id.update_content)).setText(f1UpdateInfo.getText());
            updateProgress = findViewById(R.id.update_progress);
        } else {
            versionView.setVisibility(View.VISIBLE);
            findViewById(R.id.new_version_ico).setVisibility(View.GONE);
        }
        // Both version labels are refreshed in either case, so after a successful update they show
        // the new version.
        versionView.setText(f1.getProductVersion());
        ((TextView) findViewById(R.id.version_2)).setText(getString(R.string.now_version, f1.getProductVersion()));
    }

    public void onclick_update(View view) {
        // A poll timer that is still set means an update is in progress, so the button does
        // nothing.
        if (updateTimer == null) {
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t1Manage.setmCallBack(t1CallBack);
                    t1Manage.deviceUpdate(f1.getDeviceId(), f1UpdateInfo.getProductVersion());
                    // Both flags are reset before polling starts so the loop in
                    // startUpdateProgress does not exit at once.
                    updateFail = false;
                    updateFinish = false;
                    startUpdateProgress();
                }
            });
        }
    }


    /**
     * Last drawn progress as a fraction; -1 means nothing has been drawn since the version page
     * opened.
     */
    private float lastUpdate = -1;
    private boolean updateFail = false;
    private boolean updateFinish = false;

    private HttpUtil.OnManageCallBack t1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int state, final int actionType, Object Obj) {
            dismissProgressDialog();
            if (state == 2007) {
                showWarningMessage(R.string.f1_operation_failed_offline);
                return;
            }
            if (state == -4) {
                Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                return;
            }
            if (actionType == -1) {
                Tt.show(F1SetActivity.this, getString(R.string.t1_operation_failed));
                return;
            }
            switch (actionType) {
                // Reply to checkUpdateInfo: on true the cache is read again and the frame redrawn.
                case 18:
                    if (((boolean) Obj)) {
                        f1UpdateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getBarcode().substring(3, 7));
                        refreshUpdateFrame();
                    }
                    break;
                // Reply to deviceUpdate: on true polling is restarted, replacing the timer that
                // onclick_update already started.
                case 19:
                    if ((boolean) Obj) {
                        startUpdateProgress();
                    }
                    break;
                case 20:
                    if (Obj != null) {
                        // Once the update has finished, replies still in flight are ignored and
                        // the timer reference is dropped.
                        if (updateFinish) {
                            updateTimer = null;
                            return;
                        }
                        // Restarts polling when none is running, e.g. after the single request
                        // from onclick_view_device_version; a finishing activity cancels the timer
                        // instead.
                        if (updateTimer == null && !isFinishing() && !updateFail) {
                            startUpdateProgress();
                        } else if (isFinishing() && updateTimer != null) {
                            updateTimer.cancel();
                        }
                        // Obj is the JSON progress text for this action.
                        update((String) Obj);
                    }
                    break;
            }
        }
    };

    private void update(String Obj) {
        try {
            JSONObject obj = new JSONObject(Obj);
            int state = obj.getInt("state");
            // failure states reset the update UI, progress states report a download percentage
            switch (state) {
                case 1:
                    updateProgress(0);
                    break;
                case 103:
                case 203:
                case 303:
                case 3:
                case 106:
                case 206:
                case 306:
                case 6:
                    // updateFail guards this block so repeated failure replies show the warning
                    // only once.
                    if (!updateFail) {
                        // With no progress drawn since the page opened, a different failure
                        // message is shown than after progress was seen.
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
                        // Resets the update button text and colour and hides the progress row,
                        // reversing what startUpdateProgress shows.
                        TextView tv = findViewById(R.id.update);
                        tv.setText(R.string.update);
                        tv.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                case 102:
                case 104:
                case 202:
                case 204:
                case 302:
                case 304:
                case 2:
                case 4:
                    // downloadProgress is a percentage; e.g. 45 widens the bar to 121 dp out of
                    // 270.
                    updateProgress(obj.getInt("downloadProgress"));
                    break;
                case 5:
                    // A finish report that comes before any progress was drawn and names a version
                    // other than the offered one is treated as a failure without a message.
                    if (lastUpdate == -1 && !f1UpdateInfo.getProductVersion().equals(obj.getString("newProductVersion"))) {
                        updateFail = true;
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        updateTimer = null;
                        TextView tv = findViewById(R.id.update);
                        tv.setText(R.string.update);
                        tv.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    } else {
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        // On success polling stops, f1 takes the reported version, and the bar is
                        // drawn at 120 percent, i.e. 324 dp wide.
                        hasNewVersion = false;
                        updateFinish = true;
                        f1.setProductVersion(obj.getString("newProductVersion"));
                        refreshUpdateFrame();
                        updateProgress(120);
                        // The success dialog appears only while the version page is visible; its
                        // button closes this screen with the DELETE result.
                        if (currentLayoutPosition == 2) {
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
            // A malformed reply or one without a state key is only logged, and the UI is left as
            // it was.
            e.printStackTrace();
        }
    }

    private void updateProgress(int percentage) {
        // Converts the percentage to a fraction and resizes only when it differs from the last one
        // drawn; updateProgress must already be bound by refreshUpdateFrame.
        float value = ((float) percentage) / 100;
        if (lastUpdate != value) {
            ViewGroup.LayoutParams params = updateProgress.getLayoutParams();
            // The width scales to 270 dp at 100 percent and is converted to pixels by dip2px.
            params.width = ComBase.dip2px(this, (int) (value * 270));
            updateProgress.setLayoutParams(params);
            lastUpdate = value;
        }
    }

    /**
     * volatile because the polling thread reads it to learn that its own timer has been replaced
     * or cleared.
     */
    private volatile Timer updateTimer;

    private ImageView updateProgress;

    private void startUpdateProgress() {
        // If the update has failed and a timer is still set, that timer is only cancelled and
        // polling is not restarted.
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail) {
                return;
            }
        }
        updateTimer = new Timer();
        // The loop compares this captured timer with the field, since Timer.cancel does not stop a
        // task that is already running; replacing or clearing the field is what ends an old loop.
        final Timer pollTimer = updateTimer;
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The loop returns once its timer is replaced or cleared, the update has finished
                // or failed, or the activity is finishing.
                while (pollTimer == updateTimer && !updateFinish && !updateFail && !isFinishing()) {
                    try {
                        // The first poll comes six seconds after the start, the three-second
                        // schedule delay plus one sleep, and then every three seconds.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flags are checked again after the sleep so no request is sent if the
                    // update ended in the meantime.
                    if (!updateFinish && !updateFail && !isFinishing()) {
                        // The callback is set on the shared T1Manage instance before each request
                        // so replies come back to t1CallBack.
                        t1Manage.setmCallBack(t1CallBack);
                        t1Manage.getUpdateProgress(f1.getDeviceId());
                    }
                }
            }
        }, 3000);
        // The button shows the updating state and the progress row appears as soon as polling is
        // scheduled.
        TextView tv = findViewById(R.id.update);
        tv.setText(R.string.updating);
        tv.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing the field makes a running poll loop see a changed timer and
        // return.
        if (updateTimer != null)
            updateTimer.cancel();
        updateTimer = null;
        f1Manage.clearListener();
    }
}
