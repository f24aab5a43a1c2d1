/*
 * Shows and edits the settings of one fitting of a hub device on three pages of one layout: main
 * settings, fitting info and rename. onCreate picks the hub from the intent action and the fitting
 * from T1FittingManage.item. initView then builds only the controls for that fitting's type: siren
 * (149), window (37) or temperature and humidity (163). A setting edit writes into item, sends it
 * through T1FittingManage and runs inside the BlockRefreshUnit unit, whose refreshUI and fail
 * hooks call updateView or resetView, with tempFitting holding the copy they roll back to. Replies
 * arrive in onManageListener, which dismisses any progress dialog and dispatches on resultStatus;
 * the activity registers itself as the manager's callback before each request and clears it in
 * onDestroy.
 */
package com.peldetro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.peldetro.R;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.T1FittingManage;
import com.peldetro.control.T1Manage;
import com.peldetro.helper.TextHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.peephole.brivaro.CircleArcView;
import com.peldetro.sub_activity.t1.T1FittingAlarmActivity;
import com.ralsanix.ComBase;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.T1;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnManageCallBack so that T1FittingManage reports the outcome of each request made
 * here to onManageListener.
 */
public class FittingSetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    /**
     * Page switcher created in initView; its indexes 0, 1 and 2 match the layoutViews and
     * titleStrings lists built there, and it is null until initView has run.
     */
    private SimpleChange change;

    /**
     * The fitting being edited. Edits are written into it before each request is sent, and
     * resetView replaces it with a copy of tempFitting.
     */
    private T1Fitting item;
    private T1Fitting tempFitting;
    private T1FittingManage t1FittingManage;
    /**
     * Index of the visible page, written by changeOther; both back paths use it to return to page
     * 0 before finishing.
     */
    private int currentLayoutPosition = 0;
    /**
     * Hub that owns the fitting, read for its type and online state; it stays null when the intent
     * action matches none of the three handled values.
     */
    private T1 device;
    private TextView titleTextView;
    private EditText mInputNameEditText;
    private TextView mFittingNameTextView;
    private TextView mFittingPositionTextView;
    private ArrayAdapter<String> positionArrayAdapter;
    private ArrayList<String> positionSet;
    private NumberSelector numberSelector;
    private SwitchView mSirenSwitch;
    private SwitchView mSirenLightSwitch;
    private SwitchView mWindowLeftToRight;
    private SwitchView mWindowRightToLeft;
    private TextView alarmDurationView;
    /**
     * Debounce timer for siren volume changes; setSirenVolumeDelay replaces it on every change.
     */
    private Timer timer;
    /**
     * Tracks one pending setting edit; its refreshUI, fail and execCheck hooks are defined in
     * initView.
     */
    private BlockRefreshUnit unit;
    /**
     * Tracks a pending delete; it is given an execute listener only in the case 6 branch of
     * onManageListener, after the server reports the delete as accepted.
     */
    private BlockRefreshUnit deleteUnit;
    private TextView mHeatText;
    private TextView mHumidityText;
    private CircleArcView mHeatDial;
    private TextView mHeatDialText;
    private CircleArcView mHumidityDial;
    private TextView mHumidityDialText;
    /**
     * Range pickers for the type 163 thresholds; both are created only in initHeatAndHumidity, so
     * they stay null for every other fitting type.
     */
    private OptionsPickerView heatPickerView;
    private OptionsPickerView humidityPickerView;

    private ImageView mPMIndex;
    private ImageView mVOCIndex;
    private ImageView mCO2Index;
    private TextView mPMText;
    private TextView mVOCText;
    private TextView mCO2Text;
    private TextView mPMText2;
    private TextView mVOCText2;
    private TextView mCO2Text2;
    private OptionsPickerView pmPickerView;
    private OptionsPickerView vocPickerView;
    private OptionsPickerView co2PickerView;
    private DecimalFormat df = new DecimalFormat("#.00");
    private SwitchView awaySwitch;
    private SwitchView staySwitch;

    {
        // Read by MyBaseActivity; setting them in an instance initializer means they already hold
        // when onCreate starts.
        layoutResID = R.layout.activity_set_fitting;
        onCreateFlag = true;
    }

    @Override
    public void initListView() {

    }

    /**
     * Order matters here: the manager is fetched first, device and item are assigned before
     * super.initActivity, and change, which initView creates, is first used only after that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        String action = getIntent().getAction();
        // The intent action must be "t1", "lht201" or "lhd8006". A null action throws here, and any
        // other value leaves device null, which fails later in initView.
        if (action.equals("t1")) {
            device = T1Manage.t1;
        } else if (action.equals("lht201")) {
            device = LHT201Manage.lht201;
        } else if (action.equals("lhd8006")) {
            // the panel, read as the gateway bean that the cloud's device reply fills for every kind
            device = new Gson().fromJson(new Gson().toJson(getIntent().getSerializableExtra("lhd8006")), T1.class);
        }
        // The fitting comes from a static field of T1FittingManage rather than from the intent, so
        // it has to be set before this activity starts, or initView fails on item.
        item = T1FittingManage.item;
        super.initActivity();
        // Opens the main page, which also sets the title and currentLayoutPosition through
        // changeOther.
        change.executeChange(0);
    }

    private void initData() {
        // The manager through which every request below is sent.
        t1FittingManage = T1FittingManage.getInstance(this);
    }

    @Override
    public void initView() {
        mFittingNameTextView = findViewById(R.id.t1_fitting_type);
        mFittingPositionTextView = findViewById(R.id.t1_fitting_position_text);

        // setFittingName writes into the two TextViews found just above, so it must follow those
        // lookups.
        setFittingName();

        TextView factoryName = findViewById(R.id.t1_fitting_factory_name);
        // Manufacturer code 1 replaces the factory label with a fixed string; any other code keeps
        // the layout's text.
        if (item.getManufacturerCode() == 1)
            factoryName.setText(R.string.t1_info_factory_name);

        TextView type = findViewById(R.id.t1_fitting_type2);
        type.setText(item.getProduceNameByType(this));

        TextView fittingId = findViewById(R.id.t1_fitting_id);
        // Shows the description when it is non-empty and the bar code otherwise; the long press
        // set up in initButton always copies the bar code.
        fittingId.setText(TextUtils.isEmpty(item.getDescription()) ? item.getBarCode() : item.getDescription());

        mInputNameEditText = findViewById(R.id.t1_fitting_input_name);
        Button btnPage2 = findViewById(R.id.btn_page_2);
        mInputNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The page 2 finish button is clickable only while the field holds text;
                // onclick_reset_name_finish still trims and validates the name on its own.
                if (!TextUtils.isEmpty(s)) {
                    btnPage2.setTextColor(0xffffffff);
                    btnPage2.setBackgroundResource(R.drawable.register_btn);
                    btnPage2.setClickable(true);
                } else {
                    btnPage2.setTextColor(FittingSetActivity.this.getResources().getColor(R.color.main_disable));
                    btnPage2.setBackgroundResource(R.mipmap.register_btn_disable);
                    btnPage2.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        titleTextView = findViewById(R.id.title_string);
        // Page views and their titles share indexes: 0 is the main page, 1 fitting info, 2 rename.
        List<View> layoutViews = new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.main2));
        layoutViews.add(findViewById(R.id.page_3));
        List<String> titleStrings = new ArrayList<>();
        titleStrings.add(item.getProduceNameByType(this));
        titleStrings.add(getString(R.string.t1_fitting_info));
        titleStrings.add(getString(R.string.t1_fitting_reset_name_title));

        // changeOther hides the keyboard, makes only the chosen page visible, sets its title and
        // records its index; an index outside 0 to 2 would throw from get.
        change = new SimpleChange(activity, null, 0, 0) {

            @Override
            public void changeOther(int index) {
                ComBase.hideInputMethod(FittingSetActivity.this.activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != index)
                        layoutViews.get(i).setVisibility(View.INVISIBLE);
                }
                layoutViews.get(index).setVisibility(View.VISIBLE);
                titleTextView.setText(titleStrings.get(index));
                currentLayoutPosition = index;
            }
        };
        device.getT1Type();
        // tempFitting is the last state confirmed by the server. resetView restores it when a
        // change fails. It is a copy of item, so edits to item do not change it.
        tempFitting = item.clone();
        // Hooks for setting edits: a confirmed edit redraws the widgets from item and saves a new
        // rollback copy, a failed one restores widgets and item from tempFitting, and execCheck
        // asks the server again for this fitting's info.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                updateView();
            }

            @Override
            protected void fail() {
                resetView();
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(FittingSetActivity.this);
                t1FittingManage.getFittingInfo(item.getDevicePartId());
            }
        };
        // The type code picks the extra controls: 149 siren, 37 window, 163 temperature and
        // humidity. Other types get none, and updateView and resetView switch on the same three
        // codes, so the fields of the missing controls are never touched.
        switch (item.getType()) {
            case 149:
                findViewById(R.id.volume).setVisibility(View.VISIBLE);
                // On the t1_2 hub kind the record row is hidden.
                if (device.getT1Type() == T1.Type.t1_2)
                    findViewById(R.id.record).setVisibility(View.GONE);
                numberSelector = findViewById(R.id.volume_selector);
                numberSelector.setValues(0, 3, 1);
                numberSelector.setCurrentValue(item.getSirenVolume());
                // Volume changes are debounced: each change restarts a one-second timer, so only
                // the last value picked within a second is sent. Example: picking 1, 2 and 3 in
                // quick succession sends a single request with volume 3.
                numberSelector.setNumberListener(new NumberSelector.OnNumberListener() {
                    @Override
                    public void onNumberChange(final int number) {
                        setSirenVolumeDelay(new TimerTask() {
                            @Override
                            public void run() {
                                // unit.exec is called here from the Timer's own thread, not from
                                // the UI thread.
                                unit.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The volume is written into item inside the runnable, and
                                        // the whole item is sent through editSiren.
                                        item.setSirenVolume(number);
                                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                                        t1FittingManage.editSiren(item);
                                    }
                                }, unit.new OnExecuteListener<T1Fitting>() {
                                    @Override
                                    public boolean jugg(T1Fitting obj) {
                                        // The edit counts as confirmed only when the reply's
                                        // volume equals the requested one.
                                        return number == obj.getSirenVolume();
                                    }
                                });
                            }
                        });
                    }
                });
                alarmDurationView = findViewById(R.id.t1_alarm_time_show);
                // The siren duration is shown as a bare number of seconds, the same unit that
                // onclick_change_volume_time sets.
                alarmDurationView.setText(String.valueOf(item.getSirenDuration()));
                mSirenSwitch = findViewById(R.id.set_siren_open);
                mSirenSwitch.setOpened(item.isSirenSwitch());
                mSirenLightSwitch = findViewById(R.id.set_siren_light);
                mSirenLightSwitch.setOpened(item.isLightSwitch());
                // One listener serves both siren switches and tells them apart by identity. It
                // updates item first, then sends the whole siren item, and the reply must show the
                // new state.
                SwitchView.OnStateChangedListener stateChangedListener = new SwitchView.OnStateChangedListener() {
                    @Override
                    public void toggleToOn(final SwitchView view) {
                        if (view == mSirenSwitch) item.setSirenSwitch(true);
                        else if (view == mSirenLightSwitch) item.setLightSwitch(true);
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(FittingSetActivity.this);
                                t1FittingManage.editSiren(item);
                            }
                        }, unit.new OnExecuteListener<T1Fitting>() {
                            @Override
                            public boolean jugg(T1Fitting obj) {
                                if (view == mSirenSwitch) return obj.isSirenSwitch();
                                else if (view == mSirenLightSwitch) return obj.isLightSwitch();
                                // For any view other than the two switches the check returns
                                // false, so the edit is never confirmed.
                                return false;
                            }
                        });
                    }

                    @Override
                    public void toggleToOff(final SwitchView view) {
                        if (view == mSirenSwitch) item.setSirenSwitch(false);
                        else if (view == mSirenLightSwitch) item.setLightSwitch(false);
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(FittingSetActivity.this);
                                t1FittingManage.editSiren(item);
                            }
                        }, unit.new OnExecuteListener<T1Fitting>() {
                            @Override
                            public boolean jugg(T1Fitting obj) {
                                if (view == mSirenSwitch) return !obj.isSirenSwitch();
                                else if (view == mSirenLightSwitch) return !obj.isLightSwitch();
                                return false;
                            }
                        });
                    }
                };
                mSirenSwitch.setOnStateChangedListener(stateChangedListener);
                mSirenLightSwitch.setOnStateChangedListener(stateChangedListener);
                break;
            case 37:
                initWindow();
                break;
            case 163:
                initHeatAndHumidity();
                break;
        }
        // Delete tracking: when it finishes the activity closes, and on failure a delete-failed
        // warning is shown.
        deleteUnit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                FittingSetActivity.this.finish();
            }

            @Override
            protected void fail() {
                showWarningMessage(R.string.t1_fitting_delect_fail);
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(FittingSetActivity.this);
                t1FittingManage.getFittingInfo(item.getDevicePartId());
            }
        };

        // The version row is shown only when the fitting reports a non-empty product version.
        if (!TextUtils.isEmpty(item.getProductVersion())) {
            findViewById(R.id.t1_fitting_version_layout).setVisibility(View.VISIBLE);
            TextView version = findViewById(R.id.t1_fitting_version);
            version.setText(item.getProductVersion());
        } else {
            findViewById(R.id.t1_fitting_version_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Run through unit.refreshUI once an edit is confirmed. It pushes item's values into the
     * widgets of this type, then clones item so that the confirmed state becomes the new rollback
     * point.
     */
    private void updateView() {
        switch (item.getType()) {
            case 149:
                mSirenSwitch.toggleSwitch(item.isSirenSwitch());
                mSirenLightSwitch.toggleSwitch(item.isLightSwitch());
                numberSelector.setCurrentValue(item.getSirenVolume());
                alarmDurationView.setText(String.valueOf(item.getSirenDuration()));
                break;
            case 37:
                // Bit 0 of the warning direction is left-to-right and bit 1 right-to-left; for
                // example 3 turns both switches on and 2 turns on only right-to-left.
                mWindowLeftToRight.toggleSwitch((item.getWarningDirection() & 0x01) == 1);
                mWindowRightToLeft.toggleSwitch((item.getWarningDirection() & 0x02) == 2);
                break;
            case 163:
                refreshHeatLayout(item);
                break;
        }
        tempFitting = item.clone();
    }

    /**
     * Run through unit.fail: it redraws this type's widgets from tempFitting, the last saved copy.
     */
    private void resetView() {
        switch (item.getType()) {
            case 149:
                mSirenSwitch.toggleSwitch(tempFitting.isSirenSwitch());
                mSirenLightSwitch.toggleSwitch(tempFitting.isLightSwitch());
                numberSelector.setCurrentValue(tempFitting.getSirenVolume());
                alarmDurationView.setText(String.valueOf(tempFitting.getSirenDuration()));
                break;
            case 37:
                mWindowLeftToRight.toggleSwitch((tempFitting.getWarningDirection() & 0x01) == 1);
                mWindowRightToLeft.toggleSwitch((tempFitting.getWarningDirection() & 0x02) == 2);
                break;
            case 163:
                refreshHeatLayout(tempFitting);
                Toast.makeText(activity,"温度"+tempFitting.getMinTemperature()+"湿度"+tempFitting.getMaxTemperature(),Toast.LENGTH_SHORT).show();
                break;
        }
        // After a rollback, item is a copy of tempFitting, so the saved state stays apart from
        // item.
        item = tempFitting.clone();
    }

    @Override
    public void initButton() {
        // The back arrow leaves a sub page for page 0 first and finishes only from page 0, like
        // the hardware back key in onKeyDown.
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.back:
                    if (currentLayoutPosition != 0) change.executeChange(0);
                    else finish();
                    break;
                case R.id.t1_fitting_position_layout:
                    setPosition();
                    break;
            }
        };
        findViewById(R.id.back).setOnClickListener(listener);
        findViewById(R.id.t1_fitting_position_layout).setOnClickListener(listener);
        // The long press copies the bar code even when the row shows the description; returning
        // false leaves the event unconsumed.
        findViewById(R.id.t1_fitting_id_layout).setOnLongClickListener(view -> {
            ComBase.setSysClipboardText(item.getBarCode());
            return false;
        });
        // Bits 4 to 7 of the type code form its class; for example 145 is 0x91 and 147 is 0x93,
        // both class 9. Within class 9 only 145 and 147 keep the position row, and 145 relabels it
        // as the user.
        if ((item.getType() >> 4 & 0xF) == 9) {
            if (item.getType() == 145) ((TextView) findViewById(R.id.t1_fitting_position_label)).setText(R.string.t1_fitting_info_user);
            if (item.getType() != 147 && item.getType() != 145) findViewById(R.id.t1_fitting_position_layout).setVisibility(View.GONE);
        }
        // The byte cast does not change the result, since only the low four bits of type >> 4 are
        // kept. Classes 1 to 3 get the away and stay switches; for example window type 37 is 0x25,
        // class 2, while siren 149 (class 9) and 163 (0xA3, class 10) hide the arm control.
        int byteOfFitting = (byte) (item.getType() >> 4) & 0xF;
        if (byteOfFitting == 0x01 || byteOfFitting == 0x02 || byteOfFitting == 0x03) {
            awaySwitch = findViewById(R.id.away_enable);
            staySwitch = findViewById(R.id.stay_enable);
            awaySwitch.setOpened(item.isMasterAwayDefend());
            staySwitch.setOpened(item.isMasterHomeDefend());
            // In the doArmOperating calls here mode 0 is away and 1 is stay. These switches send
            // their request directly, without going through unit, and the reply comes back through
            // onManageListener.
            awaySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView v) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 0, true);
                }

                @Override
                public void toggleToOff(SwitchView v) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 0, false);
                }
            });
            staySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView v) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 1, true);
                }

                @Override
                public void toggleToOff(SwitchView v) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 1, false);
                }
            });
        } else {
            findViewById(R.id.t1_set_control).setVisibility(View.GONE);
        }
    }

    /**
     * Refuses while the hub is offline; otherwise asks for confirmation, shows a progress dialog
     * and sends the delete. The Boolean reply is handled in case 6 of onManageListener.
     */
    public void onclick_delete(View v) {
        if (device.isOnline()) {
            showConfirmMessage(R.string.t1_fitting_delete_remind, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    showProgressDialog(getString(R.string.t1_operation_sending), false);
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.delete(item.getDevicePartId());
                }
            });
        } else showWarningMessage(getString(R.string.t1_operation_failed_offline));
    }

    /**
     * Opens the alarm history, passing the fitting as the extra named item.
     */
    public void onclick_history(View v) {
        Intent intent = new Intent(this, T1FittingAlarmActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    /**
     * Pre-fills the editor with the name currently shown, then opens page 2.
     */
    public void onclick_reset_name(View v) {
        String fittingName = mFittingNameTextView.getText().toString();
        mInputNameEditText.setText(fittingName);
        change.executeChange(2);
    }

    public void onclick_go_fitting_info(View v) {
        change.executeChange(1);
    }

    public void onclick_reset_name_finish(View v) {
        String name = mInputNameEditText.getText().toString().trim();
        // checkNameLegal returns 0 for an accepted name and otherwise a string resource id, which
        // is shown as the error message.
        int checkResult = TextHelper.checkNameLegal(name);
        switch (checkResult) {
            case 0:
                break;
            default:
                Tt.show(this, getString(checkResult));
                return;
        }
        // Entering the product's default name means no custom name. If none is stored there is
        // nothing to send and the editor simply closes. Otherwise an empty name is sent so that
        // the stored custom name is cleared.
        if (name.equals(item.getProduceNameByType(this))) {
            if (TextUtils.isEmpty(item.getName())) {
                change.executeChange(0);
                return;
            }
            else name = "";
        }
        showProgressDialog(getString(R.string.t1_operation_sending), false);
        // item takes the new name before the reply arrives. In the editInfo calls of this
        // activity, field code 0 is the name and 1 the position.
        item.setName(name);
        t1FittingManage.setmCallBack(FittingSetActivity.this);
        t1FittingManage.editInfo(item.getDevicePartId(), 0, name);
    }

    /**
     * Sends a Zigbee reset for this fitting; only a toast is shown, with no progress dialog.
     */
    public void onclick_go_fitting_reconnect(View v) {
        Tt.show(this, getString(R.string.t1_operation_sending));
        t1FittingManage.setmCallBack(FittingSetActivity.this);
        t1FittingManage.resetZigbee(item.getDevicePartId());
    }

    /**
     * Both labels are marked selected, which a TextView needs for marquee scrolling to run if the
     * layout uses it.
     */
    private void setFittingName() {
        String name = item.getName(this);
        mFittingNameTextView.setText(name);
        mFittingNameTextView.setSelected(true);
        String userInputName = item.getPosition(this);
        mFittingPositionTextView.setText(userInputName);
        mFittingPositionTextView.setSelected(true);
    }

    /**
     * Type 145 takes a free-text value; every other type picks from a list whose first entry opens
     * the same free-text dialog. An empty input is ignored.
     */
    private void setPosition() {
        OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String input) {
                if (TextUtils.isEmpty(input)) return;
                item.setPosition(input);
                t1FittingManage.setmCallBack(FittingSetActivity.this);
                t1FittingManage.editInfo(item.getDevicePartId(), 1, input);
            }
        };
        if (item.getType() == 145) {
            showInputDialog(R.string.t1_fitting_info_user, inputConfirmListener, -1, 16, R.string.add_input_fitting_position);
        } else {
            // Index 0 is the custom entry, so a pick at index i sends positionSet.get(i), which is
            // the preset at i − 1 of the string array.
            final ArrayList<String> positionSet = new ArrayList<>();
            positionSet.add(getString(R.string.t1_set_time_custom));
            Collections.addAll(positionSet, getResources().getStringArray(R.array.t1_fitting_position));
            showPickView(R.string.t1_fitting_info_position, positionSet, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 != 0) {
                        item.setPosition(positionSet.get(options1));
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        // The value sent is read back through getPosition after it has been stored
                        // in item.
                        t1FittingManage.editInfo(item.getDevicePartId(), 1, item.getPosition(FittingSetActivity.this));
                    } else {
                        showInputDialog(R.string.t1_fitting_info_position, inputConfirmListener, -1, 16, R.string.add_input_fitting_position);
                    }
                }
            });
        }
    }

    /**
     * The back key closes an open time picker first, then steps out of a sub page, then finishes.
     * Both back cases return true, so the base class never handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && timePickView != null && timePickView.isShowing()) {
            timePickView.dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentLayoutPosition != 0)
                change.executeChange(0);
            else finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each reply arrives here through the callback set just before its request. State -4 is
     * handled as a network failure and resultStatus -1 as a failed operation; both cut the pending
     * unit short.
     */
    @Override
    public void onManageListener(int state, int resultStatus, Object obj) {
        dismissProgressDialog();
        if (state == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            if (unit != null)
                unit.cutDown();
            return;
        }
        switch (resultStatus) {
            case -1:
                Tt.show(this, getString(R.string.t1_operation_failed));
                if (unit != null)
                    unit.cutDown();
                return;
            case 3:
                // A fitting-info reply finishes unit only when the pending check accepts it. A
                // Boolean reply finishes deleteUnit only after case 6 has given it a listener.
                if (obj instanceof T1Fitting) {
                    if (unit != null && unit.executeListener != null && unit.executeListener.juggToRefreshUI(obj))
                        unit.finish();
                } else if (obj instanceof Boolean && deleteUnit.executeListener != null) {
                    deleteUnit.finish();
                }
                break;
            case 5:
                // Returns to page 0 and redraws the name and position, except when state is 2007,
                // which is reported as the hub being offline.
                change.executeChange(0);
                if (state != 2007) setFittingName();
                else
                    showWarningMessage(getString(R.string.t1_operation_failed_offline));
                break;
            case 6:
                // The delete reply carries a Boolean. On true, deleteUnit starts re-reading the
                // fitting info, and its check accepts any reply.
                boolean flag = (boolean) obj;
                if (flag)
                    deleteUnit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(FittingSetActivity.this);
                            t1FittingManage.getFittingInfo(item.getDevicePartId());
                        }
                    }, deleteUnit.new OnExecuteListener() {
                        @Override
                        public boolean jugg(Object obj) {
                            return true;
                        }
                    });
                else
                    showWarningMessage(R.string.t1_fitting_delect_fail);
                break;
            case 8:
                break;
            case 11:
                // The edit reply ends the edit: an accepted one shows item's new thresholds and
                // keeps them as the saved copy, a refused one rolls back to the saved copy.
                if ((int) obj == 1) unit.finish();
                else unit.cutDown();
                Tt.show(this, getString(R.string.add_success_text));
                break;
        }

    }

    /**
     * Cancelling the previous Timer drops its pending task. A new Timer is created because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private void setSirenVolumeDelay(TimerTask timerTask) {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    /**
     * Sets the siren duration from 0 to 1800 seconds. The list starts with a custom entry, then 0s
     * to 1800s in 60-second steps, for 32 entries in all.
     */
    public void onclick_change_volume_time(View v) {
        if (!device.isOnline()) {
            showWarningMessage(getString(R.string.f1_operation_failed_offline));
            return;
        }
        final ArrayList<String> timeSet = new ArrayList<>();
        timeSet.add(getString(R.string.t1_set_time_custom));
        for (int i = 0; i <= 1800; i += 60) {
            timeSet.add(i + "s");
        }
        final OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String content) {
                if (TextUtils.isEmpty(content)) return;
                int number = Integer.parseInt(content);
                // Negative input becomes 0, and anything above 1800 is refused with a warning, so
                // only values from 0 to 1800 are sent.
                if (number < 0) number = 0;
                if (number > 1800) {
                    showWarningMessage(getString(R.string.t1_set_siren_time_input_remind));
                } else {
                    final int setVal = number;
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            item.setSirenDuration(setVal);
                            t1FittingManage.setmCallBack(FittingSetActivity.this);
                            t1FittingManage.editSiren(item);
                        }
                    }, unit.new OnExecuteListener<T1Fitting>() {
                        @Override
                        public boolean jugg(T1Fitting obj) {
                            return setVal == obj.getSirenDuration();
                        }
                    });
                }
            }
        };
        showPickView(R.string.f1_set_volume_time, timeSet, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                if (options1 != 0) {
                    // Index k maps to (k − 1) × 60 seconds; for example k = 3 gives 120 s and the
                    // last index, 31, gives 1800 s.
                    final int setVal = (options1 - 1) * 60;
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            item.setSirenDuration(setVal);
                            t1FittingManage.setmCallBack(FittingSetActivity.this);
                            t1FittingManage.editSiren(item);
                        }
                    }, unit.new OnExecuteListener<T1Fitting>() {
                        @Override
                        public boolean jugg(T1Fitting obj) {
                            return setVal == obj.getSirenDuration();
                        }
                    });
                } else {
                    // The custom entry opens a numeric input dialog, whose result goes to
                    // inputConfirmListener above.
                    showInputDialog(R.string.f1_set_volume_time, inputConfirmListener, InputType.TYPE_CLASS_NUMBER, 4, R.string.t1_set_siren_time_input_remind);
                }
            }
        });
        // Makes the duration wheel wrap, so the custom entry follows 1800s.
        timePickView.setCyclic(true);
    }

    @Override
    protected void onDestroy() {
        // Clears the manager's callback, so replies arriving after destruction are no longer
        // reported to this activity.
        super.onDestroy();
        t1FittingManage.setmCallBack(null);
    }

    /**
     * Built only for type 163. The heat picker offers -20 to 70 and the humidity picker 0 to 100,
     * with both wheels of each picker reading the same list.
     */
    private void initHeatAndHumidity() {
        findViewById(R.id.heat_and_humidity_layout).setVisibility(View.VISIBLE);
        mHeatText = findViewById(R.id.heat);
        mHumidityText = findViewById(R.id.humidity);

        mHeatDial = findViewById(R.id.heat_dial);
        mHeatDialText = findViewById(R.id.heat_dial_text);
        // Both dials start their arc at 135 degrees; refreshHeatLayout scales readings to 270/360
        // of the full range.
        mHeatDial.setMStartAngle(135);

        mHumidityDial = findViewById(R.id.humidity_dial);
        mHumidityDialText = findViewById(R.id.humidity_dial_text);
        mHumidityDial.setMStartAngle(135);

        refreshHeatLayout(item);

        ArrayList<Integer> heat = new ArrayList<>();
        ArrayList<ArrayList<Integer>> list1 = new ArrayList<>();
        for (int i = -20; i <= 70; i++) {
            heat.add(i);
        }
        list1.add(heat);

        ArrayList<Integer> humidity = new ArrayList<>();
        ArrayList<ArrayList<Integer>> list2 = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            humidity.add(i);
        }
        list2.add(humidity);

        heatPickerView = new OptionsPickerView(this);
        heatPickerView.setPicker(heat, list1, false);
        heatPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3) {
                // Wheel positions are list indexes: for heat, index i means i − 20 degrees, so 25
                // gives 5. A minimum above the maximum is rejected before item is changed or
                // anything is sent.
                int minTemperature = heat.get(options1);
                int maxTemperature = heat.get(options2);
                if (minTemperature > maxTemperature) {
                    Tt.show(FittingSetActivity.this, getString(R.string.t1_fitting_min_max_waring));
                    return;
                }
                // Thresholds are written to item, so tempFitting keeps the saved rollback copy.
                item.setMinTemperature(minTemperature);
                item.setMaxTemperature(maxTemperature);
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        t1FittingManage.editHeatHumidness(item);
                    }
                }, unit.new OnExecuteListener<T1Fitting>() {
                    @Override
                    public boolean jugg(T1Fitting obj) {
                        // Confirmed only when the reply shows both temperature thresholds exactly
                        // as sent.
                        return (minTemperature == obj.getMinTemperature() && maxTemperature == obj.getMaxTemperature());
                    }
                });
            }
        });
        heatPickerView.setCancelable(true);
        // Non-cyclic wheels stop at -20 and 70 instead of wrapping around.
        heatPickerView.setCyclic(false);
        heatPickerView.setLabels(getString(R.string.to));
        heatPickerView.setTitle(getString(R.string.t1_fitting_heat_threshold_title));

        humidityPickerView = new OptionsPickerView(this);
        humidityPickerView.setPicker(humidity, list2, false);
        humidityPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3) {
                // For humidity, indexes equal the values, since the list starts at 0.
                int minHunidness = humidity.get(options1);
                int maxHumidness = humidity.get(options2);
                if (minHunidness > maxHumidness) {
                    Tt.show(FittingSetActivity.this, getString(R.string.t1_fitting_min_max_waring));
                    return;
                }
                item.setMinHumidness(minHunidness);
                item.setMaxHumidness(maxHumidness);
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        t1FittingManage.editHeatHumidness(item);
                    }
                }, unit.new OnExecuteListener<T1Fitting>() {
                    @Override
                    public boolean jugg(T1Fitting obj) {
                        return (minHunidness == obj.getMinHumidness() && maxHumidness == obj.getMaxHumidness());
                    }
                });
            }
        });
        humidityPickerView.setCancelable(true);
        humidityPickerView.setCyclic(false);
        humidityPickerView.setLabels(getString(R.string.to));
        humidityPickerView.setTitle(getString(R.string.t1_fitting_humidity_threshold_title));
    }

    /**
     * Draws either the live item or the tempFitting rollback copy: threshold texts, current
     * readings and dial positions. A dial switches to its alarm image when its reading lies
     * outside that reading's thresholds.
     */
    private void refreshHeatLayout(T1Fitting fitting) {
        mHeatText.setText(getString(R.string.t1_fitting_heat_threshold_value, fitting.getMinTemperature(), fitting.getMaxTemperature()));
        mHumidityText.setText(getString(R.string.t1_fitting_humidity_threshold_value, fitting.getMinHumidness(), fitting.getMaxHumidness()));
        mHeatDialText.setText(getString(R.string.t1_fitting_heat_unit, fitting.getTemperature()));
        mHumidityDialText.setText(getString(R.string.t1_fitting_humidity_unit, fitting.getHumidness()));
        // Example: 25 degrees gives getParent = (25 + 20) / 90 × 100 = 50, and 50 × 270 / 360 =
        // 37.5. A reading of 70 gives 75, and -20 gives 0.
        dialMoveTo(mHeatDial, getParent(-20, 70, fitting.getTemperature()) * 270 / 360);
        dialMoveTo(mHumidityDial, getParent(0, 100, fitting.getHumidness()) * 270 / 360);

        // A reading equal to a bound counts as inside: with a maximum of 30, a reading of 30 keeps
        // the normal image and 31 switches to the alarm image.
        if (fitting.getTemperature() > fitting.getMaxTemperature() || fitting.getTemperature() < fitting.getMinTemperature()) {
            mHeatDial.setImageResource(R.mipmap.t1_heat_dial_alarm);
        } else {
            mHeatDial.setImageResource(R.mipmap.t1_heat_dial);
        }
        if (fitting.getHumidness() > fitting.getMaxHumidness() || fitting.getHumidness() < fitting.getMinHumidness()) {
            mHumidityDial.setImageResource(R.mipmap.t1_humidity_dial_alarm);
        } else {
            mHumidityDial.setImageResource(R.mipmap.t1_humidity_dial);
        }
    }

    /**
     * Passes the already scaled percentage straight to the dial view.
     */
    private void dialMoveTo(CircleArcView view, float parent) {
        view.setPercent(parent);
    }

    /**
     * heatPickerView exists only for type 163 fittings, as does humidityPickerView below.
     */
    public void onclick_heat(View v) {
        heatPickerView.show();
    }

    public void onclick_humidity(View v) {
        humidityPickerView.show();
    }

    private void initAir() {
        findViewById(R.id.air_layout).setVisibility(View.VISIBLE);
        mPMIndex = findViewById(R.id.pm_index);
        indexMoveTo(mPMIndex, 1);

        mVOCIndex = findViewById(R.id.voc_index);
        mCO2Index = findViewById(R.id.co2_index);

        mPMText = findViewById(R.id.pm);
        mVOCText = findViewById(R.id.voc);
        mCO2Text = findViewById(R.id.co2);

        mPMText.setText("10-110");
        mVOCText.setText("20-220");
        mCO2Text.setText("30-330");

        mPMText2 = findViewById(R.id.pm_2);
        mVOCText2 = findViewById(R.id.voc_2);
        mCO2Text2 = findViewById(R.id.co2_2);

        ArrayList<Integer> pm = new ArrayList<>();
        ArrayList<ArrayList<Integer>> list1 = new ArrayList<>();
        for (int i = 0; i <= 500; i++) {
            pm.add(i);
        }
        list1.add(pm);

        ArrayList<Integer> voc = new ArrayList<>();
        ArrayList<ArrayList<Integer>> list2 = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            voc.add(i);
        }
        list2.add(voc);

        pmPickerView = new OptionsPickerView(this);
        pmPickerView.setPicker(pm, list1, false);
        pmPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3) {
                mPMText.setText(pm.get(options1) + "-" + pm.get(options2));
            }
        });
        pmPickerView.setCancelable(true);
        pmPickerView.setCyclic(false);
        pmPickerView.setLabels(getString(R.string.to));
        pmPickerView.setTitle(getString(R.string.t1_fitting_pm_threshold_title));

        vocPickerView = new OptionsPickerView(this);
        vocPickerView.setPicker(voc, list2, false);
        vocPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3) {
                mVOCText.setText(voc.get(options1) + "-" + voc.get(options2));
            }
        });
        vocPickerView.setCancelable(true);
        vocPickerView.setCyclic(false);
        vocPickerView.setLabels(getString(R.string.to));
        vocPickerView.setTitle(getString(R.string.t1_fitting_voc_threshold_title));

        co2PickerView = new OptionsPickerView(this);
        co2PickerView.setPicker(voc, list2, false);
        co2PickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3) {
                mCO2Text.setText(voc.get(options1) + "-" + voc.get(options2));
            }
        });
        co2PickerView.setCancelable(true);
        co2PickerView.setCyclic(false);
        co2PickerView.setLabels(getString(R.string.to));
        co2PickerView.setTitle(getString(R.string.t1_fitting_co2_threshold_title));
    }

    public void onclick_pm(View v) {
        pmPickerView.show();
    }

    public void onclick_voc(View v) {
        vocPickerView.show();
    }

    public void onclick_co2(View v) {
        co2PickerView.show();
    }

    private void indexMoveTo(View pmIndex, float parent) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, (parent * 96) / 100, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        //设置动画执行状态
        translateAnimation.setFillEnabled(true);
        //true:图片停在动画结束位置
        translateAnimation.setFillAfter(true);
        pmIndex.setAnimation(translateAnimation);
        translateAnimation.start();
    }

    /**
     * Built only for type 37. Each switch owns one bit of the warning direction: bit 0
     * left-to-right, bit 1 right-to-left.
     */
    private void initWindow() {
        findViewById(R.id.window_layout).setVisibility(View.VISIBLE);
        mWindowLeftToRight = findViewById(R.id.t1_window_left_to_right);
        mWindowRightToLeft = findViewById(R.id.t1_window_right_to_left);

        mWindowLeftToRight.setOpened((item.getWarningDirection() & 0x01) == 1);
        mWindowRightToLeft.setOpened((item.getWarningDirection() & 0x02) == 2);

        SwitchView.OnStateChangedListener pureStateChangedListener = new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Turning a switch on ORs in its bit; for example 2 | 0x01 = 3.
                if (view == mWindowLeftToRight) item.setWarningDirection(item.getWarningDirection() | 0x01);
                else if (view == mWindowRightToLeft) item.setWarningDirection(item.getWarningDirection() | 0x02);
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        t1FittingManage.editWindow(item);
                    }
                }, unit.new OnExecuteListener<T1Fitting>() {
                    @Override
                    public boolean jugg(T1Fitting obj) {
                        if (view == mWindowLeftToRight) return (obj.getWarningDirection() & 0x01) == 1;
                        else if (view == mWindowRightToLeft) return (obj.getWarningDirection() & 0x02) == 2;
                        return false;
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Turning a switch off masks its bit out: 0xE clears bit 0 and 0xD clears bit 1,
                // so 3 & 0xE = 2. Either mask also clears any bit above bit 3.
                if (view == mWindowLeftToRight) item.setWarningDirection(item.getWarningDirection() & 0xE);
                else if (view == mWindowRightToLeft) item.setWarningDirection(item.getWarningDirection() & 0xD);
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        t1FittingManage.editWindow(item);
                    }
                }, unit.new OnExecuteListener<T1Fitting>() {
                    @Override
                    public boolean jugg(T1Fitting obj) {
                        // An off edit is confirmed when the reply shows that switch's bit as 0.
                        if (view == mWindowLeftToRight) return (obj.getWarningDirection() & 0x01) == 0;
                        else if (view == mWindowRightToLeft) return (obj.getWarningDirection() & 0x02) == 0;
                        return false;
                    }
                });
            }
        };
        mWindowLeftToRight.setOnStateChangedListener(pureStateChangedListener);
        mWindowRightToLeft.setOnStateChangedListener(pureStateChangedListener);
    }

    /**
     * Position of x within [min, max] as a percentage; for example getParent(0, 100, 40) is 40.
     * Values outside the range give results below 0 or above 100, since no clamping is done.
     */
    private float getParent(int min, int max, float x) {
        return (x-min)*1.0f / (max - min) * 100;
    }
}
