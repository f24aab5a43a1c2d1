/*
 * Lets the user pick one of their own shareable devices and returns it to the caller. At start the
 * cached device list is filtered to a fixed set of type codes, virtual devices are removed and
 * every selection flag is cleared. List taps then keep exactly one device selected, and confirm
 * returns it under the AddDeviceActivity event name and code. onSuccess replaces the list with
 * devices parsed from a response.
 */
package com.peldetro.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldetro.R;
import com.peldetro.adapter.SharingDeviceListAdapter;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddShareDeviceActivity extends Activity implements
		AdapterView.OnItemClickListener, HttpUtil.OnHttpCallback {

	private String TAG = AddShareDeviceActivity.class.getSimpleName();

	private ListView lvDeviceList;
	private SharingDeviceListAdapter listAdapter;
	private List<SingleDevice> mSharingDevices = new ArrayList<SingleDevice>();

	/**
	 * -1 means nothing has been picked yet; in that case goConfirm finishes without setting a
	 * result.
	 */
	private int mSelectIndex = -1;
    private int mStartRecord = 0;
    private int mLimit = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sharing_adddevice);

		initActivity();
	}

	/**
	 * 初始化Activity
	 */
	private void initActivity() {
		OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.myShareAddDevice_backBt:
					goBack();
					break;
				case R.id.myShareAddDevice_confirmBt:
					goConfirm();
					break;
				default:
					break;
				}
			}
		};
		findViewById(R.id.myShareAddDevice_backBt).setOnClickListener(listener);
		findViewById(R.id.myShareAddDevice_confirmBt).setOnClickListener(
				listener);
		lvDeviceList = (ListView) findViewById(R.id.myShareAddDevice_listView);
		for (SingleDevice device : PreDeviceHelper.getI().getDeviceList()) {
			// Only these type codes are offered for sharing; a device of any other type never
			// enters mSharingDevices.
			if (device.getType() == 1 || device.getType() == 2
					|| device.getType() == 3 || device.getType() == 4
					|| device.getType() == 1001 || device.getType() == 1002
					|| device.getType() == 1101 || device.getType() == 1102
					|| device.getType() == 1103 || device.getType() == 1104) {
				mSharingDevices.add(device);
			}
		}
		// An explicit Iterator is used so that entries can be removed while walking the list
		// without a ConcurrentModificationException.
		Iterator<SingleDevice> iterator = mSharingDevices.iterator();
		while (iterator.hasNext()) {
			SingleDevice d = iterator.next();
			if (d.getIsVirtual()) {
				iterator.remove();
			}
		}
		for (SingleDevice device : mSharingDevices) {
			device.setSelect(false);
		}

		// With no shareable device the list view is hidden; the adapter is still attached to the
		// empty list.
		if (mSharingDevices == null || mSharingDevices.size() == 0) {
			findViewById(R.id.myShareAddDevice_listView).setVisibility(
					View.GONE);
		}
		listAdapter = new SharingDeviceListAdapter(this, mSharingDevices);
		lvDeviceList.setAdapter(listAdapter);
		lvDeviceList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Clearing every flag first keeps the choice single: tapping row 2 after row 0 leaves only
		// row 2 selected.
		for (SingleDevice device : mSharingDevices) {
			device.setSelect(false);
		}
		mSelectIndex = i;
		mSharingDevices.get(i).setSelect(true);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(int code, String response, int action) {
		EnumEvent event = EnumEvent.intMapValue(action);
		Lg.i(TAG, "onSuccess event :" + event);
		Lg.i(TAG, "onSuccess result :" + response);
		// The parsed array replaces the whole list rather than being appended to it, and the
		// adapter is handed the new list.
		mSharingDevices = Arrays.asList(JsonHelper.parseArray(response,
				SingleDevice.class));
		listAdapter.upData(mSharingDevices);
	}

	@Override
	public void onError(int code, String response, int action) {
		EnumEvent event = EnumEvent.intMapValue(action);
		Lg.e(TAG, "onError event :" + event);
		ErrorHelper.getE(this).showError(code, response, action);
	}

	/**
	 * 返回Activity
	 */
	private void goBack() {
		finish();
	}

	/**
	 * 页面的确定按键点击处理事件
	 */
	private void goConfirm() {

		if(mSelectIndex != -1) {
			Intent intent = new Intent(this, SharingActivity.class);
			intent.putExtra(EnumEvent.AddDeviceActivity.name(),
					mSharingDevices.get(mSelectIndex));
			// The event code is passed as the result code, so the caller tells this result apart
			// by that code rather than by RESULT_OK.
			setResult(EnumEvent.AddDeviceActivity.getEventCode(), intent);
		}
		finish();
	}

}
