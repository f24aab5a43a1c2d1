/*
 * Final step of the register and forgot-password flows: it reads the account, account type,
 * verification code and UseBehave mode from the launching Intent, then asks for the new password
 * twice. On submit it checks both fields locally, then sends a POST "register" or a PUT "resetpwd"
 * through HttpUtil, with this activity as the callback. onSuccess stores the credentials through
 * MySampleDate, turns the button into a back-to-login button, and then relaunches LoginActivity in
 * a fresh task with auto login requested. onError clears isBackLogin and passes the reply to
 * ErrorHelper. The back icon returns to RegForget1 with the account data.
 */
package com.peldetro.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.LoginActivity;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.util.HashMap;

/**
 * 功能描述：密码设置（第三步）
 */

public class RegisterThird extends Activity implements View.OnClickListener, HttpUtil.OnHttpCallback{
	private TextView tvTip ;
	private Button btButton ;
	private ImageView ivShowPwBt ;
	private EditText etPasswrod , et2Passwrod ;
	
	/**
	 * Chooses between register and reset in changeUi and handlerSubmitBt; it is set only from the
	 * "UseBehave" extra, so callers must supply it before both switches run.
	 */
	private ComBase.UseBehave useBehave ;
	private String mAccount ;
	private int mAccountType ;
	private String mVerification ;
	
	/**
	 * Set true only in onSuccess; while true, the submit button opens the login screen instead of
	 * sending another request.
	 */
	private boolean isBackLogin = false;
	private boolean isShowPw = false ;
	private static String TAG = "RegisterThird" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_change);
		
		init();
	}
	
	private void init(){
		findViewById(R.id.thirdChange_Layout).setOnClickListener(this);
		findViewById(R.id.thirdChange_ivBack).setOnClickListener(this);
		tvTip = (TextView) findViewById(R.id.thirdChange_tvTip);
		btButton = (Button) findViewById(R.id.thirdChange_btSubmit);
		ivShowPwBt = (ImageView) findViewById(R.id.thirdChange_showPwBt);
		etPasswrod = (EditText) findViewById(R.id.thirdChange_etPassword);
		et2Passwrod = (EditText) findViewById(R.id.thirdChange_etAgainPassword);
		
		btButton.setOnClickListener(this);
		ivShowPwBt.setOnClickListener(this);
		// isShowPw starts false, so the field starts with the hidden-password icon.
		ivShowPwBt.setImageResource(isShowPw ? R.mipmap.add_show_pw : R.mipmap.add_show_pw_dis);
		
		// Must run before changeUi, which switches on the useBehave read here.
		obtainIntentVal();
		changeUi();
	}
	
	/**
	 * 说明：获取跳转前的账号类型、账号、验证码
	 */
	private void obtainIntentVal(){
		Intent intent = getIntent() ;
		if(intent != null){
			mAccount = intent.getStringExtra("Account") ;
			// A missing extra gives 1.
			mAccountType = intent.getIntExtra("AccountType", 1) ; //默认为手机号
			mVerification = intent.getStringExtra("Verification") ;
			useBehave = (ComBase.UseBehave) intent.getSerializableExtra("UseBehave") ;
		}
		// Only a missing account also blanks the verification code; an account with no code extra
		// leaves mVerification null.
		if(mAccount == null){
			mAccount = "" ;
			mVerification = "" ;
		}
	}
	
	/**
	 * 说明：根据注册类型更改提示文字
	 */
	private void changeUi(){
		// Only Register and Forget set a tip; any other mode keeps the layout's own text.
		switch(useBehave){
			case Register:
				tvTip.setText(getString(R.string.registerThird));
				break;
			
			case Forget:
				tvTip.setText(getString(R.string.forgetThird));
		}
	}
	
	@Override
	public void onClick(View v){
		// Runs for every click, including the background layout, which has no case below, so
		// tapping outside the fields just dismisses the keyboard.
		ComBase.hideInputMethod(this);
		
		switch(v.getId()){
			case R.id.thirdChange_ivBack: //返回
				enterBack();
				break;
			
			case R.id.thirdChange_showPwBt: //密码是否显示
				passWordShowSwitch();
				break;
			
			case R.id.thirdChange_btSubmit: //完成提交
				handlerSubmitBt();
				break;
		}
	}
	
	/**
	 * 说明：密码是否显示
	 */
	private void passWordShowSwitch(){
		// Both fields are switched together so they always share one visibility; each input type
		// pairs the variation with TYPE_CLASS_TEXT.
		isShowPw = !isShowPw;
		if(isShowPw){
			ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
			etPasswrod.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			et2Passwrod.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}else{
			ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
			etPasswrod.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			et2Passwrod.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
	}
	
	/**
	 * 说明：完成
	 */
	private void handlerSubmitBt(){
		if(isBackLogin){ //结果状态是返回登入的
			enterLogin();
			return;
		}
		isBackLogin = false;
		
		// Any mode other than Register or Forget sends nothing.
		switch (useBehave){
			case Register:
				submitRegister();
				break;
			case Forget:
				submitResetPassword();
				break;
		}
	}
	
	/**
	 * 说明：跳转到重输入账号
	 */
	private void enterBack(){
		// Goes back to the account step with mode, account and type prefilled, finishing this
		// screen so Back does not return to it.
		Intent intent = new Intent(this, RegForget1.class) ;
		intent.putExtra("UseBehave", useBehave);
		intent.putExtra("Account", mAccount);
		intent.putExtra("AccountType", mAccountType);
		
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * 说明：跳转登入界面，不自动登入
	 */
	private void enterLogin(){
		Intent intent = new Intent(this, LoginActivity.class) ;
		intent.setAction("Register");
		// CLEAR_TOP reuses a LoginActivity already in the task and removes the activities above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		this.finish();
	}

    /**
     * 说明：保存登入信息
     */
    private void saveLoginInfo(){
	    String password = etPasswrod.getText().toString().trim();
	    MySampleDate.get().saveStringValue("LoginAccount", mAccount);
	    MySampleDate.get().saveStringValue("Password", password);
	    MySampleDate.get().saveBooleanValue("RememberPassword", false);
    }
	
	/**
	 * 说明：提交注册操作
	 */
	private void submitRegister(){
		// checkNoError returns true when validation failed, so true means stop here.
		if(checkNoError()){
			return;
		}
		
		String password = etPasswrod.getText().toString().trim();
		HashMap<String, String> value = new HashMap<>() ;
		
	    value.put("username", mAccount);
	    value.put("accountType", String.valueOf(mAccountType));
	    value.put("password", password);
	    value.put("vertifyCode", mVerification);
	    
        HttpUtil h = HttpUtil.getI();
	    // The callback is set right before the request; the event code passed with it is what
	    // onSuccess and onError map back to tell the two requests apart.
	    h.setEntireCallback(this);
        h.Post("register", value, EnumEvent.Submit_Register.getEventCode());
	}
	
	/**
	 * 说明：提交重置密码的操作
	 */
	private void submitResetPassword(){
		if(checkNoError()){
			return;
		}
		
		String password = etPasswrod.getText().toString().trim();
		HashMap<String, String> value = new HashMap<>();
		value.put("username", mAccount);
		value.put("newPwd", password);
		value.put("vertifyCode", mVerification);
		
		HttpUtil h = HttpUtil.getI();
		h.setEntireCallback(this);
		h.Put("resetpwd", value, EnumEvent.Submit_ResetPass.getEventCode());
	}
	
	/**
	 * 说明：检查输入数据有效性
	 * @return 有错误时返回true
	 */
	private boolean checkNoError(){
		// Checks run in order and stop at the first failure: first field empty, first under 6
		// characters, second empty, second under 6, then a mismatch. Both values are trimmed, so
		// "abc12" and "abc123" fail on length, not mismatch, and " 123456 " counts as 6
		// characters.
		boolean cancel = false ;
		View focusView = null ;
		String error = "" , temp ;
		
		temp = etPasswrod.getText().toString().trim();
		if(temp.isEmpty()) { //密码为空或为无效字符
			error = getResources().getString(R.string.passwordNotNull) ;
			focusView = etPasswrod ;
			cancel = true ;
		}
		if(!cancel && !temp.isEmpty() && temp.length() < 6){
			error = getResources().getString(R.string.error_invalid_password) ;
			focusView = etPasswrod ;
			cancel = true ;
		}
		
		temp = et2Passwrod.getText().toString().trim();
		if(!cancel && temp.isEmpty()){ //密码为空或为无效字符
			error = getResources().getString(R.string.passwordNotNull2) ;
			focusView = et2Passwrod ;
			cancel = true ;
		}
		if(!cancel && !temp.isEmpty() && temp.length() < 6){
			error = getResources().getString(R.string.error_invalid_password) ;
			focusView = et2Passwrod ;
			cancel = true ;
		}
		
		if(!cancel && !etPasswrod.getText().toString().trim().equals(et2Passwrod.getText().toString().trim())){
			error = getResources().getString(R.string.passwordNotEqual) ;
			focusView = et2Passwrod ;
			cancel = true ;
		}
		
		if(cancel){
			// focusView is non-null here, since every branch that sets cancel also sets it.
			focusView.setFocusable(true) ;
			Tt.show(this, error);
		}
		
		return cancel ;
	}
	
	@Override
	public void onSuccess(int resonCode, String responseMsg, int event) {
		EnumEvent eEvent = EnumEvent.intMapValue(event) ;
        Lg.i(TAG,"onSuccess event :" + eEvent);
		
        switch (eEvent){
	        case Submit_Register:
		        Tt.show(this, getString(R.string.registerSuccess));
		        break;
		
	        case Submit_ResetPass:
		        Tt.show(this, getString(R.string.modifyPassSuccess));
	            break;
        }
        // goAutoLogin then rewrites the same keys, so RememberPassword ends up true and the stored
        // password comes from the second field, which validation made equal to the first.
        saveLoginInfo();
        isBackLogin = true;
		btButton.setText(getString(R.string.backLogin));
		// After success the user can only go to login, not back to change the account.
		findViewById(R.id.thirdChange_ivBack).setVisibility(View.INVISIBLE);//只能去登入，不能返回了
		
		goAutoLogin();
	}
	
	@Override
	public void onError(int resonCode, String responseMsg, int event) {
		EnumEvent eEvent = EnumEvent.intMapValue(event) ;
        Lg.i(TAG,"onError event :" + eEvent);
		Lg.e(TAG,"onError code: " + resonCode);
		
		// Clearing the flag lets the next submit send the request again.
		switch (eEvent){
			case Submit_Register:  //注册账号
            case Submit_ResetPass:
				isBackLogin = false;
				break;
		}
		
		ErrorHelper.getE(this).showError(resonCode, responseMsg, event);
	}
	
	/**
	 * 说明：保存账号密码并跳转登入界面自动登入
	 */
	private void goAutoLogin(){
		MySampleDate.get().saveStringValue("LoginAccount", mAccount);
		MySampleDate.get().saveStringValue("Password", et2Passwrod.getText().toString().trim());
		MySampleDate.get().saveBooleanValue("RememberPassword", true);
		MySampleDate.get().saveStringValue("RememberAccount", mAccount);
		
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK empties the current task so LoginActivity starts as its root;
		// the "auto" extra requests an automatic login.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//回到LoginActivity，然后自动登入
		intent.putExtra("auto", true);
		
		startActivity(intent);
		this.finish();
	}
}
