/*
 * Shows a device information screen with an action bar title and back button, and fills the device
 * ID line from the UUID of the device cached in the BrivaroManager singleton. onClick acts only on
 * the back button. The subscriber method replaces the cached device when a SingleDevice with the
 * same device id arrives.
 */
package com.peldetro.peephole.brivaro.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.SingleDevice;
import com.peldetro.peephole.brivaro.BrivaroManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrivaroDeviceInformationActivity extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brivaro_deviceinformation);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
		TextView mTextView = (TextView) findViewById(R.id.customizedActionbarTitle);
		mTextView.setText(getResources().getString(R.string.brivaro_DeviceInformation));

		findViewById(R.id.brivaroDeviceInfo_CompanyName).setOnClickListener(this);
        findViewById(R.id.brivaroDeviceInfo_DeviceType).setOnClickListener(this);

		findViewById(R.id.brivaroDeviceInfo_DeviceId).setOnClickListener(this);
		// Runs after the layout is inflated, because it looks up the ID text view by id.
		initDeviceId();

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customizedActionbarUpback:
			finish();
			break;
		}
	}

	
	private void initDeviceId() {
        // Assumes BrivaroManager already holds a device; a null device would throw here.
        String uuid = BrivaroManager.getInstance().getBrivaroDevice().getDeviceUuid();

        // A null or empty UUID leaves whatever text the layout already defines.
        if(!TextUtils.isEmpty(uuid)){
            TextView tv = (TextView) findViewById(R.id.brivaro_DeviceInfo_id);
            tv.setText(uuid);
        }

	}


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent( SingleDevice singleDevice) {

        // Updates for any other device id are ignored, so the cached device is only ever swapped
        // for a newer copy of itself.
        if (singleDevice != null && singleDevice.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().setBrivaroDevice(singleDevice);
        }

    }

}
