/*
 * Renames either the device or an RFID card through LHd8006Manager and returns the new name to the
 * caller. The name, id and type arrive as intent extras, and the type picks the request. The input
 * starts with the old name, and the name is checked on click. The screen finishes only when a
 * reply of type 8 or 13 arrives.
 */
package com.peldetro.activity.lhd8006.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.helper.TextHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.Tt;

public class Lhd8006RenameActivity extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnManageCallBack {
	private EditText mDeviceName;
	private Button button;
	private LHd8006Manager lHd8006Manager;
	private String name, id,type;
	public Lhd8006RenameActivity(){
		layoutResID= R.layout.activity_brivaro_device_rename;
		onCreateFlag = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lHd8006Manager = LHd8006Manager.getInstance(this);
		super.initActivity();
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
	}

	@Override
	public void initView() {
		mDeviceName = (EditText) findViewById(R.id.brivaroRenameDevice_etName);
		button = (Button) findViewById(R.id.brivaroRenameDevice_button);
		button.setOnClickListener(this);
		mDeviceName.setText(name);
	}

	@Override
	public void initListView() {

	}

	@Override
	public void initButton() {

	}

	@Override
	public void onClick(View v) {
		// The trimmed name is stored in the field before the checks, so the reply handler returns
		// exactly what was sent.
		name = mDeviceName.getText().toString().trim();
		if (TextUtils.isEmpty(name)){
			Tt.show(Lhd8006RenameActivity.this,getString(R.string.error_field_required));
			return;
		}
		// checkNameLegal returns 0 for an accepted name. Otherwise it returns a string resource
		// id, which is shown as the message.
		int res=TextHelper.checkNameLegal(name);
		if (res!=0){
			Tt.show(Lhd8006RenameActivity.this,getString(res));
			return;
		}
		showCustomProgressDialog();
		lHd8006Manager.setmCallBack(this);
		// Only the types lhd8006 and rfid send a request: editName for the device, renameRFID for
		// a card.
		if (type.equals("lhd8006")){
			lHd8006Manager.editName(id,name);
		}else if (type.equals("rfid")){
			lHd8006Manager.renameRFID(id,name);
		}


	}

	@Override
	public void onManageListener(int manageType, int type, Object obj) {
		dismissCustomProgressDialog();
		// Types 8 and 13 are treated as success: the new name goes back under the name extra with
		// result code 0 and the screen closes. Any other reply only dismisses the dialog.
		if(type == 8||type == 13) {
			Intent intent = new Intent();
			intent.putExtra("name", name);
			setResult(0, intent);
			Tt.show(Lhd8006RenameActivity.this, getString(R.string.RenameDeviceSuccess));
			finish();
		}
	}
}
