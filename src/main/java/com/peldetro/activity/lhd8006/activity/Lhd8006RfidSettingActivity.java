/*
 * Lists the RFID cards of one device. The list reloads from the server on each resume. Tapping a
 * card opens its update screen, and the add button opens the add screen with the device id. The
 * reply of type 9 refills the list in place and refreshes the adapter.
 */
package com.peldetro.activity.lhd8006.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.adapter.ListviewRfidAdapter;
import com.peldetro.activity.lhd8006.bean.Rfid;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Lhd8006RfidSettingActivity extends MyBaseActivity implements View.OnClickListener,HttpUtil.OnManageCallBack {
	private ImageView back;
	private TextView title;
	private ImageView add;
	private List<Rfid> list;
	private LHd8006Manager lHd8006Manager;
	private ListView listView;
	private ListviewRfidAdapter listviewRfidAdapter;
	private Rfid rfid;
	private TextView titleName;
	private String id;
	public Lhd8006RfidSettingActivity() {
		layoutResID = R.layout.module_activity_lhd8006_rfid_setting;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lHd8006Manager = LHd8006Manager.getInstance(this);
		list = new ArrayList<>();
		super.initActivity();
		Intent intent = getIntent();
		// The device id arrives under deviceId and is forwarded to the add screen under the key
		// id.
		id = intent.getStringExtra("deviceId");
		// The adapter is built over the list created above, which is empty until the first reply.
		listviewRfidAdapter = new ListviewRfidAdapter(this,list);
		listView.setAdapter(listviewRfidAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lHd8006Manager.setmCallBack(this);
		// Loading on every resume refreshes the cards after returning from the add or update
		// screens. The activity is set again as callback before each load.
		lHd8006Manager.obtainRFID(id);
	}

	@Override
	public void initView() {
		back=(ImageView)findViewById(R.id.include).findViewById(R.id.back);
		title=(TextView) findViewById(R.id.include).findViewById(R.id.title);
		add=(ImageView)findViewById(R.id.include).findViewById(R.id.add);
		titleName = (TextView)findViewById(R.id.includedemo).findViewById(R.id.titleName);
		listView = (ListView)findViewById(R.id.listView);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		title.setText(R.string.lhd8006_RFID_setting);
		titleName.setText(R.string.lhd8006_rfidcard);
	}

	@Override
	public void initListView() {

	}

	@Override
	public void initButton() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
				// The tapped card is taken from list at the row position and passed whole as the
				// rfid extra.
				rfid = list.get(position);
				Intent intent = new Intent(Lhd8006RfidSettingActivity.this,Lhd8006UpdateRfidActivity.class);
				intent.putExtra("rfid",rfid);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.add:
				Intent intent = new Intent(Lhd8006RfidSettingActivity.this,Lhd8006AddRfidSettingActivity.class);
				intent.putExtra("id",id);
				startActivity(intent);
		}
	}

	@Override
	public void onManageListener(int manageType, int type, Object obj) {
		// Only type 9, which carries the card list, is handled. Other replies are ignored.
		switch (type) {
			case 9:
				// The list is cleared and refilled rather than replaced, so the instance given to
				// the adapter in onCreate stays the one that is updated.
				list.clear();
				list.addAll((List<Rfid>) obj);
				listviewRfidAdapter.notifyDataSetChanged();
				break;

		}
	}
}
