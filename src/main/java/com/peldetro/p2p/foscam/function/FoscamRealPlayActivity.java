/*
 * Runs a live camera preview screen. Portrait and landscape controls share one click listener,
 * which checks the network state, the playback status and the share permissions before it forwards
 * an action to the presenter. The presenter answers through the RealPlayView callbacks, which swap
 * icons, status bars and popups. onResume waits in a background thread until this activity is the
 * only living instance, then asks the presenter to open the stream with the current device's
 * address and credentials. onPause stops recording, flow monitoring and the share-expiry timer.
 * For shared (virtual) devices, a per-feature grant, a weekday bitmask and a seconds-of-day window
 * limit access, and a Timer stops playback when the window closes.
 */
package com.peldetro.p2p.foscam.function;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.helper.MyOrientationListener;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackActivity;
import com.peldetro.p2p.foscam.event.StreamTypeEvent;
import com.peldetro.p2p.foscam.event.VideoSpeedEvent;
import com.peldetro.p2p.foscam.ipcsetting.FoscamIpcSettingActivity;
import com.peldetro.p2p.foscam.ipcsetting.FoscamModifyAdminAccountActivity;
import com.peldetro.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SurfaceHolder.Callback so that the presenter gets the surface only once it has a
 * size, and is told to stop when the surface goes away.
 */
public class FoscamRealPlayActivity extends MyBaseActivity implements FoscamRealPlayContract.RealPlayView, SurfaceHolder.Callback {

    private static final String TAG = "FoscamRealPlayActivity";

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private FoscamRealPlayContract.RealPlayPresenter mRealPlayPresenter;
    private ImageView mAudioMute;
    private ImageView mRealPlay;
    private Button mSnapShot;
    private ImageView mIvRecording;
    private Button mTalk;
    private ImageView mCenterRealPlay;
    private TextView mVideoQuality;
    private PopupWindow mPopupVideoQuality;
    private String mVideoQualityValue;
    private ImageView mRealPlayFullScreen;
    private ImageView ivZoomOutBt;
    /**
     * One instance serves almost every button in both orientations; it dispatches by view id, so a
     * new button needs its id added to the switch and, if needed, to the gating lists above it.
     */
    private OnClickNoDoubleListener listener; // 点击事件

    /**
     * Set on ACTION_CANCEL and cleared on ACTION_DOWN by TalkOnLongTouchListener; the long-click
     * listener reads it to refuse starting talk for a gesture that was already cancelled.
     */
    private boolean isTalkCancel = false; // 标志松开取消， long按 不成功
    private Button mFullUpBack = null; // 横屏返回按钮
    private TextView mFullScreenFlowSpeed = null; // 横屏流量速度
    private ImageView mFullScreenPlayControl = null; // 横屏播放控制
    private ImageView mFullSnapShotIv = null; // 横屏截图按钮
    private ImageView mFullScreenRecord = null; // 横屏录像按钮
    private ImageView mFullScreenMute = null; // 横屏静音按钮
    private ImageView mFullScreenTalk = null; // 横屏对讲按钮
    private ImageView mRealPlayLoadingIv; // 视频加载动画
    private AnimationDrawable mRealPlayLoadingAnimationDrawable; // 视频加载动画
    private LinearLayout mLayoutIpcFunction = null; // 竖屏下层抓拍，对讲、
    private LinearLayout mLayoutTalkingStatusRemind = null; // 竖屏对讲状态
    private LinearLayout mLayoutFullTalkingStatusRemind = null; // 横屏对讲状态
    private LinearLayout mLayoutRecordingRemind = null; // 竖屏录像识别
    private LinearLayout mLayoutFullRecordingRemind = null; // 横线录像识别
    private TextView mTvRecordingShowTime = null; // 竖屏录像时间识别
    private TextView mTvFullRecordingShowTime = null; // 横线录像时间识别
    private boolean isPortrait = true; // 是否是竖屏
    private TextView mVideoRemind; // 提示
    private LinearLayout mFullPlayControlLayout; // 横屏播放控制布局

    /**
     * The activity's own record toggle, flipped before each start or stop request; it is kept
     * apart from presenter.isRealPlayRecording() and is reset in onResume, openVideo and the
     * share-expiry timer.
     */
    private boolean isRecording = false; //  标志录像状态

    private RealPlayNetChangeReceiver mNetworkReceiver = null; // 网络变化广播
    private MyOrientationListener mOrientationListener; // 重力感应

    /**
     * One popup is reused for the portrait and the landscape "release to send" hint; its content
     * and size are set again each time it is shown, and every path that ends talk dismisses it.
     */
    private PopupWindow popupWindow = new PopupWindow(); // 松开 取消 现在
    /**
     * Main-thread handler: the talk long click posts its start action here, and a release without
     * a long press removes all pending callbacks so that a queued start never runs.
     */
    private Handler mHandler = new Handler();

    private Timer mShareOverDueTimer; // 分享有效期

    /**
     * Becomes true only when the posted long-click action actually starts talk;
     * setRealPlayStartTalkSuccessUI ignores success while it is false, and release, openVideo and
     * the expiry timer use it to decide whether talk must be stopped.
     */
    private boolean isLongPressTalk;// 是否长按对讲

    /**
     * Loop condition for both threads started by startFlowListen; stopFlowListen clears it, and
     * each thread then ends after its current sleep.
     */
    private boolean mFlowListenFlag = true; // 流量监听标识
    /**
     * Together with totalVideoSpeed and frameCount, holds one averaging window for
     * onVideoSpeedEvent; all three are reset together after a rate is shown.
     */
    private long startTime = 0; // 开始计算速度时间
    private long totalVideoSpeed = 0; // 以字节为单位
    private int frameCount = 0;

    /**
     * Set by the "living.close" broadcast for the listed device types; when it is true, onDestroy
     * only logs out and clears the manager's login flags instead of calling overallRelease.
     */
    private boolean denyToDestory = false;

    /**
     * Layout id and onCreateFlag are base-class fields, set here so that they are in place before
     * onCreate runs.
     */
    public FoscamRealPlayActivity() {
        layoutResID = R.layout.activity_foscam_real_play;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        initViews();
        // No network only shows a toast; the views and the presenter are still set up, so the
        // screen works once connectivity returns.
        if (!NetControl.isNetworkAvailable(this)) {
            Tt.show(this, getString(R.string.netException));
        }
        // Created after initViews, which only attaches listeners; mRealPlayPresenter is first read
        // when a listener fires or in onResume.
        mRealPlayPresenter = new FoscomRealPlayPresenter(this);
        mRealPlayPresenter.attachView(this);
        // 注册网络状态广播
        registerRealPlayNetworkReceiver();
    }

    // 初始化控件
    private void initViews() {
        listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Lg.e(TAG, "onClick().");
                // Without network, only back, settings and the playback list pass through; any
                // other button shows the network error toast and does nothing else.
                if (!ComBase.HAS_NET) {
                    if (v.getId() != R.id.foscam_realPlay_upBack && v.getId() != R.id.video_fullBack && v.getId() != R.id.foscam_realPlay_setBt && v.getId() != R.id.foscam_realPlay_visitPlayBackList) {
                        Tt.show(FoscamRealPlayActivity.this, getString(R.string.netException));
                        return;
                    }
                }
                // 非播放状态下 拦截控制按钮的点击
                if (mRealPlayPresenter.getRealPlayStatus() != FoscamPlayStatus.STATUS_PLAY) {
                    // The play buttons are not in these lists, so they still pass through and can
                    // start a stream that is not yet playing.
                    if (v.getId() == R.id.ezVideo_SoundBt || v.getId() == R.id.ezVideoLevel_tvBt || v.getId() == R.id.foscam_realPlay_snapShot || v.getId() == R.id.foscam_realPlay_recording) {
                        Tt.show(FoscamRealPlayActivity.this, getString(R.string.NeedStartPreview));
                        return;
                    }
                    if (v.getId() == R.id.video_fullCaptureBt || v.getId() == R.id.video_fullRecordBt || v.getId() == R.id.video_fullSoundBt || v.getId() == R.id.video_fullTalkBt) {
                        Tt.show(FoscamRealPlayActivity.this, getString(R.string.NeedStartPreview));
                        return;
                    }
                }
                switch (v.getId()) {
                    case R.id.foscam_realPlay_upBack:
                    case R.id.video_fullBack:
                        // 退回
                        goUpbackActivityUI();
                        break;
                    case R.id.center_playControl:
                    case R.id.ezVideo_PlayBt:
                    case R.id.video_fullPlayBt:
                        // 播放控制
                        if (checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PREVIEW)) {
                            mVideoRemind.setVisibility(View.GONE);
                            Log.e(TAG, "播放控制点击 status = " + mRealPlayPresenter.getRealPlayStatus());
                            // While the stream is playing, the play buttons act as stop: openVideo
                            // stops the stream and ends any recording or long-press talk.
                            if (mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
                                openVideo();
                            } else {
                                // Skipped while the status is START, PREPARE or PLAY, so repeated
                                // taps during connection do not start a second stream; the surface
                                // is shown first so that its callbacks can hand a holder to the
                                // presenter.
                                if (!isPlaying()) {
                                    mCenterRealPlay.setVisibility(View.GONE);
                                    mSurfaceView.setVisibility(View.VISIBLE);
                                    // 显示 视频加载中动画
                                    showRealPlayLoadingAnimation(mRealPlayLoadingIv);
                                    mRealPlayPresenter.realPlayControl(FoscamPlayControlType.PLAY);
                                }
                            }
                        }
                        break;
                    case R.id.ezVideo_SoundBt:
                    case R.id.video_fullSoundBt:
                        // 静音控制
                        Log.e("FoscamRealPlayActivity", "click audio mute");
                        // Asks for the opposite of the current audio state; the icons change only
                        // when the mute success callbacks arrive.
                        mRealPlayPresenter.enableMute(!mRealPlayPresenter.isRealPlayAudioOpen());
                        break;
                    case R.id.ezVideoLevel_tvBt:
                        // 清晰度
                        mVideoQualityValue = mVideoQuality.getText().toString().trim();
                        selectLevel(mVideoQuality);
                        break;
                    case R.id.foscam_realPlay_snapShot:
                    case R.id.video_fullCaptureBt:
                        // 截图
                        mRealPlayPresenter.snapShot();
                        break;
                    case R.id.foscam_realPlay_recording:
                    case R.id.video_fullRecordBt:
                        // The flag is flipped before the request, so taps alternate between start
                        // and stop whatever the presenter later reports.
                        isRecording = !isRecording;
                        if (isRecording) {
                            // 开始录像
                            mRealPlayPresenter.startRecording();
                        } else {
                            // 停止录像
                            mRealPlayPresenter.stopRecording();
                        }
                        break;
                    case R.id.foscam_realPlay_visitPlayBackList:
                        // 录像回放列表
                        Lg.e(TAG, "onclick record.");
                        if (checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PLAYBACK)) {
                            goRecordingListUI();
                        }
                        break;
                    case R.id.foscam_realPlay_setBt:
                        // 设备设置
                        goP2pSettingUI();
                        break;
                    case R.id.video_fullTalkBt:
                        if (checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.TALK)) {
                            if (mRealPlayPresenter.isRealPlayTalking()) {
                                // 停止对讲
                                mRealPlayPresenter.stopTalk();
                            } else {
                                // 开启对讲
                                mRealPlayPresenter.startTalk();
                            }
                        }
                        break;
                }
            }
        };
        // Runs after the listener exists, because each init method attaches it to its buttons.
        initTitle();
        initSurfaceView();
        initPortraitFunction();
        initPortraitPlayControl();
        initLandscapeFunction();
        mRealPlayLoadingIv = (ImageView) findViewById(R.id.foscamRealplayLoadingIv);
    }

    // 初始化 标题栏
    private void initTitle() {
        //退出btn
        findViewById(R.id.foscam_realPlay_upBack).setOnClickListener(listener);
        //参数设置btn
        ImageView ivFoscamRealPlaySetBt = (ImageView) findViewById(R.id.foscam_realPlay_setBt);
        ivFoscamRealPlaySetBt.setOnClickListener(listener);
        // Shared devices get no settings entry in the title bar.
        if (FoscamDeviceManager.getInstance().getmFoscamDevice().getIsVirtual()) {
            ivFoscamRealPlaySetBt.setVisibility(View.GONE);
        }
    }

    // 初始化SurfaceView
    private void initSurfaceView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.ezVideo_SurfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Lets surfaceChanged and surfaceDestroyed drive the presenter's surface and its stop
        // request.
        mSurfaceHolder.addCallback(this);
        // 触屏转动摄像头
        mSurfaceView.setOnTouchListener(new PTZTouchListener());
        mVideoRemind = (TextView) findViewById(R.id.foscamRealPlayRemind);
        // 初始视频播放按钮
        mCenterRealPlay = (ImageView) findViewById(R.id.center_playControl);
        mCenterRealPlay.setOnClickListener(listener);
    }

    // 初始化 竖屏下 功能按钮： 1 抓拍 、2 录像、3 对讲
    private void initPortraitFunction() {
        mLayoutIpcFunction = (LinearLayout) findViewById(R.id.layoutIpcFunction);
        // 初始化截图
        mSnapShot = (Button) findViewById(R.id.foscam_realPlay_snapShot);
        mSnapShot.setOnClickListener(listener);
        // Calls the native SDK's Init on a long press; returning false leaves the long press
        // unconsumed, so the normal click can still follow.
        mSnapShot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FosSdkJNI.Init();
                return false;
            }
        });
        // 初始化录像
        mIvRecording = (ImageView) findViewById(R.id.foscam_realPlay_recording);
        mIvRecording.setOnClickListener(listener);
        // 初始化对讲
        mTalk = (Button) findViewById(R.id.foscam_realPlay_talk);
        // Talk uses a pair of listeners: the touch listener tracks down, up and cancel, and the
        // long-click listener starts talk; the same pair is attached to the landscape talk button.
        mTalk.setOnTouchListener(new TalkOnLongTouchListener());
        mTalk.setOnLongClickListener(new TalkOnLongClickLIstener());
        // 录像播放
        findViewById(R.id.foscam_realPlay_visitPlayBackList).setOnClickListener(listener);
    }

    // 竖屏下 初始化播放控制
    private void initPortraitPlayControl() {
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
        // 初始化播放按钮
        mRealPlay = (ImageView) findViewById(R.id.ezVideo_PlayBt);
        mRealPlay.setOnClickListener(listener);
        // 初始化静音按钮
        mAudioMute = (ImageView) findViewById(R.id.ezVideo_SoundBt);
        mAudioMute.setOnClickListener(listener);
        // 初始化码流控制
        mVideoQuality = (TextView) findViewById(R.id.ezVideoLevel_tvBt);
        mVideoQuality.setOnClickListener(listener);
        // Starts on the Fluent label, which matches quality type 2; StreamTypeEvent and the
        // quality callbacks replace it later.
        mVideoQuality.setText(getResources().getString(R.string.Fluent));
        // 监听重力感应
        mRealPlayFullScreen = (ImageView) findViewById(R.id.ezVideo_FullBt);
        mRealPlayFullScreen.setOnClickListener(listener);
        ivZoomOutBt = (ImageView) findViewById(R.id.video_fullZooBt);
        // Receives both the enter and the exit fullscreen buttons; the sensor is enabled here and
        // in onResume and disabled in onPause.
        mOrientationListener = new MyOrientationListener(this, mRealPlayFullScreen, ivZoomOutBt);
        mOrientationListener.enableSensorOrientation();
        //对讲录像提示状态栏
        mLayoutTalkingStatusRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_talklayout);
        mLayoutRecordingRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_recordlayout);
        mTvRecordingShowTime = (TextView) findViewById(R.id.foscam_recordState_tvTitle);
    }

    // 初始化横屏下的控制
    private void initLandscapeFunction() {
        // 返回按钮
        mFullUpBack = (Button) findViewById(R.id.video_fullBack);
        mFullUpBack.setOnClickListener(listener);
        // 流量显示
        mFullScreenFlowSpeed = (TextView) findViewById(R.id.video_speed);
        // 横屏播放控制条
        mFullPlayControlLayout = (LinearLayout) findViewById(R.id.fullPlayControlLayout);
        mFullPlayControlLayout.setVisibility(View.VISIBLE);
        // 横屏播放控制
        mFullScreenPlayControl = (ImageView) findViewById(R.id.video_fullPlayBt);
        mFullScreenPlayControl.setOnClickListener(listener);
        // 横屏截图
        mFullSnapShotIv = (ImageView) findViewById(R.id.video_fullCaptureBt);
        mFullSnapShotIv.setOnClickListener(listener);
        // 横屏录像
        mFullScreenRecord = (ImageView) findViewById(R.id.video_fullRecordBt);
        mFullScreenRecord.setOnClickListener(listener);
        // 横屏静音
        mFullScreenMute = (ImageView) findViewById(R.id.video_fullSoundBt);
        mFullScreenMute.setOnClickListener(listener);
        // 横屏对讲
        mFullScreenTalk = (ImageView) findViewById(R.id.video_fullTalkBt);
        mFullScreenTalk.setOnTouchListener(new TalkOnLongTouchListener());
        mFullScreenTalk.setOnLongClickListener(new TalkOnLongClickLIstener());
        //对讲录像提示状态
        mLayoutFullTalkingStatusRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout);
        mLayoutFullRecordingRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout);
        mTvFullRecordingShowTime = (TextView) findViewById(R.id.foscam_fullrecordState_tvTitle);
    }

    //判断摄像头状态
    public boolean isPlaying() {
        // Treats START and PREPARE as playing as well as PLAY, so connection in progress counts as
        // busy for the play buttons.
        int realPlayStatus = mRealPlayPresenter.getRealPlayStatus();
        if (realPlayStatus == FoscamPlayStatus.STATUS_START || realPlayStatus == FoscamPlayStatus.STATUS_PLAY || realPlayStatus == FoscamPlayStatus.STATUS_PREPARE) {
            return true;
        }
        return false;
    }

    // 对讲界面
    private void showTalkLongPressedPopupWindow() {
        // The portrait talk button changes its text and colour while talk is held, and the text
        // and colour are put back on release.
        mTalk.setText(getResources().getString(R.string.Foscam_Talk_ReleaseToSend));
        mTalk.setTextColor(getResources().getColor(R.color.main_background));
        View mContentView = LayoutInflater.from(this).inflate(R.layout.foscam_releasetosendlayout, null);
        View parent = findViewById(R.id.realPlayControlArea);
        Drawable dr = getResources().getDrawable(R.mipmap.releasepopupwindowbg);
        popupWindow.setContentView(mContentView);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        // The popup takes its size from the minimum size of the hint background image, and its own
        // background is cleared.
        popupWindow.setWidth(dr.getMinimumWidth());
        popupWindow.setHeight(dr.getMinimumHeight());
        // Centres the popup below realPlayControlArea: x = parent width / 2 − popup width / 2,
        // e.g. a 1080 px parent and a 400 px popup give x = 340, with y = 10.
        popupWindow.showAsDropDown(parent, (parent.getWidth() / 2 - popupWindow.getWidth() / 2), 10);
    }

    // 全屏对讲界面
    private void showFullScreenTalkLongPressedPopupWindow() {
        View mContentView = LayoutInflater.from(this).inflate(R.layout.foscam_releasetosendlayout, null);
        Drawable dr = getResources().getDrawable(R.mipmap.releasepopupwindowbg);
        popupWindow.setContentView(mContentView);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(dr.getMinimumWidth());
        popupWindow.setHeight(dr.getMinimumHeight());
        // In landscape the hint is centred in the window and the talk icon switches to its talking
        // image.
        popupWindow.showAtLocation(mFullScreenTalk, Gravity.CENTER, 0, 0);
        mFullScreenTalk.setImageResource(R.mipmap.full_talking);
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "enter onResume." + this.hashCode());
        super.onResume();
        // Register and unregister are paired with onResume and onPause, so events reach only a
        // visible instance; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        mOrientationListener.enableSensorOrientation();
        // 有网络
        if (ComBase.HAS_NET) {
            // 分享过期检测
            startShareOverDueTimer();
            if (checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PREVIEW)) {
                mVideoRemind.setVisibility(View.GONE);
                // 重置录像状态
                isRecording = false;
                mSurfaceView.setVisibility(View.VISIBLE);
                // 且展示加载中动画
                showRealPlayLoadingAnimation(mRealPlayLoadingIv);
                mCenterRealPlay.setVisibility(View.GONE);
                // The background thread polls every 500 ms until SysApp reports this class as its
                // only living instance, then hands stream creation to the base class's run helper
                // with 500 as its second argument.
                ComBase.runInThead(() -> {
                    while (!SysApp.isActivityOnlyOneLiving(FoscamRealPlayActivity.class.getName())) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    run(() -> {
                        // Passes the device's inner IP, P2P serial number, user name, password,
                        // port and media port, with two trailing zeros, all read from the device
                        // manager's current device.
                        mRealPlayPresenter.createRealPlay(
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(),
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername(),
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword(),
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(),0,0);
                    }, 500);
                });
            } else {
                // Outside the shared time window, no stream is created and only the NotTimeRange
                // notice is shown.
                mVideoRemind.setVisibility(View.VISIBLE);
                mVideoRemind.setText(getResources().getString(R.string.NotTimeRange));
            }
        } else {
            Tt.show(this, getString(R.string.netException));
        }
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "activity onPause()");
        EventBus.getDefault().unregister(this);
        // 分享过期关闭
        dismissShareOverDueTimer();
        // Hiding a SurfaceView releases its surface, which calls surfaceDestroyed and with it the
        // presenter's STOP request.
        mSurfaceView.setVisibility(View.INVISIBLE);
        // Recording is stopped and its portrait indicators are reset here; isRecording itself is
        // cleared in onResume.
        if (mRealPlayPresenter != null && isRecording) {
            mRealPlayPresenter.stopRecording();
            mLayoutRecordingRemind.setVisibility(View.GONE);
            mIvRecording.setBackgroundResource(R.mipmap.videos);
        }
        // Ends both flow threads, which would otherwise keep sampling traffic while the screen is
        // paused.
        stopFlowListen();
        // The sensor is disabled on every pause and enabled again in onResume.
        mOrientationListener.disableSensorOrientation();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Lg.e(TAG, "onStop()" + this.hashCode());
        // Dismissed in onStop so that the talk hint does not stay attached to a window that is no
        // longer shown.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Lg.e(TAG, "onDestroy()" + this.hashCode());
        unRegisterRealPlayNetworkReceiver();
        mRealPlayPresenter.detachView();
        // The usual path releases everything through overallRelease; after a "living.close"
        // broadcast it instead stops the event thread, cancels pending native commands, logs out
        // with 1000 as the second argument, zeroes the handle and clears both login flags.
        if (!denyToDestory)
            FoscamDeviceManager.getInstance().overallRelease();
        else {
            FoscamDeviceManager.getInstance().stopEventThread();
            FosSdkJNI.CancelAllNetCmd(FoscamDeviceManager.getInstance().getFoscamHandler());
            FosSdkJNI.Logout(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000);
            FoscamDeviceManager.getInstance().setFoscamHandler(0);
            FoscamDeviceManager.getInstance().setLogin(false);
            FoscamDeviceManager.getInstance().setLogining(false);
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back clicks the exit fullscreen button to return to portrait instead of
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isPortrait) {
            ivZoomOutBt.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setPresenter(FoscamRealPlayContract.RealPlayPresenter presenter) {

    }

    @Override
    public void goP2pSettingUI() {
        startActivity(new Intent(this, FoscamIpcSettingActivity.class));
    }

    @Override
    public void goRecordingListUI() {
        startActivity(new Intent(this, FoscamAlarmRecordPlaybackActivity.class));
    }

    @Override
    public void goUpbackActivityUI() {
        // Back in landscape leaves fullscreen; only in portrait does it finish the activity.
        if (!isPortrait) {
            ivZoomOutBt.callOnClick();
        } else {
            finish();
        }
    }

    @Override
    public void initButton() {
        // no use function
    }

    @Override
    public void initListView() {
        // no use function
    }

    public void backMainActivity() {
        // no use function
    }

    @Override
    public void pauseRealPlay() {
        // no use function
    }

    @Override
    public void stopRealPlay() {
        // no use function
    }

    @Override
    public void startRealPlay() {
        // no use function
    }

    @Override
    public void stopRecording() {
        // no use function

    }

    @Override
    public void startRecording() {
        // no use function
    }

    @Override
    public void openMute() {
        // no use function
    }

    @Override
    public void closeMute() {
        // no use function

    }

    @Override
    public void setResulotion() {
        // no use function
    }

    @Override
    public void startTalk() {
        // no use function

    }

    @Override
    public void stopTalk() {
        // no use function

    }

    @Override
    public void switchFullScreenPlay() {
        // no use function
    }

    @Override
    public void snapShot() {
        // Same path as the snapshot buttons: the presenter takes the picture and reports through
        // the snapshot callbacks.
        mRealPlayPresenter.snapShot();
    }

    @Override
    public void setRealPlayLoadingUI() {
        // 显示 视频加载中动画
        showRealPlayLoadingAnimation(mRealPlayLoadingIv);
    }

    @Override
    public void setRealPlayLoadingSuccessUI() {
        // Shows the stop icon for the current orientation and hides the loading animation; flow
        // monitoring starts only in landscape, where the speed label is visible.
        switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.PLAY);
        dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
        if (!isPortrait) {
            startListerFlow();
        }
    }

    @Override
    public void setRealPlayLoadingFailUI(String showMsg) {
        Lg.e(TAG, "setRealPlayLoadingFailUI()");
        // With PREVIEW, checkPermission shows no toast: the control grant is always true for
        // PREVIEW, and the week and time checks stay silent for it, so this only decides whether
        // the failure is shown.
        if (isForeground(this, this.getComponentName().getClassName()) || checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PREVIEW)) {
            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
            Tt.show(this, showMsg);
            mCenterRealPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRealPlayStopSuccessUI() {
        // 消失 surfaceView
        mSurfaceView.setVisibility(View.INVISIBLE);
        // 不显示加载动画
        dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
        // 图标转换
        switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.STOP);
    }

    @Override
    public void setRealPlayStopFailaUI() {
        // no use function
    }

    @Override
    public void setRealPlayOpenMuteSuccessUI() {
        // Open-mute success passes true and close-mute success passes false; only the icon of the
        // current orientation changes, and the config methods redraw the other one from presenter
        // state.
        switchAudioMuteIconWithScreenOrientation(isPortrait, true);
    }

    @Override
    public void setRealPlayOpenMuteFailUI() {
        // no use function
    }

    @Override
    public void setRealPlayCloseMuteSuccessUI() {
        switchAudioMuteIconWithScreenOrientation(isPortrait, false);
    }

    @Override
    public void setRealPlayCloseMuteFailUI() {
        // no use function
    }

    @Override
    public void setRealPlayVideoQualitySuccessUI(int type) {
        // Type 0 is HDTV, 1 is SDTV and 2 is Fluent, the same mapping PopupWindListener sends; any
        // other value leaves the label as it is.
        switch (type) {
            case 0:
                mVideoQuality.setText(getResources().getString(R.string.HDTV));
                break;
            case 1:
                mVideoQuality.setText(getResources().getString(R.string.SDTV));
                break;
            case 2:
                mVideoQuality.setText(getResources().getString(R.string.Fluent));
                break;
        }
    }

    @Override
    public void setRealPlayVideoQualityFailUI() {
        // Restores the label saved when the quality popup was opened.
        mVideoQuality.setText(mVideoQualityValue);
    }

    @Override
    public void setRealPlayStartTalkLoadingUI() {
        // no use function
    }

    @Override
    public void setRealPlayStartTalkSuccessUI() {
        // Success is ignored unless a long press started talk; the config methods call this again
        // on rotation to move the status bar and hint to the new orientation.
        if (!isLongPressTalk)
            return;
        if (isPortrait) {
            mLayoutTalkingStatusRemind.setVisibility(View.VISIBLE);
            mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
            showTalkLongPressedPopupWindow();
        } else {
            mLayoutFullTalkingStatusRemind.setVisibility(View.VISIBLE);
            mLayoutTalkingStatusRemind.setVisibility(View.GONE);
            showFullScreenTalkLongPressedPopupWindow();
        }
    }

    @Override
    public void setRealPlayStartTalkFailUI(String showMsg) {
        Tt.show(this, showMsg);
    }

    @Override
    public void setRealPlayStopTalkSuccessUI() {
        Lg.e(TAG, "StopTalkSuccess");
        // Clears the talk status in both orientations at once, since either one may be showing.
        mLayoutTalkingStatusRemind.setVisibility(View.GONE);
        mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
        mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void setRealPlayStopTalkFailUI() {
        Lg.e(TAG, "StopTalkFail");
    }

    @Override
    public void setRealPlaySnapShotSuccessUI() {
        Toast.makeText(SysApp.context, getResources().getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setRealPlaySnapShotFailUI() {
        // no use function
    }

    @Override
    public void setRealPlaySnapShotSuccessWithDetailInfoUI(String details) {
        // The toast appears only when details is null or empty; non-empty details produce no
        // feedback here.
        if (TextUtils.isEmpty(details)) {
            setRealPlaySnapShotSuccessUI();
        }
    }

    @Override
    public void setRealPlayStartRecordingSuccessUI() {
        // 竖屏切换的录像控制
        if (isPortrait) {
            mLayoutFullRecordingRemind.setVisibility(View.GONE);
            // 显示对讲中的状态栏布局
            mLayoutRecordingRemind.setVisibility(View.VISIBLE);
            // 显示录像的时间
            mTvRecordingShowTime.setText("00:00");
            // 首页播放界面 录像按钮的切换
            mIvRecording.setBackgroundResource(R.mipmap.videosdown);
        } else {
            mLayoutRecordingRemind.setVisibility(View.GONE);
            mLayoutFullRecordingRemind.setVisibility(View.VISIBLE);
            mFullScreenRecord.setImageResource(R.mipmap.full_recording);
            mTvFullRecordingShowTime.setText("00:00");
        }
    }

    /**
     * 开启录制失败
     */
    @Override
    public void setRealPlayStartRecordingFailUI() {
        // no use function
    }

    /**
     * 开始录像时有详细信息
     */
    @Override
    public void setRealPlayStartRecordingSuccessWithDetailInfoUI(String details) {
        // As with snapshots, only a call with empty details is treated as plain success.
        if (TextUtils.isEmpty(details)) {
            setRealPlayStartRecordingSuccessUI();
        }
    }

    /**
     * 停止录像成功
     */
    @Override
    public void setRealPlayStopRecordingSuccessUI() {
        // 竖屏 界面图标切换 停止
        mLayoutRecordingRemind.setVisibility(View.GONE);
        mIvRecording.setBackgroundResource(R.mipmap.videos);
        // 横屏 iv切换 停止显示
        mLayoutFullRecordingRemind.setVisibility(View.GONE);
        mFullScreenRecord.setImageResource(R.mipmap.full_video);
        Toast.makeText(SysApp.context, getResources().getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
    }

    /**
     * 停止录像失败
     */
    @Override
    public void setRealPlayStopRecordingFailUI() {
        // no use function
    }

    /**
     * update 录像时间
     */
    @Override
    public void setUpdateRecordingTime(String msg) {
        // Empty messages are ignored; the time goes only to the visible orientation's label, and
        // the other label is reset to "00:00" when a rotation redraws it.
        if (!TextUtils.isEmpty(msg)) {
            if (isPortrait) {
                mTvRecordingShowTime.setText(msg);
            } else {
                mTvFullRecordingShowTime.setText(msg);
            }
        }
    }

    @Override
    public void showSnapShotWithoutVideoPreviewError() {
        Tt.show(this, getResources().getString(R.string.NeedStartPreview));
    }

    @Override
    public void showRecordingWithoutVideoPreviewError() {
        Tt.show(this, getResources().getString(R.string.NeedStartPreview));
    }

    /**
     * 摄像机有多个用户
     */
    @Override
    public void goModifyAdminNameAndPassword() {
        // Shows a confirmation dialog whose click handler opens the admin account screen.
        showConfirmMessage(R.string.Foscam_Admin_Conflict, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FoscamRealPlayActivity.this, FoscamModifyAdminAccountActivity.class);
                startActivity(intent);
            }
        });
    }

    // ---------------------------------------------  SurfaceControl ---------------------------------------------

    /**
     * SurfaceView 创建
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("FoscamRealPlayActivity", "surfaceCreated");
    }

    /**
     * SurfaceView 变化
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each size change passes the current holder to the presenter; the null check covers a
        // surface callback that arrives before the presenter exists.
        if (mRealPlayPresenter != null) {
            mRealPlayPresenter.setSurfaceHolder(holder);
            mSurfaceHolder = holder;
        }
    }

    /**
     * SurfaceView 销毁
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("FoscamRealPlayActivity", "surfaceDestroyed");
        // A destroyed surface always stops the stream, so anything that hides the SurfaceView also
        // stops playback.
        if (mRealPlayPresenter != null){
            mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
        }
        mSurfaceHolder = null;
    }

    /**
     * 根据屏幕方向 进行播放控制切换
     */
    private void switchPlayIconWithScreenOrientation(boolean isPortrait, FoscamPlayControlType foscamPlayControlType) {
        // Writes to the control set of the given orientation only; the config methods redraw the
        // other set from presenter state when the orientation changes.
        if (isPortrait) {
            // 竖屏控制的图标 切换
            switchPlayIconWithPortrait(foscamPlayControlType);
        } else {
            // 横屏控制的图标 切换
            switchPlayIconWithLandscape(foscamPlayControlType);
        }
    }

    /**
     * 根据屏幕方向 播放音频控制
     */
    private void switchAudioMuteIconWithScreenOrientation(boolean isPortrait, boolean isOpenAudioMute) {
        if (isPortrait) {
            // 切换竖屏的音频开启图标
            switchAudioMuteIconWithProtrait(isOpenAudioMute);
        } else {
            // 切换横屏的音频开启图标
            switchAudioMuteIconWithLandscape(isOpenAudioMute);
        }
    }

    /**
     * 竖屏 下 播放音频 图标控制
     */
    private void switchAudioMuteIconWithProtrait(boolean isOpenAudioMute) {
        if (isOpenAudioMute) {
            mAudioMute.setImageResource(R.mipmap.preview_unvoice_btn);
        } else {
            mAudioMute.setImageResource(R.mipmap.preview_voice_btn);
        }
    }

    /**
     * 横屏 下 播放音频 图标控制
     */
    private void switchAudioMuteIconWithLandscape(boolean isOpenAudioMute) {
        if (isOpenAudioMute) {
            mFullScreenMute.setImageResource(R.mipmap.bt_full_sound);
        } else {
            mFullScreenMute.setImageResource(R.mipmap.bt_full_mute);
        }
    }

    /**
     * 竖屏 下 播放控制 图标控制
     */
    private void switchPlayIconWithPortrait(FoscamPlayControlType foscamPlayControlType) {
        // PLAY shows the stop image on the play button; STOP shows the play image and brings back
        // the centre play button.
        if (foscamPlayControlType == FoscamPlayControlType.PLAY) {
            mRealPlay.setImageResource(R.mipmap.preview_stopplay_btn);
        } else if (foscamPlayControlType == FoscamPlayControlType.STOP) {
            mRealPlay.setImageResource(R.mipmap.preview_play_btn);
            mCenterRealPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 横屏 下 播放控制 图标控制
     */
    private void switchPlayIconWithLandscape(FoscamPlayControlType foscamPlayControlType) {
        // In landscape, PLAY shows the control bar and the speed label; STOP hides both and shows
        // the centre play button instead.
        if (foscamPlayControlType == FoscamPlayControlType.PLAY) {
            mFullPlayControlLayout.setVisibility(View.VISIBLE);
            mFullScreenFlowSpeed.setVisibility(View.VISIBLE);
            mFullScreenPlayControl.setImageResource(R.mipmap.bt_full_stop);
        } else if (foscamPlayControlType == FoscamPlayControlType.STOP) {
            mFullPlayControlLayout.setVisibility(View.GONE);
            mCenterRealPlay.setVisibility(View.VISIBLE);
            mFullScreenFlowSpeed.setVisibility(View.GONE);
            mFullScreenPlayControl.setImageResource(R.mipmap.bt_full_play);
        }
    }

    /**
     * 选择 视频质量
     */
    private void selectLevel(View viewAnchor) {
        int xOffset = 0;
        // The popup is as wide as the quality label it drops from, and its height wraps its three
        // options.
        int cHight = viewAnchor.getHeight();
        int cWidth = viewAnchor.getWidth();
        // 3. 去获取这个popupwindow的视图
        // A: 获取一个提供布局的打气筒
        LayoutInflater inflater = getLayoutInflater();
        // B: 获取布局
        View conentView = inflater.inflate(R.layout.ez_video_preview_popupwinlevel, null);
        TextView hdtv_Bt = (TextView) conentView.findViewById(R.id.ezVideo_tvHDTVBt);
        TextView sdt_Bt = (TextView) conentView.findViewById(R.id.ezVideo_tvSDTVBt);
        TextView fluent_Bt = (TextView) conentView.findViewById(R.id.ezVideo_tvFluentBt);
        PopupWindListener listener = new PopupWindListener();
        hdtv_Bt.setOnClickListener(listener);
        sdt_Bt.setOnClickListener(listener);
        fluent_Bt.setOnClickListener(listener);
        // 2. 去弹窗的对象：用来捆绑弹窗的视图
        mPopupVideoQuality = new PopupWindow(conentView, cWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 3.1在窗体之外点击，窗体也可以消失。。
        mPopupVideoQuality.setBackgroundDrawable(new BitmapDrawable());
        // 3.2.再弹窗的窗体获取焦点
        mPopupVideoQuality.setFocusable(true);
        // 设置点 PopupWindow之外，PopupWindow是否消失
        mPopupVideoQuality.setOutsideTouchable(true);
        int dYoff = conentView.getHeight() / 2;
        // The freshly inflated view has not been laid out, so getHeight() returns 0 and the popup
        // sits directly below the anchor.
        mPopupVideoQuality.showAsDropDown(viewAnchor, xOffset, conentView.getHeight());
    }

    /**
     * popup 选择相应的清晰度设置
     */
    private class PopupWindListener implements View.OnClickListener {

        /**
         * Asks for a new quality only when the tapped option differs from the saved label, e.g.
         * tapping SDTV while "Fluent" is shown sends 1, and tapping Fluent sends nothing; the
         * popup is dismissed either way.
         */
        public void onClick(View v) {
            // 设置码流的时候，先停止录像
            mRealPlayPresenter.stopRecording();
            switch (v.getId()) {
                case R.id.ezVideo_tvHDTVBt:
                    if (!mVideoQualityValue.equals(getResources().getString(R.string.HDTV))) {
                        mRealPlayPresenter.setVideoQuality(0);
                    }
                    mPopupVideoQuality.dismiss();
                    break;
                case R.id.ezVideo_tvSDTVBt:
                    if (!mVideoQualityValue.equals(getResources().getString(R.string.SDTV))) {
                        mRealPlayPresenter.setVideoQuality(1);
                    }
                    mPopupVideoQuality.dismiss();
                    break;
                case R.id.ezVideo_tvFluentBt:
                    if (!mVideoQualityValue.equals(getResources().getString(R.string.Fluent))) {
                        mRealPlayPresenter.setVideoQuality(2);
                    }
                    mPopupVideoQuality.dismiss();
                    break;
            }
        }
    }

    /**
     * 监听配置改变
     **/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 切换为竖屏后，停止流量监测
        Log.e(TAG, " screen.orientation = " + newConfig.orientation);
        // Only ORIENTATION_PORTRAIT leads to the portrait layout; every other value, including
        // undefined, is treated as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            configPortrait();
        } else {
            // 横屏
            configLandscape();
        }
    }

    /**
     * 横屏
     */
    private void configLandscape() {
        isPortrait = false;
        // 去掉app的标题栏
        findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.GONE);
        // 隐藏竖屏控制条
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.GONE);
        // 隐藏竖屏录像、对讲、截图布局
        mLayoutIpcFunction.setVisibility(View.GONE);
        // 去掉手机的标题栏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Setting FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS hides the system status bar and lets
        // the video use the whole screen; configPortrait clears both flags.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // 设置surfaceview大小
        findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
        int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        Lg.e(TAG, "Landscape H = " + mHeight + " W = " + mWidth);
        // A new RelativeLayout params object makes the surface fill the parent in both directions.
        ViewGroup.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        mSurfaceView.setLayoutParams(surfaceParams);
        // The landscape controls were not updated while hidden, so the play, mute, talk and record
        // state is read back from the presenter and redrawn here.
        if (mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
            switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.PLAY);
        } else {
            switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.STOP);
            // While a login is still in progress the centre play button stays hidden, even though
            // the STOP icons are drawn.
            if (FoscamDeviceManager.getInstance().isLogining()) {
                mCenterRealPlay.setVisibility(View.GONE);
            }
        }
        if (mRealPlayPresenter.isRealPlayAudioOpen()) {
            switchAudioMuteIconWithScreenOrientation(isPortrait, true);
        } else {
            switchAudioMuteIconWithScreenOrientation(isPortrait, false);
        }
        // 当前 是否处于 对讲状态
        if (mRealPlayPresenter.isRealPlayTalking()) {
            setRealPlayStartTalkSuccessUI();
        }
        // 当前 是否处于 录像状态
        if (mRealPlayPresenter.isRealPlayRecording()) {
            setRealPlayStartRecordingSuccessUI();
        }
        // 当前 播放状态， 开启 流量监测
        if (mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
            startListerFlow();
        }
    }

    /**
     * 竖屏
     */
    private void configPortrait() {
        isPortrait = true;
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps the other window flags.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // 显示app的标题栏
        findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.VISIBLE);
        // 竖屏播放控制条
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
        // 显示竖屏公共布局
        mLayoutIpcFunction.setVisibility(View.VISIBLE);
        // 隐藏横屏控制条
        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
        // 设置surfaceview大小
        int mHeight = dip2px(this, 200);
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        Lg.e(TAG, "Portrait H = " + mHeight + " W = " + mWidth);
        ViewGroup.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        mSurfaceView.setLayoutParams(surfaceParams);
        if (mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
            switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.PLAY);
        } else {
            switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.STOP);
            if (FoscamDeviceManager.getInstance().isLogining()) {
                mCenterRealPlay.setVisibility(View.GONE);
            }
        }
        if (mRealPlayPresenter.isRealPlayAudioOpen()) {
            switchAudioMuteIconWithScreenOrientation(isPortrait, true);
        } else {
            switchAudioMuteIconWithScreenOrientation(isPortrait, false);
        }
        if (mRealPlayPresenter.isRealPlayTalking()) {
            setRealPlayStartTalkSuccessUI();
        }
        if (mRealPlayPresenter.isRealPlayRecording()) {
            setRealPlayStartRecordingSuccessUI();
        }
        // 回到 竖屏时，停止流量监测
        stopFlowListen();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 200 dp at density 2.625
     * gives 525.5, which becomes 525, and 15 dp at 1.5 gives 23.
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    // --------------------------------------- Class Definition: Permission ---------------------------------------

    public enum Permission {
        PTZ,
        TALK,
        PLAYBACK,
        PREVIEW
    }

    // --------------------------------------- Class Definition: PTZTouchListener ---------------------------------------

    /**
     * 转动摄像头
     */
    private class PTZTouchListener implements View.OnTouchListener {
        private float currentX;
        private float currentY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only device types 1103 and 1104 respond to drags, and only with PTZ permission;
            // every other path returns true and sends nothing.
            int deviceType = FoscamDeviceManager.getInstance().getmFoscamDevice().getType();
            switch (deviceType) {
                case 1103:
                case 1104:
                    if (!checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PTZ)) {
                        return true;
                    }
                    break;
                default:
                    return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down position is not updated during a move, so each move event sends a
                    // command computed from the whole drag since touch-down.
                    currentX = event.getX();
                    currentY = event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger always sends command 9 to the presenter.
                    mRealPlayPresenter.controlPTZ(9);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float spaceX = event.getX() - currentX;
                    float spaceY = event.getY() - currentY;
                    calculateOrientation(spaceX, spaceY);
                    // calculateOrientation returns 0 to 3, so every move passes the check and is
                    // forwarded.
                    int controlCmd = calculateOrientation(spaceX, spaceY);
                    if (controlCmd >= 0) {
                        mRealPlayPresenter.controlPTZ(controlCmd);
                    }
                    break;
            }
            // Returning true consumes every event, so the SurfaceView never receives a click from
            // these touches.
            return true;
        }
    }

    private boolean isHasControlPermission(SingleDevice device, Permission permission) {
        boolean bHasPermission = false;
        // Maps TALK, PTZ and PLAYBACK to the device's share grants; PREVIEW needs no grant.
        switch (permission) {
            case TALK:
                bHasPermission = device.isAuthIpcTalk();
                break;
            case PTZ:
                bHasPermission = device.isAuthIpcCloud();
                break;
            case PLAYBACK:
                bHasPermission = device.isAuthIpcPlayback();
                break;
            case PREVIEW:
                bHasPermission = true;
                break;
        }
        return bHasPermission;
    }

    /**
     * 检查是否有权限
     *
     * @param devStatus
     */
    private boolean checkPermission(SingleDevice devStatus, Permission permission) {
        // 不是分享的设备
        if (!devStatus.getIsVirtual()) {
            return true;
        }

        // The three checks run in order, and each runs only if the earlier ones passed, so at most
        // one toast appears; PTZ falls back to the NotPtzPression message.
        boolean bPermission = true;
        if (bPermission && (!isHasControlPermission(devStatus, permission))) {
            String messsage = getString(R.string.NotPtzPression);
            switch (permission) {
                case TALK:
                    messsage = getString(R.string.NotTalkPression);
                    break;
                case PLAYBACK:
                    messsage = getString(R.string.NotPlaybackPression);
                    break;
            }
            Tt.show(this, messsage);

            bPermission = false;
        }

        if (bPermission && (!inWeekRange(devStatus))) {
            String message;
            // Calendar numbers Sunday as 1 and Saturday as 7; subtracting 1 and mapping 0 to 7
            // gives Monday = 1 … Sunday = 7 for the message.
            int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay == 0) {
                weekDay = 7;
            }
            // Week and time failures are silent for PREVIEW, so a denied preview shows no toast
            // here.
            if (permission != Permission.PREVIEW) {
                message = String.format(getString(R.string.inWeekNOtPression), String.valueOf(weekDay));
                Tt.show(this, message);
            }
            bPermission = false;
        }

        if (bPermission && (!inTimeRange(devStatus))) {
            if (permission != Permission.PREVIEW) {
                Tt.show(this, getString(R.string.NotTimeRange));
            }
            bPermission = false;
        }
        return bPermission;
    }

    private boolean inWeekRange(SingleDevice devStatus) {
        Calendar Cal = Calendar.getInstance();
        int iWeekDay = Cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (iWeekDay == 0)
            iWeekDay = 7;

        // Bit (day − 1) of the repeat mask allows a day, e.g. Wednesday → 3 → mask 4 and Sunday →
        // 7 → mask 64, so a mask of 31 allows Monday to Friday.
        int iPermit = devStatus.getShareStartRepeat() & (1 << (iWeekDay - 1));

        return (iPermit != 0);
    }

    /**
     * 判断当前时间是否在有效期内
     *
     * @param devStatus
     * @return
     */
    private boolean inTimeRange(SingleDevice devStatus) {
        Calendar calendar = Calendar.getInstance();
        long iSecond;
        int iSecond1;
        // Seconds since midnight, e.g. 14:30:15 gives 52215.
        iSecond1 = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        iSecond1 += calendar.get(Calendar.MINUTE) * 60;
        iSecond1 += calendar.get(Calendar.SECOND);
        iSecond = iSecond1;
        // Passes for a full-day window 0..86400, for a plain window with start < now < end, or for
        // a window that wraps past midnight, e.g. start 79200 and end 21600 accept 82800 and
        // 10800; the boundary seconds themselves are excluded, and equal start and end fail.
        return (devStatus.getShareStart() == 0 && devStatus.getShareEnd() == 24 * 60 * 60)
                || (devStatus.getShareEnd() > devStatus.getShareStart() && iSecond > devStatus.getShareStart() && iSecond < devStatus.getShareEnd())
                || (devStatus.getShareEnd() < devStatus.getShareStart() && (iSecond < devStatus.getShareEnd() || iSecond > devStatus.getShareStart()));
    }

    /**
     * 显示播放动画
     */
    private void showRealPlayLoadingAnimation(ImageView iv) {
        if (mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning()) {
            mRealPlayLoadingAnimationDrawable.stop();
        }
        iv.setVisibility(View.VISIBLE);
        // The ImageView's drawable must be an AnimationDrawable or the cast throws; any running
        // animation is stopped before the current one is started.
        mRealPlayLoadingAnimationDrawable = (AnimationDrawable) iv.getDrawable();
        mRealPlayLoadingAnimationDrawable.start();
    }

    /**
     * 隐藏播放动画
     */
    private void dismissRealPlayLoadingAnimation(ImageView iv) {
        if (mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning()) {
            mRealPlayLoadingAnimationDrawable.stop();
        }
        // The view is hidden even when no animation was ever started.
        iv.setVisibility(View.GONE);
    }

    // ---------------------------------------------  BroadcastControl ---------------------------------------------

    /**
     * 注册网络监听广播
     */
    private void registerRealPlayNetworkReceiver() {
        Lg.e(TAG, "registerRealPlayNetworkReceiver.");
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new RealPlayNetChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            // Also listens for the "living.close" action, which only sets denyToDestory for the
            // listed device types.
            filter.addAction("living.close");
            getApplicationContext().registerReceiver(mNetworkReceiver, filter);
        }
    }

    /**
     * 反注册 网络变化广播
     */
    private void unRegisterRealPlayNetworkReceiver() {
        Lg.e(TAG, "unRegisterRealPlayNetworkReceiver.");
        if (mNetworkReceiver != null) {
            getApplicationContext().unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * 网络状态变化广播
     */
    private class RealPlayNetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = "RealPlayNetChangeReceiver";
            String action = intent.getAction();
            Lg.i(tag, action);
            if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                // SysApp.checkNet is called before ComBase.HAS_NET is read.
                SysApp.checkNet();

                if (!ComBase.HAS_NET) {
                    // A visible stream is hidden and stopped when the network drops, and the
                    // manager is marked as not logged in; when the network returns, only the
                    // surface is shown again and playback is not restarted.
                    if (mSurfaceView.getVisibility() == View.VISIBLE && mRealPlayPresenter != null) {
                        //释放player
                        mSurfaceView.setVisibility(View.INVISIBLE);
                        mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
                        FoscamDeviceManager.getInstance().setLogin(false);
                    }
                } else {
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("living.close")) {
                // A missing extra defaults to 0, which matches no case, so the flag stays false.
                int deviceType = intent.getIntExtra("deviceType", 0);
                switch (deviceType) {
                    case 1101:
                    case 1102:
                    case 1103:
                    case 1104:
                        denyToDestory = true;
                        break;
                }
            }
        }
    }

    /**
     * 开始监测流量
     */
    private void startListerFlow() {
        Lg.e(TAG, "startListerFlow: ");
        startFlowListen(new OnOverFlow() {
            @Override
            public void overFlow() {
                // When the mobile data limit is exceeded, a confirmation dialog appears whose
                // click handler calls backMainActivity.
                showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backMainActivity();
                    }

                });

            }

            @Override
            public void update(Object data) {
                // Both this update and onVideoSpeedEvent write to the same landscape speed label.
                run(() -> mFullScreenFlowSpeed.setText((String) data));
            }
        });
    }

    private void stopFlowListen() {
        Lg.e(TAG, "stopFlowListen()");
        // Only clears the flag; running threads notice it after their current sleep of up to 2 s.
        mFlowListenFlag = false;
    }

    public interface OnOverFlow {
        void overFlow();

        void update(Object o);
    }

    public void startFlowListen(OnOverFlow onOverFlow) {
        mFlowListenFlag = true;
        final int limit = ComBase.flowRemindLimit;

        // start网速
        ComBase.runInThead(() -> {
            while (mFlowListenFlag) {
                long time1 = System.currentTimeMillis();
                // Counts total received and sent bytes on all interfaces before and after a
                // one-second sleep.
                long rx1 = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long time2 = System.currentTimeMillis();
                long rx2 = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                float mbkb = (float) (rx2 - rx1) / 1024f;
                long msec = (time2 - time1) / 1000;
                // Elapsed time is cut to whole seconds, so 1000 to 1999 ms counts as 1, e.g.
                // 256000 bytes → 250 kB/s.
                int speed = (int) (mbkb / msec);
                onOverFlow.update(speed + "kB/s");
            }
        });

        // start 流量
        final long rx1 = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        ComBase.runInThead(() -> {
            while (mFlowListenFlag) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long rx2 = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                long rx = rx2 - rx1;
                // The threshold uses the limit captured at the start, in MB, e.g. 100 → 104857600
                // bytes; the alert fires, and the thread ends, only if ComBase's current limit is
                // non-zero and its flowRemind flag is set.
                if (rx > ((long) limit) * 1024 * 1024) {
                    if (ComBase.flowRemindLimit != 0 && ComBase.flowRemind) {
                        onOverFlow.overFlow();
                        return;
                    }
                } else {
                    float mb = (float) rx / 1024f / 1024f;
                    Log.d("Ban", mb + "Byte");
                }
            }
        });
    }

    // 根据滑动方向计算云台转动方向
    private int calculateOrientation(float spaceX, float spaceY) {
        int orientation;
        // Horizontal movement wins ties: dx ≤ 0 gives 2 and dx > 0 gives 3; otherwise dy > 0
        // (downward) gives 1 and upward gives 0, e.g. dx = −40 and dy = 10 give 2, and dx = 5 and
        // dy = 30 give 1.
        if (Math.abs(spaceX) >= Math.abs(spaceY)) {
            if (spaceX <= 0) {
                orientation = 2;
            } else {
                orientation = 3;
            }
        } else {
            if (spaceY > 0) {
                orientation = 1;
            } else {
                orientation = 0;
            }
        }
        Lg.e(TAG, "calculateOrientation :" + orientation);
        return orientation;
    }

    /**
     * 开始或结束对讲
     * 对讲已转到Presenter
     */
    private void openTalk(boolean isStart) {
        // Both directions go straight to the presenter; the start and stop results come back
        // through the talk callbacks.
        if (isStart) {
            Log.e("FoscamRealPlayActivity", "点击启动对讲");
            mRealPlayPresenter.startTalk();
        } else {
            Log.e("FoscamRealPlayActivity", "点击结束对讲");
            mRealPlayPresenter.stopTalk();
        }
    }

    private class TalkOnLongTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 权限验证
            if (!checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.TALK)) {
                return true;
            }
            Lg.e(TAG, "event.getAction() = " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 按下
                    // 标志未取消状态
                    isTalkCancel = false;
                    // Down returns false, so the framework keeps tracking the press and can raise
                    // the long click.
                    break;
                case MotionEvent.ACTION_CANCEL: // 取消
                    isTalkCancel = true;
                    return true;
                case MotionEvent.ACTION_UP:// 松开
                    Lg.e(TAG, "ACTION_UP");
                    mTalk.setBackgroundResource(R.drawable.talk_button_write);
                    // A release before the long-press action has started talk removes the queued
                    // start from mHandler.
                    if (!isLongPressTalk) { // 当没有长按时 不响应
                        Lg.e(TAG, "removeCallbacksAndMessages");
                        mHandler.removeCallbacksAndMessages(null);
                        mTalk.setBackgroundResource(R.drawable.talk_button_write);
                    } else {
                        // After a real long press, release resets both orientations' talk
                        // controls, removes the hint and stops talk, then consumes the event.
                        isLongPressTalk = false;// 手动置成非长按
                        mTalk.setText(getResources().getString(R.string.Foscam_Talk_HoldToTalk));
                        mTalk.setTextColor(getResources().getColor(R.color.text_disable));
                        mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
                        mLayoutTalkingStatusRemind.setVisibility(View.GONE);
                        mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        openTalk(false);
                        return true;
                    }
            }
            return false;
        }
    }

    private class TalkOnLongClickLIstener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(final View v) {
            Lg.e(TAG, "onLongClick0");
            // A gesture cancelled before the long press fires is consumed without starting talk.
            if (isTalkCancel) {
                return true;
            }
            // Posted with no delay rather than run inline, so a release handled before it runs can
            // still remove it through removeCallbacksAndMessages.
            mHandler.postDelayed(() -> {
                Lg.e(TAG, "onLongClick");
                // Talk is allowed only while playing; otherwise a toast is shown and
                // isLongPressTalk stays false, so the release does nothing more.
                if (mRealPlayPresenter.getRealPlayStatus() != FoscamPlayStatus.STATUS_PLAY) {
                    if (v.getId() == R.id.foscam_realPlay_talk || v.getId() == R.id.video_fullTalkBt) {
                        Tt.show(FoscamRealPlayActivity.this, getString(R.string.NeedStartPreview));
                        return;
                    }
                }
                mTalk.setBackgroundResource(R.drawable.talk_button_orange);
                isLongPressTalk = true;// 设置说话状态
                openTalk(true);
            }, 0);
            return true;
        }

    }

    //------------------------------------BaseView--------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncVideoStreamTypeEvent(StreamTypeEvent streamTypeEvent) {
        if (streamTypeEvent != null) {
            // Reuses the quality callback so that a stream type pushed from elsewhere updates the
            // label with the same 0/1/2 mapping.
            setRealPlayVideoQualitySuccessUI(streamTypeEvent.getType());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSpeedEvent(VideoSpeedEvent videoSpeedEvent) {
        // Ignored in portrait, where the speed label is hidden.
        if (isPortrait) {
            return;
        }
        if (videoSpeedEvent != null) {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            totalVideoSpeed += videoSpeedEvent.getVideoSpeed();
            frameCount += 1;
            long totalTime = System.currentTimeMillis() - startTime; //以毫秒为单位
            if (totalTime >= 1000) {
                String result;
                // Averages the per-event values with integer division once at least 1000 ms have
                // passed, e.g. 20 events summing 40960 give an average of 2048, which is over
                // 1024, so (40960 / 1024) / 20 = "2kb/s".
                if ((totalVideoSpeed / frameCount) > 1024) {
                    result = ((totalVideoSpeed / 1024) / frameCount) + "kb/s";
                    Lg.e(TAG, result);
                } else {
                    result = (totalVideoSpeed / frameCount) + "b/s";
                    Lg.e(TAG, result);
                }
                mFullScreenFlowSpeed.setText(result);
                startTime = 0;
                totalVideoSpeed = 0;
                frameCount = 0;
            }
        }
    }

    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Compares the class name of the top activity of the first running task; a null or empty
        // class name, or an empty list, gives false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }

    private void startShareOverDueTimer() {
        Calendar calendar = Calendar.getInstance();
        int iCurTime;
        // Seconds since midnight, the same scale as the device's share start and end.
        iCurTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        iCurTime += calendar.get(Calendar.MINUTE) * 60;
        iCurTime += calendar.get(Calendar.SECOND);

        // Scheduled only for shared devices, when start ≤ now ≤ end and the window is not a full
        // day; a window that wraps past midnight never meets both bounds, so it gets no timer.
        if (FoscamDeviceManager.getInstance().getmFoscamDevice().getIsVirtual() && iCurTime >= FoscamDeviceManager.getInstance().getmFoscamDevice().getShareStart() && iCurTime <= FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() &&
                FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() != 24 * 60 * 60) {
            dismissShareOverDueTimer();
            mShareOverDueTimer = new Timer();
            // The task runs once on the Timer's own thread, which is why every view change inside
            // it goes through runOnUiThread.
            mShareOverDueTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "播放控制点击 status = " + mRealPlayPresenter.getRealPlayStatus());
                    // When the window closes during playback, the stream, recording and long-press
                    // talk are stopped and the NotTimeRange notice is shown; if the stream is not
                    // playing, only the loading animation is hidden and the notice is shown.
                    if (mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
                        mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
                        if (isRecording) {
                            isRecording = false;
                            mRealPlayPresenter.stopRecording();
                        }
                        if (isLongPressTalk) {
                            openTalk(false);
                        }
                        runOnUiThread(() -> {
                            mTalk.setText(getResources().getString(R.string.Foscam_Talk_HoldToTalk));
                            mTalk.setTextColor(getResources().getColor(R.color.text_disable));
                            mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
                            mLayoutTalkingStatusRemind.setVisibility(View.GONE);
                            mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            mVideoRemind.setVisibility(View.VISIBLE);
                            mVideoRemind.setText(getResources().getString(R.string.NotTimeRange));
                        });
                    } else {
                        runOnUiThread(() -> {
                            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
                            mVideoRemind.setVisibility(View.VISIBLE);
                            mVideoRemind.setText(getResources().getString(R.string.NotTimeRange));
                        });
                    }
                }
            }, (FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() - iCurTime) * 1000);
        }
    }

    private void dismissShareOverDueTimer() {
        if (mShareOverDueTimer != null) {
            mShareOverDueTimer.cancel();
            // purge removes the cancelled task from the timer's queue, and clearing the field lets
            // startShareOverDueTimer create a fresh Timer.
            mShareOverDueTimer.purge();
            mShareOverDueTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userElsewhereLoginEvent(UserElsewhereLoginEvent userElsewhereLoginEvent) {
        // A login elsewhere stops a playing stream through openVideo; a stream that is not playing
        // is left alone.
        if (mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
            openVideo();
        }
    }

    private void openVideo() {
        // 停止播放
        mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
        if (isRecording) {
            isRecording = false;
            mRealPlayPresenter.stopRecording();
        }
        if (isLongPressTalk) {
            mTalk.setText(getResources().getString(R.string.Foscam_Talk_HoldToTalk));
            mTalk.setTextColor(getResources().getColor(R.color.text_disable));
            mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
            mLayoutTalkingStatusRemind.setVisibility(View.GONE);
            mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            openTalk(false);
        }
    }
}
