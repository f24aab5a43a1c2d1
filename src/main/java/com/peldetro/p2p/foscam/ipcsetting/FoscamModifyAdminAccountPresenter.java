/*
 * Changes the camera's admin account and then syncs the new credentials to the cloud, rolling the
 * camera back if that sync fails. The old credentials are validated and compared with the device's
 * stored p2p credentials, and a mismatch is reported to the view. On a match, the new credentials
 * are validated and a background thread makes the native change call, posting its result code to
 * the handler. A result of 0 starts an HTTP PUT, whose callback posts a success or failure event
 * back to the same handler. The five account fields are written at the start and read by every
 * later step, so the flow relies on that first call.
 */
package com.peldetro.p2p.foscam.ipcsetting;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.p2p.foscam.ConfigAccountContract;
import com.peldetro.p2p.foscam.HttpCmdEventCode;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;
import com.peldetro.widget.MySampleDate;

import java.util.HashMap;

public class FoscamModifyAdminAccountPresenter implements ConfigAccountContract.IConfigAccountPresenter,
        HttpUtil.OnHttpCallback{
    /**
     * Both minimums are checked with `<`, so a 6-character value passes and a 5-character value
     * fails.
     */
    private final static int MIN_LIN_ACCOUNT = 6;
    private final static int MIN_LIN_PASSWORD = 6;

    /**
     * Every validation message and progress change goes through this view, and it is never
     * null-checked, so the constructor needs a non-null view.
     */
    private ConfigAccountContract.IConfigAccountView mConfigAccountView = null;

    /**
     * These fields are filled only after the old credentials validate, and are later read by the
     * handler and both worker threads.
     */
    private String mOldAccountName = "";
    private String mOldAccountPassword = "";

    private String mNewAccountName = "";
    private String mNewAccountPassword = "";
    private String mNewAccountAgainPassword = "";

    public FoscamModifyAdminAccountPresenter(ConfigAccountContract.IConfigAccountView configAccountView) {
        mConfigAccountView = configAccountView;
    }

    /**
     * This overload does nothing; the five-argument overload drives the whole flow.
     */
    @Override
    public void startConfigAccountTask(String string, String accountName, String accountPassword) {

    }

    @Override
    public void startConfigAccountTask(String oldAccountName, String oldAccountPassword, String newAccountName, String newAccountPassword, String newAccountAgainPassword) {
        // The loading animation is shown before validation, so each failure path below must
        // dismiss it.
        mConfigAccountView.showConfigAccountLoadingAnim();
        // Only the old credentials are checked here; the new ones are validated later in the
        // handler, once the old ones match the device.
        if (isValidAccount(oldAccountName, oldAccountPassword)) {
            mOldAccountName = oldAccountName;
            mOldAccountPassword = oldAccountPassword;

            mNewAccountName = newAccountName;
            mNewAccountPassword = newAccountPassword;
            mNewAccountAgainPassword = newAccountAgainPassword;
            // 判断旧密码是不是用户名与密码
            String firstAdminName = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername();
            String firstAdminPwd = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword();

            // 判断输入的用户名密码和设备的管理员哪一个一样，如果相同，修改后直接往平台同步设备的u密码
            if (mOldAccountName.equals(firstAdminName) && mOldAccountPassword.equals(firstAdminPwd)) {
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS);
            } else {
                // Message 2 is handled as "old name or password wrong".
                myHandler.sendEmptyMessage(2);
            }
        } else {
            mConfigAccountView.dismissConfigAccountLoadingAnim();
        }
    }

    @Override
    public boolean isValidAccount(String userName, String password, String confrimPassword) {
        if (TextUtils.isEmpty(userName)) {
            mConfigAccountView.showAccountNotNull();
        } else if (userName.length() < MIN_LIN_ACCOUNT) {
            mConfigAccountView.showAccountTooShort();
        } else if (TextUtils.isEmpty(password)) {
            mConfigAccountView.showPasswordNotNull();
        } else if (password.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showPasswordTooShort();
        } else if (TextUtils.isEmpty(confrimPassword)) {
            mConfigAccountView.showAgainPasswordNotNull();
        } else if (confrimPassword.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showAgainPasswordTooShort();
        } else if (password.equals(confrimPassword)) {
            return true;
        } else {
            mConfigAccountView.showPasswordNotEqual();
        }
        return false;
    }

    @Override
    public boolean isValidAccount(String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            mConfigAccountView.showOldAccountNotNull();
        } else if (userName.length() < MIN_LIN_ACCOUNT) {
            mConfigAccountView.showOldAccountTooShort();
        } else if (TextUtils.isEmpty(password)) {
            mConfigAccountView.showOldPasswordNotNull();
        } else if (password.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showOldPasswordTooShort();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean isConfigAccount() {
        // Always reports false.
        return false;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the presenter; worker threads and HTTP callbacks post here instead of touching
     * the view directly.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // `what` holds either an event code or the raw native result code posted by the change
            // thread.
            switch (msg.what) {
                case 2:
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    mConfigAccountView.showOldAccountNameAndPasswordError();
                    break;
                case 0:
                    // Camera accepted the new account, sync it to the cloud
                    sycDeviceAccount2IotpYun();
                    break;
                case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS:
                    // The new credentials are validated only after the old ones matched the
                    // device, so a bad new value never reaches the camera.
                    if (isValidAccount(mNewAccountName, mNewAccountPassword, mNewAccountAgainPassword)) {
                        sycDeviceAccount2FosYun();
                    } else {
                        mConfigAccountView.dismissConfigAccountLoadingAnim();
                    }
                    break;
                case 267386880:
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS:
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    // The device model takes the new credentials only after both the camera and
                    // the cloud accepted them. The next match check in `startConfigAccountTask`
                    // then compares against these values.
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(mNewAccountName);
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(mNewAccountPassword);
                    mConfigAccountView.modifyAccountSuccess();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL:
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    // The camera already holds the new account, so it is switched back before the
                    // failure is shown.
                    recoveryDeviceAccount();
                    // The payload is the HTTP status code as a string, set in `onError`.
                    String e = (String) msg.obj;
                    mConfigAccountView.syncAccount2IotpYunFail(e);
                    break;
                default:
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    break;
            }
        }
    };

    /**
     * Modify Admin Account Of Camera
     */
    private void sycDeviceAccount2FosYun() {
        new Thread("FoscamModifyDefaultThread") {
            @Override
            public void run() {
                // This blocking native call runs off the handler thread with a 1000 ms timeout;
                // arguments go old name, new name, old password, new password.
                int mCGIResult = FosSdkJNI.ChangeUserNameAndPwdTogether(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000,// 1s
                        mOldAccountName, mNewAccountName, mOldAccountPassword, mNewAccountPassword);
                // The raw result code becomes the message code, so 0 leads to the cloud sync and
                // other values reach the remaining cases.
                myHandler.sendEmptyMessage(mCGIResult);
            }
        }.start();
    }

    /**
     * Restore the previous admin account of the camera
     */
    private void recoveryDeviceAccount() {
        new Thread("FoscamRecoveryAccountThread") {
            @Override
            public void run() {
                // Uses the same call with the old and new arguments swapped. The result is only
                // logged, and the view is not told whether the rollback worked.
                int mCGIResult = FosSdkJNI.ChangeUserNameAndPwdTogether(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000,// 1s
                        mNewAccountName, mOldAccountName, mNewAccountPassword, mOldAccountPassword);
                Lg.e(Thread.currentThread().getName(), "JNI RESULT = " + mCGIResult);
            }
        }.start();
    }

    /*=========================Synchronous Account to iotp============================*/
    /**
     * @desc Synchronous Account to iotp
     */
    private void sycDeviceAccount2IotpYun() {
        // The body carries only the new p2p credentials under the keys the PUT sends.
        HashMap<String, String> rs = new HashMap<>();
        rs.put("p2pUsername", mNewAccountName);
        rs.put("p2pPassword", mNewAccountPassword);
        HttpUtil m = HttpUtil.getI();
        m.setEntireCallback(this);
        // Sends a PUT to `devices/<deviceId>` with the stored token. The request id lets
        // `onSuccess` and `onError` recognise this response.
        m.Put("devices/" + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId(), rs, HttpCmdEventCode.CONFIGDEVICE_P2P_ACCOUNT, MySampleDate.get().getStringValue("ToKen"));
    }

    @Override
    public void onSuccess(int statusCode, String response, int id) {
        // Responses with any other request id are ignored.
        if (id == HttpCmdEventCode.CONFIGDEVICE_P2P_ACCOUNT) {
            // Modify user name and password success, save to local.
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS);
        }
    }

    @Override
    public void onError(int statusCode, String response, int id) {
        if (id == HttpCmdEventCode.CONFIGDEVICE_P2P_ACCOUNT) {
            // Recovery device user name and password to old.
            Message message = myHandler.obtainMessage();
            message.what = FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL;
            message.obj = Integer.toString(statusCode);
            myHandler.sendMessage(message);
        }
    }
}
