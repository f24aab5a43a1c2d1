/*
 * Runs the waiting screen while a camera joins Wi-Fi. Coming from the connection-type screen, it
 * uses the phone's current Wi-Fi. Otherwise it takes the network from the extras and shows a QR
 * code until the user confirms. Each onResume restarts the two frame animations and asks the
 * presenter to link, and onPause stops both. The presenter answers through three navigation
 * callbacks, each of which opens the next screen and finishes this one.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.helper.Lg;
import com.ralsanix.ComBase;

public class FoscamSmartLinkIpcActivity extends Activity implements FoscamSmartLinkContract.IFoscamSmartLinkView {
    private static final String TAG = "FoscamSmartLinkIpcActivity";
    private TextView mTvWifiName = null;
    private TextView mTvDeviceName = null;
    private AnimationDrawable mSmartLinkArrowAnim = null;
    /**
     * Distinct from mTvWifiName: this view holds the add_ing progress text, formatted with the
     * network name.
     */
    private TextView mTVWifiName = null;
    private View mQRCodeLayout;

    private AnimationDrawable mSmartLinkProgressAnim = null;
    /**
     * Stays empty in connection-type mode, so linking is then started with an empty password.
     */
    private String mWifiName = "";
    private String mWifiPassword = "";
    private int mWifiType = 0;

    private FoscamSmartLinkContract.IFoscamSmartLinkPresenter mFoscamSmartLinkPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foscam_smartlink);

        // The views must be looked up first, because getRemoteData writes into mTvWifiName and
        // mQRCodeLayout.
        initViews();
        getRemoteData();

        mFoscamSmartLinkPresenter = new FoscamSmartLinkPresenter(this);
        mFoscamSmartLinkPresenter.attachView(this);
    }

    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textView = (TextView) findViewById(R.id.customizedActionbarTitle);
        textView.setText(getResources().getString(R.string.Foscam_hard_loading));

        mTvWifiName = (TextView) findViewById(R.id.wifi_name);
        mTvDeviceName = (TextView) findViewById(R.id.device_id);
        showSmartLinkFlowAnimation();

        mTVWifiName = (TextView) findViewById(R.id.wifi_name2);
        showSmartLinkProgress();

        mQRCodeLayout = findViewById(R.id.qrcode_layout);
    }

    private void getRemoteData() {
        Intent intent = getIntent();

        String classname = intent.getStringExtra("classname");
        if (classname != null && classname.equalsIgnoreCase(FoscamConnectionTypeActivity.TAG)) {
            mWifiName =  NetControl.getWifiName(FoscamSmartLinkIpcActivity.this);
            mTvWifiName.setText(mWifiName.trim());
        } else {
            mWifiName = intent.getStringExtra("wifi_name");
            mWifiPassword = intent.getStringExtra("wifi_password");
            mWifiType = intent.getIntExtra("scan_code", 0);

            // The wifi_name extra must be present here. Only the displayed name is trimmed; the
            // untrimmed value is used for the QR text and for linking.
            mTvWifiName.setText(mWifiName.trim());

            //without encode
            String barcodeContent = "<S>" + mWifiName + "</S><P>" + mWifiPassword + "</P><T>" + mWifiType + "</T>";
            // For name Home, password abc and type 0, the text is <S>Home</S><P>abc</P><T>0</T>,
            // rendered as a 250 by 250 bitmap.
            Bitmap bitMap = ComBase.createQRCode(barcodeContent, 250, 250);
            ImageView imageHolder = (ImageView) findViewById(R.id.image);
            imageHolder.setImageBitmap(bitMap);

            //hide add progress anim
            findViewById(R.id.add_anim).setVisibility(View.GONE);
            // The QR panel replaces the progress animation until confirm swaps them back.
            mQRCodeLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.confirm).setOnClickListener(v -> {
                findViewById(R.id.add_anim).setVisibility(View.VISIBLE);
                mQRCodeLayout.setVisibility(View.GONE);
            });

        }

        mTvDeviceName.setText(intent.getStringExtra("devicemodel"));
        // Runs in both modes, so the progress text always shows whichever network name was chosen
        // above.
        mTVWifiName.setText(getString(R.string.add_ing,mWifiName));
    }

    /**
     * The animations are started in initViews and cleared by onPause, so they are restarted only
     * when missing or stopped. Linking is requested on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //初始化进度条
        if (mSmartLinkArrowAnim == null || !mSmartLinkArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        if (mSmartLinkProgressAnim == null || !mSmartLinkProgressAnim.isRunning()) {
            showSmartLinkProgress();
        }

        mFoscamSmartLinkPresenter.startSmartLinkTask(mWifiName, mWifiPassword);
    }

    /**
     * The ImageView's drawable must be an AnimationDrawable, otherwise the cast throws.
     */
    private void showSmartLinkFlowAnimation() {
        ImageView imageView = (ImageView) findViewById(R.id.add_connect_anim);
        mSmartLinkArrowAnim = (AnimationDrawable) imageView.getDrawable();
        mSmartLinkArrowAnim.start();
    }

    /**
     * Nulling the field lets onResume detect that the animation needs restarting.
     */
    private void dismissSmartLinkFlowAnimation() {
        if (mSmartLinkArrowAnim != null) {
            mSmartLinkArrowAnim.stop();
            mSmartLinkArrowAnim = null;
        }
    }

    private void showSmartLinkProgress() {
        ImageView imageView = (ImageView) findViewById(R.id.temp);
        mSmartLinkProgressAnim = (AnimationDrawable) imageView.getDrawable();
        mSmartLinkProgressAnim.start();
    }

    private void dismissSmartLinkProgress() {
        if (mSmartLinkProgressAnim != null) {
            mSmartLinkProgressAnim.stop();
            mSmartLinkProgressAnim = null;
        }
    }

    /**
     * Each navigation callback finishes this activity, which then runs onPause and stops any
     * linking still in progress.
     */
    @Override
    public void goAccountVerifyUI() {
        startActivity(new Intent(this, FoscamConfigAccountActivity.class));
        finish();
    }

    @Override
    public void goModifyDefaultAccountUI() {
        startActivity(new Intent(this, FoscamModifyDefaultAccountActivity.class));
        finish();
    }

    @Override
    public void showSmartlinkFail() {
        dismissSmartLinkFlowAnimation();
        dismissSmartLinkProgress();
        startActivity(new Intent(this, FoscamConfigWifiFailedActivity.class));
        finish();
    }

    /**
     * onPause always stops the task, so leaving the screen cancels linking, and onResume starts it
     * again.
     */
    @Override
    protected void onPause() {
        Lg.e(TAG, "onPause() 停止入网操作");

        mFoscamSmartLinkPresenter.stopSmartLinkTask();

        dismissSmartLinkFlowAnimation();
        dismissSmartLinkProgress();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Lg.e(TAG, "onDestroy().");
        mFoscamSmartLinkPresenter.detachView();
        super.onDestroy();
    }
}
