/*
 * Renames the cached device. The constructor sets layoutResID and onCreateFlag for MyBaseActivity
 * before onCreate runs. onCreate prefills the field from the "DEVICE_NAME" intent extra and starts
 * a login if BrivaroManager is not logged in. The rename button sends the trimmed text through
 * BrivaroManager.reName and shows a progress dialog. The outcome returns as a
 * ConfigureDeviceEvent: status 1 stores the name and closes the screen, and every other status
 * only dismisses the dialog.
 */
package com.peldetro.peephole.brivaro.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.data.SingleDevice;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.ralsanix.Tt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrivaroDeviceRenameActivity extends MyBaseActivity implements View.OnClickListener{
	private static final String TAG = "BrivaroDeviceRenameActivity";

	/**
	 * Keeps the exact trimmed name that was sent, so the success handler stores that value even if
	 * the field is edited while the request is pending.
	 */
	private String deviceName;
	private EditText mDeviceName;

	public BrivaroDeviceRenameActivity() {
		layoutResID = R.layout.activity_brivaro_device_rename;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity();
		initViews();
		getRemoteData();

		if (! BrivaroManager.isLogin) {
			BrivaroManager.getInstance().userLogin();
		}
	}

	private void initViews(){
		findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
		TextView mTextView = (TextView) findViewById(R.id.customizedActionbarTitle);
		mTextView.setText(getResources().getString(R.string.rename));

		mDeviceName = (EditText) findViewById(R.id.brivaroRenameDevice_etName);

		findViewById(R.id.brivaroRenameDevice_button).setOnClickListener(this);
	}

	private void getRemoteData() {
		Intent intent = this.getIntent();
		// A missing extra yields null, which leaves the field empty.
		mDeviceName.setText(intent.getStringExtra("DEVICE_NAME"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration lasts only from onResume to onPause, so results that arrive while the
		// screen is paused are not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}


	@Override
	public void onClick(View v) {

		// Both checks exempt the back button, so the user can always leave even when offline.
		if(!NetControl.isNetworkAvailable(this) && v.getId() != R.id.customizedActionbarUpback){
			Tt.show(BrivaroDeviceRenameActivity.this, getString(R.string.netException));
			return;
		}
		// Reads the online flag of the cached device, which onObtainDeviceInfoEvent keeps up to
		// date.
		if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline() && v.getId() != R.id.customizedActionbarUpback) {
			Tt.show(BrivaroDeviceRenameActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
			return;
		}

		switch (v.getId()) {
		
		case R.id.customizedActionbarUpback:
			finish();
			break;
        case R.id.brivaroRenameDevice_button:
			super.showCustomProgressDialog();
			// Input that is all blanks becomes an empty string and is still sent.
			deviceName = mDeviceName.getText().toString().trim();
			BrivaroManager.getInstance().reName(deviceName);
            break;
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConfigureDeviceEvent(ConfigureDeviceEvent configureDeviceEvent) {

		if (configureDeviceEvent == null) {
			return;
		}
		// Every branch dismisses the progress dialog, so it never stays open after any status.
		// Only status 1 changes state.
		switch (configureDeviceEvent.getStatus()) {

			case 0:
				super.dismissCustomProgressDialog();
				break;
			case 2003:
				super.dismissCustomProgressDialog();
				break;
			case 1:
				// request succeeded: keep the new name locally and close
				super.dismissCustomProgressDialog();
				// Stores the name locally before finishing, so screens that read the cached device
				// see the new name.
				BrivaroManager.getInstance().getBrivaroDevice().setName(deviceName);

				finish();
				break;
			case 2007:
				super.dismissCustomProgressDialog();
				break;
		default:
				super.dismissCustomProgressDialog();
		}

	}

	/**
	 * These empty overrides exist only to satisfy the MyBaseActivity contract.
	 */
	@Override
	public void initView() {

	}

	@Override
	public void initButton() {

	}

	@Override
	public void initListView() {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onObtainDeviceInfoEvent( SingleDevice singleDevice) {

		// On a match the field is refreshed from the new device, replacing any text the user has
		// typed.
		if (singleDevice != null && singleDevice.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
			BrivaroManager.getInstance().setBrivaroDevice(singleDevice);

			updateDeviceStatus();
		}

	}

	private void updateDeviceStatus() {

		mDeviceName.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());

	}
}
