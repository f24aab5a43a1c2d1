/*
 * Shows one partition's entry and exit delay settings and sends changes to the server through
 * LHd8006Manager. The partition and device id come from the intent. The switch turns delay on or
 * off, and the two rows open a picker of delay values. The manager has one callback slot, set
 * before each request. The activity itself gets the replies for away-delay edits and for enabling.
 * t1FittingManageCallBack gets the replies for depend-delay edits and for disabling. The field
 * value holds the requested seconds until the reply puts it into a label.
 */
package com.peldetro.activity.lhd8006.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.Partition;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.util.ArrayList;

public class Lhd8006PartitionSettingActivity extends MyBaseActivity implements View.OnClickListener,HttpUtil.OnManageCallBack {
	private ImageView back;
	private TextView title;
	private TextView titleName;
	private LHd8006Manager lHd8006Manager;
	private SwitchView switchView;
	private TextView awayTime;
	private TextView disalarmTime;
	private LinearLayout linearAway;
	private LinearLayout linearDisa;
	/**
	 * Partition read from the intent extra. Its delay flag changes only when a server reply
	 * confirms a toggle, and every switch and row guard reads that flag.
	 */
	private Partition partition;
	private String id;
	private BlockRefreshUnit unit;
	/**
	 * Seconds of the latest delay request, kept until the reply arrives. Both delay rows share it,
	 * so a new request sent before the last reply overwrites it.
	 */
	private int value = 0;
	public Lhd8006PartitionSettingActivity() {
		layoutResID = R.layout.module_activity_lhd8006_partition_settings;
		onCreateFlag = true;
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lHd8006Manager = LHd8006Manager.getInstance(this);
		super.initActivity();
		Intent intent = getIntent();
		partition = (Partition) intent.getSerializableExtra("partition");
		id=intent.getStringExtra("id");
		// With delay enabled, the rows show the stored alarm and depend delays. Otherwise both
		// rows stay hidden until a successful enable reply makes them visible.
		if (partition.getDelayEnable()) {
			switchView.setOpened(true);
			awayTime.setText(String.valueOf(partition.getAlarmDelay()));
			disalarmTime.setText(String.valueOf(partition.getDependDelay()));
		}else {
			switchView.setOpened(false);
			linearAway.setVisibility(View.GONE);
			linearDisa.setVisibility(View.GONE);
		}

	}

	@Override
	public void initView() {
		back=(ImageView)findViewById(R.id.include).findViewById(R.id.back);
		title=(TextView) findViewById(R.id.include).findViewById(R.id.title);
		switchView = (SwitchView)findViewById(R.id.t1_set_delay);
		awayTime = (TextView)findViewById(R.id.t1_away_time_show);
		disalarmTime = (TextView) findViewById(R.id.t1_disalarm_time_show);
		linearAway = (LinearLayout) findViewById(R.id.t1_away_time_layout);
		linearDisa = (LinearLayout) findViewById(R.id.t1_disalarm_time_layout);
		titleName = (TextView)findViewById(R.id.includedemo).findViewById(R.id.titleName);
		back.setOnClickListener(this);
		title.setText(R.string.lhd8006_primary_partition_setting);
		titleName.setText(R.string.lhd8006_copy_set_following_partition);

	}

	@Override
	public void initListView() {

	}

	@Override
	public void initButton() {
		switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(SwitchView view) {
				// A request goes out only when the stored flag differs from the new state. The
				// activity is the callback here because its onManageListener case 7 records the
				// enable.
				if (!partition.getDelayEnable()) {
					lHd8006Manager.setmCallBack(Lhd8006PartitionSettingActivity.this);
					lHd8006Manager.editDelayEnable(id,true,partition.getPartition());
				}
			}
			@Override
			public void toggleToOff(SwitchView view) {
				// Disabling routes the reply to t1FittingManageCallBack, whose case 7 clears the
				// flag and hides the rows.
				if (partition.getDelayEnable()) {
					lHd8006Manager.setmCallBack(t1FittingManageCallBack);
					lHd8006Manager.editDelayEnable(id,false,partition.getPartition());
				}
			}
		});
		linearAway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The rows react only while delay is enabled, even though they can be tapped.
				if (partition.getDelayEnable()) {
					final ArrayList<String> optionsItems = new ArrayList<>();
					optionsItems.add(getString(R.string.t1_set_time_custom));
					optionsItems.add("0s");
					optionsItems.add("5s");
					// The loop adds 10s through 300s as 30 entries. The picker then holds 33
					// items: index 0 is custom, 1 is 0s, 2 is 5s, and 3 to 32 are the tens.
					for (int i = 10; i <= 300; i += 10) {
						optionsItems.add(i + "s");
					}
					Lhd8006PartitionSettingActivity.OnInputConfirmListener inputConfirmListener = new Lhd8006PartitionSettingActivity.OnInputConfirmListener() {
						@Override
						public void onInputConfirm(String value) {
							// Empty input is ignored. A custom value must be between 5 and 300,
							// and anything outside that range only shows a warning and sends no
							// request.
							if (TextUtils.isEmpty(value)) return;
							int val = Integer.parseInt(value);
							if (val < 5 || val > 300) {
								showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
								return;
							}
							showCustomProgressDialog();
							// Stored so that case 6 of onManageListener can write it into
							// awayTime.
							Lhd8006PartitionSettingActivity.this.value = val;
							lHd8006Manager.setmCallBack(Lhd8006PartitionSettingActivity.this);
							lHd8006Manager.editDelay(id,"alarmDelay",val, partition.getPartition());
						}
					};
					OptionsPickerView.OnOptionsSelectListener pickerListener = new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							// Index 0 asks for a custom value; then 0s, 5s and steps of 10s follow
							if (options1 == 0) {
								showInputDialog(R.string.t1_set_away_time, inputConfirmListener, 2, 3, R.string.t1_set_away_time_input_remind);
								return;
							}
							int value = 0;
							if (options1 == 1) {
								value = 0;
							} else if (options1 == 2) {
								value = 5;
							} else {
								// Worked example: index 3 gives (3-2)*10 = 10 and index 32 gives
								// 300, matching the labels added above.
								value = (options1 - 2) * 10;
							}
							showCustomProgressDialog();
							Lhd8006PartitionSettingActivity.this.value = value;
							lHd8006Manager.setmCallBack(Lhd8006PartitionSettingActivity.this);
							lHd8006Manager.editDelay(id,"alarmDelay",value, partition.getPartition());
						}
					};
					showPickView(R.string.t1_set_away_time, optionsItems, pickerListener);
				}
			}
		});
		linearDisa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (partition.getDelayEnable()) {
					final ArrayList<String> optionsItems = new ArrayList<>();
					optionsItems.add(getString(R.string.t1_set_time_custom));
					optionsItems.add("0s");
					optionsItems.add("5s");
					for (int i = 10; i <= 300; i += 10) {
						optionsItems.add(i + "s");
					}
					Lhd8006PartitionSettingActivity.OnInputConfirmListener inputConfirmListener = new Lhd8006PartitionSettingActivity.OnInputConfirmListener() {
						@Override
						public void onInputConfirm(String value) {
							if (TextUtils.isEmpty(value)) return;
							int val = Integer.parseInt(value);
							if (val < 5 || val > 300) {
								showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
								return;
							}
							Lhd8006PartitionSettingActivity.this.value = val;
							// The depend-delay reply goes to t1FittingManageCallBack, whose case 6
							// writes value into disalarmTime rather than awayTime.
							lHd8006Manager.setmCallBack(t1FittingManageCallBack);
							lHd8006Manager.editDelay(id,"dependDelay",val, partition.getPartition());
						}
					};

					OptionsPickerView.OnOptionsSelectListener pickerListener = new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							// Index 0 asks for a custom value; then 0s, 5s and steps of 10s follow
							if (options1 == 0) {
								showInputDialog(R.string.t1_set_disalarm_time, inputConfirmListener, 2, 3, R.string.t1_set_away_time_input_remind);
								return;
							}
							int value = 0;
							if (options1 == 1) {
								value = 0;
							} else if (options1 == 2) {
								value = 5;
							} else {
								value = (options1 - 2) * 10;
							}
							Lhd8006PartitionSettingActivity.this.value = value;
							lHd8006Manager.setmCallBack(t1FittingManageCallBack);
							// Index 0 opens the input dialog. Other indexes map to seconds the
							// same way as in the away picker.
							lHd8006Manager.editDelay(id,"dependDelay",value, partition.getPartition());
						}
					};

					showPickView(R.string.t1_set_disalarm_time, optionsItems, pickerListener);
				}
			}
		});

	}
	/**
	 * Reply handler for depend-delay edits and for disabling. Type 6 updates the disalarm label.
	 * Type 7 clears the partition flag, turns the switch off and hides both rows.
	 */
	private HttpUtil.OnManageCallBack t1FittingManageCallBack = new HttpUtil.OnManageCallBack() {
		@Override
		public void onManageListener(int manageType, int type, Object obj) {
			dismissProgressDialog();
			switch (type) {
				//编辑信息返回
				case 6:
					Tt.show(Lhd8006PartitionSettingActivity.this, getString(R.string.renameSuccess));
					disalarmTime.setText(String.valueOf(value));
					break;
				case 7:
					Tt.show(Lhd8006PartitionSettingActivity.this, getString(R.string.renameSuccess));
					// The flag is cleared before the switch is toggled. If toggling fires
					// toggleToOff, its guard then finds the partition disabled and sends nothing.
					partition.setDelayEnable(false);
					switchView.toggleSwitch(false);
					linearAway.setVisibility(View.GONE);
					linearDisa.setVisibility(View.GONE);
					break;
			}

		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
		}

	}

	/**
	 * Reply handler for requests sent with the activity as callback, which are away-delay edits
	 * (type 6) and enabling (type 7). Other types only close the progress dialog.
	 */
	@Override
	public void onManageListener(int manageType, int type, Object obj) {
		dismissCustomProgressDialog();
		switch (type) {
			//编辑信息返回
			case 6:
				Tt.show(this, getString(R.string.renameSuccess));
				awayTime.setText(String.valueOf(value));
				break;
			case 7:
				Tt.show(this, getString(R.string.renameSuccess));
				// The flag is set before the switch is toggled. If toggling fires toggleToOn, its
				// guard then finds the partition enabled and sends no second request.
				partition.setDelayEnable(true);
				switchView.toggleSwitch(true);
				linearAway.setVisibility(View.VISIBLE);
				linearDisa.setVisibility(View.VISIBLE);
				break;
		}
	}
}
