/*
 * Checks the account name and password, then runs the device login on a background thread that
 * reports back through a Handler. A successful login makes the handler post the credentials and
 * the current device's details to the server. The HTTP callbacks post their results to the same
 * handler, which clears the busy flag and calls the matching view method. The busy flag blocks a
 * second task from starting while one is running.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.p2p.foscam.ConfigAccountContract;
import com.peldetro.p2p.foscam.HttpCmdEventCode;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;
import com.peldetro.p2p.foscam.ipcsetting.FoscamDeviceLoginRunnable;
import com.peldetro.widget.MySampleDate;

import java.util.HashMap;

public class FoscamConfigAccountPresenter implements ConfigAccountContract.IConfigAccountPresenter, HttpUtil.OnHttpCallback {
    private static final String TAG = "FoscamConfigAccountPresenter";

    /**
     * Both minimums are counted on the text as received. The activity trims it first, so " abc12 "
     * becomes "abc12", whose 5 characters fail the 6-character check.
     */
    private static final int MIN_LIN_ACCOUNT = 6;
    private static final int MIN_LIN_PASSWORD = 6;

    private ConfigAccountContract.IConfigAccountView mConfigAccountView = null;

    private String mAccountName = "";
    private String mAccountPassword = "";
    private boolean isConfigAccount = false; //正在绑定设备的时候为true，绑定成功或失败为false

    public FoscamConfigAccountPresenter(ConfigAccountContract.IConfigAccountView view) {
        mConfigAccountView = view;
    }

    @Override
    public void startConfigAccountTask(String accountName, String password, String extra) {
        // A repeated submit while a task runs is dropped, and no second spinner is shown.
        if (isConfigAccount)
            return;
        // The spinner is shown before validation, so the failing branch has to dismiss it again.
        mConfigAccountView.showConfigAccountLoadingAnim();
        if (isValidAccount(accountName, password)) {
            // Set before the thread starts, so a tap that arrives during the login sees the flag
            // and is ignored.
            isConfigAccount = true;
            mAccountName = accountName;
            mAccountPassword = password;
            //执行配网任务

            FoscamDeviceLoginRunnable loginRunnable = new FoscamDeviceLoginRunnable(myHandler, mAccountName, mAccountPassword);
            // The runnable gets the handler, so its results come back as messages rather than
            // direct calls.
            new Thread(loginRunnable, "ConfigAccountThread").start();
        } else {
            mConfigAccountView.dismissConfigAccountLoadingAnim();
        }
    }

    @Override
    public boolean isValidAccount(String account, String password) {
        return isValidAccount(account, password, null);
    }

    /**
     * Only the first failing check is reported. For example, account "abc" with an empty password
     * triggers just showAccountTooShort.
     */
    @Override
    public boolean isValidAccount(String account, String password, String againPassword) {
        //验证账号、密码合法性
        if (TextUtils.isEmpty(account)) {
            mConfigAccountView.showAccountNotNull();
            return false;
        } else if (account.length() < MIN_LIN_ACCOUNT) {
            mConfigAccountView.showAccountTooShort();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            mConfigAccountView.showPasswordNotNull();
            return false;
        } else if (password.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showPasswordTooShort();
            return false;
        }


        //再次检测密码
        if (againPassword != null) {
            if (TextUtils.isEmpty(againPassword)) {
                mConfigAccountView.showAgainPasswordNotNull();
                return false;
            } else if (againPassword.length() < MIN_LIN_PASSWORD) {
                mConfigAccountView.showAgainPasswordTooShort();
                return false;
            }

            if (!password.equals(againPassword)) {
                mConfigAccountView.showPasswordNotEqual();
                return false;

            }
        }

        return true;
    }

    @Override
    public void startConfigAccountTask(String accountName, String accountPassword, String confirmPassword, String router, String router2) {
    }

    @Override
    public boolean isConfigAccount() {
        return isConfigAccount;
    }

    /**
     * 同步账号密码到服务器
     */
    private HttpUtil util = new HttpUtil();

    /**
     * Reads the device currently held by FoscamDeviceManager and sends it with the new credentials
     * and the stored token. Numbers are turned into strings with "" +, so port 80 is sent as "80".
     */
    private void sycAccount2IotpYun() {
        Lg.e(TAG, "sycAccount2IotpYun. ");
        util.setEntireCallback(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("p2pSerialNum", FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum());
        map.put("p2pUsername", mAccountName);
        map.put("p2pPassword", mAccountPassword);
        map.put("macAddress", FoscamDeviceManager.getInstance().getmFoscamDevice().getMacAddress());
        map.put("innerIp", FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp());
        map.put("port", "" + FoscamDeviceManager.getInstance().getmFoscamDevice().getPort());
        map.put("mediaPort", "" + FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort());
        map.put("dns", FoscamDeviceManager.getInstance().getmFoscamDevice().getDns());
        map.put("type", "" + FoscamDeviceManager.getInstance().getmFoscamDevice().getType());

        util.Post("devices/p2p", map, HttpCmdEventCode.DEVICE_ADDING_P2P, MySampleDate.get().getStringValue(
                "ToKen"));
    }

    @Override
    public void onSuccess(int status, String response, int dataId) {
        Lg.e(TAG, "sycAccount2IotpYun success");
        // Responses for other request ids are ignored, so they never end the task.
        if (dataId == HttpCmdEventCode.DEVICE_ADDING_P2P)
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS);
    }

    @Override
    public void onError(int status, String response, int dataId) {
        Lg.e(TAG, "sycAccount2IotpYun failed  : " + response);
        if (dataId == HttpCmdEventCode.DEVICE_ADDING_P2P) {
            Message msg = myHandler.obtainMessage();
            msg.what = FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL;
            msg.obj = response;
            // The HTTP status travels in arg1 and becomes the error code the view compares with
            // 2001. The response body set in obj is not read by the handler.
            msg.arg1 = status;
            myHandler.sendMessage(msg);
        }

    }

    /**
     * Handler() binds to the looper of the thread that creates it. The activity builds this
     * presenter in onCreate, so handleMessage and every view call run on the UI thread, while the
     * worker thread only posts messages.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://用户名或密码错误
                    isConfigAccount = false;
                    mConfigAccountView.showOldAccountNameAndPasswordError();
                    break;
                case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS://同步账号到服务器
                    // The busy flag stays true here, because the task goes on to the server sync
                    // and finishes only when that reports back.
                    sycAccount2IotpYun();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS://同步密码成功
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountSuccess();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL://同步密码失败
                    isConfigAccount = false;
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    mConfigAccountView.syncAccount2IotpYunFail(Integer.toString(msg.arg1));
                    break;
                default:
                    Lg.e(TAG, " msg.what = " + msg.what);
                    // Any other message code clears the flag and is reported as a general failure.
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountFail();
            }

        }
    };
}
