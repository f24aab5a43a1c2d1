/*
 * Drives a live camera preview screen. It binds a SurfaceView to the shared EzVideoControl
 * singleton and starts preview automatically three seconds after creation and after each resume.
 * Button taps start or stop preview, sound, talkback, local recording, snapshots and quality
 * changes, and type 1001 devices also get drag-to-pan commands. EzVideoControl reports back by
 * posting messages to PreviewHandler, which updates the centre hint, buttons and record timer from
 * the preview state code it stores (3 is treated as playing). For virtual devices each guarded
 * action goes through checkPermission, which combines per-feature grants with a weekday bitmask
 * and a seconds-of-day window. The receiver is registered in onResume and removed in onPause,
 * recording and preview stop on pause, and onDestroy removes the timeout, record-tick and
 * auto-play messages before releasing the player.
 */
package com.peldetro.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetro.R;
import com.peldetro.control.ClumpRunUnit;
import com.peldetro.control.EzVideoControl;
import com.peldetro.control.EzvizPTZ;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.DateHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.MyOrientationListener;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.sub_activity.video_preview.IPCRenameDevice;
import com.peldetro.sub_activity.video_preview.IPCSetActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.C;
import com.ralsanix.ComBase;
import com.ralsanix.PopupWindowsTalk;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 播放界面
 * Model ：IPC
 */
public class PreviewActivity extends MyBaseActivity implements SurfaceHolder.Callback, View.OnClickListener, PopupWindowsTalk.OnTalkClickListener {
    /**
     * Equals the simple class name, so the receiver's TAG + ".UpdatePermissionAction" check
     * matches the "PreviewActivity.UpdatePermissionAction" action registered in init; renaming the
     * class breaks that match.
     */
    public static final String TAG = PreviewActivity.class.getSimpleName();

    /**
     * The codes below are msg.what values handled in PreviewHandler, and several also serve as
     * hint codes for updatePreviewHint. A value shared with a C or EzvizPTZ code would collide in
     * the same switch.
     */
    private static final int HideFullToolColumns = 333; //隐藏全屏的工具栏

    private static final int MSG_PLAY_SUCCESS = 102; // 开始播放

    /**
     * Also a hint code: updatePreviewHint maps both 103 and 400028 to the same NOT103 text.
     */
    private static final int MSG_PLAY_FAIL103 = 103;  //播放失败

    /**
     * Loading-progress codes that updatePreviewHint shows as 20, 40 and 80 percent. Receiving 127
     * also arms a 15-second TimeOutEvent.
     */
    private static final int MSG_START_PLAY125 = 125;
    private static final int MSG_START_PLAY126 = 126;
    private static final int MSG_START_PLAY127 = 127;

    /**
     * Handled like MSG_PLAY_FAIL103: playback is torn down and msg.arg1 chooses the hint text.
     */
    private static final int MSG_START_PLAY120031 = 120031;

    /**
     * Handling this code resets preview state to 0, reopens sound and shows the 0 percent loading
     * hint.
     */
    private static final int MSG_START_PLAY = 207;   //开始播放

    /**
     * Scheduled 15 s after the 80 percent step. handlerTimeOutEvent ignores it once preview state
     * is 3.
     */
    private static final int TimeOutEvent = 505; //超时事件

    private static final int StartPreview = 502; //开始视频

    private static final int MSG_NOSPACELEFTOCAPTURE = 801; //截图失败

    private static final int MSG_NOSPACELEFTORECORD = 802; // 空间不足录像中断

    /**
     * Queued with a 3000 ms delay from init and again from onResume. Its handler only calls
     * handlerStartPreviewEvent, so the REALPALY permission check still applies.
     */
    private static final int AutoPlayVideo = 202; //自动播放


    private SurfaceView surfaceView;

    private TextView mSpeedTextView; //流量速度
    private TextView tvVideoLevelBt;           // 视频清晰度选择  按钮

    private ImageView ivPlayBt;               // 播放  按钮
    private ImageView ivSoundBt;              // 声音   按钮
    private ImageView ivZoomInBt;             // 全屏 / 还原  按钮
    private ImageView ivZoomOutBt;


    private CheckBox talkCheck;

    private PopupWindowsTalk mTalkPopupWindow;

    private TextView tvRecordTitle;

    private ClumpRunUnit mPlayClump;


    private ImageView recordFull;

    private ImageView ivFullSoundBt;

    private ImageView ivFullPlayBt;

    private ImageView ivFullTalkBt;

    private TextView tvRecordFullTitle;

    /**
     * Level codes passed to selectEzVideoLevel: 0 fluent, 1 SD, 2 HD. This field is only
     * overwritten from mTempVideoLevel when C.SetVedioLevelSuccess arrives.
     */
    private int mCurrentVideoLevel = 1; //默认视频清晰度 SD

    /**
     * Level picked in the quality popup, held until the control confirms success, so a failed
     * change leaves mCurrentVideoLevel as it was.
     */
    private int mTempVideoLevel = 1; // 临时视频清晰度

    /**
     * Updated only in onConfigurationChanged, so it starts as portrait even if the activity is
     * created in landscape. updateForScreenState reads the live configuration instead.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;   //当前屏幕方向


    /**
     * Set when local recording starts from this screen. handlerStopRecordEvent posts the
     * saved-path hint only while this is true, so stopping an idle recorder stays silent.
     */
    private boolean recording = false; //是否正在录制


    private IntentFilter intentFilter; //广播筛选器
    private UpdateDeviceInfo mReceiver; //广播接收者

    /**
     * 自定义PPW
     */
    private PopupWindow popupSelectLevelWindow;


    /**
     * Passed to EzVideoControl, the PTZ call and the capture call as their callback target.
     * handlerHandlerExitEvent nulls it in onDestroy, which is why onResume checks it for null.
     */
    private PreviewHandler previewHandler = new PreviewHandler(this);

    /**
     * Static, so every instance of this activity shares it and it outlives any one of them.
     * updateCurrentDeviceInfo mutates this object in place instead of replacing it.
     */
    private static SingleDevice mSingleDevice; //当前设备


    private boolean logSwitch = true;


    /**
     * Becomes true on the first successful play. Later successes restart flow listening only if
     * EzVideoControl reports that listening has stopped.
     */
    private boolean played =false;


    /**
     * Handles the three quality options. Preview is stopped first, then the level is requested
     * with previewHandler as callback. The handler later copies mTempVideoLevel into
     * mCurrentVideoLevel and restarts preview on C.SetVedioLevelSuccess, or restarts preview
     * unchanged on C.SetVedioLevelFail.
     */
    private class PopupWindListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            /** 选择视频清晰度期间  ，停止预览**/
            handlerStopPreviewEvent();
            switch (arg0.getId()) {
                case R.id.ezVideo_tvHDTVBt: // HD
                    /**********设置清晰度, HD *******************/
                    EzVideoControl.getI().selectEzVideoLevel(2, previewHandler);
                    mTempVideoLevel = 2;
                    popupSelectLevelWindow.dismiss();
                    break;
                case R.id.ezVideo_tvSDTVBt: // SD
                    /**********设置清晰度, SD *******************/
                    mTempVideoLevel = 1;
                    EzVideoControl.getI().selectEzVideoLevel(1, previewHandler);
                    popupSelectLevelWindow.dismiss();
                    break;
                case R.id.ezVideo_tvFluentBt: // FLUENT
                    /**********设置清晰度, FLUENT **************************/
                    mTempVideoLevel = 0;
                    EzVideoControl.getI().selectEzVideoLevel(0, previewHandler);
                    popupSelectLevelWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 构造器
     */
    public PreviewActivity() {
        // Fields inherited from MyBaseActivity, set in the constructor so they already hold their
        // values when super.onCreate runs.
        this.layoutResID = R.layout.ez_video_preview;
        this.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown, because watching video produces no
        // touch input to reset the screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must precede init, which dereferences mSingleDevice (getType, getIsVirtual) and passes
        // it to EzVideoControl.Initia. A missing "SingleDevice" extra leaves it null.
        initIntent();
        super.initActivity();
        init();
        // Play and pause taps in onClick run through this unit. It is built after init, but no
        // click can be delivered before onCreate returns.
        mPlayClump = new ClumpRunUnit(this, 1000);
    }

    /**
     * 获取 SingleDevice 信息
     */
    private void initIntent() {
        Lg.i(TAG, "获取 SingleDevice 信息");
        mSingleDevice = (SingleDevice) getIntent().getSerializableExtra("SingleDevice");
    }

    /**
     * 初始化信息
     */
    private void init() {
        // Wires the buttons to onClick, attaches the SurfaceHolder callback, starts the
        // orientation sensor and EzVideoControl, and queues auto-play. EzVideoControl.Initia is
        // called before the getI() calls that follow. setPreviewState(0) comes before the record
        // and UI refreshes, so they see a non-playing state.
        Lg.i(TAG, "initial..");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Lg.i(TAG, "getDefaultDisplay heightPixels :" + dm.heightPixels);
        Lg.i(TAG, "getDefaultDisplay widthPixels :" + dm.widthPixels);
        findViewById(R.id.ezVideo_layout).setOnClickListener(this);
        findViewById(R.id.ezVideo_ivBack).setOnClickListener(this);
        findViewById(R.id.ezVideo_setBt).setOnClickListener(this);
        findViewById(R.id.ezVideo_layoutCapture).setOnClickListener(this);
        // The talk checkbox is both cached and registered, because clickTalkEvent and
        // updateForTalkPortraitModeState reset its checked state to mirror the real talk state.
        talkCheck = ((CheckBox) findViewById(R.id.ezVideo_LayoutTalkBack));
        findViewById(R.id.ezVideo_LayoutTalkBack).setOnClickListener(this);
        findViewById(R.id.ezVideo_recordLayout).setOnClickListener(this);

        ivFullSoundBt = (ImageView) findViewById(R.id.video_fullSoundBt);
        ivFullTalkBt = (ImageView) findViewById(R.id.video_fullTalkBt);

        findViewById(R.id.ezVideo_PlaybackBt).setOnClickListener(this);

        tvRecordTitle = ((TextView) findViewById(R.id.recordState_tvTitle));
        tvRecordFullTitle = ((TextView) findViewById(R.id.foscam_fullrecordState_tvTitle));

        ivFullPlayBt = (ImageView) findViewById(R.id.video_fullPlayBt);

        //设置监听事件
        recordFull = ((ImageView) findViewById(R.id.video_fullRecordBt));
        findViewById(R.id.video_fullRecordBt).setOnClickListener(this);
        findViewById(R.id.video_fullCaptureBt).setOnClickListener(this);

        // The full-screen control bar starts hidden. handlerLandScapeMode and
        // clickSurfaceViewEvent show it and schedule HideFullToolColumns.
        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE); //全屏操作栏 暂时不可见
        ivZoomOutBt = (ImageView) findViewById(R.id.video_fullZooBt);
        ivZoomOutBt.setVisibility(View.GONE);

        ivZoomInBt = (ImageView) findViewById(R.id.ezVideo_FullBt);
        tvVideoLevelBt = (TextView) findViewById(R.id.ezVideoLevel_tvBt);
        ivPlayBt = (ImageView) findViewById(R.id.ezVideo_PlayBt);
        ivSoundBt = (ImageView) findViewById(R.id.ezVideo_SoundBt);

        ivPlayBt.setOnClickListener(this);
        ivFullPlayBt.setOnClickListener(this);

        ivFullTalkBt.setOnClickListener(this);

        ivSoundBt.setOnClickListener(this);

        tvVideoLevelBt.setOnClickListener(this);

        ivFullSoundBt.setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.ezVideo_SurfaceView);


        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        /**  surfaceview 添加点击事件监听 , 隐藏或展示 控制栏**/
        surfaceView.setOnClickListener(this);

        // Only type 1001 devices get drag-to-pan. The touch listener returns false, so taps on the
        // surface still reach onClick.
        if (mSingleDevice.getType() == 1001) {
            //注册手势监听器
            surfaceView.setOnTouchListener(new MyTouchListener());
        }

        // The orientation listener receives both zoom buttons. backMainActivity and onKeyDown
        // click ivZoomOutBt to leave landscape.
        mOrientationListener = new MyOrientationListener(this, ivZoomInBt, ivZoomOutBt);
        mOrientationListener.enableSensorOrientation();

        /*** 初始化视频控制 **/
        EzVideoControl.Initia(this, mSingleDevice, previewHandler);

        /** 初始化视频状态**/
        EzVideoControl.getI().setPreviewState(0);

        /** 发送延时消息 ,3秒后播放**/
        sendMsg(AutoPlayVideo, 3000);

        /** 停止录像 并 初始化**/
        handlerStopRecordEvent();

        /** 刷新录像状态**/
        updateForRecord("00:00");


        /** 播放音效**/
        handlerSetSound(EzVideoControl.State.OPEN);

        /** 开启音效**/
        updateForSoundState();

        /** 更新 恢复播放按钮**/
        updateForScreenState();


        // 设置广播筛选器
        intentFilter = new IntentFilter();
        // 注册广播筛选
        intentFilter.addAction("PreviewActivity.UpdatePermissionAction");
        intentFilter.addAction("android.intent.action.DEVICE_STORAGE_LOW");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Created here but registered only in onResume and unregistered in onPause, so broadcasts
        // are handled only while the screen is in the foreground.
        mReceiver = new UpdateDeviceInfo();


        // Preview state was just set to 0, so this call and the earlier one return at once without
        // touching the recorder.
        handlerStopRecordEvent();

        /** 后退按钮**/
        findViewById(R.id.video_fullBack).setOnClickListener(this);

        mSpeedTextView = ((TextView) findViewById(R.id.video_speed));


        /**    隐藏设置按钮**/
        if (mSingleDevice.getIsVirtual() == true) {
            // Virtual devices hide the settings entry. The same flag makes checkPermission enforce
            // grants and time windows.
            findViewById(R.id.ezVideo_setBt).setVisibility(View.GONE);
        }

        findViewById(R.id.voidTalk_ivCloseBt).setOnClickListener(this);
        findViewById(R.id.voidTalk_ivTalkBt).setOnClickListener(this);

        // Shows the loading text until the queued AutoPlayVideo starts preview.
        updatePreviewHint(0);


    }

    /**
     * 页面监听 ，设备控制
     *
     * @param view
     */
    public void onClick(View view) {
        // Hides the soft keyboard on any tap, then dispatches by view id. Portrait and full-screen
        // buttons share cases, so both layouts behave the same.
        ComBase.hideInputMethod(this);
        switch (view.getId()) {
            case R.id.video_fullPlayBt:/** 全屏播放按钮*/
            case R.id.ezVideo_PlayBt: /** 竖屏播放按钮**/
                /**点击播放控制键 ，播放摄像头实时画面**/
                mPlayClump.run(new MyRun() {
                    @Override
                    public void run() {
                        clickPlayButtonEvent();
                    }
                });

                break;
            case R.id.ezVideo_SoundBt: /** 竖屏声音模式按钮**/
            case R.id.video_fullSoundBt:/** 全屏声音模式**/
                /** 状态：正在预览**/
                if (EzVideoControl.getI().getPreviewState() == 3) {
                    clickSoundButtonEvent();  //切换声音开关
                    updateForSoundState();  //更新声音图标
                }
                break;
            case R.id.ezVideo_SurfaceView: /** 画面  添加点击事件 **/
                clickSurfaceViewEvent(); //全屏播放时 显示操作栏
                break;
            case R.id.ezVideo_ivBack: /** 竖屏返回按钮*/
            case R.id.video_fullBack: /** 全屏返回按钮*/
                backMainActivity();
                break;
            case R.id.ezVideo_layoutCapture: /** 截图 **/
            case R.id.video_fullCaptureBt:/**全屏截图**/
                clickTakePictureButtonEvent();
                break;

            case R.id.ezVideo_LayoutTalkBack:
            case R.id.video_fullTalkBt:
                clickTalkEvent();
                break;

            case R.id.voidTalk_ivCloseBt:
            case R.id.voidTalk_ivTalkBt:

                clickTalkEvent();

                break;
            case R.id.ezVideo_recordLayout: /** 录像按钮 **/
            case R.id.video_fullRecordBt:   /** 全频录像按钮 **/
                handlerRecordEvent();
                break;
            case R.id.ezVideo_setBt: /** 设置按钮 **/
                ogSetActivity();

                break;
            case R.id.ezVideo_PlaybackBt: /** 跳转到回放界面
             检查是否有回放权限，如果有则执行跳转
             **/
                // 获取回放控制权限
                if (checkPermission(mSingleDevice, Permission.PLAYBACK) == true && !checkCode()) {

                    Intent intent = new Intent(this, PlayBackActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SingleDevice", mSingleDevice);
                    startActivity(intent);
                }
                break;
            case R.id.ezVideoLevel_tvBt:
                if (EzVideoControl.getI().getPreviewState() == 3) {
                    selectLevel(tvVideoLevelBt);
                }
                break;

            default:
                break;
        }
    }

    private MyOrientationListener mOrientationListener;

    /**
     * 处理竖屏模式下的对讲事件
     */
    private void handlerPortraitModeTalk() {
        // Only tests for state 3 and logs. The portrait talk panel itself is driven by
        // updateForTalkPortraitModeState.
        if (EzVideoControl.getI().getPreviewState() != 3) {
            Tt.show(this, getString(R.string.NeedStartPreview));
            return;
        }
        Lg.i(TAG, "弹出对讲框");
    }

    /**
     * 处理全屏模式下的 对讲事件
     */
    private void handlerLandScapeModeTalk() {
        // Starts the voice session directly with previewHandler as target. The handler refreshes
        // the talk UI on C.startVoiceTalkSuccess and C.startVoiceTalkFail.
        handlerStartVoiceTalk();
    }

    /**
     * 手动进行录像操作
     */
    private void handlerRecordEvent() {
        // The record CheckBox toggles itself on tap. When preview is not at state 3 it is
        // unchecked again and the full-screen icon reset before the hint is shown.
        if (EzVideoControl.getI().getPreviewState() != 3) {
            Tt.show(this, getString(R.string.NeedStartPreview));
            ((CheckBox) findViewById(R.id.ezVideo_recordLayout)).setChecked(false);
            recordFull.setImageResource(R.mipmap.full_video);
            return;
        }
        // A free-space reading under 10 posts MSG_NOSPACELEFTORECORD and returns. The check runs
        // before the state switch, so it applies to stop taps as well as start taps.
        int freeSpace = com.csst.commbase.ComBase.getSdcardFreeSpace();
        Log.i(TAG, "free storage is " + freeSpace);
        if (freeSpace < 10) {
            sendMsg(MSG_NOSPACELEFTORECORD);
            return;
        }
        Lg.i(TAG, "当前录像状态 :" + EzVideoControl.getI().getRecordState().name());
        // Recording leads to stop and Close leads to start. Any other RecordState value does
        // nothing.
        switch (EzVideoControl.getI().getRecordState()) { //在监听控制键 ，判断当前录像状态 ，
            case Recording:
                handlerStopRecordEvent();
                break;
            case Close:
                handlerStartPreviewRecordEvent();
                break;
        }
    }

    /**
     * 开启录像 ： 正在播放时，开启录像
     */
    private void handlerStartPreviewRecordEvent() {
        Lg.i(TAG, "开启录像时，预览状态 :" + EzVideoControl.getI().getPreviewState());
        // The target path is ComBase.getFilePath(this) joined directly with the device serial, so
        // each camera's recordings get a distinct name.
        if (EzVideoControl.getI().getPreviewState() == 3) {  // 设置当前播放状态
            String localPath = ComBase.getFilePath(this) + mSingleDevice.getIpcDeviceSerial();
            EzVideoControl.getI().onStartLocalRecord(localPath);
            recording = true;
            ((CheckBox) findViewById(R.id.ezVideo_recordLayout)).setChecked(true);
            recordFull.setImageResource(R.mipmap.full_recording);
        }
    }

    /**
     * 关闭录像
     */
    private void handlerStopRecordEvent() {
        // Stops recording only while state is 3. If this screen started the recording, the path
        // EzVideoControl.RECORD_FILE_PATH is routed through previewHandler as
        // C.CaptureRecordSuccess, then the flag and both record controls are reset.
        Lg.i(TAG, "关闭录像");
        if (EzVideoControl.getI().getPreviewState() != 3) {
            return;
        }
        EzVideoControl.getI().onStopLocalRecord();
        if (recording) { //正在录像 ：提示录像路径
            String recordPath = EzVideoControl.RECORD_FILE_PATH;
            Message.obtain(previewHandler, C.CaptureRecordSuccess, recordPath).sendToTarget();
            recording = false;
            ((CheckBox) findViewById(R.id.ezVideo_recordLayout)).setChecked(false);
            recordFull.setImageResource(R.mipmap.full_video);
        }
    }

    /**
     * 处理超时事件
     */
    private void handlerTimeOutEvent() {
        // Reached 15 s after the 80 percent step. If play already succeeded (state 3) nothing
        // happens. Otherwise state becomes 2, which makes a late MSG_PLAY_SUCCESS be ignored and
        // lets the play button restart preview.
        Lg.i(TAG, "处理超时事件");
        if (EzVideoControl.getI().getPreviewState() == 3) {
            return;
        }
        EzVideoControl.getI().setPreviewState(2);
        updatePreviewHint(TimeOutEvent);
    }

    /**
     * 返回主界面
     */
    public void backMainActivity() {
        // For type 1001 devices, leaving stores false under "c6ControlRemind", so initView hides
        // the pan hint next time. In landscape this only clicks the zoom-out button; the activity
        // finishes only from portrait.
        Lg.i(TAG, "退回到主界面");
        if (mSingleDevice.getType() == 1001) {
            MySampleDate.setSingleMark(this, "c6ControlRemind", false);
        }
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            /** 当前是全屏动作**/
            ivZoomOutBt.callOnClick();
        } else {
            finish(); //关闭当前Activity
        }
    }

    /**
     * 处理预览停止事件
     */
    private void handlerStopPreviewEvent() {
        // Talk is closed before preview stops, and each UI refresh then reads the new state from
        // EzVideoControl. Recording is not stopped here; clickPlayButtonEvent and onPause call
        // handlerStopRecordEvent first.
        Lg.i(TAG, "处理停止预览事件");
        handlerCloseVoiceTalk(); // 关闭对讲
        updateForTalkState();      // UI 切换对讲状态
        EzVideoControl.getI().onStopPreview();  //停止预览
        updateForSoundState();       // UI 切换播放模式
        updateForStopPlayState();    // UI 切换停止播放
        ((CheckBox) findViewById(R.id.ezVideo_recordLayout)).setChecked(false);
        recordFull.setImageResource(R.mipmap.full_video);
    }

    /**
     * 开启预览事件
     */
    private void handlerStartPreviewEvent() {
        Lg.i(TAG, "开启预览!");
        // The trailing true sets checkPermission's hint flag, which silences its week and time
        // popups. An out-of-range result is shown in the centre hint instead. Non-virtual devices
        // always pass.
        if (checkPermission(mSingleDevice, Permission.REALPALY, true) == true) {
            EzVideoControl.getI().onStartPreview();
        } else {
            //提示不在时间范围
            TextView tv_Title = (TextView) findViewById(R.id.previewCenter_tvTitle);
            tv_Title.setText(R.string.NotTimeRange);
            tv_Title.setVisibility(View.VISIBLE);
            findViewById(R.id.previewCenter_Layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理视频开启、或停止
     */
    private void handlerVideoSwitch() {
        Lg.i(TAG, "处理开启，或者关闭预览切换事件！");
        Lg.i(TAG, "当前视频状态：" + EzVideoControl.getI().getPreviewState());
        // States 2 and 4 start preview and show loading, and state 3 stops it. Any other state,
        // such as 0 while loading, is ignored.
        switch (EzVideoControl.getI().getPreviewState()) {
            case 2:
            case 4: //当前视频未播放
                handlerStartPreviewEvent();
                updatePreviewHint(0);
                break;
            case 3: //当前视频正在播放
                handlerStopPreviewEvent();
                break;

        }
    }

    /**
     * 处理预览播放失败事件
     *
     * @param errCode  int 错误码
     * @param deviceId int 附加参数
     */
    private void handlerPlayFailEvent(int errCode, int deviceId) {
        // Tears down preview and talk and resets the play and talk controls. The error text is
        // chosen afterwards by the caller through updatePreviewHint(msg.arg1).
        Lg.i(TAG, "预览播放失败后事件");
        EzVideoControl.getI().onStopPreview();
        handlerCloseVoiceTalk(); //关闭对讲
        updateForStopPlayState(); //重新设置播放和停止按钮图标
        handlerTalkFailEvent(); //对讲播放失败事件 刷新按钮状态
        Lg.i(TAG, "预览播放时错误代码:" + errCode);
    }

    /**
     * 处理预览 播放成功事件
     */
    private void handlerPlaySuccessEvent() {
        Lg.i(TAG, "处理开启预览成功后的事件");
        // The surface background is made transparent so video frames are not covered. State 3 is
        // set before the button and sound refreshes, which read it.
        surfaceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        EzVideoControl.getI().setPreviewState(3);
        updateForPlayingState(); //播放按钮显示为 暂停状态
        handlerSetSound(EzVideoControl.State.OPEN); //设置播放状态为 开启声音
        updateForSoundState();  // 更新声音播放图标
        updatePreviewHint(-1);  //隐藏提示框

        // Flow listening starts on the first success, and again only when EzVideoControl reports
        // it stopped, so startFlowListen is not called again while listening continues.
        if(played ==false ||EzVideoControl.getI().isStopListen()){
            played=true;
            startListerFlow();
        }

    }

    /**
     * 开启对讲
     */
    private void handlerStartVoiceTalk() {
        Lg.i(TAG, "开启对讲");
        EzVideoControl.getI().onStartVoiceTalk(previewHandler);

    }

    /**
     * 关闭对讲
     */
    private void handlerCloseVoiceTalk() {
        Lg.i(TAG, "关闭对讲");
        // Passes null where handlerStartVoiceTalk passes previewHandler. Callers refresh the talk
        // UI themselves afterwards.
        EzVideoControl.getI().onStopVoiceTalk(null);
    }

    /**
     * 设置声音状态
     *
     * @param state
     */
    private void handlerSetSound(EzVideoControl.State state) {
        Lg.i(TAG, "设置声音状态:" + state.name());
        EzVideoControl.getI().onSetPreViewSound(state);
    }

    /**
     * 处理对讲失败事件，刷新 UI 隐藏对讲内容
     */
    private void handlerTalkFailEvent() {
        Lg.i(TAG, "处理对讲失败后事件");
        // Uses the tracked mOrientation. In portrait only an existing talk popup is retitled; in
        // landscape the full-screen talk icon is reset.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTalkPopupWindow != null) {
                mTalkPopupWindow.setTitle(getString(R.string.OverTalk));
            }
        } else {
            ivFullTalkBt.setImageResource(R.mipmap.full_notalk);
        }
    }

    /**
     * 处理 handler 事件 ，退出 Preview Control 时 清理 Handler
     */
    private void handlerHandlerExitEvent() {
        // Removes the pending timeout, record-tick and auto-play messages before the handler field
        // is nulled. Other codes, such as HideFullToolColumns, are not removed here.
        if (previewHandler != null) {
            previewHandler.removeMessages(TimeOutEvent);
            previewHandler.removeMessages(C.Recording);
            previewHandler.removeMessages(AutoPlayVideo);
        }
        previewHandler = null;

    }


    /**
     * 处理 ShareMeInfo 信息更新 当前播放页面的 SingleDevice
     */
    private void updateCurrentDeviceInfo(ShareMeInfo shareMeInfo) {
        // Copies grants, time window, weekday masks and name from a broadcast ShareMeInfo into the
        // static device, so the next checkPermission uses them. Null input is ignored, and a
        // running preview or talk is not re-checked.
        if (mSingleDevice == null || shareMeInfo == null)
            return;
        mSingleDevice.setAuthIpcCloud(shareMeInfo.isAuthIpcCloud());
        mSingleDevice.setAuthAlarmPush(shareMeInfo.isAuthAlarmPush());
        mSingleDevice.setAuthIpcPlayback(shareMeInfo.isAuthIpcPlayback());
        mSingleDevice.setAuthIpcTalk(shareMeInfo.isAuthIpcTalk());

        mSingleDevice.setShareStart(shareMeInfo.getShareStart());
        mSingleDevice.setShareEnd(shareMeInfo.getShareEnd());

        mSingleDevice.setShareStartRepeat(shareMeInfo.getShareStartRepeat());
        mSingleDevice.setShareEndRepeat(shareMeInfo.getShareEndRepeat());
        mSingleDevice.setName(shareMeInfo.getName());
        Lg.i(TAG, "singleDevice:" + mSingleDevice.toString());

    }

    /**
     * 进入更名界面
     */
    private void enterRenameActivity() {
        // Passes the device under the same "SingleDevice" extra key that initIntent reads.
        Intent intent = new Intent(this, IPCRenameDevice.class);
        intent.putExtra("SingleDevice", mSingleDevice);
        startActivity(intent);
    }

    /**
     * 进入 监控设置界面
     */
    private void ogSetActivity() {
        Intent intent = new Intent(this, IPCSetActivity.class);
        intent.putExtra("SingleDevice", mSingleDevice);
        startActivity(intent);
    }

    /**
     * 点击声音按钮
     */
    private void clickSoundButtonEvent() {
        // Flips the stored sound state. onClick then calls updateForSoundState to redraw both
        // icons.
        switch (EzVideoControl.getI().getPreSoundState()) {
            case OPEN:
                handlerSetSound(EzVideoControl.State.CLOSE);
                break;
            case CLOSE:
                handlerSetSound(EzVideoControl.State.OPEN);
                break;
        }
    }

    /**
     * 提示截图路径
     *
     * @param picPath
     */
    private void hintTakePicture(String picPath) {
        // The full path goes only to the log; the toast shows a fixed saved-to-album string.
        String picSaveStr = getResources().getString(R.string.capturePicturePath) + picPath;
        Toast.makeText(PreviewActivity.this, getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        Lg.i(TAG, picSaveStr);
    }

    /**
     * 提示录像路径
     *
     * @param recordPath
     */
    private void hintTakeRecord(String recordPath) {
        String recoPathStr = getResources().getString(R.string.captureRecordPath) + recordPath;
        Toast.makeText(this, getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        Lg.i(TAG, recoPathStr);
    }

    /**
     * 更新屏幕状态
     */
    private void updateForScreenState() {
        // 屏幕方向改变 , 切换UI显示
        Lg.i(TAG, "update For Screen State :" + getResources().getConfiguration().orientation);
        // Reads the live configuration rather than mOrientation, because it runs from init before
        // any onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 1 : PORTRAIT
            handlerPortraitMode();
        } else {
            handlerLandScapeMode();
        }
        /**
         *  恢复播放按钮
         */
        updatePlayButton();
    }

    /**
     * 更新 Talk 显示状态
     */
    private void updateForTalkState() {
        Lg.i(TAG, "更新对讲状态");
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            updateForTalkPortraitModeState();
        } else {
            updateForTalkLandScapeModeState();
        }
    }

    /**
     * 更新横屏时的对讲状态
     */
    private void updateForTalkLandScapeModeState() {
        // In landscape the portrait talk bar and any talk popup are dismissed, and only the
        // full-screen talk indicator reflects OPEN or CLOSE.
        Lg.i(TAG, "Talk LandScape Mode TalkPopupWindow is null :" + (mTalkPopupWindow == null));
        EzVideoControl.State currentState = EzVideoControl.getI().getVoiceTalkState();
        findViewById(R.id.previewTalk_Layout).setVisibility(View.GONE);
        if (mTalkPopupWindow != null && mTalkPopupWindow.isShowing()) {
            mTalkPopupWindow.setFocusable(false);
            mTalkPopupWindow.dismiss();
            Lg.i(TAG, "TalkPopup Window dismiss");
        }
        switch (currentState) {
            case OPEN:
                findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout).setVisibility(View.VISIBLE);
                ivFullTalkBt.setImageResource(R.mipmap.full_talk);
                break;
            case CLOSE:
                findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout).setVisibility(View.GONE);
                ivFullTalkBt.setImageResource(R.mipmap.full_notalk);
                break;
        }
    }

    /**
     * 更新 For 竖屏时  , 演讲状态 与 talk 状态相关
     */
    private void updateForTalkPortraitModeState() {
        Lg.i(TAG, "Talk Portrait Mode State");
        EzVideoControl.State currentState = EzVideoControl.getI().getVoiceTalkState();
        Lg.i(TAG, "get Voice Talk State :" + currentState.name());
        // In portrait the checkbox, label and bottom talk panel mirror the control's state. The
        // label shows talkback_off while talk is OPEN.
        TextView speak_text = (TextView) findViewById(R.id.speak_text);
        switch (currentState) {
            case OPEN: // 开启对讲
                talkCheck.setChecked(true);
                speak_text.setText(R.string.talkback_off);
                findViewById(R.id.previewTalk_Layout).setVisibility(View.VISIBLE);
                break;
            case CLOSE: // 关闭对讲
                talkCheck.setChecked(false);
                speak_text.setText(R.string.talkback);
                findViewById(R.id.previewTalk_Layout).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 更新预览中间的提示信息
     */
    private void updatePreviewHint(int errCode) {
        // Shows the centre layout first, then picks text by code, and -1 or any unlisted code
        // hides it again. For example, 126 shows previewLoad with "40", and 400036 keeps the
        // current text while opening the verification dialog.
        findViewById(R.id.previewCenter_Layout).setVisibility(View.VISIBLE);
        TextView tv_Title = (TextView) findViewById(R.id.previewCenter_tvTitle);
        switch (errCode) {
            case -1:
                findViewById(R.id.previewCenter_Layout).setVisibility(View.GONE);
                break;
            case 0:
                tv_Title.setText(getString(R.string.PreviewLoading));
                break;
            case MSG_PLAY_FAIL103:
            case 400028:
                tv_Title.setText(getString(R.string.NOT103));
                break;
            case TimeOutEvent:
                tv_Title.setText(getString(R.string.timeOutHint));
                break;
            case MSG_START_PLAY:
                tv_Title.setText(getString(R.string.previewLoad, "0"));
                break;
            case MSG_START_PLAY125:
                tv_Title.setText(getString(R.string.previewLoad, "20"));
                break;
            case MSG_START_PLAY126:
                tv_Title.setText(getString(R.string.previewLoad, "40"));
                break;
            case MSG_START_PLAY127:
                tv_Title.setText(getString(R.string.previewLoad, "80"));
                break;
            case MSG_START_PLAY120031:
                tv_Title.setText(getString(R.string.Msg120031));
                break;
            case 399997:
                tv_Title.setText(getString(R.string.Msg399997));
                break;
            case 400036:
                showInputVerifyDialog();
                break;
            default:
                findViewById(R.id.previewCenter_Layout).setVisibility(View.GONE);
                break;

        }
    }

    /**
     * 更新播放状态下 图标  暂停预览
     */
    private void updateForPlayingState() {
        ivPlayBt.setImageResource(R.mipmap.preview_stopplay_btn);
        ivFullPlayBt.setImageResource(R.mipmap.bt_full_stop);
    }

    /**
     * 显示 操作更新图标  开启预览
     */
    private void updateForStopPlayState() {
        // Hides the centre hint, then shows it again with NotTimeRange when the silent
        // checkPermission fails. A stopped virtual device outside its window therefore shows that
        // text.
        ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
        ivFullPlayBt.setImageResource(R.mipmap.bt_full_play);
        View view = findViewById(R.id.previewCenter_Layout);
        view.setVisibility(View.GONE);

        if (checkPermission(mSingleDevice, Permission.REALPALY, true) == false) {
            TextView tv_Title = (TextView) findViewById(R.id.previewCenter_tvTitle);
            tv_Title.setText(R.string.NotTimeRange);
            tv_Title.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新音效图标   开启声音
     */
    private void updateForSoundState() {
        Lg.i(TAG, "更新声音图标");
        Lg.i(TAG, "当前声音状态 :" + EzVideoControl.getI().getPreSoundState().name());
        // Maps OPEN and CLOSE to the portrait and full-screen icon pairs. Any other State value
        // leaves the icons unchanged.
        switch (EzVideoControl.getI().getPreSoundState()) {
            case OPEN:
                ivSoundBt.setImageResource(R.mipmap.preview_unvoice_btn);
                ivFullSoundBt.setImageResource(R.mipmap.bt_full_sound);
                break;
            case CLOSE:
                ivSoundBt.setImageResource(R.mipmap.preview_voice_btn);
                ivFullSoundBt.setImageResource(R.mipmap.bt_full_mute);
                break;
        }
    }

    /**
     * 更新视频清晰度按钮 UI 显示
     *
     * @param hintText
     */
    private void updateSelectVideoLevel(String hintText) {
        // Integer.decode parses the level text from msg.obj, so "2" gives 2 and the HDTV label. It
        // also accepts hex prefixes and throws NumberFormatException on non-numeric text. Values
        // outside 0 to 2 leave the label unchanged.
        int videoLevel = Integer.decode(hintText);
        Lg.i(TAG, " Select Video Level level : " + hintText);
        switch (videoLevel) {
            case 0:
                tvVideoLevelBt.setText(getResources().getString(R.string.Fluent));
                break;
            case 1:
                tvVideoLevelBt.setText(getResources().getString(R.string.SDTV));
                break;
            case 2:
                tvVideoLevelBt.setText(getResources().getString(R.string.HDTV));
                break;
            default:
                break;
        }
    }

    /**
     * 清晰度选择失败提示
     */
    private void hintForSelectVideoLevelFail() {
        Lg.i(TAG, "Select Video Level Fail !");
        Tt.show(this, getString(R.string.setVoidLevelFail));

    }

    /**
     * 隐藏全屏播放时的按钮栏
     */
    private void hideFullColumns() {
        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE); //全屏操作栏 暂时不可见
    }

    /**
     * 对讲按钮事件：开启或关闭对讲
     */
    private void clickTalkEvent() {
        // Runs before anything else. On denial the checkbox, which toggled itself, is unchecked
        // again.
        if (checkPermission(mSingleDevice, Permission.TALK) == false) {
            talkCheck.setChecked(false);
            return;
        }
        Lg.i(TAG, "点击对讲键");
        Lg.i(TAG, "当前对讲状态：" + EzVideoControl.getI().getVoiceTalkState());
        switch (EzVideoControl.getI().getVoiceTalkState()) {
            case OPEN:
                handlerCloseVoiceTalk();
                updateForTalkState();
                break;
            case CLOSE:
                // Starting talk needs state 3. updateForTalkState resets the self-toggled checkbox
                // to match CLOSE.
                if (EzVideoControl.getI().getPreviewState() != 3) {
                    Tt.show(PreviewActivity.this, getString(R.string.NeedStartPreview));
                    updateForTalkState();
                    return;
                }
                // The UI is not updated here; it waits for C.startVoiceTalkSuccess or
                // C.startVoiceTalkFail through previewHandler.
                handlerStartVoiceTalk();
                break;
        }
    }

    /**
     * 全屏播放 时 单击surface 操作监听  显示操作栏
     */
    private void clickSurfaceViewEvent() {
        // Acts only in landscape and only when the bar is hidden: it shows the bar and schedules
        // HideFullToolColumns after 10 s. A tap while the bar is visible does nothing, so an
        // earlier hide message still fires on schedule.
        boolean showFullColumns = findViewById(R.id.video_fullControlLayout).getVisibility() == View.VISIBLE;
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT && showFullColumns == false) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
            sendDelayedMsg(HideFullToolColumns, 10000, previewHandler);
        }
    }

    /**
     * 点击播放控制按钮
     */
    private void clickPlayButtonEvent() {
        // Uses the same state mapping as handlerVideoSwitch, but a running recording is stopped
        // first. handlerStopRecordEvent acts only at state 3, so it is called while preview is
        // still playing.
        Lg.i(TAG, "点击播放控制键时，预览状态 :" + EzVideoControl.getI().getPreviewState());
        switch (EzVideoControl.getI().getPreviewState()) {
            case 2:
            case 4: //未在播放
                handlerStartPreviewEvent();
                updatePreviewHint(0);
                break;
            case 3: //正在播放
                switch (EzVideoControl.getI().getRecordState()) { //在监听控制键 ，判断当前录像状态 ，
                    case Recording:
                        handlerStopRecordEvent();
                        break;
                }
                handlerStopPreviewEvent();
                break;
        }
    }

    /**
     * 拍照事件
     * 当前如果是播放状态 ，则拍照
     */
    private void clickTakePictureButtonEvent() {
        // Requires state 3 and a free-space reading of at least 10. The result arrives as
        // C.CapturePictureSuccess, and a null obj there is shown as VideoDataSmall.
        if (EzVideoControl.getI().getPreviewState() != 3) {
            Tt.show(this, getString(R.string.NeedStartPreview));
            return;
        }
        int freeSpace = com.csst.commbase.ComBase.getSdcardFreeSpace();
        Log.i(TAG, "free storage is " + freeSpace);
        if (freeSpace < 10) {
            sendMsg(MSG_NOSPACELEFTOCAPTURE);
            return;
        }

        if (EzVideoControl.getI().getPreviewState() != 3)
            return;


        EzVideoControl.getI().captureEzPicture(ComBase.getFilePath(this), mSingleDevice.getIpcDeviceSerial(), previewHandler);
    }


    /**
     * 弹出分辨率选择框
     *
     * @param view
     */
    private void selectLevel(View view) {
        // The popup takes the anchor's measured width so it lines up with the quality button. Its
        // height wraps the content.
        int popupHeight = view.getHeight();
        int popupWidth = view.getWidth();


        View contentView = getLayoutInflater().inflate(
                R.layout.ez_video_preview_popupwinlevel, null);
        TextView ezVideo_tvHDTVBt = (TextView) contentView.findViewById(R.id.ezVideo_tvHDTVBt);
        TextView ezVideo_tvSDTVBt = (TextView) contentView.findViewById(R.id.ezVideo_tvSDTVBt);
        TextView ezVideo_tvFluentBt = (TextView) contentView.findViewById(R.id.ezVideo_tvFluentBt);

        PopupWindListener tvClick = new PopupWindListener();
        ezVideo_tvHDTVBt.setOnClickListener(tvClick);
        ezVideo_tvSDTVBt.setOnClickListener(tvClick);
        ezVideo_tvFluentBt.setOnClickListener(tvClick);

        // Focusable, with a background drawable and outside touch enabled, so a tap outside or the
        // back key dismisses it.
        popupSelectLevelWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupSelectLevelWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow可点击
        popupSelectLevelWindow.setFocusable(true);
        // 设置外部可触摸
        popupSelectLevelWindow.setOutsideTouchable(true);


        int halfHeight = contentView.getHeight() / 2;
        // contentView has just been inflated and not laid out, so getHeight() returns 0 here and
        // the popup drops directly below the button.
        popupSelectLevelWindow.showAsDropDown(view, 0, contentView.getHeight());
    }


    @Override
    public void onTalkClickListener(EzVideoControl.State state) {
        switch (state) {
            case OPEN:/*开始 喊话*/
                handlerStartVoiceTalk();
                break;
            case CLOSE:/*结束 喊话*/
                handlerCloseVoiceTalk();
                updateForTalkState();
                break;
        }
    }

    /***
     * 开始
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 使用 预览测试 Handler 发送消息
     *
     * @param what msg.what
     */
    private void sendMsg(int what) {
        // Posts an empty message with the given code to previewHandler, handled on its looper.
        Message msg = Message.obtain();
        msg.what = what;
        previewHandler.sendMessage(msg);
    }

    /**
     * 发送 延时消息
     */
    private void sendMsg(int what, int delayTime) {
        // Schedules the code after delayTime milliseconds on previewHandler. For example,
        // (AutoPlayVideo, 3000) starts preview three seconds later.
        Message msg = Message.obtain();
        msg.what = what;
        previewHandler.sendEmptyMessageDelayed(what, delayTime);
    }

    /**
     * 发送 延时消息
     */
    private void sendDelayedMsg(int what, int delayTime, Handler handler) {
        // Same as the two-argument form but with an explicit handler, which lets PreviewHandler
        // schedule messages on itself.
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendEmptyMessageDelayed(what, delayTime);
    }


    @Override
    protected void onResume() {
        Lg.i(TAG, "onResume");
        Intent register; //开启广播注册
        // On API 33 and above a runtime receiver must declare whether it is exported, so it is
        // registered as not exported. Older releases instead restrict senders to holders of the
        // app's INTERNAL_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            register = registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            register = registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
        Lg.i(TAG, "广播注册:" + register);
        updateForTalkState();
        ComBase.hideInputMethod(this); //隐藏软键盘
        super.onResume();
        updateForRecord("00:00");
        // Clears a stale timeout, shows the full-screen bar again in landscape with a 10 s
        // auto-hide, and queues auto-play, because onPause stopped preview.
        if (previewHandler != null) {
            previewHandler.removeMessages(TimeOutEvent);
            if (findViewById(R.id.video_fullControlLayout).getVisibility() != View.VISIBLE && mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
                sendDelayedMsg(HideFullToolColumns, 10000, previewHandler);
            }
            sendMsg(AutoPlayVideo, 3000);
        }
        EzVideoControl.getI().onEzResume();


    }

    /***
     * 暂停
     */
    @Override
    protected void onPause() {
        Lg.i(TAG, "onPause");
        // Unregisters the receiver registered in onResume, then stops recording and preview in the
        // same order as clickPlayButtonEvent.
        unregisterReceiver(mReceiver); //取消广播注册
        super.onPause();
        handlerStopRecordEvent(); //关闭录像
        handlerStopPreviewEvent(); //处理视频关闭
    }

    /**
     * 关闭
     */
    @Override
    protected void onStop() {
        Lg.i(TAG, "onStop");
        super.onStop();
        // Stops preview and redraws the play button again after handlerStopPreviewEvent already
        // ran in onPause.
        EzVideoControl.getI().onStopPreview();
        updateForStopPlayState();
    }

    /***
     * 摧毁
     */
    @Override
    protected void onDestroy() {
        Lg.i(TAG, "onDestroy");
        // Talk is closed and pending handler messages removed before the player and control are
        // released. The orientation sensor, surface callback and click listener are then cleared.
        handlerCloseVoiceTalk(); //关闭对讲
        handlerHandlerExitEvent(); //清除 Handler

        EzVideoControl.getI().releaseEzPlayer(); //  释放 萤石云播放资源
        EzVideoControl.release(); //  释放视频控制

        mOrientationListener.disableSensorOrientation();
        surfaceView.getHolder().addCallback(null);
        surfaceView.setOnClickListener(null);

        EzVideoControl.getI().stopFlowListen();
        super.onDestroy();
    }

    /**
     * 开启预览时，创建视频表面
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Lg.i(TAG, "surfaceCreated");
        // Each new or resized surface holder is handed to EzVideoControl, and surfaceDestroyed
        // tells it to drop the holder.
        EzVideoControl.getI().setSurfaceHold(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Lg.e(TAG, "surfaceChanged  holder = " + holder);
        EzVideoControl.getI().setSurfaceHold(holder);
    }

    /**
     * 销毁视频表面
     *
     * @param holder
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Lg.i(TAG, "surfaceDestroyed");
        EzVideoControl.getI().destroySurfaceHold();

    }

    /**
     * 当相机旋转或者输入，键盘半开半闭的时候就会回调
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The only place mOrientation changes. The layout, play button and sound icons are redrawn
        // here because the activity is not recreated when this callback runs.
        mOrientation = newConfig.orientation;
        Lg.i(TAG, "onConfigurationChanged orientation : " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // PORTRAIT:1 竖屏模式
            handlerPortraitMode();
        } else { // LANDSCAPE:2 横屏模式
            handlerLandScapeMode();
        }
        updatePlayButton(); //恢复播放按钮
        updateForSoundState(); //恢复 声音按钮 图标
    }

    /**
     * 竖屏 模式处理
     */
    private void handlerPortraitMode() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears the FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS flags that handlerLandScapeMode
        // sets, then restores the portrait bars.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        findViewById(R.id.ezVideo_layoutTop).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE); // 隐藏操作栏

        // Portrait video height is EzVideoControl.mPortraitModHeight in dp, converted to pixels.
        int videoHeight = ComBase.dip2px(this, EzVideoControl.mPortraitModHeight);
        RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        surfaceView.setLayoutParams(pa);
        updateForTalkPortraitModeState();
    }

    /**
     * 横屏 模式处理
     */
    private void handlerLandScapeMode() {
        //当前是横屏模式
        findViewById(R.id.ezVideo_layoutTop).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.GONE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full-screen flags plus a MATCH_PARENT surface fill the display. The control bar is shown
        // and scheduled to hide after 15 s.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE); //显示全屏操作栏
        RelativeLayout.LayoutParams pa2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(pa2);
        sendDelayedMsg(HideFullToolColumns, 15000, previewHandler);
        updateForTalkLandScapeModeState();
    }

    /**
     * 恢复播放按钮状态
     */
    private void updatePlayButton() {
        // Only state 3 counts as playing. Any other state shows the play icons and may show the
        // NotTimeRange hint through updateForStopPlayState.
        boolean isPlaying = EzVideoControl.getI().getPreviewState() == 3;
        if (isPlaying) {
            updateForPlayingState();
        } else {
            updateForStopPlayState();
        }
    }

    /**
     * 更新录像提示 UI
     *
     * @param recordTime
     */
    private void updateForRecord(String recordTime) {

        // Called with "00:00" from init and onResume, and with msg.obj text on each C.Recording
        // message. While recording, only the indicator for the current orientation is shown; on
        // Close both are hidden.
        EzVideoControl.RecordState currentSate = EzVideoControl.getI().getRecordState();
        Lg.i(TAG, "current record state :" + currentSate.name(), false);
        switch (currentSate) {
            case Recording:
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; //竖屏
                findViewById(R.id.recordStateLayout).setVisibility(isPortrait ? View.VISIBLE : View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(isPortrait ? View.GONE : View.VISIBLE);
                logSwitch = !logSwitch;
                tvRecordTitle.setText(recordTime);
                tvRecordFullTitle.setText(recordTime);
                break;
            case Close:
                findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 计算运动方向
     *
     * @param distanceX
     * @param distanceY
     * @return 0 ：left 、1 ：right 、 2：up 、 3：down
     */
    private int calculateOrientation(float distanceX, float distanceY) {
        // Ties go horizontal. A drag from (100,200) to (40,230) gives dx -60 and dy 30, so the
        // larger |dx| wins and dx <= 0 returns 0. A drag of dx 10 and dy 50 returns 2, because dy
        // is positive, which is downward in view coordinates.
        int orientation = 0;
        Lg.i(TAG, "distanceX :" + distanceX + " abs :" + Math.abs(distanceX), false);
        Lg.i(TAG, "distanceY :" + distanceY + " abs :" + Math.abs(distanceY), false);
        if (Math.abs(distanceX) >= Math.abs(distanceY)) { //左右
            if (distanceX <= 0) {
                orientation = 0;
            } else {
                orientation = 1;
            }
        } else { //上下
            if (distanceY > 0) {
                orientation = 2;
            } else {
                orientation = 3;
            }
        }
        Lg.i(TAG, "calculateOrientataion :" + orientation);
        return orientation;

    }

    /**
     * 检查控制权限
     *
     * @param singleDevice 设备对象
     * @param permission   权限代码
     * @return
     */

    private boolean isHasControlPermission(SingleDevice singleDevice, Permission permission) {
        // PTZ maps to the cloud grant. REALPALY always passes here, so only the week and time
        // checks in checkPermission can restrict it.
        boolean mPermission = false;
        switch (permission) {
            case PTZ:
                mPermission = singleDevice.isAuthIpcCloud();
                break;
            case TALK:
                mPermission = singleDevice.isAuthIpcTalk();
                break;
            case PLAYBACK:
                mPermission = singleDevice.isAuthIpcPlayback();
                break;
            case REALPALY:
                mPermission = true;
                break;
        }
        Lg.i(TAG, "权限：" + permission + " :" + mPermission);
        return mPermission;
    }

    /**
     * 判断当前播放是否在 分享者所设定的星期范围内
     *
     * @param device
     * @return
     */
    private boolean inWeekRange(SingleDevice device) {
        // Converts Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to Monday 1 to Sunday 7, then
        // tests bit week-1 of the start-repeat mask. For example, mask 31 sets bits 0 to 4; on
        // Saturday week is 6, bit 5 (32) is clear, so the result is false. Only
        // getShareStartRepeat is tested.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        week = week - 1;
        if (week == 0) {
            week = 7;
        }
        Lg.i(TAG, "getShareStartRepeat :" + device.getShareStartRepeat());
        Lg.i(TAG, "getShareEndRepeat   :" + device.getShareEndRepeat());
        Lg.i(TAG, "今天周期:" + week);
        Lg.i(TAG, "周期：" + DateHelper.getWeekValue(this, device.getShareStartRepeat()));
        boolean result = (device.getShareStartRepeat() & (1 << (week - 1))) != 0;
        Lg.i(TAG, "is at week range :" + result);
        return result;
    }

    /**
     * 判断当前时间是否在 分享者规定时间段
     *
     * @param device
     * @return
     */
    private boolean inTimeRange(SingleDevice device) {
        // Compares seconds since midnight, ignoring the current seconds. For example, 14:30 gives
        // 52200, which passes a window of 28800 to 64800 (08:00 to 18:00); both ends are
        // inclusive. Start 0 with end 86400 returns true before the comparison.
        Calendar calendar = Calendar.getInstance();
        Lg.i(TAG, "开始时间段 " + device.getShareStart() / 3600 + " : " + device.getShareStart() % 3600 / 60);
        Lg.i(TAG, "结束时间段 " + device.getShareEnd() / 3600 + " : " + device.getShareEnd() % 3600 / 60);
        Lg.i(TAG, "当前时间点 " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
        if (device.getShareStart() == 0 && device.getShareEnd() == 24 * 3600) {
            return true;
        }
        if (device.getShareStart() <= now && now <= device.getShareEnd()) {
            return true;
        }
        return false;

    }

    /**
     * REALPALY is the value checked before preview starts and in updateForStopPlayState.
     */
    public enum Permission {
        PTZ, TALK, PLAYBACK, REALPALY;
    }

    /**
     * 检查操作权限
     *
     * @param singleDevice
     * @param permission
     * @return
     */
    private boolean checkPermission(SingleDevice singleDevice, Permission permission, boolean... hint) {
        // Non-virtual devices return true at once. For virtual devices, the feature grant, weekday
        // mask and time window are checked in order, each only if the previous one passed. Passing
        // any hint argument, even false, sets showHint and silences the week and time popups;
        // grant denials always show.
        boolean mPermission = true;
        boolean showHint = hint.length != 0;
        if (singleDevice.getIsVirtual() == false) {
            return mPermission;
        }
        boolean hasControlPermission = isHasControlPermission(singleDevice, permission);
        if (hasControlPermission == false) { // 没有控制权限
            switch (permission) {
                case PTZ:
                    Lg.i(TAG, getString(R.string.NotPtzPression));
                    Tt.show(this, getString(R.string.NotPtzPression));
                    break;
                case TALK:
                    Lg.i(TAG, getString(R.string.NotTalkPression));
                    Tt.show(this, getString(R.string.NotTalkPression));
                    break;
                case PLAYBACK:
                    Lg.i(TAG, getString(R.string.NotPlaybackPression));
                    Tt.show(this, getString(R.string.NotPlaybackPression));
                    break;
                default:
                    break;
            }
            mPermission = false;
        }
        if (mPermission == true) {
            boolean inWeekRange = inWeekRange(singleDevice);
            if (inWeekRange == false) {
                int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                week = week - 1;
                if (week == 0) {
                    week = 7;
                }
                if (showHint == false) {
                    Tt.show(this, String.format(getString(R.string.inWeekNOtPression), String.valueOf(week)));

                }
                Lg.i(TAG, String.format(getString(R.string.inWeekNOtPression), String.valueOf(week)));
                mPermission = false;
            }
        }

        if (mPermission == true) {
            boolean inTimeRange = inTimeRange(singleDevice);
            if (inTimeRange == false) {
                if (showHint == false) {
                    Tt.show(this, getString(R.string.NotTimeRange));
                }
                Lg.i(TAG, getString(R.string.NotTimeRange));
                mPermission = false;
            }
        }
        return mPermission;
    }


    @Override
    public void initListView() {
    }

    @Override
    public void initView() {
        // The pan hint stays visible only for type 1001 devices whose "c6ControlRemind" mark is
        // still true, which is the default.
        boolean remind = MySampleDate.getSingleMark(this, "c6ControlRemind", true);

        if (remind == false || mSingleDevice.getType() != 1001) {
            findViewById(R.id.ezVideo_c6_control_remind).setVisibility(View.GONE);
        }

    }

    @Override
    public void initButton() {
        // Tapping the hint stores false under the same key that backMainActivity writes, so the
        // hint is not shown again.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ezVideo_c6_control_remind) {
                    MySampleDate.setSingleMark(PreviewActivity.this, "c6ControlRemind", false);
                    findViewById(R.id.ezVideo_c6_control_remind).setVisibility(View.GONE);
                }
            }
        };
        findViewById(R.id.ezVideo_c6_control_remind).setOnClickListener(listener);

    }

    /**
     * Registers an OnOverFlow with EzVideoControl. overFlow asks for confirmation and, on accept,
     * stops preview and leaves through backMainActivity. update casts the value to String and
     * writes it to the speed label through the inherited run helper.
     */
    private void startListerFlow() {
        EzVideoControl.OnOverFlow overFlow = new EzVideoControl.OnOverFlow() {
            @Override
            public void overFlow() {
                showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handlerStopPreviewEvent();//关闭预览
                        backMainActivity();//退回到主界面
                    }
                }});
            }

            @Override
            public void update(final Object value) {
                run(new MyRun() {
                    @Override
                    public void run() {
                        mSpeedTextView.setText((String) value);
                    }
                });
            }
        };
        EzVideoControl.getI().startFlowListen(overFlow);
    }

    /**
     * Records the down point and, on release, turns the drag into a direction for onEzControlPTZ.
     * A release at exactly the down point sends nothing.
     */
    private class MyTouchListener implements View.OnTouchListener {
        private float currentX;
        private float currentY;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Lg.i(TAG, "onTouch !", false);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentX = event.getX();
                    currentY = event.getY();
                    Lg.i(TAG, "ACTION_DOWN X :" + String.valueOf(currentX), false);
                    Lg.i(TAG, "ACTION_DOWN Y :" + String.valueOf(currentY), false);
                    break;
                case MotionEvent.ACTION_UP:
                    float lastX = event.getX();
                    float lastY = event.getY();
                    calculateOrientation(lastX - currentX, lastY - currentY);
                    Lg.i(TAG, "after UP distance X :" + String.valueOf(lastX - currentX), false);
                    Lg.i(TAG, "after UP distance Y:" + String.valueOf(lastY - currentY), false);
                    int orientation = calculateOrientation(lastX - currentX, lastY - currentY);
                    if (lastX == currentX && lastY == currentY) {
                        break;
                    }
                    // calculateOrientation only returns 0 through 3, so the PTZ permission check
                    // runs for every drag. Returning false leaves the event unconsumed, so the click
                    // listener on the same view still fires.
                    if (orientation >= 0) {
                        /**检查Ptz 权限 *****************************************************/
                        if (checkPermission(mSingleDevice, Permission.PTZ) == false) {
                            return false;
                        }
                    }

                    // Sends the direction with the device serial and camera number. previewHandler
                    // handles the EzvizPTZ limit and disconnect warning codes.
                    EzVideoControl.getI().onEzControlPTZ(mSingleDevice.getIpcDeviceSerial(), mSingleDevice.getIpcCameraNo(), orientation,  false, previewHandler);
                    break;
                default:
                    break;
            }
            return false;
        }
    }


    /**
     * 分享Info更新广播接收器
     */
    public class UpdateDeviceInfo extends BroadcastReceiver {
        /**
         * Matches on the action string. The permission-update action carries a ShareMeInfo under
         * "shareInfo" that refreshes the static device, and the delete action leaves through
         * backMainActivity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "接收到的广播 :" + intent.getAction());
            // TAG is "PreviewActivity", so this equals the action added to intentFilter in init.
            if (intent.getAction().equals(TAG + ".UpdatePermissionAction")) {
                ShareMeInfo shareInfo = (ShareMeInfo) intent.getSerializableExtra("shareInfo");
                updateCurrentDeviceInfo(shareInfo); //更新 shareInfo 信息

            } else if (intent.getAction().equals(TAG + ".DelShareDeviceAction")) {
                backMainActivity();
            } else if (intent.getAction().equals(Intent.ACTION_MANAGE_PACKAGE_STORAGE)) {
                Tt.show(PreviewActivity.this, "存储空间已满");
            }

        }
    }


    /**
     * 使用handler来控制UI更新
     */
    public class PreviewHandler extends Handler {
        /**
         * Built by a field initializer on the main thread, so it uses the main looper and every
         * case may touch views. It drops all messages once the weak reference is cleared.
         */
        WeakReference<Object> reference = null;

        public PreviewHandler(Object reference){
            this.reference = new WeakReference<Object>(reference);
        }

        @Override
        public void handleMessage(Message msg) {

            if(reference.get()==null){
                return;
            }

            Lg.i(TAG, "handleMessage msg :" + msg);
            super.handleMessage(msg);
            switch (msg.what) {
                case C.RecordException: //重置录像时间
                    updateForRecord("00:00");
                    break;
                case C.SetVedioLevelFail:
                    handlerStartPreviewEvent();
                    updatePreviewHint(0);
                    break;
                case C.startVoiceTalkFail: //对讲失败
                    handlerTalkFailEvent();
                    updateForTalkState();
                    break;
                case MSG_PLAY_SUCCESS: //开始播放
                    // A success after TimeOutEvent has set state 2 is ignored, so a late stream
                    // does not switch the UI to playing.
                    removeMessages(TimeOutEvent);
                    if (EzVideoControl.getI().getPreviewState() != 2)
                        handlerPlaySuccessEvent();
                    break;
                case MSG_PLAY_FAIL103: // 播放失败
                case MSG_START_PLAY120031:
                    // arg1 picks the hint text: 103 or 400028 give NOT103, 400036 opens the
                    // verification dialog, and unlisted codes hide the hint.
                    handlerPlayFailEvent(msg.arg1, msg.arg2);
                    updatePreviewHint(msg.arg1);
                    break;
                case MSG_START_PLAY125: //加载 20%
                    updatePreviewHint(MSG_START_PLAY125);
                    break;
                case MSG_START_PLAY126: //加载 40%
                    updatePreviewHint(MSG_START_PLAY126);
                    break;
                case MSG_START_PLAY127: //加载 80%
                    updatePreviewHint(MSG_START_PLAY127);
                    // Arms the 15 s timeout from the last loading step; MSG_PLAY_SUCCESS removes
                    // it.
                    sendDelayedMsg(TimeOutEvent, 15000, this);
                    break;
                case 133:
                    // Code 133 sets preview state 2 and resets the play buttons.
                    EzVideoControl.getI().setPreviewState(2);
                    updateForStopPlayState();
                    break;
                case AutoPlayVideo: //自动播放
                    handlerStartPreviewEvent();
                    break;
                case MSG_START_PLAY: //开始播放
                    EzVideoControl.getI().setPreviewState(0);
                    handlerSetSound(EzVideoControl.State.OPEN);
                    updatePreviewHint(MSG_START_PLAY);
                    updateForSoundState();
                    break;
                case HideFullToolColumns:/** 隐藏全屏播放 操作栏 **/
                    hideFullColumns();
                    break;
                case C.NullPlayer:// 网络请求失败
                    Tt.show(PreviewActivity.this.getApplication(), PreviewActivity.this.getString(ComBase.NET_FAIL_REMIND_RES));
                    break;
                case C.startVoiceTalkSuccess: //更新对讲状态
                    updateForTalkState();
                    break;
                case C.CapturePictureSuccess: //保存图片
                    if (msg.obj != null) {
                        hintTakePicture(msg.obj.toString());
                    } else {
                        Tt.show(activity, getString(R.string.VideoDataSmall));
                    }
                    break;
                case C.SetVedioLevelSuccess: // 清晰度切换 成功
                    // Only a confirmed change updates mCurrentVideoLevel. obj holds the level as
                    // text for updateSelectVideoLevel, and preview then restarts.
                    mCurrentVideoLevel = mTempVideoLevel;
                    updateSelectVideoLevel(msg.obj.toString());
                    handlerStartPreviewEvent();
                    updatePreviewHint(0);
                    break;
                case C.Recording: //更新录像状态
                    updateForRecord(msg.obj.toString());
                    break;
                case C.CaptureRecordSuccess: // 提示录像路径
                    hintTakeRecord(msg.obj.toString());
                    break;
                case StartPreview: /** 开始播放视频 **/
                    // Hides the centre play overlay before starting preview.
                    findViewById(R.id.ezVideo_CentrePlayLayout).setVisibility(View.GONE);
                    handlerStartPreviewEvent();
                    break;
                case TimeOutEvent: //超时事件
                    handlerTimeOutEvent();
                    break;
                case MSG_NOSPACELEFTOCAPTURE:
                    Tt.show(PreviewActivity.this.getApplication(), "抓图失败,存储空间不足");
                    break;
                case MSG_NOSPACELEFTORECORD:
                    Tt.show(PreviewActivity.this.getApplication(), "录像中断,存储空间不足");
                    break;
                case C.HideFullColumnsEvent:
                    hideFullColumns();
                    break;
                case EzvizPTZ.WaringPTZDisconnent: //云台控制时设备断线
                    Tt.show(activity, getString(R.string.WaringPTZDisconnent));
                    break;
                case EzvizPTZ.WarningPTZUpLimit:
                    Tt.show(activity, getString(R.string.WarningPTZUpLimit));
                    break;
                case EzvizPTZ.WaringPTZDownLimit:
                    Tt.show(activity, getString(R.string.WaringPTZDownLimit));
                    break;
                case EzvizPTZ.WarningPTZLeftLimit:
                    Tt.show(activity, getString(R.string.WarningPTZLeftLimit));
                    break;
                case EzvizPTZ.WarningPTZRightLimit:
                    Tt.show(activity, getString(R.string.WarningPTZRightLimit));
                    break;
                default:
                    break;
            }
        }

    }



    /**
     * 重写 键盘 back 按钮
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape is consumed and returns to portrait through the zoom-out button. In
        // portrait, backMainActivity finishes the activity and returning false lets the default
        // back handling run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    ivZoomOutBt.callOnClick();
                    return true;
                }else{
                    backMainActivity();
                    return false;
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showInputVerifyDialog() {
        // Collects a code in a full-width EditText. On confirm it is stored under the device
        // serial in MySampleDate and preview is started again.
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(layoutParams);
        showCustomDialog(R.string.ez_verify_remind, R.string.Sys_Warning, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String content = input.getText().toString();
                MySampleDate.get().saveStringValue(mSingleDevice.getIpcDeviceSerial(), content);
                handlerStartPreviewEvent();

            }
        });

    }


    private boolean checkCode() {
        // Returns true when nothing is stored for this serial, opening the entry dialog as a side
        // effect. onClick opens playback only when this returns false.
        boolean isEmpty = TextUtils.isEmpty(MySampleDate.get().getStringValue(mSingleDevice.getIpcDeviceSerial()));
        if (isEmpty) {
            showInputVerifyDialog();
        }
        return isEmpty;

    }
}
