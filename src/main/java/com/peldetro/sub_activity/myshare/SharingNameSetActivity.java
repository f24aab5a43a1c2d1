/*
 * Edits the name used when sharing a device: it prefills the field from the "name" extra and, on
 * confirm, returns the trimmed and validated name under the RenameSetActivity event name and code.
 */
package com.peldetro.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldetro.R;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.TextHelper;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

/**
 * 分享设备-分享名称设置Activity
 */
public class SharingNameSetActivity extends Activity implements
		View.OnClickListener {

	private EditText etName; // 名称编辑框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sharing_rename);
		init();
	}

	/**
	 * 初始化面板
	 */
	private void init() {
		findViewById(R.id.mySharingRename_backBt).setOnClickListener(this); // 返回按键
		findViewById(R.id.mySharingRename_confirmBt).setOnClickListener(this); // 确定按键
		// The input area has no branch in onClick; tapping it only hides the keyboard, which
		// onClick does on every click.
		findViewById(R.id.mySharingRename_Layout).setOnClickListener(this); // 名称输入框布局
		etName = (EditText) findViewById(R.id.mySharingRename_etName);
		String tmpName = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(tmpName)) {
			etName.setText(tmpName);
		}
	}

	/**
	 * 控件点击回调函数
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		ComBase.hideInputMethod(this);
		switch (v.getId()) {
		case R.id.mySharingRename_backBt:
			goBack();
			break;
		case R.id.mySharingRename_confirmBt:
			handlerConfirmEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * 确定按键关联事件
	 */
	private void handlerConfirmEvent() {
		String name = etName.getText().toString().trim();
		// Trimming first means a name made only of spaces counts as empty.
		if (name.isEmpty()) {
			Tt.show(this, getString(R.string.sharingRenameNotNull));
			return;
		}
		// checkNameLegal returns 0 for an acceptable name; otherwise it returns a string resource
		// id whose text is shown as the error.
		int id = TextHelper.checkNameLegal(name);
		if (id != 0) {
			Tt.show(this, getString(id));
			return;
		}

		Intent intent = new Intent(this, SharingActivity.class);
		intent.putExtra(EnumEvent.RenameSetActivity.name(), name);
		// The event code is used as the result code, so the caller recognises this result by that
		// code rather than by RESULT_OK.
		setResult(EnumEvent.RenameSetActivity.getEventCode(), intent);
		finish();
	}

	/**
	 * 返回按键
	 */
	private void goBack() {
		finish();
	}

}
