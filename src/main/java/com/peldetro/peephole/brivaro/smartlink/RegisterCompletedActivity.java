/*
 * Last screen of the add flow: it shows a completion layout whose submit button opens HnActivity
 * and finishes this screen. Whenever the screen is paused, BrivaroManager.userLogout is called,
 * ending the session that the earlier screens logged into.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroManager;

public class RegisterCompletedActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = "RegisterCompletedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add_completed);

        initViews();
    }

    private void initViews(){
        ImageView customizedUpback = (ImageView) findViewById(R.id.customizedActionbarUpback);
        // INVISIBLE rather than GONE hides the arrow but keeps its space in the action bar, so the
        // title does not shift.
        customizedUpback.setVisibility(View.INVISIBLE);
        TextView customizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        findViewById(R.id.brivaroAddingDeviceCompletedSubmit).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including the one caused by goMainUI starting HnActivity, so the
        // login ends whenever this screen is left.
        BrivaroManager.getInstance().userLogout();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.brivaroAddingDeviceCompletedSubmit:
                goMainUI();
                break;
            default:
                break;
        }
    }

    private void goMainUI(){
        startActivity(new Intent(this, HnActivity.class));
        finish();
    }
}
