/*
 * Edits one interconnected link record, received in the launching Intent under "item": its name,
 * trigger, response, a bit mask of repeat days and an optional daily time window. The screen has a
 * main page and a rename page, and simpleChange switches between them. Trigger and response
 * choices open a SelectPageUtils picker, and the chosen index comes back in onActivityResult keyed
 * by an action string. Confirm runs checkData, copies the times and day mask into the record and
 * calls manage.update. The shared InterconnectedManage answers update and delete through
 * onManageListener, which closes the progress dialog and reports the outcome.
 */
package com.peldetro.sub_activity.interconnected;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.peldetro.R;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.control.T1Manage;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.widget.SelectPageUtils;
import com.ralsanix.ComBase;
import com.ralsanix.Interconnected;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    private TextView mTitleText;
    private EditText mInputText;
    private TextView mInterNameText;
    private TextView mTriggerText;
    private TextView mResponseText;
    private InterconnectedManage manage;
    private TimePickerView timePicker;
    /**
     * Formats the start and end fields as hour:minute in the device's default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    /**
     * Repeat-day mask: bit i stands for row select_(i+1) and its tick image_(i+1), so seven bits
     * are used. A value of 0 means no day is chosen, and checkData rejects it.
     */
    private int selectStart = 0;
    /**
     * Epoch dates are the default when the record has no time window, and they are also what
     * checkData stores when the window switch is off.
     */
    private Date startDate = new Date(0);
    private Date endDate = new Date(0);
    private Interconnected interconnected;
    private SimpleChange simpleChange;
    /**
     * 0 while the main page shows and 1 while the rename page shows; goBack uses it to decide
     * between closing and returning to the main page.
     */
    private int currentLayoutPosition = 0;
    private SimpleChange timeSwitchChange;
    /**
     * Set by timeSwitchChange: true when the right-hand "window" tab is active, which makes
     * checkData validate start and end.
     */
    private boolean timeSwitch;

    /**
     * Tells the base activity which layout to inflate, before onCreate runs.
     */
    public SetActivity() {
        super();
        layoutResID = R.layout.activity_interconnected_set;
        onCreateFlag = true;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first because initView reads interconnected right away.
        // initLayoutChange comes after the base setup because its page switch writes to mTitleText
        // and mInputText, which initView assigns.
        initData();
        super.initActivity();
        initLayoutChange();
    }

    private void initData() {
        manage = InterconnectedManage.getInstance(this);
        manage.setmCallBack(this);
        interconnected = (Interconnected) getIntent().getSerializableExtra("item");
    }

    @Override
    public void initView() {
        mTitleText = (TextView) findViewById(R.id.title_string);
        mInputText = (EditText) findViewById(R.id.input);
        mInterNameText = (TextView) findViewById(R.id.name);
        mInterNameText.setText(interconnected.getName());
        String triggerStr = InterconnectedManage.getFittingConditionString(this, interconnected.getTriggerPartType(), interconnected.getTrigger());
        mTriggerText = (TextView) findViewById(R.id.action);
        mTriggerText.setText(triggerStr);
        String responseStr = InterconnectedManage.getResponseActionString(this, null, interconnected.getResponse());
        mResponseText = (TextView) findViewById(R.id.action0);
        mResponseText.setText(responseStr);
        timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        mStartTimeText = (TextView) findViewById(R.id.t1_set_timing_start);
        mEndTimeText = (TextView) findViewById(R.id.t1_set_timing_end);
        int linkStart = interconnected.getLinkStart();
        int linkEnd = interconnected.getLinkEnd();
        selectStart = interconnected.getLinkStartRepeat();
        // An end of 86400 seconds, a full day, marks "no window". In that case both dates stay at
        // epoch and the fields show the formatted Date(0) instead of the stored times.
        if (linkEnd != 24 * 60 * 60) {
            startDate = T1Manage.getLocalTime(linkStart);
            endDate = T1Manage.getLocalTime(linkEnd);
        }
        mStartTimeText.setText(format.format(startDate));
        mEndTimeText.setText(format.format(endDate));
    }

    @Override
    public void initButton() {
        final Button btnOk = (Button) findViewById(R.id.btn_ok);
        // The OK button on the rename page is enabled and restyled only while the input holds at
        // least one character.
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btnOk.setTextColor(Color.WHITE);
                    btnOk.setBackgroundResource(R.drawable.register_btn);
                    btnOk.setClickable(true);
                } else {
                    btnOk.setTextColor(getResources().getColor(R.color.main_disable));
                    btnOk.setBackgroundResource(R.mipmap.register_btn_disable);
                    btnOk.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final List<View> layoutSet = new ArrayList<>();
        layoutSet.add(findViewById(R.id.select_1));
        layoutSet.add(findViewById(R.id.select_2));
        layoutSet.add(findViewById(R.id.select_3));
        layoutSet.add(findViewById(R.id.select_4));
        layoutSet.add(findViewById(R.id.select_5));
        layoutSet.add(findViewById(R.id.select_6));
        layoutSet.add(findViewById(R.id.select_7));
        final List<ImageView> imageViewSet = new ArrayList<>();
        imageViewSet.add((ImageView) findViewById(R.id.image_1));
        imageViewSet.add((ImageView) findViewById(R.id.image_2));
        imageViewSet.add((ImageView) findViewById(R.id.image_3));
        imageViewSet.add((ImageView) findViewById(R.id.image_4));
        imageViewSet.add((ImageView) findViewById(R.id.image_5));
        imageViewSet.add((ImageView) findViewById(R.id.image_6));
        imageViewSet.add((ImageView) findViewById(R.id.image_7));
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm returns early. Back does not, but the loop below then finds no matching
                // row, so it has no effect.
                if (v.getId() == R.id.confirm) {
                    onclick_confirm();
                    return;
                }
                if (v.getId() == R.id.back) {
                    goBack();
                }
                for (int i = 0; i < layoutSet.size(); i++) {
                    if (v == layoutSet.get(i)) {
                        // Toggles the clicked day. Example: selectStart 5 (bits 0 and 2) and a
                        // click on the third row (i=2): the bit is set, so the tick is hidden and
                        // 5 ^ 4 gives 1. XOR only ever clears here because this branch runs only
                        // when the bit is already set.
                        boolean isSelect = ((selectStart >> i & 1) == 0);
                        imageViewSet.get(i).setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
                        if (isSelect) {
                            selectStart = selectStart | 1 << i;
                        } else {
                            selectStart = selectStart ^ 1 << i;
                        }
                        break;
                    }
                }
            }
        };
        for (View layout : layoutSet) {
            layout.setOnClickListener(itemClick);
        }
        // Initial ticks mirror the mask loaded in initView. The loop bound of 7 matches the seven
        // rows and images collected above.
        for (int i = 0; i < 7; i++) {
            boolean isSelect = ((selectStart >> i & 1) == 0);
            imageViewSet.get(i).setVisibility(isSelect ? View.INVISIBLE : View.VISIBLE);
        }
        findViewById(R.id.back).setOnClickListener(itemClick);
        findViewById(R.id.confirm).setOnClickListener(itemClick);
        final List<TextView> textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.time_switch_left));
        textViewSet.add((TextView) findViewById(R.id.time_switch_right));
        // Two-tab switch. Position 0 hides the time block and turns the window off; position 1
        // shows it and turns it on.
        timeSwitchChange = new SimpleChange(this, textViewSet, R.color.main_disable, R.color.text_press) {
            @Override
            public void changeOther(int nextPosition) {
                switch (nextPosition) {
                    case 0:
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left_pressed);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right);
                        findViewById(R.id.time).setVisibility(View.GONE);
                        timeSwitch = false;
                        break;
                    case 1:
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right_pressed);
                        findViewById(R.id.time).setVisibility(View.VISIBLE);
                        timeSwitch = true;
                        break;
                }
            }
        };
        // Maps a tap on either tab to its index, so the switch always moves through executeChange.
        View.OnClickListener switchClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < textViewSet.size(); i++) {
                    if (v == textViewSet.get(i)) {
                        timeSwitchChange.executeChange(i);
                        break;
                    }
                }
            }
        };
        for (TextView textView : textViewSet) {
            textView.setOnClickListener(switchClick);
        }
    }

    private void goBack() {
        ComBase.hideInputMethod(this);
        // On the rename page, back calls changeOther(0) directly, which returns to the main page
        // without closing the activity.
        if (currentLayoutPosition == 0) {
            finish();
        } else {
            simpleChange.changeOther(0);
        }
    }

    @Override
    public void initListView() {
        long s = interconnected.getLinkStart();
        long e = interconnected.getLinkEnd();
        // Both ends at a whole multiple of a day, such as 0 and 86400, are read as "all day" and
        // select tab 0. Any other pair selects tab 1 and shows the window.
        if (s % (24 * 60 * 60) == 0 && e % (24 * 60 * 60) == 0) {
            timeSwitchChange.executeChange(0);
        } else {
            timeSwitchChange.executeChange(1);
        }
    }

    private void initLayoutChange() {
        final List<Integer> titleResIDSet = new ArrayList<>();
        titleResIDSet.add(R.string.main_chain);
        titleResIDSet.add(R.string.interconnected_name);
        // No views or colours are passed, so only the page logic in changeOther does anything.
        simpleChange = new SimpleChange(activity, null, 0, 0) {

            @Override
            public void changeOther(int nextPosition) {
                ComBase.hideInputMethod(SetActivity.this.activity);
                currentLayoutPosition = nextPosition;
                // nextPosition indexes titleResIDSet, so only 0 and 1 are valid.
                mTitleText.setText(titleResIDSet.get(nextPosition));
                switch (nextPosition) {
                    case 0:
                        findViewById(R.id.main).setVisibility(View.VISIBLE);
                        findViewById(R.id.page_2).setVisibility(View.GONE);
                        findViewById(R.id.confirm).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        findViewById(R.id.main).setVisibility(View.GONE);
                        findViewById(R.id.page_2).setVisibility(View.VISIBLE);
                        findViewById(R.id.confirm).setVisibility(View.GONE);
                        // Refilling the input with the current name also fires the text watcher,
                        // so the OK button starts enabled whenever the name is non-empty.
                        mInputText.setText(interconnected.getName());
                        break;
                }
            }
        };
        simpleChange.executeChange(0);
    }

    /**
     * One picker is shared by both time fields. Each open installs a fresh listener so the chosen
     * time lands in the matching field and date.
     */
    public void onclick_timing_start_time(View view) {
        timePicker.setTitle(getString(R.string.timing_start_time));
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                startDate = date;
                mStartTimeText.setText(format.format(date));
            }
        });
        timePicker.show();
    }

    public void onclick_timing_end_time(View view) {
        timePicker.setTitle(getString(R.string.timing_end_time));
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                endDate = date;
                mEndTimeText.setText(format.format(date));
            }
        });
        timePicker.show();
    }

    private void onclick_confirm() {
        if (!checkData()) return;
        attemptUpdate();
    }


    /**
     * The trimmed name is stored only in the local record and label. It reaches the manager only
     * when confirm sends an update.
     */
    public void onclick_reset_info_finish(View view) {
        String name = mInputText.getText().toString().trim();
        interconnected.setName(name);
        mInterNameText.setText(name);
        simpleChange.executeChange(0);
    }


    public void onclick_edit_nickname(View view) {
        simpleChange.executeChange(1);
    }


    public void onclick_change_trigger(View view) {
        int sp = interconnected.getTriggerPartType();
        ArrayList<String> list = InterconnectedManage.getFittingCondition(this, sp);
        boolean[] selectPosition = new boolean[list.size()];
        // With trigger part type 0, the first condition is preselected. Otherwise the row index
        // comes from the current trigger and its part type.
        if (interconnected.getTriggerPartType() != 0) {
            selectPosition[InterconnectedManage.getFittingConditionPosition(interconnected.getTrigger(), interconnected.getTriggerPartType())] = true;
        } else {
            selectPosition[0] = true;
        }
        new SelectPageUtils(this, "changeTrigger", R.string.interconnected_step_1, list, selectPosition, true);
    }


    public void onclick_change_response(View view) {
        ArrayList<String> list = InterconnectedManage.getResponseAction(this, null);
        boolean[] selectPosition = new boolean[list.size()];
        // Preselects the row at the current response's position; that position must fall inside
        // the list or this line throws.
        selectPosition[interconnected.getResponse().getPosition()] = true;
        // The middle response option starts disabled. When the response device type is 4, it is
        // relabelled with the video string and enabled.
        boolean[] active = new boolean[]{true, false, true};
        if (interconnected.getResponseDeviceType() == 4) {
            String str = getString(R.string.interconnected_video_tf);
            list.set(1, str);
            active[1] = true;
        }
        new SelectPageUtils(this, "changeResponse", R.string.interconnected_step_2, list, selectPosition, active, true);
    }


    private void attemptUpdate() {
        showProgressDialog(getString(R.string.t1_operation_sending), true);
        // Stores seconds since midnight, taken from the epoch milliseconds modulo one day.
        // Example: Date(0) gives 0, and a date at 01:30 in epoch time gives 5400.
        interconnected.setLinkStart((int) (startDate.getTime() / 1000 % (24 * 60 * 60)));
        interconnected.setLinkEnd((int) (endDate.getTime() / 1000 % (24 * 60 * 60)));
        interconnected.setLinkStartRepeat(selectStart);
        // The callback is registered again before each request so the result is delivered to this
        // activity.
        manage.setmCallBack(this);
        manage.update(interconnected);
    }

    private int selectDateTOSave(Date date) {
        Calendar calendar = T1Manage.getChinaStandarTime(date);
        // Seconds since midnight in the calendar returned by getChinaStandarTime. Example: 08:15
        // gives 8*3600 + 15*60 = 29700.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60;
    }

    private boolean checkData() {
        if (selectStart == 0) {
            showWarningMessage(getString(R.string.interconnected_fail_cycle));
            return false;
        }
        // Seconds are zeroed so that two picks of the same hour and minute compare equal below.
        startDate.setSeconds(0);
        endDate.setSeconds(0);
        long s = startDate.getTime() / 1000;
        long e = endDate.getTime() / 1000;
        if (timeSwitch) {
            // With the window on, a start and end on the same time of day, such as 09:00 and
            // 09:00, are rejected.
            if (s % (24 * 60 * 60) == e % (24 * 60 * 60)) {
                showWarningMessage(getString(R.string.interconnected_fail_time));
                return false;
            }
        } else {
            // With the window off, both dates reset to epoch, so attemptUpdate stores 0 for start
            // and end. initListView later reads that pair as "all day".
            startDate = new Date(0);
            endDate = new Date(0);
        }
        return true;
    }

    public void onclick_delete_device(View view) {
        // The delete request is sent only after the user accepts the confirmation dialog.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.t1_operation_sending), false);
                manage.setmCallBack(SetActivity.this);
                manage.delete(interconnected.getDeviceLinkId());
            }
        }});
    }


    @Override
    public void onManageListener(int resultCode, int type, Object object) {
        // The progress dialog is closed first so it never outlives a reply, whatever the outcome.
        dismissProgressDialog();
        // Result code -4 is reported with the shared network-failure message, and nothing else is
        // done.
        if (resultCode == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            return;
        }
        // The type is compared with the ordinal of the manager's action enum, and object is
        // unboxed as the success flag. A successful update returns to the main page; a successful
        // delete closes the screen.
        if (type == InterconnectedManage.ACTION.update.ordinal()) {
            boolean flag = (boolean) object;
            if (flag) {
                Tt.show(this, getString(R.string.t1_operation_success));
                simpleChange.executeChange(0);
            } else {
                showWarningMessage(getString(R.string.t1_operation_failed));
            }
            return;
        }
        if (type == InterconnectedManage.ACTION.delete.ordinal()) {
            boolean flag = (boolean) object;
            if (flag) {
                Tt.show(this, getString(R.string.t1_operation_success));
                finish();
            } else {
                showWarningMessage(getString(R.string.t1_operation_failed));
            }
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            String action = data.getAction();
            // The action string set when the picker opened tells which field to update; select is
            // the chosen row and defaults to 0.
            int select = data.getIntExtra("select", 0);
            switch (action) {
                case "changeTrigger":
                    // The enum for the chosen row is stored in the record, then the label is
                    // rebuilt from it so both stay in step.
                    interconnected.setTrigger(InterconnectedManage.getFittingConditionEnum(select, interconnected.getTriggerPartType()));
                    String triggerStr = InterconnectedManage.getFittingConditionString(this, interconnected.getTriggerPartType(), interconnected.getTrigger());
                    mTriggerText.setText(triggerStr);
                    break;
                case "changeResponse":
                    interconnected.setResponse(InterconnectedManage.getResponseActionEnum(select, null));
                    String responseStr = InterconnectedManage.getResponseActionString(this, null, interconnected.getResponse());
                    mResponseText.setText(responseStr);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so the shared manager stops calling into this activity after it is
        // destroyed.
        manage.setmCallBack(null);
    }
}
