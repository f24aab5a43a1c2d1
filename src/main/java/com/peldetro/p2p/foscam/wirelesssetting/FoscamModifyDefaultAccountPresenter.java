/*
 * Validates a new camera account, writes it to the camera through the Foscam SDK on a worker
 * thread, and then registers the camera and its new credentials with the cloud over HTTP.
 * startConfigAccountTask checks isConfigAccount, shows the loading dialog, validates and starts
 * the thread. The thread posts its result code to myHandler, where code 0 triggers
 * sycAccount2IotpYun, and the HTTP callbacks post the final success or failure events back to the
 * same handler. Once the thread starts, the view hears about results only through that handler,
 * which clears isConfigAccount on each outcome except the step into the cloud sync.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.http.HttpUtil;
import com.peldetro.p2p.foscam.ConfigAccountContract;
import com.peldetro.p2p.foscam.HttpCmdEventCode;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;
import com.peldetro.widget.MySampleDate;

import java.util.HashMap;

/**
 * 修改摄像机默认的账号/密码Presenter
 */
public class FoscamModifyDefaultAccountPresenter implements ConfigAccountContract.IConfigAccountPresenter, HttpUtil.OnHttpCallback {

    private static final String TAG = "FoscamModifyDefaultAccountPresenter";

    // 密码最小长度
    private static final int MIN_LIN_PASSWORD = 6;
    // 账号最小长度
    private static final int MIN_LIN_ACCOUNT = 6;

    private ConfigAccountContract.IConfigAccountView mConfigAccountView = null;
    private String mAccountName = "";
    private String mAccountPassword = "";
    /**
     * Set when a valid submit starts the SDK thread and cleared by the handler's terminal cases.
     * While it is true, further submits return at once.
     */
    private boolean isConfigAccount = false;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the presenter,
     * which is the activity's onCreate on the main thread. All view callbacks posted here run
     * there.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // A change result of 0 moves on to the cloud sync. The loading dialog stays up and
                // the flag stays set until an HTTP callback answers.
                case 0:
                    sycAccount2IotpYun();
                    break;
                case 2:
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountFail();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS:
                    // Clears the in-progress flag on the terminal outcomes so another submit can
                    // run.
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountSuccess();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL:
                    isConfigAccount = false;
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    mConfigAccountView.syncAccount2IotpYunFail(Integer.toString(msg.arg1));
                    break;
                // Also receives the 1 posted when the SDK handle cannot be created or login fails,
                // along with any other change result.
                default:
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountFail();
                    break;
            }
        }
    };

    private HttpUtil util = new HttpUtil();

    public FoscamModifyDefaultAccountPresenter(ConfigAccountContract.IConfigAccountView configAccountView){
        mConfigAccountView = configAccountView;
    }

    @Override
    public boolean isConfigAccount() {
        return false;
    }

    @Override
    public boolean isValidAccount(String oldAccountName, String oldAccountPassword) {
        return false;
    }

    @Override
    public boolean isValidAccount(String accountName, String accountPassword, String accountPasswordAgain) {
        // Checks run in a fixed order and stop at the first problem, so only one error is shown
        // per submit: name, then password, then repeat, each checked for empty before too short,
        // and finally equality. Minimum lengths of 6 are inclusive. For example, name "camera",
        // password "abcdef" and repeat "abcde" stop at the repeat being too short, while repeat
        // "abcdeg" reaches the mismatch.
        if(TextUtils.isEmpty(accountName)){
            mConfigAccountView.showAccountNotNull();
        }else if(accountName.length() < MIN_LIN_ACCOUNT){
            mConfigAccountView.showAccountTooShort();
        }else if(TextUtils.isEmpty(accountPassword)){
            mConfigAccountView.showPasswordNotNull();
        }else if(accountPassword.length() < MIN_LIN_PASSWORD){
            mConfigAccountView.showPasswordTooShort();
        }else if(TextUtils.isEmpty(accountPasswordAgain)) {
            mConfigAccountView.showAgainPasswordNotNull();
        }else if (accountPasswordAgain.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showAgainPasswordTooShort();
        }else if(accountPassword.equals(accountPasswordAgain)){
            return true;
        }else{
            mConfigAccountView.showPasswordNotEqual();
        }
        return false;
    }

    @Override
    public void startConfigAccountTask(final String accountNameNew, final String accountPasswordNew, final String accountPasswordAgainNew) {
        if(isConfigAccount){
            return;
        }
        // The loading dialog is shown before validation and closed again in the else branch when
        // validation fails.
        mConfigAccountView.showConfigAccountLoadingAnim();
        if(isValidAccount(accountNameNew, accountPasswordNew, accountPasswordAgainNew)){
            isConfigAccount = true;
            // The new values are kept in fields because both the worker thread and the later cloud
            // sync read them.
            mAccountName = accountNameNew;
            mAccountPassword = accountPasswordNew;
            new Thread("FoscamModifyDefaultThread") {
                @Override
                public void run() {
                    // Opens an SDK handle to the device held by FoscamDeviceManager, using its LAN
                    // IP, serial number and ports and the default account admin with an empty
                    // password. A result above 0 is a usable handle.
                    int nCode = FosSdkJNI.Create(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp()
                            , FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(), "admin", "",
                            FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
                            FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(), 0, 0);

                    if(nCode > 0){
                        // Login waits up to 6000 and the change up to 1000, in SDK timeout units.
                        // Logout and release always run before the result is posted.
                        if(FosSdkJNI.Login(nCode, -1, 6000) == 0){
                            int nRet = FosSdkJNI.ChangeUserNameAndPwdTogether(nCode, 1000,
                                    "admin", mAccountName, "", mAccountPassword) ;
                            FosSdkJNI.Logout(nCode, 300);
                            FosSdkJNI.Release(nCode);
                            // The change result itself is posted as the message code, so its value
                            // selects the handler branch.
                            myHandler.sendEmptyMessage(nRet);
                        }else{
                            // 登陆失败（默认账号admin密码''）
                            FosSdkJNI.Logout(nCode, 300);
                            FosSdkJNI.Release(nCode);
                            myHandler.sendEmptyMessage(1);
                        }
                    }else{
                        myHandler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }else{
            mConfigAccountView.dismissConfigAccountLoadingAnim();
        }
    }

    @Override
    public void startConfigAccountTask(String oldAccountName, String oldAccountPassword, String accountNameNew,
                                       String accountPasswordNew, String accountPasswordAgainNew) {
    }

    /**
     * 同步新绑定的摄像机账号密码到云端
     */
    private void sycAccount2IotpYun() {
        // Registers this presenter for the HTTP callbacks before posting. It then sends the
        // device's serial, the new credentials, the network details and the device type to
        // devices/p2p with the stored ToKen value, converting numbers to strings.
        util.setEntireCallback(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("p2pSerialNum", FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum());
        params.put("p2pUsername", mAccountName);
        params.put("p2pPassword", mAccountPassword);
        params.put("macAddress", FoscamDeviceManager.getInstance().getmFoscamDevice().getMacAddress());
        params.put("innerIp", FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp());
        params.put("port", FoscamDeviceManager.getInstance().getmFoscamDevice().getPort() + "");
        params.put("mediaPort", FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort() + "");
        params.put("dns", FoscamDeviceManager.getInstance().getmFoscamDevice().getDns());
        params.put("type", FoscamDeviceManager.getInstance().getmFoscamDevice().getType() + "");
        util.Post("devices/p2p", params, HttpCmdEventCode.DEVICE_ADDING_P2P, MySampleDate.get().getStringValue("ToKen"));
    }

    @Override
    public void onSuccess(int statusCode, String content, int tag) {
        // Replies tagged with other event codes are ignored.
        if(HttpCmdEventCode.DEVICE_ADDING_P2P == tag){
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS);
        }
    }

    @Override
    public void onError(int errCode, String error, int tag) {
        if(HttpCmdEventCode.DEVICE_ADDING_P2P == tag){
            // The error code goes in arg1 and reaches the view as a string, where 2001 selects the
            // warning dialog.
            Message message = myHandler.obtainMessage();
            message.what = FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL;
            message.obj = error;
            message.arg1 = errCode;

            myHandler.sendMessage(message);
        }
    }
}
