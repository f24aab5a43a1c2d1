/*
 * Shows the about screen, with version text built from a string resource plus
 * ComBase.SOFT_VERSION, a view that starts a version check through UpdateVersions, and a button
 * that opens IndexActivity with a "show" extra. The constructor sets the layout and flag fields
 * that MyBaseActivity reads, and onCreate fetches the UserManage singleton before calling
 * initActivity. While resumed, the activity is registered as UserManage's callback, though its
 * handler does nothing with the events it gets.
 */
package com.peldetro.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.csst.commbase.ComBase;
import com.peldetro.R;
import com.peldetro.activity.IndexActivity;
import com.peldetro.control.UserManage;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SecretClick;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.OnClickNoDoubleListener;

public class AboutActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack, View.OnClickListener {

    private UserManage userManage;

    public AboutActivity() {
        layoutResID = R.layout.activity_about;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here so the field is set before onResume registers this activity as the callback.
        userManage = UserManage.getInstance();
        super.initActivity();
    }

    @Override
    public void initView() {
        findViewById(R.id.about_check_new).setOnClickListener(this);
        String verStr = getString(R.string.set_version) + ComBase.SOFT_VERSION;
        ((TextView) findViewById(R.id.about_version)).setText(verStr);
        SecretClick.set(findViewById(R.id.icon), 13, () -> showWarningMessage("wtft:gyt dq dgv"), false);
    }

    @Override
    public void initListView() {
    }

    @Override
    public void initButton() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                goToaWelcome();
            }
        };
        findViewById(R.id.about_welcome).setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on each resume rather than once in onCreate, because onPause clears the callback
        // every time the screen leaves the foreground.
        userManage.setmCallBack(this);
    }

    private void goToaWelcome() {
        Intent intent = new Intent(AboutActivity.this, IndexActivity.class);
        intent.putExtra("show", true);
        startActivity(intent);
    }

    @Override
    public void onManageListener(int what, int tag, Object obj) {
    }

    @Override
    public void onClick(View view) {
        // Only the check-new view is given this listener, so any other id falls through with no
        // effect.
        if (view.getId() == R.id.about_check_new) {
            UpdateVersions.getI(this).checkVersionProactive();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared on the shared UserManage singleton so it no longer holds this
        // activity; this runs before the next screen resumes and registers its own callback.
        UserManage.getInstance().setmCallBack(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
