/*
 * Shows a screen with a code field and a confirm button; confirm only checks that the field is not
 * empty. obtainEzvivTokeyFromSelf sends a GET to ysyun/ plus the stored login account, with the
 * stored token. onSuccess parses accessToken and userId from the reply and stores them both in
 * MySampleDate and in EzDeviceHelper's static fields. If the launching intent carries a non-empty
 * tel extra, it also sends a PUT accepting the intent's shareId, then shows a dialog whose button
 * broadcasts MyJumpReceiver.PUSH_CLOSE. MyHandler maps message ids to EnumEvent values: SMS
 * results update the title or show a toast, and OpenEzvizServerSuccess starts the token fetch.
 */
package com.peldetro.activity.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.broadcast.MyJumpReceiver;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 进行登陆颖视云联网的
 */
public class RegisterEzviz extends MyBaseActivity implements View.OnClickListener,HttpUtil.OnHttpCallback {
    private static String TAG = "RegisterEzviz";
    private EditText etVerification;
    private String tel;
    /**
     * Login account read in init and shown in the title after an SMS-success event.
     */
    private String mobileNumber="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_ezviz);
        init();
    }
    private void init() {
        findViewById(R.id.registerEzviz_btConfirm).setOnClickListener(this);
        findViewById(R.id.registerEzviz_tvGetVerification).setOnClickListener(this);
        etVerification = (EditText) findViewById(R.id.registerEzviz_etVeri);
        mobileNumber=MySampleDate.get().getStringValue("LoginAccount");
    }

    /**
     * 检查是否有错误
     */
    private boolean checkHasError() {
        // Only emptiness is checked; any non-empty text passes.
        boolean hasError = false;
        String error = "";
        String veri = etVerification.getText().toString().trim();
        if (veri.isEmpty()) {
            hasError = true;
            error = getResources().getString(R.string.notNull);
        }
        if (hasError) {
            Tt.show(this, error);
        }
        return hasError;
    }

    /**
     * 更新页面信息 UI改动
     */
    private void updateActivity(EnumEvent event) {
        // Only GetEzvizSMSSuccess changes the page. It reveals the title row with the sendToMobil
        // text filled in with mobileNumber.
        switch (event) {
            case GetEzvizSMSSuccess://获取颖视云短信验证成功
                findViewById(R.id.registerEzviz_LayoutTitle).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.registerEzviz_tvTitle)).setText( //密钥发送到 Phone
                        String.format(getResources().getString(R.string.sendToMobil),mobileNumber));
                break;
        }
    }

    private void obtainIntent() {

    }
    @Override
    public void initButton() {

    }
    @Override
    public void initListView() {

    }
    @Override
    public void initView() {

    }



    /**
     * 从服务端获取萤石的Token
     */
    public void obtainEzvivTokeyFromSelf() {
        Lg.i(TAG, "从服务端获取萤石的TOKEN");
        // The request path is the stored login account appended to ysyun/, so an account abc gives
        // ysyun/abc.
        String fatherUrl = "ysyun/" + MySampleDate.get().getStringValue("LoginAccount");
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        // The last argument sends the stored login token with the request; the reply arrives in
        // onSuccess tagged GetEzTokeyFromSelf.
        http.Get(fatherUrl, null, EnumEvent.GetEzTokeyFromSelf.getEventCode(), MySampleDate.get().getToKen());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerEzviz_btConfirm://确认按钮
                // Confirm runs the emptiness check, which shows an error toast when the field is
                // blank.
                if (checkHasError()) return;
                break;
        }
    }

    @Override
    public void onSuccess(int onSuccess, String successMsg, int eventCode) {
                EnumEvent event = EnumEvent.intMapValue(eventCode);
                Lg.i(TAG, "onSuccess event :" + event);
                Lg.i(TAG, "result :" + successMsg);
                switch (event) {
                    case GetEzTokeyFromSelf:
                        // The reply is parsed into a map. accessToken and userId are cast to
                        // String, saved in MySampleDate, and copied into EzDeviceHelper's static
                        // fields.
                        HashMap readObj = ComBase.transHashMap(successMsg);
                        MySampleDate.get().saveStringValue("EzvizTokey", (String) readObj.get("accessToken"));//拿到令牌后保存到数据中
                        MySampleDate.get().saveStringValue("EzvizUserId", (String) readObj.get("userId"));//拿到令牌后保存到数据中
                        EzDeviceHelper.mEvzivToken = (String) readObj.get("accessToken");
                        EzDeviceHelper.mEzvivUserId = (String) readObj.get("userId");
                        // A non-empty tel extra leads to accepting a share. Its shareId goes into
                        // the path, so shareId 42 gives devices/share/check/42/accept, sent with
                        // an empty map. The reply comes back as AcceptShareMe, which has no case
                        // here and is only logged.
                        if(! TextUtils.isEmpty(getIntent().getStringExtra("tel"))){
                            String shareId=getIntent().getStringExtra("shareId");
                            //接受分享
                            HttpUtil http=HttpUtil.getI();
                            http.setEntireCallback(this);
                            HashMap<String,String> map=new HashMap<>();
                            http.Put("devices/share/check/"+shareId+"/accept"
                                    ,map,EnumEvent.AcceptShareMe.getEventCode(),MySampleDate.get().getToKen());
                        }
                        //显示颖视云的对话框
                        showWarningMessageWithoutCancel(R.string.personal_tel_bind_remind, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent().setAction(MyJumpReceiver.PUSH_CLOSE);
                                RegisterEzviz.this.sendBroadcast(intent);
                            }
                        });
                        break;
                }
    }

    @Override
    public void onError(int onfinish, String errorMsg, int eventCode) {
        // Errors are only logged here, with no message shown on screen.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        Lg.e(TAG, "result :" + errorMsg);
        Lg.e(TAG, " errorCode :" + onfinish);
    }
    /************************************************************************************************************************************************************/
    /************************************************************************************************************************************************************/
    /******************************************************************处理Handler消息**********************************************************************/
    /************************************************************************************************************************************************************/
    /************************************************************************************************************************************************************/
    public class MyHandler extends Handler {
        WeakReference<RegisterEzviz> reference;

        public MyHandler(RegisterEzviz activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference drops the message before any handling.
            RegisterEzviz activity = reference.get();
            if (activity == null)
                return;
            super.handleMessage(msg);
            // msg.what carries an EnumEvent code, and the two failure events expect msg.obj to
            // hold the text for the toast.
            EnumEvent event = EnumEvent.intMapValue(msg.what);
            Lg.i(TAG, "handleMessage event:" + event);
            switch (event) {
                case GetEzvizSMSFail://获取颖视云短信验证失败
                    Tt.show(activity, msg.obj.toString());
                    break;
                case GetEzvizSMSSuccess://获取颖视云短信验证成功
                    updateActivity(event);
                    break;
                case OpenEzvizServerFail://打开服务失败
                    Tt.show(activity, msg.obj.toString());
                    break;
                case OpenEzvizServerSuccess://打开颖视云服务成功
                    obtainEzvivTokeyFromSelf();
                    break;
            }
        }
    }

}
