/*
 * Serves as the help menu and, when started with the "exit" extra, as a way to restart the whole
 * app. In the restart case it schedules the app's launch intent through AlarmManager, finishes and
 * kills the process without building its layout. Otherwise, three of its four menu entries open
 * the same confirm dialog, whose positive button opens a web page chosen by ComBase.isCN. The
 * common-problems entry opens HelpCommonProblemActivity instead.
 */
package com.peldetro.sub_activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.csst.commbase.ComBase;
import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.OnClickNoDoubleListener;

public class HelpActivity extends MyBaseActivity {

    public HelpActivity() {
        layoutResID = R.layout.activity_help;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("exit", false)) {

            //程式重啟
            //取得程式的進入點封包
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );

            //設定 FLAG_ACTIVITY_CLEAR_TOP 的 flag
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent restartIntent = PendingIntent.getActivity(this, 0, i, 0);

            //取得 AlarmManager
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            //設定程式1秒鐘後重啟
            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, restartIntent);

            //結束程式
            finish();
            // Because the process ends here, initActivity never runs in this branch; the pending
            // intent held by AlarmManager is what starts the app again.
            System.exit(0);
        }
        else {
            super.initActivity();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.help_online) {
                    showHelp();
                }
                else if (id == R.id.help_common) {
                    goNextActivity(HelpCommonProblemActivity.class);
                }
                else if (id == R.id.help_center) {
                    showHelp();
                }
                else if (id == R.id.help_report) {
                    showHelp();
                }
            }
        };
        // All four entries share one listener, which tells them apart by view ID.
        int[] btns = new int[] { R.id.help_online, R.id.help_common, R.id.help_center, R.id.help_report };
        for (int res : btns) {
            findViewById(res).setOnClickListener(listener);
        }
    }

    private void goNextActivity(Class<?> clzz) {
        startActivity(new Intent(activity, clzz));
    }

    private void showHelp() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        AlertDialog alertDialog = dialog.setTitle(R.string.Sys_Warning)
                .setMessage(R.string.help_ads)
                .setNegativeButton(R.string.Sys_Cancel, (DialogInterface, i) -> {})
                .setPositiveButton(R.string.help_jump, (DialogInterface, i) -> {
                    String url = "http://www.vendor.example";
                    // isCN chooses between two site addresses, and the first is kept when it is
                    // true.
                    if (!ComBase.isCN) {
                        url = "http://en.vendor.example";
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                }).create();
        // The dialog's views exist only after show, so the decor view is walked afterwards rather
        // than before.
        alertDialog.show();
        View view = alertDialog.getWindow().getDecorView();
        setWebURL((ViewGroup) view);
    }

    /**
     * Walks the view tree depth first, so every TextView leaf, including the dialog's buttons,
     * gets web-address auto-linking.
     */
    private void setWebURL(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setWebURL(viewGroup.getChildAt(i));
            }
        }
        else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String str = textView.getText().toString();
            // The mask only takes effect on the next setText, so the text is read out first and
            // set back after the mask is applied.
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setText(str);
        }
    }
}
