/*
 * Shows a paged list of alarm events matching the time range, alarm type and device type passed in
 * the launching intent. onCreate reads those extras, sets up the views and requests page 1.
 * Results arrive asynchronously in onManageListener, which appends them to datas and advances
 * page. Pulling to refresh resets page and hasNextPage and queries again. The adapter gets this
 * activity as its OnLastListener. Tapping an event that has an image or video opens its detail
 * screen and marks the event as viewed.
 */
package com.peldetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldetro.R;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.adapter.T1AlarmEventItemAdapter;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;
import com.peldetro.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.ComBase;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends MyBaseActivity implements
		CommonBaseAdapter.OnLastListener, HttpUtil.OnManageCallBack {

	private ArrayList<T1Event> datas;
	private T1AlarmEventItemAdapter adapter;


	private PtrClassicFrameLayout mMessageFrameLayout;
	private ListView mMessageList;
	private T1Manage t1Manage;
	/**
	 * 开始时间
	 */
	private int startTime;
	/**
	 * 结束时间
	 */
	private int endAnInt;
	/**
	 * 报警类型
	 */
	private int type;
	/**
	 * 设备类型
	 */
	private int deviceType;
	/**
	 * 获取第几页的数据
	 */
	private int page = 1;
	/**
	 * 是否有下一页
	 */
	private boolean hasNextPage = true;


	public MessageActivity() {
		layoutResID = R.layout.activity_message;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent=getIntent();
		// Each missing extra falls back to 0.
		startTime=intent.getIntExtra("start",0);
		endAnInt=intent.getIntExtra("end",0);
		type=intent.getIntExtra("type",0);
		deviceType=intent.getIntExtra("deviceType",0);
		t1Manage = T1Manage.getInstance(this);

		// The views must exist first, because the query below uses adapter and
		// mMessageFrameLayout.
		super.initActivity();
		doQueryNext();
	}

	// 初始化信息
	@Override
	public void initButton() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void initListView() {
		// The adapter shares this list, so every change to it here is followed by
		// notifyDataSetChanged.
		datas = new ArrayList<T1Event>();

		adapter = new T1AlarmEventItemAdapter(this, datas, this);
		mMessageList = (ListView) findViewById(R.id.all_message);
		mMessageList.setAdapter(adapter);

		mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goToCheckImage(datas.get(position));
			}
		});

		mMessageFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
		mMessageFrameLayout.setLastUpdateTimeRelateObject(this);
		mMessageFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Setting page back to 1 makes onManageListener clear the old rows before it adds
				// the new result.
				page = 1;
				hasNextPage = true;
				doQueryNext();
			}
		});

	}

	@Override
	public void onManageListener(int resultCode, int threadId, Object object) {
		// The spinner and the refresh indicator stop on every response, including failures.
		dismissProgressDialog();

		mMessageFrameLayout.refreshComplete();

		// 网络失败
		if (resultCode == -4) {
			Tt.show(activity, getString(ComBase.NET_FAIL_REMIND_RES));
			return;
		}

		// 按条件查询事件的返回
		if (threadId == 12) {
			// A page 1 result replaces the current rows instead of adding to them.
			if (page == 1) {
				datas.clear();
				adapter.notifyDataSetChanged();
			}
			ArrayList<T1Event> list = (ArrayList<T1Event>) object;
			if (list.size() != 0) {
				datas.addAll(list);
				adapter.notifyDataSetChanged();
				// page moves on only when a page brings rows. For example, after pages 1 and 2
				// load, page is 3, and an empty page 3 sets hasNextPage to false.
				page += 1;
				findViewById(R.id.remind).setVisibility(View.GONE);
			} else {
				// Once this is false, only a pull to refresh sends another query.
				hasNextPage = false;
			}
		}
	}

	@Override
	public void doQueryNext() {
		if (hasNextPage) {
			//正在获取您的信息， 请稍等
			showProgressDialog(getString(R.string.t1_info_obtaining), true);
			t1Manage.setmCallBack(this);
			t1Manage.getEventByCondition(page, startTime, endAnInt, type, deviceType);
		} else {
			// The no-next-page toast shows only when more than one page has loaded and the adapter
			// reports that loading is complete.
			if (adapter.isLoadComplete() && page > 2) {
			//没有下一页拉
				Tt.show(this, getString(R.string.t1_fitting_no_next_page));
			}
			// No request goes out in this branch, so onManageListener will not run and the refresh
			// indicator is stopped here.
			mMessageFrameLayout.refreshComplete();
		}
	}

	private void goToCheckImage(T1Event event) {
		// Events with neither video nor image are not opened.
		if (event.isHasVideo() || event.isHasImage() ) {
			Intent intent = new Intent(activity, EventDetailedActivity.class);
			intent.putExtra("event", event);
			activity.startActivity(intent);
			// The event comes from datas, so indexOf finds it. Marking it viewed and notifying the
			// adapter redraws its row.
			int index = datas.indexOf(event);
			datas.get(index).setHasView(true);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Finds the device whose serial equals the event's live serial. Types 1001 and 1002 are
	 * matched on ipcDeviceSerial, and type 1101 on p2pSerialNum. Each match starts its own screen.
	 */
	private void goToCheckOnline(T1Event event){
		if (!TextUtils.isEmpty(event.getLivingIpcDeviceSerial())){//直播pg设备序号
				List<SingleDevice> devices = PreDeviceHelper.getI().getDeviceList();
				if (devices!=null && event.getCameras()!=null) {
					for (SingleDevice s:devices) {
						if (s.getType()==1001 || s.getType() == 1002) {
							if (String.valueOf(s.getIpcDeviceSerial()).equals(event.getLivingIpcDeviceSerial())){
								Intent intent = new Intent(this, PreviewActivity.class);
								intent.putExtra("SingleDevice", s);
								startActivity(intent);
							}
						}else if (s.getType()==1101) {
							if (String.valueOf(s.getP2pSerialNum()).equals(event.getLivingIpcDeviceSerial())) {
								Intent intent = new Intent(this, FoscamRealPlayActivity.class);
								Bundle bundle = new Bundle();
								// The connection details go into FoscamDeviceManager's shared
								// device, not the intent. The bundle added below is empty.
								FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pSerialNum(s.getP2pSerialNum());
								FoscamDeviceManager.getInstance().getmFoscamDevice().setInnerIp(s.getInnerIp());
								FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(s.getP2pUsername());
								FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(s.getP2pPassword());
								FoscamDeviceManager.getInstance().getmFoscamDevice().setPort(s.getPort());
								FoscamDeviceManager.getInstance().getmFoscamDevice().setMediaPort(s.getMediaPort());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				}
		}
	}
}
