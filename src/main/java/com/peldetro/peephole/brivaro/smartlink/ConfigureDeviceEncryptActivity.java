/*
 * Drives the step that sends an encryption host and key to the device at BrivaroManager.unicastIP.
 * It shows an animated progress view and switches to a failure view on error or after one minute.
 * The request starts in onResume and stops in onPause, and the EventBus subscription follows the
 * same cycle, so results arrive only while the screen is visible. A ConfigureEncryptInfoEvent with
 * status 0 cancels the timeout and opens RegisterBrivaroDeviceActivity, and statuses 1 to 4 show
 * the failure view. Back and retry return to BrivaroScanQrcodeActivity and close this screen.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.event.ConfigureEncryptInfoEvent;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigureDeviceEncryptActivity extends MyBaseActivity {

    private static final String TAG = "ConfigureDeviceEncryptActivity";

    private TextView customizedTitle;

    private ImageView customizedUpback;
    private AnimationDrawable mAddArrowAnim = null;

    private LinearLayout scanLayout;
    private LinearLayout scanFailedLayout;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add);
        initViews();
        showConfigureEncryptKeyViews();
        // Registered here, unregistered in onPause and registered again in onResume.
        EventBus.getDefault().register(this);

        // Logs in through the manager only when its static isLogin flag is false, so creating the
        // screen again does not repeat the login.
        if (!BrivaroManager.isLogin) {
            Lg.e(TAG, "userLogin***************");
            BrivaroManager.getInstance().userLogin();
        }
        // Scheduled once per onCreate and never restarted on resume; success or onDestroy
        // cancels it.
        startToTimeOut();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListView() {

    }

    private void initViews() {
        customizedUpback = findViewById(R.id.customizedActionbarUpback);
        customizedTitle = findViewById(R.id.customizedActionbarTitle);

        customizedTitle.setText(getResources().getString(R.string.config_wifi));

        scanLayout = findViewById(R.id.deviceAdd_BasedLayout);
        scanFailedLayout = findViewById(R.id.deviceAddFailed_BasedLayout);
        // The same listener serves the retry button and the up-back arrow, until
        // goBoundDeviceNetDisconnectFailedUI replaces the retry one.
        OnClickNoDoubleListener backListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (v.getId() == R.id.failedReason_retry || v.getId() == R.id.customizedActionbarUpback) {
                    goSanQrcode();
                }
            }
        };
        findViewById(R.id.failedReason_retry).setOnClickListener(backListener);
        customizedUpback.setOnClickListener(backListener);
    }

    private void showConfigureEncryptKeyViews() {
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        TextView addStatus = findViewById(R.id.addStatus);
        addStatus.setText(getResources().getString(R.string.add_remind_set_key));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the back arrow that was hidden during progress, so the user can return to scanning.
     */
    private void showConfigureEncryptKeyFailedViews() {
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));

        scanLayout.setVisibility(View.GONE);
        scanFailedLayout.setVisibility(View.VISIBLE);
        dismissSmartLinkFlowAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the animation when none exists yet or after onPause has stopped it, so one that
        // is already running is not restarted.
        if (mAddArrowAnim == null || !mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        // Needed because onPause unregisters. On the first resume onCreate has already registered,
        // and the check skips a second register, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Sends the request on every resume, because onPause stops it each time the screen leaves
        // the foreground.
        configureDeviceEncryp();
    }

    private void showSmartLinkFlowAnimation() {
        ImageView mAddConnectAnim = this.findViewById(R.id.add_connect_anim);
        // Assumes the image's drawable is an AnimationDrawable; any other drawable throws a
        // ClassCastException here.
        mAddArrowAnim = (AnimationDrawable) mAddConnectAnim.getDrawable();
        mAddArrowAnim.start();
    }


    private void dismissSmartLinkFlowAnimation() {
        if (mAddArrowAnim != null) {
            mAddArrowAnim.stop();
        }
    }

    /**
     * Starts the scan screen without the Wi-Fi extras and finishes this one, so navigating back
     * does not return here.
     */
    private void goSanQrcode() {
        Intent intent = new Intent(this, BrivaroScanQrcodeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all keys count as handled, but only back does anything:
        // it goes to the QR scan screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goSanQrcode();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Stops the device request before unregistering, so no result is expected while paused;
        // the one-minute timer is not stopped here and keeps counting.
        BrivaroManager.getInstance().stopConfigureDeviceEncrypt();
        dismissSmartLinkFlowAnimation();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void initButton() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureEncryptForPlugin(ConfigureEncryptInfoEvent event) {
        if (event != null) {
            int status = event.getStatus();
            // Status 0 is success and 1 to 4 all lead to the same failure view; any other value is
            // ignored and the screen keeps waiting.
            switch (status) {
                case 0: {
                    if (timer != null) {
                        // Cancelling before leaving stops the timeout from later switching this
                        // screen to the failure view.
                        timer.cancel();
                        timer = null;
                    }
                    goAddDeviceToIotpUI();
                }
                break;
                case 1:
                case 2:
                case 3:
                case 4:
                    dismissSmartLinkFlowAnimation();
                    showConfigureEncryptKeyFailedViews();
                    break;
            }
        }
    }


    private void goAddDeviceToIotpUI() {
        // This screen is not finished, so it stays below the registration screen, and onPause
        // stops its request there.
        Intent intent = new Intent(this, RegisterBrivaroDeviceActivity.class);
        startActivity(intent);
    }

    private void configureDeviceEncryp() {
        // Joins host and key with a colon; for example, host h and key k give the argument h:k.
        String encryptArg = BrivaroManager.encryptHost + ":" + BrivaroManager.encryptKey;
        BrivaroManager.getInstance().configureDeviceEncrypt(BrivaroManager.unicastIP, encryptArg);
    }
    private void startToTimeOut(){
        timer = new Timer();
        // Fires once, 60 seconds (1000 * 60 ms) after onCreate, whether or not the screen is
        // paused, and hands the work to the inherited run method.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ConfigureDeviceEncryptActivity.this.run(()->{
                    String errTitle = getResources().getString(R.string.t1_add_remind_message14);
                    String errDetail1 = getResources().getString(R.string.t1_add_remind_message11);
                    String errDetail2 = getResources().getString(R.string.t1_add_remind_message12);
                    goBoundDeviceNetDisconnectFailedUI(errTitle, errDetail1, errDetail2);
                    // Clearing the field lets onDestroy skip cancelling a timer that has already
                    // fired.
                    timer = null;
                });

            }
        },1000 * 60);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout so it cannot change views after the screen is destroyed.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
    /**
     * Expects at least three messages, the title, the detail and the sub-detail at indexes 0 to 2;
     * fewer throws an ArrayIndexOutOfBoundsException.
     */
    private void goBoundDeviceNetDisconnectFailedUI(String... errMsg) {
        scanLayout.setVisibility(View.GONE);
        scanFailedLayout.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.failedReason);
        title.setText(errMsg[0]);

        TextView detail = findViewById(R.id.failedReasonDetail_1);
        detail.setText(errMsg[1]);

        TextView subDetail = findViewById(R.id.failedReasonDetail_2);
        subDetail.setVisibility(View.VISIBLE);
        subDetail.setText(errMsg[2]);

        Button rebind = findViewById(R.id.failedReason_retry);
        // Replaces the shared listener, so after a timeout retry only closes this screen instead
        // of opening the scan screen.
        rebind.setOnClickListener(v -> finish());
    }
}
