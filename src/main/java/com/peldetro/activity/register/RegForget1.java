/*
 * Runs the first step of registration or password recovery. The user picks phone (type 1) or email
 * (type 2), requests a code for the typed account, then submits the code for a server check before
 * moving on to RegisterThird. The UseBehave extra read in obtainIntentData chooses the endpoints
 * and labels, so it must be read before updateActivity and the request methods switch on it. Each
 * request sets this activity as HttpUtil's callback and tags the request with an EnumEvent code,
 * which onSuccess and onError dispatch on. After a code is sent, MyHandler runs a once-per-second
 * countdown on the code button, and gotCode blocks switching the account type until that countdown
 * ends.
 */
package com.peldetro.activity.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.LoginActivity;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.SecretClick;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 注册 第一步
 */
public class RegForget1 extends Activity implements View.OnClickListener, HttpUtil.OnHttpCallback {
    private static String TAG = "RegForget1";
    /**
     * Message id for each countdown tick; the same id is removed whenever the countdown is
     * cancelled.
     */
    private static final int LoopEvent = 6001;
    private boolean isBack = false;
    private TextView tvTip, tvVeriBt, tvTitle;
    private EditText etAccount, etVeri;
    //用户行为
    private ComBase.UseBehave useBehave;
    /**
     * Set only when a code send succeeds, and set back to null on a type switch or on destroy, so
     * a non-null value means a countdown may still be queued.
     */
    private MyHandler myHandler;
    //布局
    private LinearLayout llTitle;
    //验证码
    private String mAccountVerification;
    /**
     * Snapshot of the account taken when a code is requested. Submit compares it with the current
     * field text, so the code is checked for the same account it was sent to.
     */
    private String mAccount = "";
    //1手机；2邮箱；默认选择手机
    private int mAccountType = 1;
    //按钮按下状态
    private int mState = 1;
    //已经获取到验证码
    private boolean gotCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_forget_1);
        init();
    }

    private void init() {
        findViewById(R.id.RegForget_1_Layout).setOnClickListener(this);
        findViewById(R.id.RegForget_1_ivBack).setOnClickListener(this);
        findViewById(R.id.RegForget_1_submitBt).setOnClickListener(this);
        findViewById(R.id.RegForget_1_phoneLayout).setOnClickListener(this);
        findViewById(R.id.RegForget_1_eMailLayout).setOnClickListener(this);

        tvTip = (TextView) findViewById(R.id.RegForget_1_tvTip);
        etAccount = (EditText) findViewById(R.id.RegForget_1_editAccount);
        etVeri = (EditText) findViewById(R.id.RegForget_1_editAccountVeri);
        tvVeriBt = (TextView) findViewById(R.id.RegForget_1_getVerificationBt);
        llTitle = (LinearLayout) findViewById(R.id.RegForget_1_layoutTitle);
        tvTitle = (TextView) findViewById(R.id.secondChange_tvTitle);
        tvVeriBt.setOnClickListener(this);

        // Phone is the default type, so the field starts with a phone keypad to match mAccountType
        // = 1.
        etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        // useBehave has to be read first, because updateActivity switches on it.
        obtainIntentData();
        updateActivity();

        // Ten clicks on the tip text, counted by SecretClick, send the alternate code request in
        // secretGetVerification.
        SecretClick.set(findViewById(R.id.RegForget_1_tvTip), 10, new SecretClick.ClickCompleteListener() {
            @Override
            public void onCompleteClick() {
                secretGetVerification();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != myHandler) {
            // Dropping pending ticks stops the countdown from updating views after the activity is
            // destroyed.
            myHandler.removeMessages(LoopEvent);
            myHandler = null;
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View view) {
        ComBase.hideInputMethod(this);
        switch (view.getId()) {
            case R.id.RegForget_1_ivBack://返回：
                enterBack();
                break;
            case R.id.RegForget_1_submitBt://确定按钮
                submitVerificationCodeCheck();
                break;
            case R.id.RegForget_1_getVerificationBt://获取验证码
                obtainVerification();
                break;
            case R.id.RegForget_1_phoneLayout://手机方式
                selectPhoneOrEmail(1);
                break;
            case R.id.RegForget_1_eMailLayout://邮箱方式
                selectPhoneOrEmail(2);
                break;
        }
    }

    /**
     * 选择手机或邮箱方式:1手机；2邮箱
     */
    private void selectPhoneOrEmail(int index) {
        // Picking the current type again does nothing. Once a code was sent (gotCode), the switch
        // is refused with a reminder until the countdown ends and clears the flag.
        if (index == mAccountType) return;
        if (gotCode) {
            Tt.show(this, getString(R.string.regiter_change_remind));
            return;
        }
        mAccountType = index;
        if (mState == mAccountType) return;
        mState = mAccountType;

        // Both tabs are greyed out and their underlines hidden first, and the switch below then
        // highlights only the chosen one.
        TextView tvPhoneText = (TextView) findViewById(R.id.RegForget_1_phoneText);
        tvPhoneText.setTextColor(getResources().getColor(R.color.text_disable));
        View viewPhone = findViewById(R.id.RegForget_1_phoneView);
        viewPhone.setVisibility(View.INVISIBLE);

        TextView tvEMailText = (TextView) findViewById(R.id.RegForget_1_eMailText);
        tvEMailText.setTextColor(getResources().getColor(R.color.text_disable));
        View viewEMail = findViewById(R.id.RegForget_1_eMailView);
        viewEMail.setVisibility(View.INVISIBLE);

        findViewById(R.id.RegForget_1_selectEMailTitle).setVisibility(View.INVISIBLE);

        // Clearing the field and cancelling the countdown resets the code flow for the new type.
        // mAccount keeps its old value until the next request, so submitting without a new request
        // fails the account match check.
        etAccount.setText("");
        //刷新按钮
        if (null != myHandler) {
            myHandler.removeMessages(LoopEvent);
            myHandler = null;
        }
        tvVeriBt.setEnabled(true);
        tvVeriBt.setText(R.string.obtainVerification);
        tvVeriBt.setTextColor(getResources().getColor(R.color.main_color));

        switch (mAccountType) {
            case 1:
                tvPhoneText.setTextColor(getResources().getColor(R.color.text_normal));
                viewPhone.setVisibility(View.VISIBLE);
                etAccount.setHint(R.string.plsInputMobile);
                etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 2:
                tvEMailText.setTextColor(getResources().getColor(R.color.text_normal));
                viewEMail.setVisibility(View.VISIBLE);
                // The email hint row is shown only when the behaviour is not Forget.
                if (!useBehave.equals(ComBase.UseBehave.Forget)) {
                    findViewById(R.id.RegForget_1_selectEMailTitle).setVisibility(View.VISIBLE);
                }
                etAccount.setHint(R.string.plsInputEMail);
                etAccount.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    /**
     * 返回 判断当前用户行为
     */
    private void enterBack() {
        Intent intent = new Intent(RegForget1.this, LoginActivity.class);
        intent.putExtra("UseBehave", useBehave);
        // CLEAR_TOP returns to an existing LoginActivity in the task instead of stacking a new
        // one, and the behaviour is passed back.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 下一步 判断当前用户行为
     */
    private void enterNext() {
        Lg.i(TAG, "enter next Account :" + mAccount);
        Lg.i(TAG, "enter next mAccountType :" + mAccountType);
        Lg.i(TAG, "enter next UseBehave :" + useBehave);

        // Passes on the checked account, its type, the entered code and the behaviour. This
        // activity is not finished, so going back returns here.
        Intent intent = new Intent(RegForget1.this, RegisterThird.class);
        intent.putExtra("Account", mAccount);
        intent.putExtra("AccountType", mAccountType);
        intent.putExtra("Verification", etVeri.getText().toString().trim());
        intent.putExtra("UseBehave", useBehave);
        startActivity(intent);
    }

    /**
     * 提交验证码校验  根据用户行为
     */
    private void submitVerificationCodeCheck() {
        // Local checks run first. Only when they pass is the code posted, to checkregcode for
        // Register or checkforgotcode for Forget, and the success event then leads to enterNext.
        mAccountVerification = etVeri.getText().toString().trim();
        if (checkVeriCodeError()) return;
        HttpUtil http = HttpUtil.getI();
        HashMap<String, String> map = new HashMap<>();
        switch (useBehave) {
            case Register://注册
                map.put("username", mAccount);
                map.put("vertifyCode", mAccountVerification);
                http.setEntireCallback(this);
                http.Post("checkregcode", map, EnumEvent.CheckVerificationCode.getEventCode());
                break;
            case Forget://忘记密码
                map.put("username", mAccount);
                map.put("vertifyCode", mAccountVerification);
                http.setEntireCallback(this);
                http.Post("checkforgotcode", map, EnumEvent.CheckForgetVerificationCode.getEventCode());
                break;
        }
    }

    /**
     * 检查账户合法性:有错 true
     */
    private boolean checkAccountError() {
        // Starts as an error so that an empty field keeps it. A non-empty field then goes through
        // the format check for the current type.
        boolean hasError = true;
        String error = "";
        String account = etAccount.getText().toString().trim();

        if (account.isEmpty()) {
            error = mAccountType == 1 ?
                    getResources().getString(R.string.NotMobile) :
                    getResources().getString(R.string.NotEMail);
        } else {
            hasError = false;
        }
        if (!hasError) {
            switch (mAccountType) {
                case 1:
                    hasError = !ComBase.isMobileNO(account);
                    error = hasError ? getString(R.string.ErrorMobile) : "";
                    break;
                case 2:
                    hasError = !ComBase.isEmail(account);
                    error = hasError ? getString(R.string.ErrorEMail) : "";
                    if (!hasError) {
                        // Example: a well-formed 61-character address passes isEmail but fails
                        // here with the 60-length message.
                        hasError = account.length() > 60;
                        error = hasError ? getString(R.string.MailLeng60) : "";
                    }
                    break;
            }
        }
        if (hasError) {
            etAccount.requestFocus();
            Tt.show(this, error);
        }
        return hasError; //有错
    }

    /**
     * 检查验证码合法性:有错 true
     */
    private boolean checkVeriCodeError() {
        // Checks run in order and the first failure wins: field empty, no code requested yet
        // (mAccount empty), field differs from the requested account, code empty, code not exactly
        // six characters. Example: the code 12345 passes the empty check and stops at the length
        // check, focusing the code field.
        boolean hasError = false;
        EditText focusEt = null;
        String error = "";
        mAccountVerification = etVeri.getText().toString().trim();
        if (etAccount.getText().toString().isEmpty()) {
            hasError = true;
            error = mAccountType == 1 ?
                    getResources().getString(R.string.NotMobile) :
                    getResources().getString(R.string.NotEMail);
            focusEt = etAccount;
        }
        if (!hasError && mAccount.isEmpty()) {
            hasError = true;
            error = getResources().getString(R.string.plsGetVerification);
            focusEt = etAccount;
        }
        if (!hasError && !mAccount.equals(etAccount.getText().toString().trim())) {
            hasError = true;
            error = getString(R.string.AccountNotEquals);
            focusEt = etAccount;
        }
        if (!hasError && mAccountVerification.isEmpty()) {
            hasError = true;
            error = getString(R.string.plsInputVerification);
            focusEt = etVeri;
        }
        if (!hasError && mAccountVerification.length() != 6) {
            hasError = true;
            error = getString(R.string.plsSetCorrectVerification);
            focusEt = etVeri;
        }
        if (hasError && null != focusEt) {
            focusEt.requestFocus();
            Tt.show(this, error);
        }
        return hasError;
    }

    /**
     * 获取上一个Activity的想传的参数
     */
    private void obtainIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // useBehave stays null when the extra is absent; obtainVerification and
            // secretGetVerification return early in that case.
            useBehave = (ComBase.UseBehave) intent.getSerializableExtra("UseBehave");
        }
        if (null == mAccount) {
            mAccount = "";
        }
    }

    /**
     * 更新Activity内容
     */
    private void updateActivity() {
        // Register changes only the tip text. Forget also relabels both tabs and hides the email
        // hint row.
        switch (useBehave) {
            case Register://注册
                tvTip.setText(getString(R.string.registerSecond));
                break;
            case Forget://忘记密码
                ((TextView) findViewById(R.id.RegForget_1_phoneText)).setText(R.string.PhoneFind);
                ((TextView) findViewById(R.id.RegForget_1_eMailText)).setText(R.string.EmailFind);
                tvTip.setText(getString(R.string.forgetSecond));
                findViewById(R.id.RegForget_1_selectEMailTitle).setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void obtainVerification() {
        // The account is validated and stored in mAccount before the request, so later submits
        // compare against this value. Register sends a GET to registercode with accountType,
        // Forget a POST to forgotpwd with type, both carrying the 1 or 2 type value.
        if (checkAccountError()) return;
        if (null == useBehave) return;
        mAccount = etAccount.getText().toString().trim();
        HashMap<String, String> data = new HashMap<>();
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        switch (useBehave) {
            case Register://注册
                data.put("username", mAccount);
                data.put("accountType", String.valueOf(mAccountType));
                http.Get("registercode", data, EnumEvent.GetVerificationEvent.getEventCode());
                break;
            case Forget://忘记密码
                data.put("type", String.valueOf(mAccountType));
                data.put("username", mAccount);
                http.Post("forgotpwd", data, EnumEvent.GetForgetVerificationEvent.getEventCode());
                break;
        }
    }


    @SuppressLint("StringFormatInvalid")
    @Override
    public void onSuccess(int code, String successMsg, int eventCode) {
        // The event code attached to each request decides which branch handles the reply.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        ComBase.hideInputMethod(this);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, "onSuccess result :" + successMsg);
        switch (event) {
            case GetVerificationSecretEvent:
                Tt.show(RegForget1.this, successMsg);
                break;
            case GetVerificationEvent:
            case GetForgetVerificationEvent:
                // A successful send starts a new MyHandler countdown, shows where the code went,
                // and sets gotCode to lock the type tabs.
                Tt.show(RegForget1.this, getString(R.string.sendVerificationSuccess));
                myHandler = new MyHandler(RegForget1.this);
                sendMsgDelayed(LoopEvent, myHandler);
                llTitle.setVisibility(View.VISIBLE);
                // The stored mAccount, not the current field text, fills the phone or email
                // template, chosen by mAccountType.
                String title = String.format(getString(mAccountType == 1 ? R.string.sendToMobil : R.string.sendToEMail), mAccount);
                tvTitle.setText(title);
                gotCode = true;
                break;
            // Both check events lead to RegisterThird; which one arrives depends on the endpoint
            // chosen by useBehave.
            case CheckVerificationCode:
                Lg.i(TAG, " 验证码正确，进入下一步");
                enterNext();
                break;
            case CheckForgetVerificationCode:
                Lg.i(TAG, "忘记密码验证码正确，进入下一步");
                enterNext();
                break;
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError errorCode :" + errorCode);
        Lg.e(TAG, " event :" + event);
        Lg.i(TAG, " result :" + errorMsg);
        // A failed register code request also shows the alreadyRegister text in the title row.
        // Every error is then passed to ErrorHelper for display.
        switch (event) {
            case GetVerificationEvent:
                llTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.alreadyRegister));
                break;
        }
        ErrorHelper.getE(this).showError(errorCode, errorMsg, eventCode);
    }
    /************************************************************************************************************************************************************************/
    /************************************************************************************************************************************************************************/
    /*************************************************** 循环定时器事件 ********************************************************************************************/
    /************************************************************************************************************************************************************************/
    /************************************************************************************************************************************************************************/

    /**
     * 定时更新处理器
     */
    private class MyHandler extends Handler {
        /**
         * Counts down from 60. Each tick shows the current value and then decrements it, so the
         * button reads 60 down to 1 over about a minute, then re-enables on the tick after count
         * reaches 0.
         */
        private int count = 60;
        private Activity activity;
        private WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the reference has been cleared, the tick ends without touching any view.
            activity = weakReference.get();
            if (null == activity) return;
            switch (msg.what) {
                case LoopEvent:
                    if (count >= 1) {
                        // The next tick is queued before the button is updated, so the loop goes
                        // on until count reaches 0.
                        sendMsgDelayed(LoopEvent, this);
                        tvVeriBt.setEnabled(false);
                        String tip = String.format(getString(R.string.afterObtainVerification), String.valueOf(count--));
                        tvVeriBt.setText(tip);
                        tvVeriBt.setTextColor(getResources().getColor(R.color.main_disable));
                    } else {
                        tvVeriBt.setEnabled(true);
                        tvVeriBt.setText(R.string.obtainVerification);
                        tvVeriBt.setTextColor(getResources().getColor(R.color.main_color));
                        // Clearing gotCode allows the account type to be switched again.
                        gotCode = false;
                    }
                    break;
            }
        }
    }

    /**
     * 发送事件
     */
    private void sendMsgDelayed(int event, Handler handler) {
        // Queues an empty message with the given id on the handler, to run one second later.
        Message msg = Message.obtain();
        msg.what = event;
        handler.sendEmptyMessageDelayed(event, 1000);
    }

    /**
     * 神秘条 获取验证码信息
     */
    private void secretGetVerification() {
        // Uses the same validation and mAccount capture as obtainVerification, but a single
        // endpoint for both behaviours, with type 1 for Register and 2 for Forget. On success the
        // server's message text is shown directly in a toast.
        if (checkAccountError()) return;
        if (null == useBehave) return;
        mAccount = etAccount.getText().toString().trim();
        HashMap<String, String> data = new HashMap<>();
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        switch (useBehave) {
            case Register://注册
                data.put("type", "1");
                break;
            case Forget://忘记密码
                data.put("type", "2");
                break;
        }
        data.put("username", mAccount);
        http.Post("users/get_vertifycode", data, EnumEvent.GetVerificationSecretEvent.getEventCode());
    }
}
