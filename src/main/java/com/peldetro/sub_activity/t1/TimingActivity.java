/*
 * Lets the user edit a timed schedule held in the shared T1Manage.t1 object: a start time, an end
 * time and a seven-bit repeat mask toggled by seven selectable views. Confirm converts both times
 * to minutes of the day, derives a second repeat mask, and hands t1 to T1Manage.editTiming with
 * this activity as callback. A callback with state 13 writes both times back as seconds of the day
 * through T1Manage.getChinaStandarTime, stores t1 in T1Manage.t1 and finishes with RESULT_OK.
 */
package com.peldetro.sub_activity.t1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.peldetro.R;
import com.peldetro.control.T1Manage;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.T1;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimingActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

	private TextView mStatrTimeText, mEndTimeText;
	private T1Manage t1Manage;

	private T1 t1;
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");;

	private TimePickerView timePicker;

	public TimingActivity() {
		layoutResID = R.layout.activity_timing;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// t1 is taken from the static T1Manage.t1 before initActivity, since initView and
		// initButton both read it.
		t1 = T1Manage.t1;
		t1Manage = T1Manage.getInstance(this);
		super.initActivity();
	}

	@Override
	public void initView() {
		timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		mStatrTimeText = (TextView) findViewById(R.id.t1_set_timing_start);
		mEndTimeText = (TextView) findViewById(R.id.t1_set_timing_end);
		// Stored times are converted by T1Manage.getLocalTime before being shown as 24-hour HH:mm
		// text.
		startDate = T1Manage.getLocalTime(t1.getRegularDefendTime());
		endDate = T1Manage.getLocalTime(t1.getRegularUnDefendTime());
		mStatrTimeText.setText(format.format(startDate));
		mEndTimeText.setText(format.format(endDate));
	}

	private Date startDate = new Date(0);
	private Date endDate = new Date(0);

	@Override
	public void initButton() {
		final ArrayList<View> selectSet = new ArrayList<View>();
		selectSet.add(findViewById(R.id.select_1));
		selectSet.add(findViewById(R.id.select_2));
		selectSet.add(findViewById(R.id.select_3));
		selectSet.add(findViewById(R.id.select_4));
		selectSet.add(findViewById(R.id.select_5));
		selectSet.add(findViewById(R.id.select_6));
		selectSet.add(findViewById(R.id.select_7));
		final ArrayList<ImageView> imageSel = new ArrayList<ImageView>();
		imageSel.add((ImageView) findViewById(R.id.image_1));
		imageSel.add((ImageView) findViewById(R.id.image_2));
		imageSel.add((ImageView) findViewById(R.id.image_3));
		imageSel.add((ImageView) findViewById(R.id.image_4));
		imageSel.add((ImageView) findViewById(R.id.image_5));
		imageSel.add((ImageView) findViewById(R.id.image_6));
		imageSel.add((ImageView) findViewById(R.id.image_7));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.confirm) {
					onclick_confirm();
					return;
				}
				boolean isSel = false;
				for (int i = 0; i < selectSet.size(); i++) {
					if (v == selectSet.get(i)) {
						// isSel is true when bit i is clear, so a tap turns that bit on; otherwise
						// the XOR below clears it, the bit being known set. Example: select 5
						// (binary 101), tapping the second view sets bit 1 giving 7, tapping the
						// first clears bit 0 giving 6.
						isSel = ((select >> i) & 1) == 0;
						imageSel.get(i).setVisibility(
								isSel ? View.VISIBLE : View.INVISIBLE);
						if (isSel) {
							select = select | (1 << i);
						} else
							select = select ^ (1 << i);
						// Each tap writes the mask into t1 at once, before confirm is pressed.
						t1.setRegularDefendRepeat(select);
						return;
					}
				}
			}
		};
		for (View v : selectSet) {
			v.setOnClickListener(listener);
		}
		// The stored mask seeds select, and each of its low seven bits decides whether the
		// matching check image starts visible.
		select = t1.getRegularDefendRepeat();

		for (int i = 0; i < 7; i++) {
			imageSel.get(i).setVisibility(
					(((select >> i) & 1) == 0 ? View.INVISIBLE : View.VISIBLE));
		}
		findViewById(R.id.confirm).setOnClickListener(listener);
	}

	@Override
	public void initListView() {

	}

	/**
	 * Both time handlers share one picker and only swap its title and listener, so the listener
	 * set last decides which field a selection updates.
	 */
	public void onclick_timing_start_time(View v) {
		timePicker.setTitle(getString(R.string.timing_start_time));
		timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				startDate = date;
				mStatrTimeText.setText(format.format(date));
			}
		});
		timePicker.show();
	}

	public void onclick_timing_end_time(View v) {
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

	private int select = 0;

	private void onclick_confirm() {
		showProgressDialog(getString(R.string.t1_operation_sending), true);
		// Minutes since midnight; 22:30 gives 1350 and 06:00 gives 360.
		int startTime = startDate.getHours() * 60 + startDate.getMinutes();
		int endTime = endDate.getHours() * 60 + endDate.getMinutes();
		int repeat = select;
		// When the end is not after the start, as with 22:30 to 06:00, the mask stored as the
		// second repeat value comes from T1Manage.changeSelect instead of select itself.
		if (startTime >= endTime) {
			repeat = T1Manage.changeSelect(select, false);
		}
		t1.setRegularUnDefendRepeat(repeat);

		t1Manage.setmCallBack(this);
		t1Manage.editTiming(t1, true, startDate, endDate);
	}

	@Override
	public void onManageListener(int mark, int state, Object data) {
		dismissProgressDialog();
		// Only state 13 counts as success; any other state just closes the progress dialog and
		// leaves the screen open.
		if (state == 13) {
			Tt.show(this.getApplicationContext(),
					getString(R.string.t1_operation_success));
			finishAndChangeDate();
		}
	}

	private void finishAndChangeDate() {
		Intent intent = new Intent();
		t1.setRegularDefendRepeat(select);

		Calendar calendar = T1Manage.getChinaStandarTime(startDate);
		// Seconds since midnight of the converted time; 22:30 becomes 22*3600 + 30*60 = 81000.
		int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ calendar.get(Calendar.MINUTE) * 60;
		t1.setRegularDefendTime(time);
		calendar = T1Manage.getChinaStandarTime(endDate);
		time = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ calendar.get(Calendar.MINUTE) * 60;
		t1.setRegularUnDefendTime(time);
		T1Manage.t1 = t1;
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
