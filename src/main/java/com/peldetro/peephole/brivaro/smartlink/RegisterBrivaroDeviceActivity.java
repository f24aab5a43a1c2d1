/*
 * Shows a waiting screen while BrivaroManager adds the device to the account, then reacts to the
 * RegisterBrivaroEvent that reports the outcome. Each onResume restarts the frame animation,
 * re-registers on EventBus and calls addCatEyeToIotp again; onPause stops the animation and
 * unregisters. Status 1 opens RegisterCompletedActivity, status 2001 shows the failure panel plus
 * a message whose listener opens HnActivity, and any other status shows only the failure panel.
 * Retry, the up arrow and the back key all return to BrivaroScanQrcodeActivity rather than
 * repeating the request.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.event.garrotia.RegisterBrivaroEvent;
import com.ralsanix.OnClickNoDoubleListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterBrivaroDeviceActivity extends MyBaseActivity
{
    private static final String TAG = "RegisterBrivaroDeviceActivity";

    private ImageView customizedUpback;
    private TextView customizedTitle;
    private LinearLayout scanLayout;
    private LinearLayout scanFailedLayout;

    /**
     * Null until showSmartLinkFlowAnimation runs, which is why dismissSmartLinkFlowAnimation
     * checks before stopping.
     */
    private AnimationDrawable mAddArrowAnim = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add);
        initViews();

        showRegisterDeviceViews();

        EventBus.getDefault().register(this);

        // Logs in only when BrivaroManager.isLogin says no session exists.
        if(!BrivaroManager.isLogin){
            BrivaroManager.getInstance().userLogin();
        }
    }

    private void initViews(){
        customizedUpback = (ImageView) findViewById(R.id.customizedActionbarUpback);
        customizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        scanLayout = (LinearLayout) findViewById(R.id.deviceAdd_BasedLayout);
        scanFailedLayout = (LinearLayout) findViewById(R.id.deviceAddFailed_BasedLayout);
        // The same listener serves the retry button and the up-back arrow.
        OnClickNoDoubleListener backListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Retry does not resend the request on this screen; both views send the user back
                // to the QR scan screen to start over.
                if(v.getId() == R.id.failedReason_retry || v.getId() == R.id.customizedActionbarUpback){
                    goSanQrcode();
                }
            }
        };
        findViewById(R.id.failedReason_retry).setOnClickListener(backListener);
        customizedUpback.setOnClickListener(backListener);
    }

    private void showRegisterDeviceViews(){
        // Hidden while waiting, so during registration the only exit is the back key.
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        ((TextView)findViewById(R.id.addStatus)).setText(getResources().getString(R.string.add_remind_register));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the scan layout and shows the failure layout, along with the arrow, the title and
     * the stopped animation.
     */
    private void showRegisterDeviceFailedViews(){
        // The arrow comes back with the failure panel as one way out to the QR scan screen.
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        scanLayout.setVisibility(View.GONE);
        scanFailedLayout.setVisibility(View.VISIBLE);

        dismissSmartLinkFlowAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the animation on the first resume and again after onPause stopped it.
        if (mAddArrowAnim == null || !mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        // onCreate has registered already, and EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //to add device to account.
        BrivaroManager.getInstance().addCatEyeToIotp();
    }

    /*show scanning animation*/
    private void showSmartLinkFlowAnimation()
    {
        // Looked up on each call; the drawable must be an AnimationDrawable or the cast throws.
        ImageView mArrowIv = (ImageView) findViewById(R.id.add_connect_anim);
        mAddArrowAnim = (AnimationDrawable) mArrowIv.getDrawable();
        mAddArrowAnim.start();
    }

    private void dismissSmartLinkFlowAnimation()
    {
        if(mAddArrowAnim != null)
        {
            mAddArrowAnim.stop();
        }
    }

    private void goSanQrcode(){
        startActivity(new Intent(this, BrivaroScanQrcodeActivity.class));
        finish();
    }

    /**
     * Back goes to the QR scan screen; returning true for every key code marks all keys as
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                goSanQrcode();
            }
            break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        dismissSmartLinkFlowAnimation();
        // Results arriving while paused are not delivered here; onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Runs on the main thread, so the handler can switch views and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterBrivaroDeviceEvent(RegisterBrivaroEvent event){
        int status = event.getStatus();
        if(status == 1){
            goAddingCompleted();
        }else{
            // For status 2001 the failure panel is shown, followed by a message with no cancel
            // option; its listener opens HnActivity and finishes this screen.
            if(status == 2001){
                showRegisterDeviceFailedViews();
                //跳转到首页检查
                showWarningMessageWithoutCancel(R.string.main_add_device_repeat,(dialog, which) -> {
                    startActivity(new Intent(this,HnActivity.class));
                    finish();
                });

            }
            // Every status other than 1 ends with the failure panel, including 2001 after its
            // message is set up.
            showRegisterDeviceFailedViews();
        }

    }

    private void goAddingCompleted(){
        // This activity is not finished, so it stays on the back stack below the completion
        // screen.
        startActivity(new Intent(this, RegisterCompletedActivity.class));
    }

    /**
     * Left empty; this screen builds its views in initViews from onCreate instead.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {

    }
}
