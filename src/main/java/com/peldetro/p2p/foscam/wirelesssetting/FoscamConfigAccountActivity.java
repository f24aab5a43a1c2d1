/*
 * Screen where the user sets the account name and password for a camera and then submits them.
 * Clicks go through a double-click filtering listener. Submit passes the trimmed text to the
 * presenter built in onCreate, and the presenter answers through the view callbacks: validation
 * errors, the loading spinner, success or failure. Touching either input field shows that field's
 * format hint and clears both fields' errors. Success opens the completed screen. A sync failure
 * with code 2001 shows a dialog that leads to the main activity.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

public class FoscamConfigAccountActivity extends MyBaseActivity implements ConfigAccountContract.IConfigAccountView, View.OnTouchListener
{
    private static final String TAG = "FoscamConfigAccountActivity";

    private EditText mETDeviceName = null;
    private EditText mETDevicePassword = null;
    private ImageView mIVShowPassword = null;

    private TextView mForgotAccountRemindTv = null;

    /**
     * Sets the inherited layout id and flag before onCreate runs. This activity never calls
     * setContentView itself, so the layout must be inflated by the time initViews calls
     * findViewById.
     */
    public FoscamConfigAccountActivity()
    {
        layoutResID = R.layout.activity_foscam_configaccount;
        onCreateFlag = true;
    }

    /**
     * Flipped on each tap of the eye icon and handed to PasswordUtil, which applies the new state
     * to the password field and the icon.
     */
    private boolean isShowPw = false;

    private ConfigAccountContract.IConfigAccountPresenter mConfigAccountPresenter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initActivity();
        initViews();

        // Built after the views are set up. The click, touch and key handlers read this field only
        // when events arrive, and that happens after onCreate returns.
        mConfigAccountPresenter = new FoscamConfigAccountPresenter(this);
    }

    private void initViews()
    {
        //initialize the customized actionBar
        OnClickNoDoubleListener onClickNoDoubleListener=new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId())
                {
                    case R.id.customizedActionbarUpback:
                        goDevicesListUI();
                        break;
                    case R.id.foscam_ConfigAdmin_showPwBt:
                        isShowPw = !isShowPw;

                        PasswordUtil passwordUtil = new PasswordUtil();
                        passwordUtil.passwordVisibleSwitch(isShowPw, mETDevicePassword, mIVShowPassword);

                        break;
                    case R.id.foscam_ConfigAdmin_btSubmit:
                        String name = mETDeviceName.getText().toString().trim();
                        String password = mETDevicePassword.getText().toString().trim();
                        // The third argument is ignored by the presenter, which validates with the
                        // two-argument check, so no confirm-password is involved.
                        mConfigAccountPresenter.startConfigAccountTask(name, password, null);
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);

        TextView foscamTitle = (TextView)findViewById(R.id.customizedActionbarTitle);
        foscamTitle.setText(getResources().getString(R.string.Foscam_Setting_Account_Title));

        mETDeviceName = (EditText)findViewById(R.id.foscam_ConfigAdmin_etName);
        mETDeviceName.setOnTouchListener(this);
        mETDevicePassword = (EditText)findViewById(R.id.foscam_ConfigAdmin_etPassword);
        mETDevicePassword.setOnTouchListener(this);
        mIVShowPassword = (ImageView)findViewById(R.id.foscam_ConfigAdmin_showPwBt);
        mIVShowPassword.setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.foscam_ConfigAdmin_btSubmit).setOnClickListener(onClickNoDoubleListener);

        mForgotAccountRemindTv = (TextView)findViewById(R.id.foscamAccountRemind);
        // Turns the reminder text into a red underlined link that opens the reset-device reminder
        // screen.
        setTextViewUnderLine(mForgotAccountRemindTv);

        // Assigned after the EditTexts get their touch listener, but onTouch only runs on later
        // touch events, so these fields are set by then.
        mAdminNameRegexRemind = (TextView) findViewById(R.id.foscam_ConfigAdmin_NameRegexRemind);
        mAdminPasswordRegexRemind = (TextView) findViewById(R.id.foscam_ConfigAdmin_PasswordRegexRemind);


    }

    private TextView mAdminNameRegexRemind, mAdminPasswordRegexRemind;

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // While a login or sync is running, back only hides the spinner. The background task
            // keeps going and still calls back into this screen, so the screen is not left.
            if (mConfigAccountPresenter.isConfigAccount())
            {
                dismissConfigAccountLoadingAnim();
            }
            else
            {
                goDevicesListUI();
            }

            // The back key is consumed in both branches, so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void showAccountNotNull()
    {
        mETDeviceName.requestFocus();
        // Errors set here are cleared again by onTouch when either field is touched.
        mETDeviceName.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAccountTooShort()
    {
        mETDeviceName.requestFocus();
        mETDeviceName.setError(getString(R.string.Foscam_Account_Too_short));
    }

    @Override
    public void showAccountTooLong() {

    }

    @Override
    public void showPasswordNotNull()
    {
        mETDevicePassword.requestFocus();
        mETDevicePassword.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showPasswordTooShort()
    {
        mETDevicePassword.requestFocus();
        mETDevicePassword.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showPasswordTooLong() {

    }

    @Override
    public void showAgainPasswordNotNull() {

    }

    @Override
    public void showAgainPasswordTooShort() {

    }

    @Override
    public void showAgainPasswordTooLong() {

    }

    @Override
    public void showPasswordNotEqual() {

    }

    @Override
    public void showOldAccountNotNull() {

    }

    @Override
    public void showOldPasswordNotNull() {

    }

    @Override
    public void showOldPasswordTooShort() {

    }

    @Override
    public void showOldAccountTooShort() {

    }

    @Override
    public void showOldAccountNameAndPasswordError()
    {
        // The presenter clears its busy flag before calling this, so the user can correct the
        // fields and submit again.
        dismissConfigAccountLoadingAnim();
        Tt.show(this, getResources().getString(R.string.Foscam_AccountNameOrPasswordError));
    }

    @Override
    public void modifyAccountSuccess()
    {
        dismissConfigAccountLoadingAnim();
        // Reached only after the login and the server sync have both succeeded.
        goSmartLinkCompletedUI();
    }

    @Override
    public void modifyAccountFail()
    {
        dismissConfigAccountLoadingAnim();
        // The presenter calls this for any handler message other than the four it knows.
        Tt.show(this,getResources().getString(R.string.fail_timeout));
    }

    @Override
    public void syncAccount2IotpYunSuccess() {

    }

    @Override
    public void syncAccount2IotpYunFail(String errorCode) {

        // errorCode is the HTTP status that the presenter turned into a string with
        // Integer.toString, so parsing it back always works. For example, "2001" gives 2001, which
        // opens the dialog, and "500" shows the timeout toast. The spinner has already been hidden
        // by the presenter.
        if (2001 != Integer.parseInt(errorCode))
        {
            Tt.show(this, SysApp.context.getResources().getString(R.string.fail_timeout));
        }
        else
        {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Sys_Warning)
                    .setMessage(R.string.addingDeviceThird_offLineAndSelfAdd)
                    .setPositiveButton(R.string.Sys_Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goMainUI();
                        }
                    })
                    .create();
            // The dialog cannot be cancelled, so the Yes button, which goes to the main activity,
            // is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
    }

    @Override
    public void showConfigAccountLoadingAnim()
    {
        showCustomProgressDialog();
    }

    @Override
    public void dismissConfigAccountLoadingAnim()
    {
        dismissCustomProgressDialog();
    }

    private void goDevicesListUI()
    {
        // Finishes after starting the connection type screen, so back from that screen does not
        // return here.
        Intent homeIntent = new Intent(this, FoscamConnectionTypeActivity.class);
        startActivity(homeIntent);
        finish();
    }

    private void goMainUI() {
        Intent homeIntent = new Intent(this, HnActivity.class);
        startActivity(homeIntent);
        finish();
    }
    private void setTextViewUnderLine(TextView textView)
    {
        if (textView == null)
        {
            return;
        }

        // The span covers the trimmed text and is applied to that text, so its length matches the
        // string it marks.
        String text = textView.getText().toString().trim();
        SpannableString style = new SpannableString(text);

        //set underline
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FoscamConfigAccountActivity.this, FoscamResetDeviceRemindActivity.class);
                // Opens the reminder screen without finishing this one, so back returns here.
                startActivity(intent);
            }
        };
        style.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops the link from flashing a colored box when it is tapped.
        textView.setHighlightColor(Color.TRANSPARENT); //set highlight color
        textView.setText(style);
        // The ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void goSmartLinkCompletedUI()
    {
        Intent intent = new Intent(this, FoscamSmartLinkCompletedActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the two EditTexts register this listener, so each touch switches which hint is
        // visible.
        switch (v.getId())
        {
            case R.id.foscam_ConfigAdmin_etName:
                mAdminNameRegexRemind.setVisibility(View.VISIBLE);
                mAdminPasswordRegexRemind.setVisibility(View.GONE);
                mETDeviceName.setError(null);
                mETDevicePassword.setError(null);
                break;
            case R.id.foscam_ConfigAdmin_etPassword:
                mAdminNameRegexRemind.setVisibility(View.GONE);
                mAdminPasswordRegexRemind.setVisibility(View.VISIBLE);
                mETDeviceName.setError(null);
                mETDevicePassword.setError(null);
                break;
            default:
                mAdminNameRegexRemind.setVisibility(View.GONE);
                mAdminPasswordRegexRemind.setVisibility(View.GONE);
                break;
        }
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor as usual.
        return false;
    }
}
