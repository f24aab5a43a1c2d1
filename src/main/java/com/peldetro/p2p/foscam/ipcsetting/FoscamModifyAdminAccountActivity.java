/*
 * Form for changing the camera's admin username and password. The old username is filled in from
 * the current device's P2P username and cannot be focused. On submit, the five fields are trimmed
 * and handed to the presenter's startConfigAccountTask, which answers through the show* methods to
 * flag one field, or through the success, fail and sync callbacks. Touching a field clears every
 * field error and shows the name or password hint that matches it. A successful change returns to
 * HnActivity and closes this screen.
 */
package com.peldetro.p2p.foscam.ipcsetting;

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
import com.peldetro.control.NetControl;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.ConfigAccountContract;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.util.PasswordUtil;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

public class FoscamModifyAdminAccountActivity extends MyBaseActivity
        implements ConfigAccountContract.IConfigAccountView,View.OnTouchListener {
  private static final String TAG = "FoscamModifyAdminAccountActivity";

  /**
   * Created in onCreate after initViews, so every view exists before the presenter can call back
   * into it.
   */
  private ConfigAccountContract.IConfigAccountPresenter mConfigAccountPresenter = null;

  /**
   * UI References.
   */
  private EditText  mOldAdminNameEt          = null;
  private EditText  mOldAdminPasswordEt      = null;
  private ImageView mOldPasswordShowIv       = null;
  private EditText  mNewAdminNameEt              = null;
  private EditText  mNewAdminPasswordEt          = null;
  private EditText  mNewAdminPasswordVerifyEt    = null;
  private ImageView mPasswordShowIv          = null;
  private ImageView mAgainPasswordShowIv     = null;
  private TextView mAdminNameRegexRemind     = null;
  private TextView mAdminPasswordRegexRemind = null;

  /**
   * Snapshot of the trimmed field values, refreshed on each submit.
   */
  private String mOldAdminName = "";
  private String mOldAdminPassword = "";
  private String mNewAdminName = "";
  private String mNewAdminPassword = "";
  private String mNewAdminPasswordVerify = "";
  /**
   * Each flag holds whether its password field is shown as plain text; isShowPw controls both
   * new-password fields together.
   */
  private boolean          isShowPw        = false;
  private boolean          isShowOldPw     = false;
  private boolean          isShowAgainPwd  = false;

  public FoscamModifyAdminAccountActivity() {
    layoutResID = R.layout.activity_foscam_modifyaccount;
    onCreateFlag = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.initActivity();

    initViews();
    mConfigAccountPresenter = new FoscamModifyAdminAccountPresenter(this);
  }

  private void initViews() {

    OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
      @Override public void onNoDoubleClick(View v) {
        // Only submit is blocked when offline; back and the visibility toggles still work.
        if (!NetControl.isNetworkAvailable(FoscamModifyAdminAccountActivity.this)&&v.getId() == R.id.foscam_ModifyAdmin_btSubmit){
          Tt.show(FoscamModifyAdminAccountActivity.this, getString(R.string.netException));
          return;
        }
        PasswordUtil passwordUtil = new PasswordUtil();
        switch (v.getId()) {
          case R.id.customizedActionbarUpback:
            finish();
            break;
          case R.id.foscam_ModifyAdmin_btSubmit:
            modifyAdminAccount();
            break;
          case R.id.foscam_ModifyAdmin_showOldPwIV:
            isShowOldPw = !isShowOldPw;
            // The flag is flipped first, so the helper receives the new state, for example a
            // hidden field (false) becomes visible (true) on the first tap.
            passwordUtil.passwordVisibleSwitch(isShowOldPw, mOldAdminPasswordEt,
                    mOldPasswordShowIv);
            break;
          case R.id.foscam_ModifyAdmin_showPwBt:
            isShowPw = !isShowPw;
            // One toggle drives both new-password fields so they are always shown or hidden
            // together.
            passwordUtil.passwordVisibleSwitch(isShowPw, mNewAdminPasswordEt, mPasswordShowIv);
            passwordUtil.passwordVisibleSwitch(isShowPw, mNewAdminPasswordVerifyEt, mAgainPasswordShowIv);
            break;
          default:
            break;
        }
      }
    };
    // 返回按钮  Back button
    findViewById(R.id.customizedActionbarUpback).setOnClickListener(listener);
    // 修改密码按钮  Modify Password Button
    findViewById(R.id.foscam_ModifyAdmin_btSubmit).setOnClickListener(listener);

    // Customized Actionbar标题  Customized Actionbar Title
    TextView customizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
    customizedActionbarTitle.setText(getResources().getString(R.string.Foscam_Setting_Account_Title));

    // 旧的管理员账号  old administrator account
    mOldAdminNameEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etOldName);
    mOldAdminNameEt.setOnTouchListener(this);
    mOldAdminNameEt.setText(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername());
    // The prefilled old name cannot be focused, but its touch listener still fires and shows the
    // name hint.
    mOldAdminNameEt.setFocusable(false);

    // 旧的管理员的密码  old administrator password
    mOldAdminPasswordEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etOldPassword);
    mOldAdminPasswordEt.setOnTouchListener(this);
    mOldPasswordShowIv = (ImageView) findViewById(R.id.foscam_ModifyAdmin_showOldPwIV);
    mOldPasswordShowIv.setOnClickListener(listener);
    // 新的管理员账号  new administrator account
    mNewAdminNameEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etName);
    mNewAdminNameEt.setOnTouchListener(this);
    // 新的管理员密码  New administrator password
    mNewAdminPasswordEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etPassword);
    mNewAdminPasswordEt.setOnTouchListener(this);
    mNewAdminPasswordVerifyEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etAgainPassword);
    mNewAdminPasswordVerifyEt.setOnTouchListener(this);
    // 显示密码开关  Display Password Switch
    mPasswordShowIv = (ImageView) findViewById(R.id.foscam_ModifyAdmin_showPwBt);
    mPasswordShowIv.setOnClickListener(listener);
    mAgainPasswordShowIv = (ImageView) findViewById(R.id.foscam_ModifyAdmin_showAgainPwBt);
    mAgainPasswordShowIv.setOnClickListener(listener);

    // 用户名，密码正则表达式  Username, Password regular expression
    mAdminNameRegexRemind = (TextView) findViewById(R.id.foscam_ModifyAdmin_NameRemind);
    mAdminPasswordRegexRemind = (TextView) findViewById(R.id.foscam_ModifyAdmin_PasswordRemind);
  }

  @Override
  public void initView() {

  }

  /**
   * @Name modifyAdminAccount.
   * @Description 执行修改Admin账户的业务. Perform business that modifies administrator accounts
   * @Return void.
   */
  private void modifyAdminAccount() {
    // 获取用户输入  Get user input
    mOldAdminName = mOldAdminNameEt.getText().toString().trim();
    mOldAdminPassword = mOldAdminPasswordEt.getText().toString().trim();
    mNewAdminName = mNewAdminNameEt.getText().toString().trim();
    mNewAdminPassword = mNewAdminPasswordEt.getText().toString().trim();
    mNewAdminPasswordVerify = mNewAdminPasswordVerifyEt.getText().toString().trim();

    // Trimming drops leading and trailing spaces before validation, so " admin " is checked as
    // "admin".
    mConfigAccountPresenter.startConfigAccountTask(mOldAdminName, mOldAdminPassword, mNewAdminName, mNewAdminPassword, mNewAdminPasswordVerify);
  }

  /**
   * @Name initButton.
   * @Description 按钮事件. button event
   * @Return void.
   */
  @Override
  public void initButton() {

  }

  @Override
  public void showOldAccountNotNull() {
    mOldAdminNameEt.requestFocus();
    mOldAdminNameEt.setError(getString(R.string.error_field_required));
  }

  public void showOldAccountTooShort() {
    mOldAdminNameEt.requestFocus();
    mOldAdminNameEt.setError(getString(R.string.Foscam_Account_Too_short));
  }

  public void showOldPasswordNotNull() {
    mOldAdminPasswordEt.requestFocus();
    mOldAdminPasswordEt.setError(getString(R.string.error_field_required));
  }

  public void showOldPasswordTooShort() {
    mOldAdminPasswordEt.requestFocus();
    // Moves the cursor to the end of the text so the user can keep typing after what is already
    // there.
    mOldAdminPasswordEt.setSelection(mOldAdminPasswordEt.getText().toString().length());
    mOldAdminPasswordEt.setError(getString(R.string.error_invalid_password));
  }

  public void showAccountNotNull() {
    mNewAdminNameEt.requestFocus();
    mNewAdminNameEt.setError(getString(R.string.error_field_required));
  }

  public void showAccountTooShort() {
    mNewAdminNameEt.requestFocus();
    mNewAdminNameEt.setError(getString(R.string.Foscam_Account_Too_short));
  }

  public void showAccountTooLong() {
  }

  public void showPasswordNotNull() {
    mNewAdminPasswordEt.requestFocus();
    mNewAdminPasswordEt.setError(getString(R.string.error_field_required));
  }

  public void showPasswordTooShort() {
    mNewAdminPasswordEt.requestFocus();
    mNewAdminPasswordEt.setSelection(mNewAdminPasswordEt.getText().toString().length());
    mNewAdminPasswordEt.setError(getString(R.string.error_invalid_password));
  }

  public void showPasswordTooLong() {
  }

  public void showAgainPasswordNotNull() {
    mNewAdminPasswordVerifyEt.requestFocus();
    mNewAdminPasswordVerifyEt.setError(getString(R.string.error_field_required));
  }

  public void showAgainPasswordTooShort() {
    mNewAdminPasswordVerifyEt.requestFocus();
    mNewAdminPasswordVerifyEt.setSelection(mNewAdminPasswordVerifyEt.getText().toString().length());
    mNewAdminPasswordVerifyEt.setError(getString(R.string.error_invalid_password));
  }

  public void showAgainPasswordTooLong() {
  }

  public void showPasswordNotEqual() {
    // Unlike the other checks, this one sets the error without moving focus, so the field the user
    // is in keeps the focus.
    mNewAdminPasswordVerifyEt.setError(getString(R.string.passwordNotEqual));
  }

  @Override
  public void showOldAccountNameAndPasswordError() {
    // 原用户名或原密码错误
    mOldAdminPasswordEt.setFocusable(true);
    // Shown as a toast rather than as a field error, because the failure cannot be pinned to the
    // old name or to the old password.
    Tt.show(this, getResources().getString(R.string.Foscam_DeviceCurrentPassword_Incorrect));
  }

  @Override public void initListView() {

  }

  /**
   * @Name modifyAccountSuccess.
   * @Description 修改admin账户成功，回到设备列表界面. Modify the admin account successfully and return to the device list interface
   * @Return void.
   */
  @Override
  public void modifyAccountSuccess() {
    Intent intent = new Intent(this,HnActivity.class);
    // SINGLE_TOP reuses HnActivity if it is already at the top of the stack; finish then removes
    // this screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  public void modifyAccountFail() {

  }

  @Override public void showConfigAccountLoadingAnim() {
    super.showCustomProgressDialog();
  }

  @Override public void dismissConfigAccountLoadingAnim() {
    super.dismissCustomProgressDialog();
  }

  @Override
  public void syncAccount2IotpYunSuccess() {
  }

  @Override
  public void syncAccount2IotpYunFail(String errMsg) {
    Tt.show(this, errMsg);
  }
  private void goDevicesListUI() {
    Intent intent = new Intent(this, HnActivity.class);
    startActivity(intent);
  }
  /**
   * @Name onKeyDown.
   * @Description 判断返回键，关闭进度框并结束当前的Activity. Judgment return key, dismiss the progress dialog and end the current Activity
   * @Return boolean.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The progress dialog is dismissed before finishing, so a dialog from a running account task
      // does not stay on screen.
      super.dismissCustomProgressDialog();
      finish();
      return true;
    } else {
      // Every key other than back keeps the base class behaviour.
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Each of the five text fields has this listener. The name fields show only the name hint and
    // the password fields show only the password hint. Both branches clear every field error so
    // that stale errors do not stay after a new touch.
    switch (v.getId()) {
      case R.id.foscam_ModifyAdmin_etOldName:
      case R.id.foscam_ModifyAdmin_etName:
        mAdminNameRegexRemind.setVisibility(View.VISIBLE);
        mAdminPasswordRegexRemind.setVisibility(View.GONE);
        mOldAdminNameEt.setError(null);
        mOldAdminPasswordEt.setError(null);
        mNewAdminNameEt.setError(null);
        mNewAdminPasswordEt.setError(null);
        mNewAdminPasswordVerifyEt.setError(null);
        break;
      case R.id.foscam_ModifyAdmin_etOldPassword:
      case R.id.foscam_ModifyAdmin_etPassword:
      case R.id.foscam_ModifyAdmin_etAgainPassword:
        mAdminNameRegexRemind.setVisibility(View.GONE);
        mAdminPasswordRegexRemind.setVisibility(View.VISIBLE);
        mOldAdminNameEt.setError(null);
        mOldAdminPasswordEt.setError(null);
        mNewAdminNameEt.setError(null);
        mNewAdminPasswordEt.setError(null);
        mNewAdminPasswordVerifyEt.setError(null);
        break;
      default:
        mAdminNameRegexRemind.setVisibility(View.GONE);
        mAdminPasswordRegexRemind.setVisibility(View.GONE);
        break;
    }
    // Returning false leaves the touch unconsumed, so the EditText still takes focus, places the
    // cursor and opens the keyboard.
    return false;
  }
}
