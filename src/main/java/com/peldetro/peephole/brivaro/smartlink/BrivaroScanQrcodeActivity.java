/*
 * Shows a Wi-Fi QR code built from the SSID and password in the launching intent, then follows an
 * add-device flow driven by EventBus events. The submit button swaps the QR or guide page for a
 * loading page with an arrow animation and arms a 120-second timer that falls back to a failure
 * page. Add-request events run a repeat check in two phases and either warn about a duplicate or
 * acknowledge the request. Result events either pass the device bid on to
 * ScanEncryptDeviceActivity or fetch the server device list to find that bid. Subscriptions exist
 * only between onResume and onPause, so events are handled only while the screen is in the
 * foreground.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.csst.commbase.ComBase;
import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.event.AddDeviceResultEvent;
import com.peldetro.peephole.brivaro.event.AddRequestEvent;
import com.peldetro.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.peldetro.peephole.brivaro.event.DeviceListEvent;
import com.peldetro.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.Tt;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Flow screen for adding an Brivaro peephole device: shows a Wi-Fi QR code for the device to scan,
 * then waits for server add events and routes to success, duplicate or failure pages.
 */
public class BrivaroScanQrcodeActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "BrivaroScanQrcodeActivity";

    private ImageView mIvWifiQrcode;
    private ImageView mEquesscanguideIv;
    private TextView mTvCustomizedTitle,
            mTvScanQrcodeStep,
            mTvEnterScanWifiQrcodeGuide,
            mTvScanQrcodeGuideStep;
    /**
     * Four page containers in one layout: each go...Page/go...UI method makes one of them visible
     * and hides the other three.
     */
    private LinearLayout mScanQrcodeLayout,
            mScanQrcodeGuideLayout,
            mBoundDeviceLoadingLayout,
            mBoundDeviceFailedLayout;

    /**
     * Replaced in getRemoteData, and set to null if the intent lacks the extra, so the empty
     * default holds only until onCreate.
     */
    private String mWifiName = "";
    private String mWifiPwd = "";

    /**
     * True while the guide page is shown, so that back and up return to the QR page instead of
     * finishing.
     */
    private boolean isGuidePage = false;
    /**
     * Read from the loading page's ImageView the first time the animation starts; while it is
     * null, dismissSmartLinkFlowAnimation does nothing.
     */
    private AnimationDrawable mSmartLinkArrowAnim = null;

    /**
     * Set by an add result with code 4407 and matched against device names in
     * onObtainDeviceListEvent.
     */
    private String bdyname;
    /**
     * Bid of the server list entry whose name matched bdyname.
     */
    private String bid;

    /**
     * Fills the base-class fields layoutResID and onCreateFlag before onCreate runs.
     */
    public BrivaroScanQrcodeActivity() {
        layoutResID = R.layout.activity_brivaro_scanqrcode;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Must run before initViews, because initViews builds the QR code from mWifiName and
        // mWifiPwd.
        getRemoteData();
        initViews();
    }

    /**
     * Wires the clicks, starts on the QR page with the guide page hidden, and draws the QR bitmap.
     */
    private void initViews() {
        View view = findViewById(R.id.customizedActionbarUpback);
        view.setOnClickListener(this);

        mTvCustomizedTitle = findViewById(R.id.customizedActionbarTitle);
        mTvCustomizedTitle.setText(getResources().getString(R.string.add_title));

        mScanQrcodeLayout = findViewById(R.id.brivaroScanQrcodeLayout);
        mScanQrcodeLayout.setVisibility(View.VISIBLE);
        mTvScanQrcodeStep = findViewById(R.id.BrivaroScanQrcode_Step1);
        mTvEnterScanWifiQrcodeGuide = findViewById(R.id.Brivaro_ScanWifiQrcode_Remind);
        mTvEnterScanWifiQrcodeGuide.setOnClickListener(this);
        // Shows the guide link as red underlined text; its own onClick listener, not the span,
        // opens the guide.
        setTextViewUnderLine(mTvEnterScanWifiQrcodeGuide);

        mIvWifiQrcode = findViewById(R.id.brivaroWifiQrcode);
        createWiFiQrcode();

        /* 引导界面. */
        mScanQrcodeGuideLayout = findViewById(R.id.brivaroScanQrcodeGuideLayout);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mTvScanQrcodeGuideStep = findViewById(R.id.brivaroScanQrcodeGuideStep1);
        mEquesscanguideIv = findViewById(R.id.brivaroScanGuideIv);
        findViewById(R.id.brivaroSmartLinkSubmit).setOnClickListener(this);

        mBoundDeviceLoadingLayout = findViewById(R.id.brivaro_add_page1);
        mBoundDeviceFailedLayout = findViewById(R.id.deviceAddFailed_BasedLayout);
    }

    private void getRemoteData() {
        Intent intent = getIntent();
        mWifiName = intent.getStringExtra("WIFI_NAME");
        mWifiPwd = intent.getStringExtra("WIFI_PWD");
    }

    /**
     * Left empty; views are set up in initViews instead.
     */
    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Brivaro_ScanWifiQrcode_Remind:
                isGuidePage = true;
                mScanQrcodeLayout.setVisibility(View.GONE);
                mScanQrcodeGuideLayout.setVisibility(View.VISIBLE);
                // ComBase.isCN false selects the English guide image, true the default one.
                if(!ComBase.isCN){
                    mEquesscanguideIv.setImageResource(R.mipmap.equesscanguide_en);
                }else{
                    mEquesscanguideIv.setImageResource(R.mipmap.equesscanguide);
                }
                break;

            case R.id.brivaroSmartLinkSubmit:
                // Shows the loading page first, then starts the two-minute timeout that may
                // replace it with a failure page.
                goClientAckAddDevicePage();
                startToTimeOut();
                break;

            case R.id.customizedActionbarUpback:
                // Up steps back from the guide page to the QR page; from any other page it leaves
                // through goWifiConfigureUI.
                if(isGuidePage){
                    isGuidePage = false;
                    mScanQrcodeLayout.setVisibility(View.VISIBLE);
                    mScanQrcodeGuideLayout.setVisibility(View.GONE);
                }else {
                    goWifiConfigureUI();
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each resume registers exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        Lg.e(TAG, "onPause().");
        // Stops the loading animation so it does not run while the screen is hidden.
        dismissSmartLinkFlowAnimation();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Scales by display density and adds 0.5 so the int cast rounds to nearest, e.g. 230 dp at
     * density 2.75 gives 632.5 + 0.5 = 633 px.
     */
    public static int dip2px(Context context, int dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int pixels = (int) (dip * metrics.density + 0.5);
        return pixels;
    }

    /**
     * Uses the physical horizontal dpi instead of the density bucket, so 10 dp on a 320 xdpi
     * screen gives 10 × 320 / 160 = 20 px.
     */
    public int dpToPx(Context context, int dp) {
        float logicalDensity = context.getResources().getDisplayMetrics().xdpi;
        float px = dp * (logicalDensity / DisplayMetrics.DENSITY_DEFAULT);
        int pixel = Math.round(px);

        return pixel;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(isGuidePage){
                    isGuidePage = false;
                    mScanQrcodeLayout.setVisibility(View.VISIBLE);
                    mScanQrcodeGuideLayout.setVisibility(View.GONE);
                }else {
                    goWifiConfigureUI();
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * Triggers a login when BrivaroManager.isLogin is false, then asks BrivaroManager for a square
     * QR bitmap 230 dp wide in pixels.
     */
    private void createWiFiQrcode() {
        if(!BrivaroManager.isLogin){
            BrivaroManager.getInstance().userLogin();
        }

        int width = dip2px(this, 230);

        // Besides the Wi-Fi credentials, the bitmap takes an app key and the account stored in
        // MySampleDate under "LoginAccount".
        Bitmap bitmap = BrivaroManager.getInstance().createQrcode(mWifiName, mWifiPwd, "YOUR_BRIVARO_APP_KEY"
                , MySampleDate.get().getStringValue("LoginAccount"), 5, width);
        mIvWifiQrcode.setImageBitmap(bitmap);
    }

    /**
     * 配置设别的wifi.
     */
    private void goWifiConfigureUI() {
        finish();
    }


    /**
     * 给TextView的全部文字添加超链接，监听为空.
     */
    private void setTextViewUnderLine(TextView tv) {
        if (tv == null) {
            return;
        }
        String content = tv.getText().toString().trim();
        SpannableString ss = new SpannableString(content);

        // The click body is empty; the span only supplies the red underline drawing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }
        };

        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end out of the styled range.
        ss.setSpan(clickableSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //去点击高亮
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(ss);
        // LinkMovementMethod lets the ClickableSpan receive touches; the transparent highlight set
        // above hides the selection flash they cause.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds HTML as before-text, an img tag whose src is the drawable id, then after-text,
     * skipping any id that is zero or less; for example, only drawableId > 0 gives just the image.
     */
    private void textViewAppendDrawable(int beforeId, int afterId, int drawableId, TextView tv) {
        String strBefore = beforeId > 0 ? getResources().getString(beforeId) : "";
        if (drawableId > 0) {
            strBefore += "<img src=\"" + drawableId + "\" />";
        }

        strBefore += afterId > 0 ? getResources().getString(afterId) : "";

        tv.setText(Html.fromHtml(strBefore, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String id) {
                        // Turns the src attribute back into the resource id written above, so it
                        // must hold a decimal integer.
                        int imageResourceId = Integer.parseInt(id);
                        Drawable drawable = getResources().getDrawable(imageResourceId);
                        if (drawable != null) {
                            // Bounds set to the intrinsic size are needed because Html draws an
                            // image drawable only inside its bounds.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        return drawable;
                    }
                }, null)
        );
    }

    @Override
    protected void onStop() {
        Lg.e(TAG, " onStop() ");
        super.onStop();
    }

    /**
     * A network loss shows the failure page on any page, including the QR page, and its retry
     * button closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectivityActionEvent(NetConnectivityChangeEvent event) {
        if (event != null) {
            if (!event.isHasNet()) {
                goBoundDeviceNetDisconnectFailedUI(
                        getResources().getString(R.string.Brivaro_Device_NetError),
                        getResources().getString(R.string.Sys_net_disable),
                        getResources().getString(R.string.Sys_net_nowifi));
            }
        }

    }

    /**
     * 从配置界面，返回此二维码界面.
     */
    private void goCreateQrcodePage() {
        dismissSmartLinkFlowAnimation();
        mTvCustomizedTitle.setText(getResources().getString(R.string.config_wifi));
        mScanQrcodeLayout.setVisibility(View.VISIBLE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceFailedLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * 配置设备时，服务器正在向Client请求授权.
     */
    private void goClientAckAddDevicePage() {
        showSmartLinkFlowAnimation();
        mTvCustomizedTitle.setText(getResources().getString(R.string.config_wifi));
        mBoundDeviceLoadingLayout.setVisibility(View.VISIBLE);
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceFailedLayout.setVisibility(View.GONE);
    }

    /**
     * 配置设备失败页面(重复添加).
     */
    @Deprecated
    private void goBoundDeviceRepeatAddFailedUI(String... failedDetail) {
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);
        mBoundDeviceFailedLayout.setVisibility(View.VISIBLE);

        TextView status = (TextView) findViewById(R.id.failedReason);
        status.setText(failedDetail[0]);

        TextView detail1 = (TextView) findViewById(R.id.failedReasonDetail_1);
        detail1.setText(failedDetail[1]);

        Button button = (Button) findViewById(R.id.failedReason_retry);
        button.setText(getResources().getString(R.string.Finish));
        button.setOnClickListener((view) -> {
            Intent intent = new Intent(this, HnActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 配置设备失败页面(被绑定类型).
     */
    @Deprecated
    private void goBoundDeviceBoundedFailedUI(final String reqid, String... failedDetail) {
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);
        mBoundDeviceFailedLayout.setVisibility(View.VISIBLE);

        TextView status = (TextView) findViewById(R.id.failedReason);
        status.setText(failedDetail[0]);

        TextView detail1 = (TextView) findViewById(R.id.failedReasonDetail_1);
        detail1.setText(failedDetail[1]);

        Button button = (Button) findViewById(R.id.failedReason_retry);
        button.setText(getResources().getString(R.string.Brivaro_DeviceBoundedByDomainUser_Unbound));
        button.setOnClickListener((view) -> {
            goClientAckAddDevicePage();
            BrivaroManager.getInstance().ackAddResponse(reqid, 1);
        });
    }

    /**
     * 配置设备失败页面(密码有误、Eques授权过程中断网类型).
     */
    private void goBoundDeviceNetDisconnectFailedUI(String... errorDetail) {
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);
        mBoundDeviceFailedLayout.setVisibility(View.VISIBLE);

        TextView status = (TextView) findViewById(R.id.failedReason);
        status.setText(errorDetail[0]);

        TextView detail1 = (TextView) findViewById(R.id.failedReasonDetail_1);
        detail1.setText(errorDetail[1]);

        TextView detail2 = (TextView) findViewById(R.id.failedReasonDetail_2);
        detail2.setVisibility(View.VISIBLE);
        detail2.setText(errorDetail[2]);

        Button button = findViewById(R.id.failedReason_retry);
        button.setOnClickListener((view) -> {
            goWifiConfigureUI();
        });
    }

    /**
     * Cancels the timeout before leaving, so it cannot later replace the page with a failure; this
     * screen stays in the back stack.
     */
    private void goScanEncryptDeviceUI() {
        dismissSmartLinkFlowAnimation();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        Intent intent = new Intent(this, ScanEncryptDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * 显示smartlink配置时的动画
     */
    private void showSmartLinkFlowAnimation() {
        if (mSmartLinkArrowAnim == null || !mSmartLinkArrowAnim.isRunning()) {
            ImageView imgView = (ImageView) findViewById(R.id.add_connect_anim);
            mSmartLinkArrowAnim = (AnimationDrawable) imgView.getDrawable();
            mSmartLinkArrowAnim.start();
        }
    }

    /**
     * 取消smartlink配置时的动画
     */
    private void dismissSmartLinkFlowAnimation() {
        if (mSmartLinkArrowAnim != null) {
            mSmartLinkArrowAnim.stop();
        }
    }

    /**
     * 检查设备是否重复类型返回数据结构.
     */
    private AddRequestEvent tempAddRequestEvent;

    /**
     * The two phases are told apart by bdyname: any other value stores the event and starts
     * checkRepeat, and "netWorkReturn" carries the old holder for the stored event, so a
     * first-phase event must have arrived earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddRequestEventBus(AddRequestEvent addRequestEvent) {
        Lg.e(TAG, "method = " + addRequestEvent.getMethod());

        String changedMethod = addRequestEvent.getBdyname();
        if (!"netWorkReturn".equals(changedMethod)) {
            BrivaroManager.getInstance().checkRepeat(addRequestEvent.getBdyname());
            tempAddRequestEvent = addRequestEvent;
        } else {
            // The stored event is cleared before branching, so each stored request is answered
            // once.
            tempAddRequestEvent.setOldHolder(addRequestEvent.getOldHolder());
            AddRequestEvent addRequestEvent1 = tempAddRequestEvent;
            tempAddRequestEvent = null;
            if (addRequestEvent1.getOldHolder() != null) {
                // A non-null old holder means the device is already held; the dialog opens
                // HnActivity and finishes this screen.
                showWarningMessageWithoutCancel(R.string.main_add_device_repeat, (dialog, which) -> {
                    Intent intent = new Intent(this, HnActivity.class);
                    startActivity(intent);
                    finish();
                });
            } else {
                String reqid = addRequestEvent1.getReqid();
                goClientAckAddDevicePage();
                // With no previous holder, the stored reqid is acknowledged with 1 while the
                // loading page is shown.
                BrivaroManager.getInstance().ackAddResponse(reqid, 1);
            }
        }
    }

    /**
     * 回复服务器是否绑定当前设备的事件.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddDeviceResultEventBus(AddDeviceResultEvent addDeviceResultEvent) {
        Lg.e(TAG, "method = " + addDeviceResultEvent.getMethod());

        if (addDeviceResultEvent != null) {
            int code = addDeviceResultEvent.getCode();
            switch (code) {
                case 4000:
                    //同意绑定，获取到的Bid.
                    String bid = addDeviceResultEvent.getAdded_bdy().getBid();
                    // Stores the bid on the shared device object that ScanEncryptDeviceActivity is
                    // opened after.
                    BrivaroManager.getInstance().getBrivaroDevice().setDeviceUuid(bid);
                    goScanEncryptDeviceUI();
                    break;

                case 4002:
                    // The loading page and the timeout stay in place, so without another event the
                    // timeout failure page follows.
                    dismissSmartLinkFlowAnimation();
                    break;

                case 4407:
                    //获取最新的服务器设备列表
                    bdyname = addDeviceResultEvent.getBdyname();
                    // The reply arrives as a DeviceListEvent and continues in
                    // onObtainDeviceListEvent.
                    BrivaroManager.getInstance().obtainDeviceList();

                    break;

                case 4412:
                    dismissSmartLinkFlowAnimation();
            }
        }
    }

    /**
     * 删除Eques设备的事件.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDeviceFromBrivaroEvent(DeleteBrivaroCatEyeEvent brivaroCatEyeEvent) {
        if (brivaroCatEyeEvent != null) {
            int code = brivaroCatEyeEvent.getCode();
            switch (code) {
                case 4000:
                    Lg.e(TAG, "删除猫眼设备：从Eques服务器");
                    BrivaroManager.getInstance().deleteDeviceFromIOTP();
                    break;

                default:
                    Tt.show(this, "设备删除失败");
                    break;
            }
        }
    }

    /**
     * 获取Eques设备列表事件(在本地添加之前需要判断是否存在此设备).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceListEvent(DeviceListEvent deviceListEvent) {
        List<DeviceListEvent.DeviceInfo> list = deviceListEvent.getBdylist();
        for (DeviceListEvent.DeviceInfo info : list) {
            if (bdyname.equals(info.getName())) {
                bid = info.getBid();
                List<SingleDevice> items = PreDeviceHelper.getI().getDeviceList();
                for (SingleDevice singleDevice : items) {
                    // A local device with the same uuid means this account already has it, so the
                    // warning is shown and the search stops.
                    if (bid.equals(singleDevice.getDeviceUuid())) {
                        //添加设备，发现设备重复(同账号重复绑定).
                        showWarningMessageWithoutCancel(R.string.main_add_device_repeat,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(BrivaroScanQrcodeActivity.this, HnActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        return;
                    }
                }

                //上次添加绑定成功,无响应，后续失败...
                Lg.e(TAG, "绑定，服务器内不存在此设备(上次添加绑定成功，后续失败) bid = " + bid);
                // No local copy exists, so the server bid is adopted and the flow moves on; the
                // loop keeps going, so a later entry with the same name is handled too.
                BrivaroManager.getInstance().getBrivaroDevice().setDeviceUuid(bid);
                goScanEncryptDeviceUI();
            }
        }
    }

    /**
     * Created by startToTimeOut and cleared on timeout, on success and in onDestroy.
     */
    private Timer timer;

    /**
     * 配置设备超时提示处理.
     */
    private void startToTimeOut() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                BrivaroScanQrcodeActivity.this.run(() -> {
                    String detailTip = getResources().getString(R.string.t1_add_remind_message4),
                            reason = getResources().getString(R.string.Brivaro_Device_NetError),
                            reasonDetail = getResources().getString(R.string.t1_add_remind_message6);
                    // The three strings fill the failure reason and both detail lines.
                    goBoundDeviceNetDisconnectFailedUI(detailTip, reason, reasonDetail);
                    timer = null;
                });
            }
        }, 120000);
    }

    @Override
    protected void onDestroy() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
