/*
 * Static PSTN settings screen. It sets the header title, hides the add button and closes on back,
 * and it loads and sends no data.
 */
package com.peldetro.activity.lhd8006.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;

public class Lhd8006PstnSettingActivity extends MyBaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private ImageView add;
	public Lhd8006PstnSettingActivity() {
		layoutResID = R.layout.module_activity_lhd8006_pstn_setting;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity();
	}

	@Override
	public void initView() {
		back=(ImageView)findViewById(R.id.include).findViewById(R.id.back);
		title=(TextView) findViewById(R.id.include).findViewById(R.id.title);
		add=(ImageView)findViewById(R.id.include).findViewById(R.id.add);
		add.setVisibility(View.GONE);
		back.setOnClickListener(this);
		title.setText(R.string.lhd8006_PSTN_setting);
	}

	@Override
	public void initListView() {

	}

	@Override
	public void initButton() {

	}
	/**
	 * Only the back button is registered with this listener, so its single case finishes the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
		}

	}
}
