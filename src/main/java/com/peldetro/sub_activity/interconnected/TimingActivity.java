/*
 * Edits a timed relay rule made of a start time, an end time and a seven-bit weekday mask, which
 * come in as intent extras and go back as the activity result. initView shows the incoming times.
 * initButton wires the weekday toggles, the two-tab mode switch and the confirm button.
 * initListView picks the starting tab from the extras, so it depends on timeSwitchChange having
 * been built in initButton first. The two time pickers write startDate and endDate, and confirm
 * runs checkData before returning startTime, endTime and selectStart with RESULT_OK.
 */
package com.peldetro.sub_activity.interconnected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 时间继电器添加或修改界面
public class TimingActivity extends MyBaseActivity {

	private SimpleChange timeSwitchChange;
	private TimePickerView timePicker; // 时间选取
	private TextView mStartTimeText; // 设定开始时间
	private TextView mEndTimeText; // 设定结束时间
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	/**
	 * Bit i set means day i is chosen; a value of 0 means no day is chosen, which checkData
	 * rejects.
	 */
	private int selectStart = 0; // 工作周期
	/**
	 * When both dates are at epoch 0 there is no time window: initListView then opens on tab 0,
	 * and checkData resets both dates to 0 whenever tab 0 is confirmed.
	 */
	private Date startDate = new Date(0); // 开始时间
	private Date endDate = new Date(0); // 结束时间
	/**
	 * True while the second tab is active and the time block is shown; it decides whether
	 * checkData validates the times or clears them.
	 */
	private boolean timeSwitch;

	public TimingActivity() {
		layoutResID = R.layout.activity_interconnected_timing;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { // 创建显示界面
		super.onCreate(savedInstanceState);
		super.initActivity();
	}

	@Override
	public void initView() {
		// 时间选取器
		timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);

		mStartTimeText = (TextView) findViewById(R.id.t1_set_timing_start);
		mEndTimeText = (TextView) findViewById(R.id.t1_set_timing_end);

		Intent intent = getIntent();
		long start = intent.getLongExtra("startTime", 0); // 获得开始时间
		long end = intent.getLongExtra("endTime", 0); // 获取结束时间
		// Keeps the field default of 0 when the extra is missing.
		selectStart = intent.getIntExtra("selectStart", selectStart); // 获得工作周期
		startDate = new Date(start); // 获得设定时间
		endDate = new Date(end);
		mStartTimeText.setText(format.format(startDate)); // 更改文本
		mEndTimeText.setText(format.format(endDate)); // 更改文本
	}

	// 初始化控件
	@Override
	public void initButton() {

		// Index i in both lists matches bit i of selectStart, so the seven rows and the seven
		// check images must stay in the same order.
		final ArrayList<View> layoutSet = new ArrayList<View>();
		layoutSet.add(findViewById(R.id.select_1)); // 获得周期的对勾
		layoutSet.add(findViewById(R.id.select_2));
		layoutSet.add(findViewById(R.id.select_3));
		layoutSet.add(findViewById(R.id.select_4));
		layoutSet.add(findViewById(R.id.select_5));
		layoutSet.add(findViewById(R.id.select_6));
		layoutSet.add(findViewById(R.id.select_7));
		final ArrayList<ImageView> imageViewSet = new ArrayList<ImageView>();
		imageViewSet.add((ImageView) findViewById(R.id.image_1));
		imageViewSet.add((ImageView) findViewById(R.id.image_2));
		imageViewSet.add((ImageView) findViewById(R.id.image_3));
		imageViewSet.add((ImageView) findViewById(R.id.image_4));
		imageViewSet.add((ImageView) findViewById(R.id.image_5));
		imageViewSet.add((ImageView) findViewById(R.id.image_6));
		imageViewSet.add((ImageView) findViewById(R.id.image_7));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.confirm:
					onclick_confirm(); // 确定
					break;
				default:
					for (int i = 0; i < layoutSet.size(); i++) {
						if (v != layoutSet.get(i))
							continue;
						// Toggles bit i. With selectStart 5 (binary 101), tapping row 2 finds the
						// bit set, so selected is 0, the image becomes INVISIBLE (4) and XOR
						// clears the bit, leaving 1. Tapping row 1 instead finds the bit clear, so
						// the image becomes VISIBLE (0) and OR gives 7.
						int selected = ((selectStart >> i) & 1) == 0 ? 1 : 0;
						imageViewSet.get(i).setVisibility(1 == selected ? 0 : 4); // 设置可见
						if (selected != 0)
							selectStart = selectStart | (1 << i);
						else
							selectStart = selectStart ^ (1 << i);
						break;
					}
				}
			}
		};

		for (View v : layoutSet)
			v.setOnClickListener(listener);
		// Shows the check image of each day whose bit is already set in the incoming mask; for
		// example, 3 (binary 11) shows the first two images.
		for (int i = 0; i < 7; i++) { // 初始获得工作周期，每一位对应一天
			int selected = (selectStart >> i) & 1;
			imageViewSet.get(i).setVisibility(1 == selected ? 0 : 4);
		}
		findViewById(R.id.confirm).setOnClickListener(listener);

		// 跟随切换
		List<TextView> textViewSet = new ArrayList<TextView>();
		textViewSet.add((TextView) findViewById(R.id.time_switch_left));
		textViewSet.add((TextView) findViewById(R.id.time_switch_right));
		// Two tabs: position 0 hides the time block and clears timeSwitch, position 1 shows the
		// block and sets timeSwitch, and the pressed backgrounds swap to match.
		timeSwitchChange = new SimpleChange(this, textViewSet,
				R.color.main_disable, R.color.text_press) {

			@Override
			public void changeOther(int pos) {
				switch (pos) {
				case 0:
					textViewSet.get(0).setBackgroundResource(
							R.mipmap.share_time_left_pressed);
					textViewSet.get(1).setBackgroundResource(
							R.mipmap.share_time_right);
					findViewById(R.id.time).setVisibility(View.GONE);
					timeSwitch = false;
					break;
				case 1:
					textViewSet.get(0).setBackgroundResource(
							R.mipmap.share_time_left);
					textViewSet.get(1).setBackgroundResource(
							R.mipmap.share_time_right_pressed);
					findViewById(R.id.time).setVisibility(View.VISIBLE);
					timeSwitch = true;

					break;
				}
			}
		};
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < textViewSet.size(); i++) {
					if (v != textViewSet.get(i))
						continue;
					timeSwitchChange.executeChange(i);
					return;
				}
			}
		};
		for (TextView v : textViewSet)
			v.setOnClickListener(onClickListener);

	}

	// 获取继电器命令的参数
	@Override
	public void initListView() {
		Intent intent = getIntent();
		long start = intent.getLongExtra("startTime", 0);
		long end = intent.getLongExtra("endTime", 0);
		// Both extras at 0 mean the rule came in without a time window, so tab 0 is selected; any
		// other pair opens the time block.
		if (start == 0 && end == 0) {
			timeSwitchChange.executeChange(0);
		} else {
			timeSwitchChange.executeChange(1);
		}
	}

	// 点击 设置开始时间调用 showTimePick
	public void onclick_timing_start_time(View v) {
		timePicker.setTitle(getString(R.string.timing_start_time));
		// The single picker is shared by both fields, so its listener is replaced on each open and
		// the chosen time goes to the field that opened it.
		timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() { // 设定的监听
					@Override
					public void onTimeSelect(Date date) {
						startDate = date;
						mStartTimeText.setText(format.format(date));
					}
				});
		timePicker.show();
	}

	// 点击 设置结束时间调用 showTimePick
	public void onclick_timing_end_time(View v) {
		timePicker.setTitle(getString(R.string.timing_end_time));
		timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() { // 设定的监听
					@Override
					public void onTimeSelect(Date date) {
						endDate = date;
						mEndTimeText.setText(format.format(date));
					}
				});
		timePicker.show();
	}

	// 点击确认保存存入的信息 返回到上一个界面
	private void onclick_confirm() {

		if (!checkData())
			return;
		// The result uses the same extra keys the screen was launched with, so returned values can
		// be passed straight back in to reopen it.
		Intent intent = new Intent();
		intent.setAction(getIntent().getAction());
		intent.putExtra("startTime", startDate.getTime());
		intent.putExtra("endTime", endDate.getTime());
		intent.putExtra("selectStart", selectStart);
		setResult(RESULT_OK, intent);
		finish();
	}

	private boolean checkData() {
		if (0 == selectStart) { // 工作周期
			showWarningMessage(getString(R.string.interconnected_fail_cycle));
			return false;
		}
		// Whole seconds modulo 86400 give the second within the UTC day, so only time of day is
		// compared. For example, 08:00 on two different dates leaves the same remainder and is
		// rejected.
		long tempStart = startDate.getTime() / 1000;
		long tempEnd = endDate.getTime() / 1000;
		if (timeSwitch) { // 不跟随
			if (tempStart % (60 * 60 * 24) == tempEnd % (60 * 60 * 24)) {
				showWarningMessage(getString(R.string.interconnected_fail_time));
				return false;
			}
		} else {
			// On tab 0 any picked times are dropped and both dates reset to epoch 0, which is what
			// makes the screen reopen on tab 0.
			startDate = new Date(0);
			endDate = new Date(0);
		}

		return true;
	}

}
