/*
 * Lists the fittings a device reports as waiting to pair and adds the chosen ones to it. On create
 * it opens the device's look-code mode and polls lookCodeGet on a Timer; results come back to
 * onManageListener as type 27 bar code arrays and become list rows, filtered by the requested
 * fitting type. Confirm stops polling and adds rows one at a time: addFitting sends one request,
 * and each type 10 result or -4 failure marks that row and calls addFitting again, until
 * addComplete prunes the list and turns the button into a finish button. initView also opens a
 * guide dialog telling the user how to put the chosen kind into pairing mode.
 */
package com.peldetro.sub_activity.t1;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.adapter.T1FittingAutoMatchItemAdapter;
import com.peldetro.control.T1Manage;
import com.peldetro.dialog.RemindDialog;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动匹配配件
 * @decription
 * fromType 4 來自lht201
 * scan
*/
public class FittingAutoMatchActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack{

	/**
	 * 0 accepts every reported fitting; any other value keeps only bar codes whose parsed type
	 * equals it.
	 */
	private int fittingType = 0;
	/**
	 * From the "C" extra; only mode 5 keeps the per-type guide text and picture.
	 */
	private int matchMode = 0;

	/**
	 * From the "XX" extra; 4 swaps the guide dialog's device image.
	 */
	private int fromType = 0;
	
	private ListView mListView;
    private List<T1Fitting> mDatas;
    private T1FittingAutoMatchItemAdapter adapter;

	private Timer timer;

	private int deviceId;
	
	private T1Manage t1Manage;
	
	/**
	 * Set by addComplete; confirm then closes with result code 3 instead of adding again.
	 */
	private boolean finish = false;
	
	/**
	 * Next row to send; while a request is pending, row addIndex-1 is the one awaiting its result.
	 */
	private int addIndex = 0;
	
	public FittingAutoMatchActivity() {
		layoutResID = R.layout.activity_fitting_auto_match;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    deviceId = getIntent().getIntExtra("deviceId",-1);
	    fromType = getIntent().getIntExtra("XX", 0);
	    super.initActivity();
	    // A missing deviceId closes the activity after initActivity but before any manager calls
	    // or polling.
	    if(deviceId==-1){finish();return;}
		t1Manage = T1Manage.getInstance(FittingAutoMatchActivity.this);
		// Receives poll and add results; onDestroy closes look-code mode and clears this callback.
		t1Manage.setmCallBack(FittingAutoMatchActivity.this);
		t1Manage.lookCodeOpen(deviceId, true);
		startToLoopCheck();
	}

	@Override
	protected void onDestroy() {
		if(t1Manage!=null){
			t1Manage.lookCodeOpen(deviceId, false);
			t1Manage.setmCallBack(null);
		}
		stopToLoopCheck();
		super.onDestroy();
	}

	@Override
	public void initView() {
		//scan
		int serialType = getIntent().getIntExtra("scan",-1);
		matchMode = getIntent().getIntExtra("C",0);
		
		T1Fitting fitting = new T1Fitting();
		// Maps the scan index to a fitting type code, for example scan 4 gives 0x73 and scan 9
		// gives 0x25.
		switch (serialType) {
		case 0:
			fitting.setType(0x21);
			break;
		case 1:
			fitting.setType(0x31);
			break;
		case 2:
			fitting.setType(0x41);
			break;
		case 3:
			fitting.setType(0x51);
			break;
		case 4:
			fitting.setType(0x73);
			break;
		case 5:
			fitting.setType(0xA1);
			break;
		case 6:
			fitting.setType(0x91);
			break;
		case 7:
			fitting.setType(0x92);
			break;
		case 8:
			fitting.setType(0x95);
			break;
		case 9:
			fitting.setType(0x25);
			break;

		default:
			//type stays 0: every fitting type is accepted
			break;
		}
		fittingType = fitting.getType();
		showIntonetRemind(fitting);
	}

	@Override
	public void initListView() {
	    mDatas = new ArrayList<>();
	    mListView = (ListView)findViewById(R.id.list);
	    adapter = new T1FittingAutoMatchItemAdapter(this, mDatas);
	    mListView.setAdapter(adapter);
	}

	public void onclick_confirm(View view){
		if(finish){
			setResult(3);
			finish();
		}else{
			// An empty list does nothing, so a first confirm with no rows never enters finished
			// mode.
			if(mDatas.size() ==0){return;}
			showProgressDialog(getString(R.string.t1_operation_sending), false);
			// Polling stops first so no new rows appear while the add sequence walks the list.
			stopToLoopCheck();
			addFitting();
		}
	}
	
	/**
	 * Rows not marked off-net are skipped by recursion; an off-net row sends one request and waits
	 * for onManageListener to continue the walk.
	 */
	private void addFitting(){
		if(addIndex<mDatas.size()){
			T1Fitting mFitting = mDatas.get(addIndex);
			if(mFitting.isOffNet()){
				t1Manage.addFittingNew(deviceId, mFitting.getBarCode());
				addIndex++;
			}else{
				addIndex++;
				addFitting();
			}
		}else{
			addComplete();
		}
	}

	private void addComplete(){
		finish = true;
		((TextView) findViewById(R.id.confirm)).setText(R.string.add_input_btn_finish);
		dismissProgressDialog();
		
		// Rows not marked off-net are removed, iterating backwards so each removal leaves the
		// unvisited lower indexes unchanged.
		for (int i = mDatas.size()-1; i>=0; i--) {
			if(!mDatas.get(i).isOffNet()){
				mDatas.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void startToLoopCheck(){
		timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// Runs on the Timer's thread: the first poll after 1 s, then every 2.5 s.
				t1Manage.lookCodeGet(deviceId);
			}}, 1000L, 2500L);
	}
	
	private void stopToLoopCheck(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	//-----------------------------------------------------------------------------
	//connect net
	//-----------------------------------------------------------------------------
	private void showIntonetRemind(final T1Fitting t1Fitting){
		RemindDialog.Builder remindDialog = new RemindDialog.Builder(this,new RemindDialog.OnSetViewListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}
			
			@Override
			public View onSetView(LayoutInflater inflater,ViewGroup parent,final RemindDialog dialog) {
				int resPic = 0;
				int resText = 0;

				// The high nibble picks the category, for example 0x73 gives 0x07 (water) and 0x25
				// gives 0x02 (infrared, with the curtain picture).
				byte type = (byte) ((t1Fitting.getType()>>4)&0x0f);
				switch (type) {
				case 0x00:
					resText = R.string.t1_add_fitting_match_step2_zigbee;
					break;
	
				case 0x01:
					//SOS
					break;
				case 0x02:
					//Infrared
					resText = R.string.t1_add_fitting_match_infrared;
					resPic = R.mipmap.t1_fitting_connect_infrared;
					if(t1Fitting.getType() == 0x25){
						resPic = R.mipmap.t1_fitting_connect_curtain;
					}
					break;
	
				case 0x03:
					//Door-Window
					resText = R.string.t1_add_fitting_match_sensor;
					resPic = R.mipmap.t1_fitting_connect_sensor;
					break;
				case 0x04:
					//Gas
					resText = R.string.t1_add_fitting_match_gas;
					resPic = R.mipmap.t1_fitting_connect_gas;
					break;
				case 0x05:
					//Smoke
					resText = R.string.t1_add_fitting_match_smoke;
					resPic = R.mipmap.t1_fitting_connect_smoke;
					break;
				case 0x06:
					resText = R.string.t1_add_fitting_match_gas;
					resPic = R.mipmap.t1_fitting_connect_gas;
					break;
				case 0x07:
				case 0x08:
					//浸水感应器
					resText = R.string.t1_add_fitting_match_water;
					resPic = R.mipmap.t1_fitting_connect_water;
					break;
		
					
				case 0x09:
					switch (t1Fitting.getType()) {
					case 0x91:
						//遥控
						resText = R.string.t1_add_fitting_match_remote_controller;
						resPic = R.mipmap.t1_fitting_connect_remote;
						break;
					case 0x92:
					case 0x93:
						resText = R.string.t1_add_fitting_match_emergency;
						resPic = R.mipmap.t1_fitting_connect_emergency;
						break;
					case 0x95:
						resText = R.string.t1_add_fitting_match_siren;
						resPic = R.mipmap.t1_fitting_connect_siren;
						break;
					default:
						break;
					}
					break;
					
				case 0x0A:
					resText = R.string.t1_add_fitting_match_heat;
					resPic = R.mipmap.t1_fitting_connect_water;
					break;
	
				default:
					break;
				}
				
				// Every mode other than 5 uses the generic 433 text and hides the picture.
				if(matchMode!=5){
					resText = R.string.t1_add_fitting_match_step2_433;
					resPic = 0;
				}
				
				
				final View view = inflater.inflate(R.layout.item_fitting_zigbee_connect_remote_controller, parent, false);
				TextView guide_btn1 = (TextView) view.findViewById(R.id.guide_btn1);
				Button confirm = (Button) view.findViewById(R.id.confirm);
				ImageView device_img =(ImageView) view.findViewById(R.id.device_img);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				TextView textView2 = (TextView) view.findViewById(R.id.textView2);
				
				if(fromType!=0){
					if(fromType == 4){
						device_img.setImageResource(R.mipmap.add_device_lht201_remind);
					}
				}

				textView2.setText(R.string.t1_add_fitting_match_step3);
		
				if(resText!=0){
					textView.setText(resText);
				}
				if(resPic!=0){
					image.setImageResource(resPic);
				}else{
					image.setVisibility(View.GONE);
				}

				View.OnClickListener onClickListener=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.guide_btn1:
							Tt.show(FittingAutoMatchActivity.this, FittingAutoMatchActivity.this.getString(R.string.t1_add_fitting_intonet));
							// The guide link reopens look-code mode on the device.
							t1Manage.lookCodeOpen(deviceId, true);
							break;
						case R.id.confirm:
							dialog.cancel();
							break;
						default:
							break;
						}
					}
				};
				
				guide_btn1.setOnClickListener(onClickListener);
				confirm.setOnClickListener(onClickListener);
				
				guide_btn1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
				return view;
			}
		});
		remindDialog.create().show();
	}

	@Override
	public void onManageListener(int retCode, int type,final Object data) {
		
		// Return code -4 shows the network failure message. It comes with type 0, so while the add
		// sequence runs it is taken as the last add's result: marked failed, and the sequence goes
		// on. Otherwise it is skipped.
		if(retCode == -4){
			Tt.show(this,getString(ComBase.NET_FAIL_REMIND_RES));
			if(addIndex > 0 && !finish){
				T1Fitting failFitting = mDatas.get(addIndex-1);
				failFitting.setState(-1);
				failFitting.setDescription(getString(ComBase.NET_FAIL_REMIND_RES));
				addFitting();
			}
			return;
		}
		
		switch (type) {
		case 27:
			//look code list
			String[] s = (String[]) data;
			for (String lookCode:s) {
				// A bar code already in the list is ignored, so repeated polls never duplicate
				// rows.
				boolean sign = true;
				for (T1Fitting current : mDatas) {
					if(current.getBarCode().equals(lookCode)){
						sign = false;
						break;
					}
				}
				if(sign){
					T1Fitting mFitting = new T1Fitting();
					mFitting.setBarCode(lookCode);
					// The type is read as hex from the characters at positions 3 and 4, for
					// example "xxx91..." gives 0x91.
					mFitting.setType(Integer.parseInt(lookCode.substring(3, 5), 16));
					mFitting.setOffNet(true);
					mFitting.setState(0);
					// New rows are off-net with state 0, so addFitting sends a request for each
					// one.
					if(fittingType == 0 || fittingType == mFitting.getType()){
						mDatas.add(mFitting);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case 10:{
				//add fitting result
				int resMsgId = (int) data;
				// The result belongs to the row sent last, the one just before addIndex.
				T1Fitting mFitting = mDatas.get(addIndex-1);
				if(resMsgId == R.string.t1_add_fitting_success){
					mFitting.setState(1);
				}else{
					mFitting.setState(-1);
					mFitting.setDescription(getString(resMsgId));
				}
				addFitting();
			}
			break;
		}
	}


	//ignore
	@Override
	public void initButton() {}
	
	
}
