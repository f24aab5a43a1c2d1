/*
 * Runs the scan step of the add flow. Each onResume asks BrivaroManager to scan for the device
 * whose UUID it holds, and onPause stops the scan, the animation and the EventBus subscription.
 * The result comes back as a SmartLinkEvent on the main thread. Status 0 saves the reported
 * unicast IP in BrivaroManager.unicastIP and moves on to ObtainHostInfoActivity; statuses 1 to 3
 * show the failure panel. Retry restarts the scan in place, and the back key or the up arrow go to
 * BrivaroScanQrcodeActivity.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.event.SmartLinkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanEncryptDeviceActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = "ScanEncryptDeviceActivity";

    /**
     * Looked up once in initViews; its drawable must be an AnimationDrawable for the animation
     * methods to work.
     */
    private ImageView mArrowIv = null;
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

        showScanViews();

        EventBus.getDefault().register(this);

        // Logs in only when BrivaroManager.isLogin is false.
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
        findViewById(R.id.failedReason_retry).setOnClickListener(this);
        customizedUpback.setOnClickListener(this);
        mArrowIv = (ImageView) findViewById(R.id.add_connect_anim);
    }

    private void showScanViews(){
        // Hidden while scanning; it reappears together with the failure panel.
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        ((TextView)findViewById(R.id.addStatus)).setText(getResources().getString(R.string.add_remind_scan));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    private void showScanFailedViews(){
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        scanLayout.setVisibility(View.GONE);
        scanFailedLayout.setVisibility(View.VISIBLE);

        dismissSmartLinkFlowAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the animation on the first resume or after onPause stopped it, and leaves a
        // running one alone.
        if (mAddArrowAnim == null || !mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Needs getBrivaroDevice to return a device at this point, or the call throws
        // NullPointerException; each resume starts a new scan after onPause stopped the old one.
        BrivaroManager.getInstance().scanPlugin(BrivaroManager.getInstance().getBrivaroDevice().getDeviceUuid());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.customizedActionbarUpback:
                goSanQrcode();
                break;
            // Retry stays on this screen: it restores the scanning views, restarts the animation
            // and sends the same scan request as onResume.
            case R.id.failedReason_retry:
                showScanViews();
                showSmartLinkFlowAnimation();
                BrivaroManager.getInstance().scanPlugin(BrivaroManager.getInstance().getBrivaroDevice().getDeviceUuid());
                break;
            default:
                break;
        }
    }

    /*show scanning animation*/
    private void showSmartLinkFlowAnimation()
    {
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
            // Back goes to the QR scan screen; returning true for every key code marks all keys as
            // handled.
            case KeyEvent.KEYCODE_BACK:
                goSanQrcode();
            break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        dismissSmartLinkFlowAnimation();
        EventBus.getDefault().unregister(this);
        // Stops the scan so it does not keep running while this screen is hidden; onResume starts
        // a new one.
        BrivaroManager.getInstance().stopScanPlugin();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanPluginEvent(SmartLinkEvent event){
        if(event != null){
            switch (event.getStatus()){
                // Status 0 carries the replying device's address, which is stored statically so
                // later steps can read it after this screen finishes.
                case 0:
                    BrivaroManager.unicastIP = event.getUnicastIp();
                    goObtainEncryptUI();
                    break;
                // 1, 2 and 3 show the same failure panel; any other value is ignored and the
                // animation keeps running.
                case 1:
                case 2:
                case 3:
                    showScanFailedViews();
                    break;
            }
        }
    }

    private void goObtainEncryptUI(){
        startActivity(new Intent(this, ObtainHostInfoActivity.class));
        finish();
    }
}
