/*
 * Shows a troubleshooting page for one of three device kinds, chosen by the "type" extra, with
 * three underlined links on it. The chosen layout is inflated into the screen's scroll view. Its
 * links rerun Wi-Fi setup through AddDeviceActivity, open entry 6 of the common-problems help, or
 * place a phone call. When the Wi-Fi flow comes back with result code 6, this screen passes the
 * matching per-kind DELETE code to its own caller and closes. The type read in initView is kept in
 * a field because resetWiFi and onActivityResult branch on it again later.
 */
package com.peldetro.sub_activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.T1Activity;
import com.peldetro.activity.lht201.LHT201Activity;
import com.peldetro.control.F1Manage;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.T1Manage;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.sub_activity.f1.F1Activity;
import com.ralsanix.OnClickNoDoubleListener;

public class DiagnosisActivity extends MyBaseActivity {

    private String type = "T1";

    public DiagnosisActivity() {
        layoutResID = R.layout.activity_diagnosis;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        // The extra replaces the "T1" default. The same three strings are matched here, in
        // resetWiFi and in onActivityResult, so a new device kind needs a branch in all three
        // places.
        type = getIntent().getStringExtra("type");
        int layoutId = 0;
        if ("T1".equals(type)) {
            layoutId = R.layout.item_diagnosis_t1;
        }
        else if ("F1".equals(type)) {
            layoutId = R.layout.item_diagnosis_f1;
        }
        else if ("LHT201".equals(type)) {
            layoutId = R.layout.item_diagnosis_lht201;
        }
        View view = getLayoutInflater().inflate(layoutId, null);
        ScrollView scrollView = findViewById(R.id.main);
        // A ScrollView accepts only one direct child, so the container in activity_diagnosis must
        // start empty for this add to succeed.
        scrollView.addView(view);
    }

    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {
        OnClickNoDoubleListener clickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.guide_btn1) {
                    resetWiFi();
                }
                else if (id == R.id.guide_btn2) {
                    Intent nextActivityIntent = new Intent(DiagnosisActivity.this, HelpCommonProblemActivity.class);
                    nextActivityIntent.putExtra("position", 6);
                    startActivity(nextActivityIntent);
                }
                else if (id == R.id.guide_btn3) {
                    // The number to call comes from a string resource and is given the tel:
                    // scheme; every device kind uses the same number.
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + getString(R.string.diagnosis_t1_5)));
                    try {
                        startActivity(intent);
                    }
                    catch (SecurityException e) {
                        // A direct call needs the call permission, and without it a
                        // SecurityException is thrown. In that case the same number is opened in
                        // the dialer instead, where the user places the call.
                        startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                    }
                }
            }
        };
        findViewById(R.id.guide_btn1).setOnClickListener(clickNoDoubleListener);
        findViewById(R.id.guide_btn2).setOnClickListener(clickNoDoubleListener);
        findViewById(R.id.guide_btn3).setOnClickListener(clickNoDoubleListener);
        ((TextView) findViewById(R.id.guide_btn1)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn2)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn3)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void resetWiFi() {
        Intent intent = new Intent(DiagnosisActivity.this, AddDeviceActivity.class);
        intent.putExtra("input", false);
        intent.putExtra("resetWifi", true);
        // The device is passed as already known: its barcode goes in "result" and its kind in
        // "type", both read from the shared manager object for the current kind.
        if ("T1".equals(type)) {
            intent.putExtra("result", T1Manage.t1.getBarcode());
            intent.putExtra("type", T1Manage.t1.getType());
        }
        else if ("F1".equals(type)) {
            intent.putExtra("result", F1Manage.f1.getBarcode());
            intent.putExtra("type", F1Manage.f1.getType());
        }
        else if ("LHT201".equals(type)) {
            intent.putExtra("result", LHT201Manage.lht201.getBarcode());
            intent.putExtra("type", LHT201Manage.lht201.getType());
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Which DELETE code is sent depends only on the type read in initView. For any other
        // result code the base class handles the reply.
        if (resultCode == 6) {
            if ("T1".equals(type)) {
                setResult(T1Activity.DELETE);
            }
            else if ("F1".equals(type)) {
                setResult(F1Activity.DELETE);
            }
            else if ("LHT201".equals(type)) {
                setResult(LHT201Activity.DELETE);
            }
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
