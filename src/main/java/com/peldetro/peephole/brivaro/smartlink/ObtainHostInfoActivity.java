/*
 * Shows a waiting screen with a frame animation while BrivaroManager is asked for host and key
 * data. When an ObtainEncryptKeyEvent reports status 1, it moves on to the encryption setup
 * screen; any other status shows a failure panel with a retry button. onCreate builds the views
 * and logs in if BrivaroManager.isLogin is false. Each onResume restarts the animation,
 * re-registers on EventBus and repeats the getHostAndKey request. Replies arrive on the main
 * thread through onObtainEncryptKeyEventBus, and the back key or the up arrow leave for
 * BrivaroScanQrcodeActivity.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.app.Activity;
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
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.event.garrotia.ObtainEncryptKeyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ObtainHostInfoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ObtainHostInfoActivity";

    /**
     * Set once in initViews; its drawable is cast to AnimationDrawable each time the animation
     * starts.
     */
    private ImageView mArrowIv = null;
    /**
     * Null until the first showSmartLinkFlowAnimation, which is why dismissSmartLinkFlowAnimation
     * checks for null before stopping.
     */
    private AnimationDrawable mAddArrowAnim = null;

    private ImageView customizedUpback;
    private TextView customizedTitle;
    private LinearLayout scanLayout;
    private LinearLayout scanFailedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add);
        initViews();

        showObtainEncryptKeyViews();

        // Registered here and unregistered in onPause; onResume registers again after a pause.
        EventBus.getDefault().register(this);

        // Only logs in when no session is flagged, so coming back to this screen with a session
        // skips the call.
        if(!BrivaroManager.isLogin){
            Lg.e(TAG,"userLogin***************");
            BrivaroManager.getInstance().userLogin();
        }
    }

    private void initViews(){
        customizedUpback = (ImageView) findViewById(R.id.customizedActionbarUpback);
        customizedUpback.setOnClickListener(this);
        customizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        scanLayout = (LinearLayout) findViewById(R.id.deviceAdd_BasedLayout);
        scanFailedLayout = (LinearLayout) findViewById(R.id.deviceAddFailed_BasedLayout);
        // Until the failure panel installs its own listener, a retry click reaches onClick, which
        // does nothing with it.
        findViewById(R.id.failedReason_retry).setOnClickListener(this);
        mArrowIv = (ImageView) findViewById(R.id.add_connect_anim);
    }

    private void showObtainEncryptKeyViews(){
        // The up arrow is hidden while waiting, so the only ways out are the back key or a reply
        // event.
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        ((TextView)findViewById(R.id.addStatus)).setText(getResources().getString(R.string.add_remind_get_key));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Needs at least four strings: index 0 is the headline and 1 to 3 fill the three detail lines,
     * so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private void showObtainEncryptKeyFailedViews(String... failedRessons){
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.add_title_fail));
        scanLayout.setVisibility(View.GONE);
        scanFailedLayout.setVisibility(View.VISIBLE);

        // Stops the frame animation, which would otherwise keep running behind the hidden scan
        // layout.
        dismissSmartLinkFlowAnimation();

        ((TextView)findViewById(R.id.failedReason)).setText(failedRessons[0]);
        ((TextView)findViewById(R.id.failedReasonDetail_1)).setText(failedRessons[1]);
        TextView reasonDetail_Second = (TextView) findViewById(R.id.failedReasonDetail_2);
        reasonDetail_Second.setVisibility(View.VISIBLE);
        reasonDetail_Second.setText(failedRessons[2]);
        TextView reasonDetail_third = (TextView) findViewById(R.id.failedReasonDetail_3);
        reasonDetail_third.setVisibility(View.VISIBLE);
        reasonDetail_third.setText(failedRessons[3]);
        Button retryBtn = (Button) findViewById(R.id.failedReason_retry);
        retryBtn.setText(getResources().getString(R.string.retry));
        // Replaces the listener set in initViews, so from now on retry switches back to the
        // waiting views and asks for host and key again without waiting for another onResume.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showObtainEncryptKeyViews();
                BrivaroManager.getInstance().getHostAndKey();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the animation on the first resume or after onPause stopped it, and leaves a
        // running one alone.
        if (mAddArrowAnim == null || !mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        // onCreate already registered for the first resume, and EventBus throws on a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Every resume sends a fresh request, and its reply only reaches this screen while it is
        // registered.
        BrivaroManager.getInstance().getHostAndKey();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.customizedActionbarUpback:
                goSanQrcode();
                break;
            default:
                break;
        }
    }

    /*show scanning animation*/
    private void showSmartLinkFlowAnimation()
    {
        // Throws ClassCastException if the image's drawable is not an AnimationDrawable.
        mAddArrowAnim =  (AnimationDrawable) mArrowIv.getDrawable();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            // Back leads to the QR scan screen instead of the previous activity; returning true
            // for every key code marks all keys as handled.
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
        // Unregisters so a reply arriving while paused is not delivered here; onResume registers
        // again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void goConfigureEncryptKeyUI(){
        startActivity(new Intent(this, ConfigureDeviceEncryptActivity.class));
        finish();
    }

    /**
     * Delivered on the main thread so views can be changed directly. A null event is ignored;
     * status 1 opens ConfigureDeviceEncryptActivity and finishes, any other status shows the
     * failure panel with three string resources and a fixed fourth line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainEncryptKeyEventBus(ObtainEncryptKeyEvent event){
        if(event != null){
            if(event.getStatus() == 1){
                goConfigureEncryptKeyUI();
            }else{
                showObtainEncryptKeyFailedViews(getResources().getString(R.string.t1_add_remind_message10),
                                        getResources().getString(R.string.t1_add_remind_message11),
                                        getResources().getString(R.string.t1_add_remind_message12),
                                        "无效资源");
            }
        }
    }
}
