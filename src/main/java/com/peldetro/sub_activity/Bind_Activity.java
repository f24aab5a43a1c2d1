/*
 * Binds a phone number or email address to the signed-in user through token-tagged server
 * requests. The AccountType extra gives 1 for phone or 2 for email, and the secverify extra raises
 * it to 3 or 4, which first checks a code for the currently bound phone or email. Tapping the code
 * button posts a code request, and on success a MyHandler counts the button down; submit validates
 * the typed code and posts either the bind or the security check. A passed check lowers the type
 * by 2 and resets the form, keeping the security code for the next code request; a successful bind
 * sends a broadcast and finishes with RESULT_OK.
 */
package com.peldetro.sub_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.register.RegisterEzviz;
import com.peldetro.control.UserManage;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * <h3>绑定账号页面类</h3>
 *
 * <p>此界面即为绑定手机号以及绑定邮箱地址的界面。
 *  通过传递的参数来判断是哪种绑定
 */
public class Bind_Activity extends MyBaseActivity implements
        HttpUtil.OnHttpCallback, HttpUtil.OnManageCallBack {
    private static String TAG = "Bind_Activity";
    /**
     * Message what for the countdown ticks that MyHandler handles; each tick arrives one second
     * after it is sent.
     */
    private final static int LoopEvent = 6001;

    /**
     * Trimmed account text, stored by checkTelAccountError or checkEMailAccountError when a code
     * is requested; reused in the bind request and the sent-to title.
     */
    private String mAccount = "";
    /**<p>获取绑定的账号类型
     * 1：绑定手机号
     * 2：绑定邮箱*/
    private int mAccountType = 0;
    /**
     * Must be exactly six characters after trimming before a phone or email bind is posted.
     */
    private String mVerification;//获取的输入验证码值

    private EditText etAccount;//绑定账号编辑项
    private EditText etVerification;//获取验证码或者安全验证码的编辑项
    private TextView tvTitle;//页面标题
    private TextView tvVeriBt;//用于获取验证码点击按钮点击
    private Button btSubmit;
    private LinearLayout llTitle;

    /**
     * Blocks a second submit while a request is out; set after each submit and cleared by onError,
     * by a successful bind or by a passed security check.
     */
    private boolean isBinding = false;//是否正在绑定手机过程
    private ShareMeInfo shareMeInfo;
    /**
     * Shared by every button; setSubmitBtnEnable detaches it from the submit button while that
     * button is disabled and reattaches it when enabled.
     */
    private OnClickNoDoubleListener onClickLister;

    private boolean isGetVerification = false;//是否点击获取过验证码
    /**
     * Read by MyHandler on each tick; true makes the next tick restore the code button. Creating a
     * MyHandler sets it back to false.
     */
    private boolean loopStop = true;//是否停止轮询
    /**
     * Filled from the code field in types 3 and 4; once the check passes, it is sent as
     * vertifyCode with the bind code request.
     */
    private String mSafeVerification;//安全验证码

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_activity);
        // intIntent must run first, because intActivity picks its labels from mAccountType.
        intIntent();
        intActivity();
    }

    private void intActivity() {
        onClickLister = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.BindActivity_getVerificationBt://点击获取验证码
                        getVerification();
                        break;
                    case R.id.BindActivity_ivBack://返回键
                        shareMeInfo = null;
                        finish();
                        break;
                    case R.id.BindActivity_submitBt://提交绑定操作
                        submitBindEvent();
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.BindActivity_ivBack).setOnClickListener(onClickLister);
        //按钮监听设置
        btSubmit = (Button) findViewById(R.id.BindActivity_submitBt);
        llTitle = (LinearLayout) findViewById(R.id.BindActivity_layoutTitle);
        tvTitle = (TextView) findViewById(R.id.BindActivity_tvTitle);
        tvVeriBt = (TextView) findViewById(R.id.BindActivity_getVerificationBt);
        etAccount = (EditText) findViewById(R.id.BindActivity_editAccount);
        etVerification = (EditText) findViewById(R.id.BindActivity_editAccountVeri);
        // Enables submit as soon as the code field is non-empty; the code's length is checked only
        // on submit.
        etVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)){
                    setSubmitBtnEnable(true);
                }else{
                    setSubmitBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tvVeriBt.setOnClickListener(onClickLister);
        btSubmit.setOnClickListener(onClickLister);

        // Types 3 and 4 show the currently bound phone or email in a locked field, and the submit
        // button reads next instead of bind.
        switch (mAccountType){
            case 1:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindMobilenumber);
                etAccount.setHint(R.string.plsInputMobile);
                btSubmit.setText(R.string.Bind);

                break;
            case 2:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindEMail);
                etAccount.setHint(R.string.plsInputEMail);
                btSubmit.setText(R.string.Bind);
                break;
            case 3:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.bind_safe_title);
                etAccount.setText(UserManage.user.getTel());
                etAccount.setEnabled(false);
                btSubmit.setText(R.string.sys_next);
                break;
            case 4:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.bind_safe_title);
                etAccount.setText(UserManage.user.getMail());
                etAccount.setEnabled(false);
                btSubmit.setText(R.string.sys_next);
                break;
        }
        // Submit starts disabled, which also removes the listener attached just above until the
        // code field gets text.
        setSubmitBtnEnable(false);
    }

    private void intIntent() {
        Intent intent = getIntent();
        if (intent != null){
            // A missing extra defaults to phone; with secverify set, 1 becomes 3 and 2 becomes 4.
            mAccountType = intent.getIntExtra("AccountType", 1);
            //type ==> 3: 检查手机安全验证，4：检查邮箱安全验证
            if (intent.getBooleanExtra("secverify", false)){
                mAccountType += 2;
            }
            // Stays null when no shareInfo extra was passed.
            shareMeInfo = (ShareMeInfo) intent.getSerializableExtra("shareInfo");
        }
    }

    /**
     * 获取安全验证码
     */
    private void getSecverify() {
        HashMap<String,String> map = new HashMap<>();
        // Converts back to the base type, so 3 sends "1" and 4 sends "2".
        map.put("type",String.valueOf(mAccountType - 2));
        HttpUtil httpUtil = HttpUtil.getI();
        // Each request makes this activity the callback and tags the post with an EnumEvent code,
        // which onSuccess and onError map back to decide what follows.
        httpUtil.setEntireCallback(this);
        httpUtil.Post("secverify", map,
                EnumEvent.Secverify.getEventCode(),
                MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * 检查安全验证码
     */
    private void checkSecverify() {
        HashMap<String,String> map = new HashMap<>();
        map.put("vertifyCode", mSafeVerification);
        map.put("type",String.valueOf(mAccountType - 2));
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("checksecverify", map,
                EnumEvent.CheckSecverify.getEventCode(),
                MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * 获取绑定手机的验证码
     */
    private void getPhoneVerification(){
        // Validation also stores the trimmed number in mAccount; on failure a toast is shown and
        // nothing is posted.
        if (checkTelAccountError()){
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("tel",mAccount);
        // The security code is included only after a passed check has filled it.
        if (!(mSafeVerification == null) && !mSafeVerification.isEmpty()){
            map.put("vertifyCode",mSafeVerification);
        }
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("bindtelcode", map,
                EnumEvent.GetBindPhoneVerifiCode.getEventCode(),
                MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * 获取绑定邮箱的验证码
     */
    private void getEMailVerification() {
        //检查邮箱地址的合法性
        if (checkEMailAccountError()){
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("mail", mAccount);
        if (mSafeVerification != null && !mSafeVerification.isEmpty()){
            map.put("vertifyCode", mSafeVerification);
        }
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("bindmailcode", map,
                EnumEvent.GetBingEMailVerifiCode.getEventCode(),
                MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * <p><strong>获取验证码</strong>
     * <p>根据绑定的类型来判断是绑定手机还是邮箱
     * 来获取相应的验证码
     */
    private void getVerification() {
        isGetVerification = true;
        // Types 3 and 4 request a security code without reading the account field, which
        // intActivity already filled.
        switch (mAccountType){
            case 1:
                getPhoneVerification();
                break;
            case 2:
                getEMailVerification();
                break;
            case 3:
            case 4:
                getSecverify();
                break;
        }
    }

    /**
     * 判断手机号码是否合法
     * @return 合法-->（false）|非法-->（true）
     */
    private boolean checkTelAccountError(){
        String errorMessage = "";
        boolean isError = false;
        mAccount = etAccount.getText().toString().trim();
        // Checks run in order and only the first failure is shown: empty gives NotMobile, and a
        // number that ComBase.isMobileNO rejects gives ErrorMobile.
        if (mAccount.isEmpty()){
            isError = true;
            errorMessage = getString(R.string.NotMobile);
        }
        if (!isError && !ComBase.isMobileNO(mAccount)){
            isError = true;
            errorMessage = getString(R.string.ErrorMobile);
        }
        if (isError)
            Tt.show(this,errorMessage);
        return isError;
    }

    /**
     * 判断邮箱账号是否合法
     * @return 合法-->（false）|非法-->（true）
     */
    private boolean checkEMailAccountError(){
        boolean isError = false;
        String errorMessage = "";
        mAccount = etAccount.getText().toString().trim();
        if (mAccount.isEmpty()){
            isError = true;
            errorMessage = getString(R.string.NotEMail);
        }
        if (!isError && !ComBase.isEmail(mAccount)){
            isError = true;
            errorMessage = getString(R.string.ErrorEMail);
        }
        if (isError)
            Tt.show(this,errorMessage);
        return isError;
    }

    /**
     * 检查验证码是否合法
     * @return 合法-->（false）|非法-->（true）
     */
    private boolean checkVerificationCode(){
        boolean isError = false;
        String errorMessage = "";
        // The empty-account message names the mobile for type 1 and the email for every other
        // type.
        if (etAccount.getText().toString().isEmpty()){
            isError = true;
            errorMessage = mAccountType == 1?
                    getString(R.string.plsInputMobile):getString(R.string.plsInputEMail);
        }
        switch (mAccountType){
            case 1://Phone
            case 2://Email
                mVerification = etVerification.getText().toString().trim();
                if (!isError && mVerification.isEmpty()){
                    isError = true;
                    errorMessage = getString(R.string.plsInputVerification);
                }
                // mAccount is still empty when no code was requested, because only the
                // request-time checks fill it.
                if (!isError && mAccount.isEmpty()){
                    isError = true;
                    errorMessage = getString(R.string.plsGetCorrectVerification);
                }
                // Example: "12345" passes the empty checks but fails here with
                // plsSetCorrectVerification.
                if (!isError && mVerification.length() != 6){
                    isError = true;
                    errorMessage = getString(R.string.plsSetCorrectVerification);
                }
                break;
            case 3://原绑定手机安全验证
            case 4://原绑定邮箱安全验证
                // Types 3 and 4 store the code in mSafeVerification, which checkSecverify sends.
                mSafeVerification = etVerification.getText().toString().trim();
                if (!isError && mSafeVerification.isEmpty()){
                    isError = true;
                    errorMessage = getString(R.string.plsInputVerification);
                }
                if (!isError && mSafeVerification.length() != 6){
                    isError = true;
                    errorMessage = getString(R.string.plsSetCorrectVerification);
                }
                break;
        }
        if (isError){
            // Focus moves to the code field even when the account field caused the error.
            etVerification.requestFocus();
            Tt.show(this, errorMessage);
        }
        return isError;
    }


    /**绑定事件*/
    private void submitBindEvent(){
        // Validation runs before the in-flight check, so an invalid code always gets its toast.
        if (checkVerificationCode()){
            return;
        }
        if (isBinding){
            return;
        }
        mVerification = etVerification.getText().toString().trim();
        switch (mAccountType){
            case 1:
                submitPhoneBind();
                break;
            case 2:
                submitEMailBind();
                break;
            case 3:
            case 4:
                checkSecverify();
                break;
        }
        // Set after dispatch, so a repeated tap before the reply is ignored until onError or a
        // success path clears it.
        isBinding = true;
    }

    /**
     * 用户手机号码绑定事件
     */
    private void submitPhoneBind(){
        Lg.i(TAG,"提交手机号绑定事件！");
        Lg.i(TAG,"手机号：" + mAccount);
        Lg.i(TAG,"验证码：******");
        HashMap<String,String> map = new HashMap<>();
        map.put("tel",mAccount);
        map.put("vertifyCode",mVerification);
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("bindtel",map,
                EnumEvent.BindPhoneEvent.getEventCode(),
                MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * 用户邮箱账号绑定事件
     */
    private void submitEMailBind(){
        HashMap<String,String> map = new HashMap<>();
        map.put("mail",mAccount);
        map.put("vertifyCode",mVerification);
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("bindmail", map,
                EnumEvent.BindEMailEvent.getEventCode(),
                MySampleDate.get().getStringValue("ToKen"));
    }
    @Override
    public void onSuccess(int sys, String result, int event) {
        EnumEvent eventCode = EnumEvent.intMapValue(event);
        Lg.i(TAG,"onSuccess event :" + eventCode);
        Lg.i(TAG, "result :" + result);
        // The event tag set in each Post decides the branch.
        switch (eventCode){
            case Secverify:
                new MyHandler(this);
                Tt.show(this,getString(R.string.sendVerificationSuccess));
                // Starts the countdown; the first tick comes one second later and disables the
                // code button.
                sendMsgDelayed(LoopEvent, new MyHandler(this));
                llTitle.setVisibility(View.VISIBLE);
                // Type 3 uses the phone template and type 4 the email template, both filled with
                // mAccount.
                if (mAccountType == 3){
                    tvTitle.setText(String.format(
                            getString(R.string.sendToMobil),mAccount));
                }else{
                    tvTitle.setText(String.format(
                            getString(R.string.sendToEMail),mAccount));
                }
                break;
            case CheckSecverify://检查安全验证码成功
                finishSafeVerification();
                break;
            case GetBindPhoneVerifiCode:
                new MyHandler(this);
                Tt.show(this,getString(R.string.sendVerificationSuccess));
                sendMsgDelayed(LoopEvent, new MyHandler(this));
                llTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(String.format(getString(R.string.sendToMobil),mAccount));
                break;
            case GetBingEMailVerifiCode:
                new MyHandler(this);
                Tt.show(this,getString(R.string.sendVerificationSuccess));
                sendMsgDelayed(LoopEvent, new MyHandler(this));
                llTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(String.format(getString(R.string.sendToEMail), mAccount));
                break;
            case BindPhoneEvent:case BindEMailEvent:
                isBinding = false;
                Intent intent = new Intent();
                // Sends a broadcast with this action before returning RESULT_OK and closing.
                intent.setAction("SelfFragment.RefreshBroadcastReceiver.EZ");
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onError(int sys, String result, int event) {
        EnumEvent eventCode = EnumEvent.intMapValue(event);
        Lg.e(TAG,"onError event :" + eventCode);
        Lg.e(TAG,"errorCode :" + sys);
        Lg.e(TAG,"result :" + result);
        // Cleared so the user can submit again after any failed request; ErrorHelper turns the
        // code and text into a message.
        isBinding = false;
        ErrorHelper eh = ErrorHelper.getE(this);
        eh.showError(sys, result, event);
    }

    /**
     * Runs the code button countdown at one message per second, reaching the activity only through
     * a weak reference, so ticks after it is gone change nothing.
     */
    private class MyHandler extends Handler {
        private Activity activity;
        private WeakReference<Activity> weakReference;
        /**
         * Each tick shows the count and then lowers it, so ticks show 60 down to 1, and the 61st
         * tick, about 61 seconds after the code was sent, restores the button.
         */
        private int count = 60;
        public MyHandler(Activity activity){
            weakReference = new WeakReference<Activity>(activity);
            loopStop = false ;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity = weakReference.get();
            if (activity != null){
                if (msg.what == LoopEvent){
                    // A stopped loop or a spent count re-enables the button and posts no further
                    // tick, which ends the loop.
                    if (count < 1 || loopStop){
                        tvVeriBt.setClickable(true);
                        tvVeriBt.setText(getString(R.string.obtainVerification));
                        tvVeriBt.setTextColor(getResources().getColor(R.color.main_color));
                    }else {
                        tvVeriBt.setClickable(false);
                        String time = String.format(getString(R.string.afterObtainVerification),String.valueOf(count--));
                        tvVeriBt.setText(time);
                        tvVeriBt.setTextColor(getResources().getColor(R.color.main_disable));
                        sendMsgDelayed(LoopEvent,this);
                    }
                }
            }
        }
    }


    /**
     * 延时开启发送事件，主要用于定时发送验证码
     * @param what 延时发送事件编号
     * @param handler 处理该事件的Handler
     */
    private void sendMsgDelayed(int what, Handler handler)
    {
        Message msg= Message.obtain();
        msg.what = what;
        // The fixed 1000 ms delay sets the one-second countdown step.
        handler.sendEmptyMessageDelayed(what, 1000);
    }

    @Override
    public void onManageListener(int errorCode, int Event, Object obj) {
        // A non-zero error on GetUserInfo opens RegisterEzviz with the bound phone and the share
        // id, so shareMeInfo must be set; a zero code shows the unexpected-error warning.
        if(errorCode!=0){
            if (Event == HttpUtil.GetUserInfo){
                Intent intent = new Intent(this, RegisterEzviz.class);
                intent.putExtra("tel",UserManage.user.getTel());
                intent.putExtra("shareId",shareMeInfo.getSharedStateId());
                startActivity(intent);
            }
        }else{
            showWarningMessage(getString(R.string.Sys_exepect));
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    private void finishSafeVerification(){
        // Type 3 becomes 1 and 4 becomes 2, turning the form into a normal bind while
        // mSafeVerification is kept for the next code request.
        mAccountType -= 2;
        isGetVerification = false;
        // Makes the running countdown restore the code button on its next tick.
        loopStop = true;
        isBinding = false;
        llTitle.setVisibility(View.GONE);
        switch (mAccountType){
            case 1:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindMobilenumber);
                etAccount.setHint(R.string.plsInputMobile);
                break;
            case 2:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindEMail);
                etAccount.setHint(R.string.plsInputEMail);
                break;
        }
        etAccount.setText("");
        etAccount.setEnabled(true);
        etAccount.requestFocus();
        etVerification.setText("");
        btSubmit.setText(getString(R.string.Bind));
        // The code field was just cleared, so submit goes back to disabled.
        setSubmitBtnEnable(false);
        findViewById(R.id.BindActivity_editVeriLayout).invalidate();
    }

    /**
     * Besides setEnabled, the style and the listener follow the flag, so a disabled submit has no
     * click handler.
     */
    private void setSubmitBtnEnable(boolean isable){
        btSubmit.setEnabled(isable);
        if(isable){
            btSubmit.setBackgroundResource(R.drawable.static_button);
            btSubmit.setTextColor(getResources().getColor(R.color.white_text));
            btSubmit.setOnClickListener(onClickLister);
        }else{
            btSubmit.setBackgroundResource(R.drawable.main_button_disable);
            btSubmit.setTextColor(getResources().getColor(R.color.main_disable));
            btSubmit.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
