/*
 * Collects a new camera account name and a password entered twice, and hands them to
 * FoscamModifyDefaultAccountPresenter, which validates them, writes them to the device and syncs
 * them to the cloud. The activity acts as the presenter's view: the presenter calls the show
 * methods to mark a field with an error, to toggle the loading dialog and to report success or
 * failure. Submit, the show-password toggle and the up button go through one click listener.
 * Touches on the three input fields swap the hint text shown under them and clear earlier errors.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.ConfigAccountContract;
import com.peldetro.util.PasswordUtil;
import com.peldetro.widget.SysApp;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

/**
 * 修改摄像机默认的账号/密码页面
 */
public class FoscamModifyDefaultAccountActivity extends MyBaseActivity implements ConfigAccountContract.IConfigAccountView, View.OnTouchListener {

    private static final String TAG = "FoscamModifyDefaultAccountActivity";
    private TextView mAdminNameRegexRemind;
    private TextView mAdminPasswordRegexRemind;
    // 摄像机账号
    private EditText mETDeviceName = null;
    // 摄像机密码
    private EditText mETDevicePassword = null;
    // 重复密码
    private EditText mETDeviceAgainPassword = null;
    // 显示密码
    private ImageView mIVShowPassword = null;
    // true为显示密码，false为不显示密码
    private boolean isShowPw = false;
    // 配置摄像机账号密码Presenter
    private ConfigAccountContract.IConfigAccountPresenter mConfigAccountPresenter = null;

    /**
     * The layout id and onCreateFlag are handed to MyBaseActivity in the constructor, so they are
     * already set when onCreate calls super.onCreate and initActivity.
     */
    public FoscamModifyDefaultAccountActivity() {
        super();
        //  指定自己的layout布局给父类
        super.layoutResID = R.layout.activity_foscam_modifydefaultaccount;
        super.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();

        initViews();
        // The presenter calls back into methods that use the fields bound by initViews, so it is
        // created only after them.
        mConfigAccountPresenter = new FoscamModifyDefaultAccountPresenter(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {

    }

    private void initViews() {
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.customizedActionbarUpback:
                        goDevicesListUI();
                        break;
                    // Flips isShowPw and applies it to both password fields, so the two always
                    // share the same visibility. Only the first call is given the eye icon to
                    // update.
                    case R.id.foscam_ModifyDefaultAccount_showPwBt:
                        isShowPw = !isShowPw;
                        PasswordUtil passwordUtil = new PasswordUtil();
                        passwordUtil.passwordVisibleSwitch(isShowPw, mETDevicePassword, mIVShowPassword);
                        passwordUtil.passwordVisibleSwitch(isShowPw, mETDeviceAgainPassword);
                        break;
                    case R.id.foscam_ModifyDefaultAccount_Submit:
                        // All three values are trimmed, so leading or trailing spaces never count
                        // toward the minimum lengths the presenter checks.
                        String strAccountNew = mETDeviceName.getText().toString().trim();
                        String strAccountPasswordNew = mETDevicePassword.getText().toString().trim();
                        String strAccountPasswordAgainNew = mETDeviceAgainPassword.getText().toString().trim();
                        mConfigAccountPresenter.startConfigAccountTask(strAccountNew,
                                strAccountPasswordNew, strAccountPasswordAgainNew);
                        break;
                }
            }

        };
        //  返回
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);
        //  actionbar title
        TextView tvActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        tvActionbarTitle.setText(getResources().getString(R.string.Foscam_ModifyDefaultAccount_Title));
        // 账号
        mETDeviceName = (EditText) findViewById(R.id.foscam_ModifyDefaultAccount_NameEt);
        mETDeviceName.setOnTouchListener(this);
        // 密码
        mETDevicePassword = (EditText) findViewById(R.id.foscam_ModifyDefaultAccount_PasswordEt);
        mETDevicePassword.setOnTouchListener(this);
        // 重复密码
        mETDeviceAgainPassword = (EditText) findViewById(R.id.foscam_ModifyDefaultAccount_AgainPasswordEt);
        mETDeviceAgainPassword.setOnTouchListener(this);
        // 显示密码
        mIVShowPassword = (ImageView) findViewById(R.id.foscam_ModifyDefaultAccount_showPwBt);
        mIVShowPassword.setOnClickListener(onClickNoDoubleListener);
        //  下一步
        findViewById(R.id.foscam_ModifyDefaultAccount_Submit).setOnClickListener(onClickNoDoubleListener);

        mAdminNameRegexRemind = (TextView)findViewById(R.id.foscam_ModifyDefaultAccount_NameRegexRemind);
        mAdminPasswordRegexRemind = (TextView)findViewById(R.id.foscam_ModifyDefaultAccount_PasswordRegexRemind);
    }


    @Override
    public void showAccountNotNull() {
        // Each field-error callback moves focus to the field first, so the error popup set next
        // appears on the focused field.
        mETDeviceName.requestFocus();
        mETDeviceName.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAccountTooShort() {
        mETDeviceName.requestFocus();
        mETDeviceName.setError(getString(R.string.Foscam_Account_Too_short));
    }

    @Override
    public void showAccountTooLong() {

    }

    @Override
    public void showPasswordNotNull() {
        mETDevicePassword.requestFocus();
        mETDevicePassword.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showPasswordTooShort() {
        mETDevicePassword.requestFocus();
        // Both the too-short password and the too-short repeat use error_invalid_password, while
        // an empty field uses error_field_required.
        mETDevicePassword.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showPasswordTooLong() {

    }

    @Override
    public void showAgainPasswordNotNull() {
        mETDeviceAgainPassword.requestFocus();
        mETDeviceAgainPassword.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAgainPasswordTooShort() {
        mETDeviceAgainPassword.requestFocus();
        mETDeviceAgainPassword.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showAgainPasswordTooLong() {

    }

    @Override
    public void showPasswordNotEqual() {
        // A mismatch is reported by toast rather than a field error, so no field is marked here.
        mETDeviceAgainPassword.setFocusable(true);
        Tt.show(this, getResources().getString(R.string.passwordNotEqual));
    }

    @Override
    public void showOldAccountNameAndPasswordError() {

    }

    @Override
    public void showOldAccountNotNull() {

    }

    @Override
    public void showOldAccountTooShort() {

    }

    @Override
    public void showOldPasswordNotNull() {

    }

    @Override
    public void showOldPasswordTooShort() {

    }

    @Override
    public void modifyAccountSuccess() {
        // The loading dialog is closed before navigating. This activity is not finished, so back
        // from the completed screen returns here.
        dismissConfigAccountLoadingAnim();
        goSmartLinkCompletedUI();
    }

    @Override
    public void modifyAccountFail() {
        dismissConfigAccountLoadingAnim();
        // A failure before the cloud sync ends here with the same timeout message, whether the SDK
        // handle, the login or the change itself failed.
        Tt.show(this, getResources().getString(R.string.fail_timeout));
    }

    @Override
    public void showConfigAccountLoadingAnim() {
        super.showCustomProgressDialog();
    }

    @Override
    public void dismissConfigAccountLoadingAnim() {
        super.dismissCustomProgressDialog();
    }

    @Override
    public void syncAccount2IotpYunSuccess() {

    }

    @Override
    public void syncAccount2IotpYunFail(String tips) {
        dismissConfigAccountLoadingAnim();

        // tips is the HTTP error code as a string, built by the presenter from msg.arg1, so
        // parseInt succeeds on that path. Code 2001 gets a warning dialog that back and outside
        // touches cannot dismiss, leaving the Yes button, which goes to HnActivity, as the only
        // exit. Any other code shows a timeout toast.
        if(Integer.parseInt(tips) != 2001) {
            Tt.show(this, SysApp.context.getResources().getString(R.string.fail_timeout));
        }else{
            AlertDialog iknow = new AlertDialog.Builder(this)
                    .setTitle(R.string.Sys_Warning).setMessage(R.string.addingDeviceThird_offLineAndSelfAdd)
                    .setPositiveButton(R.string.Sys_Yes,
                            (dialog, which) -> {
                                goMainUI();
                            }).create();
            iknow.setCancelable(false);
            iknow.setCanceledOnTouchOutside(false);
            iknow.show();
        }
    }

    private void goSmartLinkCompletedUI() {
        Intent intent = new Intent(FoscamModifyDefaultAccountActivity.this, FoscamSmartLinkCompletedActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed. While the presenter reports a task in progress it only
                // closes the loading dialog; otherwise it returns to the connection-type screen.
                if (mConfigAccountPresenter.isConfigAccount()) {
                    dismissConfigAccountLoadingAnim();
                } else {
                    goDevicesListUI();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goDevicesListUI() {
        // Opens FoscamConnectionTypeActivity and finishes this screen, so the user restarts from
        // the connection choice.
        Intent intent = new Intent(FoscamModifyDefaultAccountActivity.this, FoscamConnectionTypeActivity.class);
        startActivity(intent);
        finish();
    }

    private void goMainUI() {
        Intent intent = new Intent(FoscamModifyDefaultAccountActivity.this, HnActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the name field shows only the name rules hint, and touching either password
        // field shows only the password rules hint. In both cases every field error is cleared, so
        // errors from the last submit disappear as soon as the user starts editing.
        switch (v.getId()) {
            case R.id.foscam_ModifyDefaultAccount_NameEt:
                mAdminNameRegexRemind.setVisibility(View.VISIBLE);
                mAdminPasswordRegexRemind.setVisibility(View.GONE);
                mETDeviceName.setError(null);
                mETDevicePassword.setError(null);
                mETDeviceAgainPassword.setError(null);
                break;
            case R.id.foscam_ModifyDefaultAccount_PasswordEt:
            case R.id.foscam_ModifyDefaultAccount_AgainPasswordEt:
                mAdminNameRegexRemind.setVisibility(View.GONE);
                mAdminPasswordRegexRemind.setVisibility(View.VISIBLE);
                mETDeviceName.setError(null);
                mETDevicePassword.setError(null);
                mETDeviceAgainPassword.setError(null);
                break;
                default:
                    mAdminNameRegexRemind.setVisibility(View.GONE);
                    mAdminPasswordRegexRemind.setVisibility(View.GONE);
                    break;
        }
        // Returning false leaves the touch unconsumed, so the EditText still receives it and takes
        // focus and places the cursor as usual.
        return false;
    }
}
