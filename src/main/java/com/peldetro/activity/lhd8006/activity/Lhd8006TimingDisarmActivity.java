/*
 * Form that builds one active Timing of type 3 from a 24-hour time picker and a row of weekday
 * check boxes, sends it with addTiming, and closes. The weekday mask uses the same bit order as
 * Helper.inEffectiveTime.
 */
package com.peldetro.activity.lhd8006.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.Timing;
import com.ralsanix.Tt;

import java.util.TimeZone;

/**
 * PGM on a timed disarm: adds a disarm timer (Timing type 3) for the device held by
 * Lhd8006SetActivity, at the picked time on the checked weekdays (bit 0 = Monday).
 */
public class Lhd8006TimingDisarmActivity extends MyBaseActivity {

    public Lhd8006TimingDisarmActivity() {
        layoutResID = R.layout.activity_lhd8006_timing;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        ((TimePicker) findViewById(R.id.lhd8006_timing_time)).setIs24HourView(true);
    }

    @Override
    public void initButton() {
        findViewById(R.id.lhd8006_timing_save).setOnClickListener(v -> save());
    }

    @Override
    public void initListView() {
    }

    private void save() {
        ViewGroup days = (ViewGroup) findViewById(R.id.lhd8006_timing_days);
        int repeat = 0;
        // Child i of the days row sets bit i, so every child must be a CheckBox; ticking the first
        // and third gives 1 | 4 = 5.
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((CheckBox) days.getChildAt(i)).isChecked())
                repeat |= 1 << i;
        }
        if (repeat == 0) {
            Tt.show(this, getString(R.string.noSetWeek));
            return;
        }
        TimePicker time = (TimePicker) findViewById(R.id.lhd8006_timing_time);
        Timing timing = new Timing();
        timing.setIsActive(true);
        timing.setType(3);
        timing.setRegularRepeat(repeat);
        // Seconds after midnight in UTC, as NewTimingActivity stores them.
        int local = time.getCurrentHour() * 3600 + time.getCurrentMinute() * 60;
        // The raw offset leaves out daylight saving. At UTC+8, 08:30 gives 30600 − 28800 = 1800
        // (00:30 UTC). At UTC−5 it gives (30600 + 18000 + 86400) % 86400 = 48600. Adding 86400
        // first keeps the result in 0..86399 when the offset is larger than the local time.
        timing.setRegularTime((local - TimeZone.getDefault().getRawOffset() / 1000 + 86400) % 86400);
        LHd8006Manager.getInstance(this).addTiming(Lhd8006SetActivity.lhd8006.getDeviceId(), timing, 0);
        Tt.show(this, getString(R.string.t1_operation_sending));
        finish();
    }
}
