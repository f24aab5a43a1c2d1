/*
 * Shows a device's scheduled timings and lets the user add, edit, enable or delete them. A
 * SimpleChange with three positions switches between the list page (0), the add page (1) and the
 * edit page (2), and changePage lays out each page and resets its state. All server work goes
 * through the shared TimingManage instance, and every request re-registers this activity as its
 * callback first. Results come back in onManageListener, keyed by TimingManage.ACTION ordinals.
 * Weekday and action pickers return through onActivityResult, which fills the repeat bitmask and
 * the action index that attemptAdd and attemptEdit read.
 */
package com.peldetro.sub_activity.t1;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.peldetro.R;
import com.peldetro.adapter.TimingAdapter;
import com.peldetro.control.T1Manage;
import com.peldetro.control.TimingManage;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.widget.SelectPageUtils;
import com.ralsanix.Timing;
import com.ralsanix.Tt;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class NewTimingActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    private ListView timingView;
    private TextView mShowSelectText, mShowActionText;
    private TextView titleText, confirmText;
    private ImageView addImage;
    private SimpleChange simpleChange;
    private ArrayList<Timing> timings;
    private ArrayList<String> dateTextRes, actionTextRes;
    private WheelTime wheelTime;
    private TimingManage manage;
    private TimingAdapter adapter;
    /**
     * clickPosition is -1 in add mode and the list row being edited otherwise. repeat is a weekday
     * bitmask where bit i matches dateTextRes[i], so bit 0 is Monday and bit 6 is Sunday, and 0
     * means no day picked. action indexes actionTextRes and is -1 until one is picked. page is the
     * next query page, counted from 0.
     */
    private int clickPosition = -1, repeat = 0, deviceId, userId, type, action = -1, page = 0;
    /**
     * Set by each query result: false once a page comes back empty, which also shows the remind
     * view in place of the date view.
     */
    private boolean hasNext = true;

    public NewTimingActivity() {
        layoutResID = R.layout.activity_timing_new;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiData();
        super.initActivity();
        // Position 0 is the list page, so this first switch issues the initial query through
        // goIndex.
        simpleChange.executeChange(0);
    }

    private void intiData() {
        Intent intent = getIntent();
        deviceId = intent.getIntExtra("deviceId", 0);
        userId = intent.getIntExtra("userId", 0);
        // type defaults to 1 and decides both the action labels built below and which actions the
        // action picker enables.
        type = intent.getIntExtra("type", 1);
        manage = TimingManage.getInstance(this);
        manage.setmCallBack(this);
        dateTextRes = new ArrayList<>();
        dateTextRes.add(getString(R.string.monday));
        dateTextRes.add(getString(R.string.tuesday));
        dateTextRes.add(getString(R.string.wednesday));
        dateTextRes.add(getString(R.string.thursday));
        dateTextRes.add(getString(R.string.friday));
        dateTextRes.add(getString(R.string.saturday));
        dateTextRes.add(getString(R.string.sunday));

        actionTextRes = new ArrayList<>();
        // Types 1 to 4 get three actions: index 0 is the away alarm (or the player alarm for type
        // 3), 1 is stay and 2 is disarm. Any other type leaves the list empty. A stored timing
        // type is always the index plus one.
        if (type == 1 || type == 2 || type == 3 || type == 4) {
            if (type == 3)
                actionTextRes.add(getString(R.string.player_alarm));
            else
                actionTextRes.add(getString(R.string.t1_away_alarm));
            actionTextRes.add(getString(R.string.t1_stay_alarm));
            actionTextRes.add(getString(R.string.player_disalarm));
        }
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.title_string);
        confirmText = (TextView) findViewById(R.id.confirm);
        addImage = (ImageView) findViewById(R.id.add);
        mShowSelectText = (TextView) findViewById(R.id.timing_date);
        mShowActionText = (TextView) findViewById(R.id.timing_action);

        final ArrayList<Integer> titleRes = new ArrayList<>();
        titleRes.add(R.string.t1_set_timing);
        titleRes.add(R.string.t1_set_timing_add);
        titleRes.add(R.string.t1_set_timing_update);
        // The title list is indexed by page position, and changeOther runs on every switch to set
        // the title and lay out that page.
        simpleChange = new SimpleChange(NewTimingActivity.this, null, 0, 0) {
            @Override
            public void changeOther(int newPosition) {
                titleText.setText(titleRes.get(newPosition));
                changePage(newPosition);
            }
        };
        View timePickerView = findViewById(R.id.timepicker);
        wheelTime = new WheelTime(timePickerView, TimePickerView.Type.HOURS_MINS);

        // The date part is fixed to 2000-01-01 because only the hour and minute are used, and
        // cyclic wheels wrap from 23 back to 0.
        wheelTime.setPicker(2000, 1, 1, 0, 0);
        wheelTime.setCyclic(true);
    }

    @Override
    public void initButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add:
                        // Adding is capped by the number of timings loaded so far: with 10 or more
                        // the add page is not opened and a warning is shown.
                        if (timings.size() < 10)
                            simpleChange.executeChange(1);
                        else
                            showWarningMessageWithoutCancel(R.string.timing_limit_remind);
                        break;
                    case R.id.back:
                        goBack();
                        break;
                    case R.id.confirm:
                        // Confirm acts only on the add and edit pages. On the list page it is
                        // hidden and ignored.
                        if (simpleChange.getCurrentPosition() == 1)
                            attemptAdd();
                        else if (simpleChange.getCurrentPosition() == 2)
                            attemptEdit();
                        break;
                }
            }
        };
        confirmText.setOnClickListener(onClickListener);
        addImage.setOnClickListener(onClickListener);
        findViewById(R.id.back).setOnClickListener(onClickListener);
    }

    /**
     * From the add or edit page this returns to the list, which reloads it. From the list page it
     * closes the screen.
     */
    private void goBack() {
        if (simpleChange.getCurrentPosition() != 0)
            simpleChange.executeChange(0);
        else finish();
    }

    @Override
    public void initListView() {
        timings = new ArrayList<>();
        adapter = new TimingAdapter(this, timings, new TimingAdapter.ITiming() {
            @Override
            public void enable(boolean enable, int position) {
                // The switch flips the local flag first and sends the whole timing at once,
                // without opening the edit page.
                timings.get(position).setIsActive(enable);
                manage.setmCallBack(NewTimingActivity.this);
                manage.enableTiming(timings.get(position));
            }
        }, type);
        timingView = (ListView) findViewById(R.id.list);
        timingView.setAdapter(adapter);
        timingView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting clickPosition puts checkRepeat, both pickers and onActivityResult into
                // edit mode for this row.
                clickPosition = position;
                simpleChange.executeChange(2);
            }
        });
    }

    private void changePage(int newPosition) {
        switch (newPosition) {
            case 0:
                goIndex();
                break;
            case 1:
                goInitAdd();
                break;
            case 2:
                goInitEdit();
                break;
        }
    }

    private void goIndex() {
        confirmText.setVisibility(View.GONE);
        addImage.setVisibility(View.VISIBLE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
        findViewById(R.id.page_2).setVisibility(View.GONE);
        // Each return to the list page reloads it from page 0, so the list shows server state
        // after an add or a delete.
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        {
            // Resetting clickPosition to -1 makes the next add page run in add mode. repeat 0 and
            // action -1 keep confirm hidden until both are picked again.
            clickPosition = -1;
            repeat = 0;
            action = -1;
            page = 0;
            hasNext = true;
        }
        {
            manage.setmCallBack(this);
            manage.queryTiming(page, deviceId, userId);
        }
    }

    /**
     * confirmText keeps the GONE state from goIndex here, so the button only appears once
     * checkConfirm sees a day and an action.
     */
    private void goInitAdd() {
        confirmText.setText(R.string.add_input_btn_finish);
        addImage.setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.page_2).setVisibility(View.VISIBLE);
        findViewById(R.id.delete).setVisibility(View.GONE);
        {
            mShowSelectText.setText("");
            mShowActionText.setText("");
        }
    }

    private void attemptAdd() {
        Date date;
        try {
            date = WheelTime.dateFormat.parse(wheelTime.getTime());
            Timing timing = new Timing();
            timing.setIsActive(true);
            // The action index maps to the stored type, for example index 0 becomes type 1.
            timing.setType(action + 1);
            timing.setRegularRepeat(repeat);
            // The time of day is the parsed instant's epoch seconds modulo 86400, which counts
            // from midnight UTC. If dateFormat uses a UTC+8 zone, a wheel reading of 08:30 stores
            // 1800, not 30600.
            timing.setRegularTime((int) (date.getTime() / 1000 % 86400));
            // A clash with an existing timing stops the add before anything is sent.
            boolean flag = checkRepeat(timing);

            if (flag) {
                showWarningMessage(getString(R.string.timing_repeat_remind));
                return;
            }
            showProgressDialog(getString(R.string.t1_operation_sending), true);
            manage.setmCallBack(this);
            manage.addTiming(deviceId, timing);
        } catch (ParseException e) {
            // On a parse failure nothing is sent and no message is shown.
            e.printStackTrace();
        }
    }

    // A timing clashes when it shares a weekday and the time of day with an existing one
    private boolean checkRepeat(Timing timing) {
        try {
            // The stored seconds are turned back into a Calendar by T1Manage.getChinaStandarTime,
            // and its hour and minute are rebuilt into seconds. A Calendar reading 08:30 gives
            // 30600, and that value is compared with each stored regularTime.
            Date test = new Date(timing.getRegularTime() * 1000);
            Calendar c = T1Manage.getChinaStandarTime(test);
            int hour = c.get(Calendar.HOUR_OF_DAY) * 60 * 60;
            int minute = c.get(Calendar.MINUTE) * 60;
            int seconds = hour + minute;

            // Every loaded timing is visited, including the one being edited when clickPosition is
            // set.
            for (Timing t : timings) {
                int targetRepeat = timing.getRegularRepeat();
                // Stored masks are in server form and are turned to local form to match a picked
                // mask; an edit that kept its stored days still holds a server-form mask.
                int currentRepeat = (clickPosition != -1 && repeat == 0) ? t.getRegularRepeat() : TimingManage.selectServer2Local(t);
                // Two masks clash when they share a day bit. For example 0b0000011 (Monday and
                // Tuesday) and 0b0000010 (Tuesday) share Tuesday.
                boolean isRequive = (currentRepeat & targetRepeat) != 0;
                if (isRequive)
                    if (t.getRegularTime() == seconds)
                        return true;
            }
        } catch (Exception e) {
            // Any exception falls through to false, so the timing is treated as having no clash.
            e.printStackTrace();
        }

        return false;
    }

    private void goInitEdit() {
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setText(R.string.Sys_save);
        addImage.setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.page_2).setVisibility(View.VISIBLE);
        findViewById(R.id.delete).setVisibility(View.VISIBLE);
        {
            // The edit page is filled from the stored timing: its mask converted to local form,
            // its type minus one as the action index, and its time converted by
            // T1Manage.getLocalTime.
            updateSelectRepeatShow(TimingManage.selectServer2Local(timings.get(clickPosition)));
            updateSelectActionShow(timings.get(clickPosition).getType() - 1);
            Calendar c = Calendar.getInstance();
            Date date = T1Manage.getLocalTime(timings.get(clickPosition).getRegularTime());
            c.setTime(date);

            // The picker is set up again so that the wheels start at the stored hour and minute.
            wheelTime.setPicker(2000, 1, 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
    }

    private void attemptEdit() {
        Date date;
        try {
            date = WheelTime.dateFormat.parse(wheelTime.getTime());
            // The new time is written onto the list item itself before the clash check, so it
            // stays on that in-memory item even when the check fails.
            timings.get(clickPosition).setRegularTime((int) (date.getTime() / 1000 % 86400));
            boolean flag = checkRepeat(timings.get(clickPosition));
            if (flag) {
                showWarningMessage(getString(R.string.timing_repeat_remind));
                return;
            }
            if (repeat == 0)//不重新选择日期就保持原日期
                timings.get(clickPosition).setRegularRepeat(TimingManage.selectServer2Local(timings.get(clickPosition)));
            showProgressDialog(getString(R.string.t1_operation_sending), true);
            manage.setmCallBack(this);
            manage.updateTiming(timings.get(clickPosition));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void checkConfirm() {
        // In add mode, confirm is shown only once at least one day and one action have been
        // picked.
        if (repeat == 0 || action == -1)
            confirmText.setVisibility(View.GONE);
        else
            confirmText.setVisibility(View.VISIBLE);
    }

    public void onclick_delete_device(View view) {
        // The delete runs only after the dialog is confirmed, and its progress dialog is not
        // cancellable. On success onManageListener returns to the list.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.t1_operation_sending), false);
                        manage.setmCallBack(NewTimingActivity.this);
                        manage.deleteTiming(timings.get(clickPosition));
                    }
                }
        });
    }

    public void onclick_change_repeat(View view) {
        boolean[] select = new boolean[dateTextRes.size()];
        // In add mode the picker starts from the days picked so far, or with no preselection
        // (null) if none are picked. In edit mode it decodes the timing's mask through
        // selectServer2Local. Bit i preselects dateTextRes[i], so 0b1000001 marks Monday and
        // Sunday.
        if (clickPosition == -1) {
            if (repeat != 0) {
                for (int i = 0; i < 7; i++) {
                    boolean isRepeat = ((repeat >> i) & 1) == 1;
                    select[i] = isRepeat;
                }
            } else {
                select = null;
            }
        } else {
            int r = TimingManage.selectServer2Local(timings.get(clickPosition));
            for (int i = 0; i < 7; i++) {
                boolean isRepeat = ((r >> i) & 1) == 1;
                select[i] = isRepeat;
            }
        }
        // The choice comes back in onActivityResult under the action "selectRepeat".
        new SelectPageUtils(NewTimingActivity.this, "selectRepeat", R.string.timing_repeat, dateTextRes, select, false);
    }

    public void onclick_change_action(View view) {
        boolean[] select = new boolean[actionTextRes.size()];
        if (clickPosition == -1) {
            if (action != -1) {
                select[action] = true;
            } else {
                select = null;
            }
        } else {
            // In edit mode the stored type minus one is preselected.
            select[timings.get(clickPosition).getType() - 1] = true;
        }
        // For types other than 1 and 4, the middle (stay) entry is shown disabled. Types 1 and 4
        // offer all three actions.
        if (type != 1 && type != 4) {
            boolean[] isEnable = {true, false, true};
            new SelectPageUtils(NewTimingActivity.this, "selectAction", R.string.timing_action, actionTextRes, select, isEnable, true);
        } else {
            new SelectPageUtils(NewTimingActivity.this, "selectAction", R.string.timing_action, actionTextRes, select, true);
        }
    }

    @Override
    public void onManageListener(int what, int category, Object object) {
        // The progress dialog is closed for every result, failures included. Codes 200 to 202
        // count as success, and any other code only shows a failure warning.
        dismissProgressDialog();
        switch (what) {
            case 200:
            case 201:
            case 202:
                if (category == TimingManage.ACTION.add.ordinal()) {
                    simpleChange.executeChange(0);
                    Tt.show(this, getString(R.string.add_success));
                } else if (category == TimingManage.ACTION.delete.ordinal()) {
                    page = 0;
                    simpleChange.executeChange(0);
                    Tt.show(this, getString(R.string.t1_operation_success));
                } else if (category == TimingManage.ACTION.update.ordinal()) {
                    // A successful update only shows a toast and leaves the edit page open.
                    Tt.show(this, getString(R.string.t1_operation_success));
                } else if (category == TimingManage.ACTION.query.ordinal()) {
                    // Page 0 replaces the list. Later pages append to it.
                    if (page == 0)
                        this.timings.clear();

                    // The payload is cast to Timing[] only for query results.
                    Timing[] temp = (Timing[]) object;
                    if (temp != null && temp.length != 0) {
                        hasNext = true;
                        this.timings.addAll(Arrays.asList(temp));
                    } else {
                        hasNext = false;
                    }
                    findViewById(R.id.remind).setVisibility(hasNext ? View.GONE : View.VISIBLE);
                    findViewById(R.id.date).setVisibility(hasNext ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    // page advances after every query result, including an empty one.
                    page++;
                }
                break;
            default:
                showWarningMessage(getString(R.string.t1_operation_failed));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data.getAction().equals("selectRepeat")) {
                // The mask is rebuilt from scratch: each selected index i sets bit i, so picking
                // Monday and Wednesday gives 1 | 4 = 5.
                repeat = 0;
                boolean[] select = data.getBooleanArrayExtra("select");

                for (int i = 0; i < select.length; i++) {
                    if (select[i]) {
                        repeat |= (1 << i);
                    }
                }
                // In edit mode the new local-form mask goes straight onto the list item, which
                // attemptEdit then sends.
                if (clickPosition != -1)
                    timings.get(clickPosition).setRegularRepeat(repeat);
                updateSelectRepeatShow(repeat);
            } else if (data.getAction().equals("selectAction")) {
                // The picker returns a single action index, with 0 as the default when the extra
                // is missing.
                action = data.getIntExtra("select", 0);
                if (clickPosition != -1)
                    timings.get(clickPosition).setType(action + 1);
                updateSelectActionShow(action);
            }

            // Only the add page toggles confirm, because the edit page keeps its save button
            // visible.
            if (clickPosition == -1)
                checkConfirm();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that it moves between pages the same way the on-screen back
        // button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateSelectRepeatShow(int r) {
        StringBuffer weeks = new StringBuffer();
        // Bits 0 to 4 are Monday to Friday. When all five are set, one working-day label replaces
        // them, and the loop then checks only Saturday and Sunday. For example 95 (0b1011111)
        // shows the working-day label followed by Sunday.
        boolean isWorkingDay = (r & 31) == 31;
        int currentDay = 0;

        if (isWorkingDay) {
            weeks.append(getString(R.string.timing_working) + "、");
            currentDay = 5;
        }

        for (int i = currentDay; i < 7; i++) {
            boolean isRepeat = ((r >> i) & 1) == 1;
            if (isRepeat)
                weeks.append(dateTextRes.get(i) + "、");
        }

        // This removes the trailing separator. An empty mask leaves the buffer empty, and an
        // empty text is shown.
        String rStr = weeks.length() == 0 ? "" : weeks.substring(0, weeks.length() - 1);
        mShowSelectText.setText(rStr);
        mShowSelectText.setSelected(true);
    }

    /**
     * a must be a valid actionTextRes index, so 0 to 2 for types 1 to 4.
     */
    private void updateSelectActionShow(int a) {
        mShowActionText.setText(actionTextRes.get(a));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback on the shared manager stops later responses from reaching this
        // destroyed screen.
        manage.setmCallBack(null);
    }
}
