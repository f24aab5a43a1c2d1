/*
 * Settings screen that loads stored preferences from the "set" store of MySampleDate, shows them
 * as switches and a data-limit label, and writes every change both back to that store and to the
 * matching static fields on ComBase. onCreate reads the stored values into fields before calling
 * the base class's initActivity, and initView and initButton then use those fields to set the
 * label text and switch states. One listener serves all six switches and tells them apart by view
 * identity. The push switch controls two sub-switches and the visibility of their rows. The cancel
 * button asks for confirmation, then closes the screen with result code 2.
 */
package com.peldetro.sub_activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.SwitchView;

import java.util.ArrayList;

public class SetActivity extends MyBaseActivity {
	private MySampleDate mySampleDate;
	private TextView mFlowText;
	private  boolean flowRemind=false;
	private int flowRemindLimit=0;
	private boolean pushRemind=false;
	private boolean pushMessageRemind=false;
	private boolean pushWindowRemind=false;
	private boolean bootAutoAccept=false;
	private boolean saveDeviceInfo=false;
	private SwitchView mPushMessageRemindSwitchView;
	private SwitchView mPushWindowRemindSwitchView;

	public SetActivity() {
		super();
		// Base-class fields are set at construction, so they are in place before onCreate runs.
		layoutResID=R.layout.activity_set;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		super.initActivity();
	}

	private void initData() {
		// Each stored value is copied into a field here so later view setup can apply it without
		// reading the store again.
		mySampleDate=MySampleDate.getI(this,"set");
		flowRemind=mySampleDate.getBooleanValue("flowRemind");
		flowRemindLimit=mySampleDate.getIntValue("flowRemindLimit");
		pushRemind=mySampleDate.getBooleanValue("pushRemind");
		pushMessageRemind=mySampleDate.getBooleanValue("pushMessageRemind");
		pushWindowRemind=mySampleDate.getBooleanValue("pushWindowRemind");
		bootAutoAccept=mySampleDate.getBooleanValue("bootAutoAccept");
		saveDeviceInfo=mySampleDate.getBooleanValue("saveDeviceInfo");
	}

	@Override
	public void initListView() {
	}

	@Override
	public void initView() {
		mFlowText=(TextView)findViewById(R.id.set_flow);
		// A limit of 0 is treated as not set: a stored 20 shows "20MB", while 0 shows the unset
		// string instead.
		if(flowRemindLimit!=0)
			mFlowText.setText(flowRemindLimit+"MB");
		else {
			mFlowText.setText(R.string.Sys_unset);
		}
	}

	@Override
	public void initButton() {
		// Only the cancel button is handled. Its confirmation dialog gets a single action that
		// calls cancel().
		View.OnClickListener c=v -> {
            switch (v.getId()) {
                case R.id.set_cancel:
                    showConfirmMessage(R.string.Sys_logout_warning,
                            new DialogInterface.OnClickListener[]{(dialog, which) -> cancel()});
                    break;
            }
        };
		findViewById(R.id.set_cancel).setOnClickListener(c);
		SwitchView mFlowRemindSwitchView=(SwitchView)findViewById(R.id.set_flow_remind);
		mFlowRemindSwitchView.setOpened(flowRemind);
		// The data-limit row is shown only while the flow reminder is on, matching what the switch
		// listener does on later toggles.
		findViewById(R.id.set_set_data_limit_layout).setVisibility(flowRemind?View.VISIBLE:View.GONE);
		SwitchView pushSwitchView=(SwitchView)findViewById(R.id.set_push);
		pushSwitchView.setOpened(pushRemind);
		mPushMessageRemindSwitchView=(SwitchView)findViewById(R.id.set_push_message);
		mPushMessageRemindSwitchView.setOpened(pushMessageRemind);
		mPushWindowRemindSwitchView=(SwitchView)findViewById(R.id.set_push_windows);
		mPushWindowRemindSwitchView.setOpened(pushWindowRemind);
		// These locals shadow the fields of the same name, so the stored values are read through
		// this.
		SwitchView bootAutoAccept=(SwitchView)findViewById(R.id.set_boot);
		bootAutoAccept.setOpened(this.bootAutoAccept);
		SwitchView saveDeviceInfo=(SwitchView)findViewById(R.id.set_save_device_info);
		saveDeviceInfo.setOpened(this.saveDeviceInfo);
		// Each branch sets the ComBase flag and saves the same key to the store, so the in-memory
		// and stored values stay equal. A view that matches no branch is still toggled at the end.
		SwitchView.OnStateChangedListener switchListener=new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(SwitchView view) {
				if(view==mFlowRemindSwitchView){
					ComBase.flowRemind=true;
					mySampleDate.saveBooleanValue("flowRemind",true);
					findViewById(R.id.set_set_data_limit_layout).setVisibility(View.VISIBLE);
				}else if(view==pushSwitchView){
					ComBase.pushRemind=true;
					ComBase.pushMessageRemind=true;
					ComBase.pushWindowRemind=true;
					mySampleDate.saveBooleanValue("pushRemind",true);
					mySampleDate.saveBooleanValue("pushMessageRemind",true);
					mySampleDate.saveBooleanValue("pushWindowRemind",true);
					mPushMessageRemindSwitchView.toggleSwitch(true);
					mPushWindowRemindSwitchView.toggleSwitch(true);
					showPushSet(true);
				} else if(view==mPushMessageRemindSwitchView){
					ComBase.pushMessageRemind=true;
					mySampleDate.saveBooleanValue("pushMessageRemind",true);
				} else if(view==mPushWindowRemindSwitchView){
					ComBase.pushWindowRemind=true;
					mySampleDate.saveBooleanValue("pushWindowRemind",true);
				} else if(view==bootAutoAccept){
					ComBase.bootAutoAccept=true;
					mySampleDate.saveBooleanValue("bootAutoAccept",true);
					// The warning appears only when boot auto-accept is turned on, not when it is
					// turned off.
					showWarningMessage(getString(R.string.set_boot_remind));
				} else if(view==saveDeviceInfo){
					ComBase.saveDeviceInfo=true;
					mySampleDate.saveBooleanValue("saveDeviceInfo",true);
				}
				// The tapped switch is moved to on only after its branch has saved the new state.
				view.toggleSwitch(true);
			}

			@Override
			public void toggleToOff(SwitchView view) {
				if(view==mFlowRemindSwitchView){
					ComBase.flowRemind=false;
					mySampleDate.saveBooleanValue("flowRemind",false);
					findViewById(R.id.set_set_data_limit_layout).setVisibility(View.GONE);
				}else if(view==pushSwitchView){
					ComBase.pushRemind=false;
					ComBase.pushMessageRemind=false;
					ComBase.pushWindowRemind=false;
					mySampleDate.saveBooleanValue("pushRemind",false);
					mySampleDate.saveBooleanValue("pushMessageRemind",false);
					mySampleDate.saveBooleanValue("pushWindowRemind",false);
					mPushMessageRemindSwitchView.toggleSwitch(false);
					mPushWindowRemindSwitchView.toggleSwitch(false);
					showPushSet(false);
				} else if(view==mPushMessageRemindSwitchView){
					ComBase.pushMessageRemind=false;
					mySampleDate.saveBooleanValue("pushMessageRemind",false);
				} else if(view==mPushWindowRemindSwitchView){
					ComBase.pushWindowRemind=false;
					mySampleDate.saveBooleanValue("pushWindowRemind",false);
				} else if(view==bootAutoAccept){
					ComBase.bootAutoAccept=false;
					mySampleDate.saveBooleanValue("bootAutoAccept",false);
				} else if(view==saveDeviceInfo){
					ComBase.saveDeviceInfo=false;
					mySampleDate.saveBooleanValue("saveDeviceInfo",false);
				}
				view.toggleSwitch(false);
			}
		};
		mFlowRemindSwitchView.setOnStateChangedListener(switchListener);
		pushSwitchView.setOnStateChangedListener(switchListener);
		mPushMessageRemindSwitchView.setOnStateChangedListener(switchListener);
		mPushWindowRemindSwitchView.setOnStateChangedListener(switchListener);
		bootAutoAccept.setOnStateChangedListener(switchListener);
		saveDeviceInfo.setOnStateChangedListener(switchListener);
		// The sub-switch rows start out visible or hidden according to the loaded push setting.
		showPushSet(pushRemind);
	}

	private void showPushSet(boolean show){
		findViewById(R.id.set_set_message_push_layout).setVisibility(show?View.VISIBLE:View.GONE);
		findViewById(R.id.set_set_window_push_layout).setVisibility(show?View.VISIBLE:View.GONE);
	}

	private void cancel(){
		// Result code 2 tells the calling activity that the user confirmed the logout warning.
		setResult(2);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onclick_change_flow_remind(View view){
		ArrayList<String> options1Items = new ArrayList<String>();
		// Builds five choices, "10MB" through "50MB", whose positions line up with the index
		// formula in the picker callback.
		for(int i=10;i<=50;i+=10){
			options1Items.add(i+"MB");
		}
		showPickView(R.string.set_set_flow,options1Items, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// option index 0..4 maps to 10..50 MB
				int i=(options1+1)*10;
				// For example, picking the third entry gives options1 = 2 and a limit of 30. That
				// value goes to ComBase, the store and the label alike.
				ComBase.flowRemindLimit=i;
				mySampleDate.saveIntValue("flowRemindLimit",i);
				mFlowText.setText(i+"MB");
			}
		});
	}
}
