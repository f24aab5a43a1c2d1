/*
 * Menu screen for PGM settings. It hides the header add button and starts one of three activities
 * from the row tapped: timing disarm, manual trigger or outbound deployment. No extras are passed,
 * and the menu stays on the back stack.
 */
package com.peldetro.activity.lhd8006.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;

public class Lhd8006PgmSettingActivity extends MyBaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private ImageView add;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;


	public Lhd8006PgmSettingActivity() {
		layoutResID = R.layout.module_activity_lhd8006_pgm_setting;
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
		// The header is a shared include. Its add button is hidden because this screen creates
		// nothing.
		add=(ImageView)findViewById(R.id.include).findViewById(R.id.add);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout);
		linearLayout2 = (LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout3 = (LinearLayout)findViewById(R.id.linearLayout2);
		add.setVisibility(View.GONE);
		back.setOnClickListener(this);
		linearLayout1.setOnClickListener(this);
		linearLayout2.setOnClickListener(this);
		linearLayout3.setOnClickListener(this);
		title.setText(R.string.lhd8006_PGM_setting);
	}

	@Override
	public void initListView() {

	}

	@Override
	public void initButton() {

	}
	/**
	 * One listener serves the back button and all three rows, dispatched on view id. Each row
	 * starts its screen with a bare intent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.linearLayout:
				startActivity(new Intent(Lhd8006PgmSettingActivity.this,Lhd8006TimingDisarmActivity.class));
				break;
			case R.id.linearLayout1:
				startActivity(new Intent(Lhd8006PgmSettingActivity.this,Lhd8006ManualTriggerActivity.class));
				break;
			case R.id.linearLayout2:
				startActivity(new Intent(Lhd8006PgmSettingActivity.this,Lhd8006OutboundDeploymentActivity.class));
				break;
		}

	}
}
