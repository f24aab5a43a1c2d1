/*
 * Shows a camera's recorded footage for a chosen day and lets the user pick a recorded segment.
 * Play, pause, sound, snapshots and local recording of that playback all go through the shared
 * EzPlaybackControl singleton. Click, list and date-dialog callbacks call the controller, then
 * repaint the button icons from the controller's play, record and sound states rather than from
 * local copies. Results of the controller's asynchronous work (record search, playback start and
 * end, snapshots, recording time, errors) come back as messages to MyHandler, which updates the
 * segment list and views. Portrait and non-portrait switch between a normal layout and a
 * full-screen layout whose bottom bar hides itself after a delay.
 */
package com.peldetro.activity.video;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetro.R;
import com.peldetro.adapter.TimeAdpter;
import com.peldetro.control.EzPlaybackControl;
import com.peldetro.control.EzVideoControl;
import com.peldetro.data.RecordTimer;
import com.peldetro.data.SingleDevice;
import com.peldetro.dialog.MyDateDialog;
import com.peldetro.helper.DateHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.MyOrientationListener;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own click, surface, list-item and date-dialog listener, so every kind of user input
 * funnels into the private handlers below.
 */
public class PlayBackActivity extends MyBaseActivity implements View.OnClickListener, SurfaceHolder.Callback, AdapterView.OnItemClickListener, MyDateDialog.OnDialogCallbackAction {


    private static String TAG = "PlayBackActivity";
    /**
     * Milliseconds the full-screen control bar stays visible: 10 * 1000 = 10000, used as the delay
     * of the DelayedHideEvent message.
     */
    private static int DelayedTime = 10 * 1000;
    /**
     * Set only when this screen starts a recording and cleared when it stops one.
     * handlerStopRecordEvent posts the saved-video message only while this is true, so a stop with
     * no matching start shows no toast.
     */
    private boolean recording = false;
    /**
     * Built during field initialisation so it already exists when init hands it to the controller.
     * onDestroy nulls it, after which sendDelayedMsg and initDate post nothing.
     */
    private MyHandler myHandler = new MyHandler(this);
    private Calendar mCurrentTime;
    /**
     * Device passed in by the launching intent under the key "SingleDevice". Its serial and camera
     * number address every controller call, and init dereferences it at once, so the extra must be
     * present.
     */
    private SingleDevice mEzDevInfo;
    private TextView tvTip;
    private TextView tvRecordTitle;//正常界面录制时间显示
    private TextView tvRecordFullTitle;//全屏界面录制时间显示
    private ImageView ivRecordLog;
    private ImageView ivCentrePlayBt;//播放按钮（中间）
    private ImageView ivPlayBt;//播放键
    private ImageView ivSoundBt;//正常界面监听键
    private ImageView ivZooBt;//全屏按钮
    private ImageView ivZooFullBt;//全屏界面返回键
    private SeekBar seekBar;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ListView lvTimeList;
    private TimeAdpter mTimeAdpter;
    private Calendar mPlayTimePoint;
    private TextView tvStartTime;
    private TextView tvEndTime;
    /**
     * The segment being played or about to be played. A list tap, a SearchOfTimeRecordSuccess
     * message, or the play button falling back to the first list item sets it. onDialogConfirm
     * resets it to null so that a new day starts from its first segment.
     */
    private RecordTimer mCurrentRecordTimer;
    private ImageView ivPlayFullBt;//全屏界面播放键
    private ImageView ivsoundFullBt;//全屏界面监听键
    private ImageView recordFull;//全屏界面录制键
    private MyOrientationListener mOrientationListener;
    /**
     * Only the portrait-or-not distinction is ever tested. Any value other than
     * ORIENTATION_PORTRAIT, including the ORIENTATION_UNDEFINED set at start-up, means full-screen
     * mode.
     */
    private int mOrientation;
    private boolean played = false;
    private TextView mSpeedTextView;


    @Override
    protected void onCreate(Bundle arg0) {//activity_remote_playback
        super.onCreate(arg0);
        // The layout must be inflated before init looks up views by id.
        setContentView(R.layout.activity_remote_playback);
        init();
    }

    /**
     * Order matters here. The controller is initialised with myHandler before updateSoundState and
     * updateRecordState read its states. initScreenState sets mOrientation before initDate tests
     * it to decide whether to show the full-screen bar.
     */
    private void init() {
        Lg.i(TAG, "initial...");
        // A missing extra leaves this null, and the log call on the next line then throws.
        mEzDevInfo = (SingleDevice) getIntent().getSerializableExtra("SingleDevice");
        Lg.i(TAG, "Camera Id:" + mEzDevInfo.getIpcCameraId());
        findViewById(R.id.playBack_captureIv).setOnClickListener(this);    //文本框中保存图片按钮事件
        findViewById(R.id.playBack_recordIv).setOnClickListener(this);     //文本框中录制视频按钮事件
        findViewById(R.id.playBack_ivBack).setOnClickListener(this);       //文本框中返回按钮事件
        findViewById(R.id.video_fullCaptureBt).setOnClickListener(this);   //全屏保存图片按钮事件
        findViewById(R.id.video_fullTalkBt).setVisibility(View.GONE);      //全屏对讲按钮（视频回放界面不需要）
        findViewById(R.id.video_fullRecordBt).setOnClickListener(this);    //全屏录制视频按钮事件

        tvTip = (TextView) findViewById(R.id.playBack_tvTip);
        tvRecordTitle = (TextView) findViewById(R.id.recordState_tvTitle);
        tvRecordFullTitle = (TextView) findViewById(R.id.foscam_fullrecordState_tvTitle);
        ivRecordLog = (ImageView) findViewById(R.id.recordState_ivLog);
        ivPlayBt = (ImageView) findViewById(R.id.playBack_ivPlayBt);                    //回放正常界面播放键
        ivCentrePlayBt = (ImageView) findViewById(R.id.playBack_ivCenterPlayBt);        //回放公共（中间）播放键
        ivSoundBt = (ImageView) findViewById(R.id.playBack_ivSoundBt);                  //回放正常界面监听键
        ivZooFullBt = (ImageView) findViewById(R.id.playBack_ivZooBt);                  //回放全屏界面返回键
        ivZooBt = (ImageView) findViewById(R.id.video_fullZooBt);                       //回放正常界面全屏键
        // Hidden on this screen, but still the target of callOnClick when leaving full-screen from
        // the back button or the back views.
        ivZooBt.setVisibility(View.GONE);
        seekBar = (SeekBar) findViewById(R.id.playBack_seekBar);                        //回放正常界面时间进度条
        surfaceView = (SurfaceView) findViewById(R.id.playBack_surfaceView);            //回放播放窗口
        lvTimeList = (ListView) findViewById(R.id.playBack_lvTimeList);                 //回放录制视频时间段
        tvStartTime = (TextView) findViewById(R.id.playBack_tvStartTime);               //回放正常界面已经播放时间
        tvEndTime = (TextView) findViewById(R.id.playBack_tvEndTime);                   //回放正常界面剩余播放时间
        ivPlayFullBt = (ImageView) findViewById(R.id.video_fullPlayBt);                 //回放全屏界面播放键
        ivsoundFullBt = (ImageView) findViewById(R.id.video_fullSoundBt);               //回放全屏界面监听键
        recordFull = (ImageView) findViewById(R.id.video_fullRecordBt);                 //回放全屏界面录制键
        // Starts empty; the day's segments arrive later in a SearchRecordListSuccess message and
        // replace the contents through updateList.
        mTimeAdpter = new TimeAdpter(this, new ArrayList<RecordTimer>());               //回放时间适配器
        lvTimeList.setAdapter(mTimeAdpter);
        lvTimeList.setOnItemClickListener(this);                                        //点击时间项的监听器
        ivSoundBt.setOnClickListener(this);
        findViewById(R.id.playBack_tvClick).setOnClickListener(this);                   //日期选择键
        ivsoundFullBt.setOnClickListener(this);
        surfaceView.setOnClickListener(this);                                           //回放播放窗口监听键
        surfaceHolder = surfaceView.getHolder();
        // With the callback registered, surfaceCreated passes the holder to the controller once
        // the surface exists, which can be after init has returned.
        surfaceHolder.addCallback(this);
        ivPlayBt.setOnClickListener(this);                                              //回放正常界面播放键监听键
        ivPlayFullBt.setOnClickListener(this);

        // The listener receives both zoom views; this class never sets a click listener on ivZooBt
        // itself.
        mOrientationListener = new MyOrientationListener(this, ivZooFullBt, ivZooBt);          //屏幕方向监听器
        mOrientationListener.enableSensorOrientation();
        //初始化播放控制器
        EzPlaybackControl.I().init(this, mEzDevInfo.getIpcDeviceSerial(), mEzDevInfo.getIpcCameraNo(), myHandler);
        updateSoundState();
        // Passes the timeFormat text: if the controller already reports Recording, that text is
        // shown; on Close both record indicators are hidden.
        updateRecordState(getString(R.string.timeFormat));
        initScreenState();
        initTopTip();
        //搜索全天的录像
        initDate();

        findViewById(R.id.video_fullBack).setOnClickListener(this);
        mSpeedTextView = (TextView) findViewById(R.id.video_speed);

    }

    private void initDate() {
        // The search result comes back asynchronously as a handler message, not as a return value.
        mCurrentTime = Calendar.getInstance();
        EzPlaybackControl.I().searchAllDayRecord(mEzDevInfo.getIpcDeviceSerial(), mEzDevInfo.getIpcCameraNo(), mCurrentTime);
        // Only when starting in a non-portrait orientation: the full-screen bar is shown and its
        // hide is queued 10000 ms later. The null check skips both once the handler is gone.
        if (findViewById(R.id.video_fullControlLayout).getVisibility() != View.VISIBLE && myHandler != null && mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
            sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode(), DelayedTime, myHandler);
        }
    }

    private void initTopTip() {
        Calendar mCalendar = Calendar.getInstance();
        // Pattern from the year_month_day resource; Locale.US keeps the formatted text independent
        // of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
        tvTip.setText(format.format(mCalendar.getTime()));
    }

    private void initScreenState() {
        Lg.i(TAG, "update For Screen State :" + this.getResources().getConfiguration().orientation);
        // Only portrait is kept as reported; every other orientation is stored as UNDEFINED, which
        // the rest of the class treats as full-screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            mOrientation = Configuration.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View arg0) {
        // Pairs of ids share one action, so the normal and full-screen controls behave the same.
        switch (arg0.getId()) {
            case R.id.playBack_captureIv:
            case R.id.video_fullCaptureBt:
                handlerTakePictureEvent();
                break;
            case R.id.playBack_ivBack://返回列表
            case R.id.video_fullBack://退出全屏
                ogPreviewActivity();
                break;
            case R.id.playBack_ivPlayBt:
            case R.id.video_fullPlayBt:
                clickPlayButtEvent();
                break;
            case R.id.video_fullRecordBt:
            case R.id.playBack_recordIv:
                handlerRecordEvent();
                break;
            case R.id.playBack_surfaceView:
                handlerDisplayEvent();
                break;
            case R.id.video_fullSoundBt:
            case R.id.playBack_ivSoundBt:
                // handlerSoundEvent toggles through the controller, then updateSoundState repaints
                // both sound icons from the controller's new state.
                handlerSoundEvent();
                updateSoundState();
                break;
            case R.id.playBack_tvClick:
                ogDateDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The chosen date comes back through onDialogConfirm, since this activity is the dialog's
     * callback.
     */
    private void ogDateDialog() {
        MyDateDialog dialog = new MyDateDialog(this);
        dialog.setTitle(getString(R.string.DateSetDialog));
        dialog.setDialogCallback(this);
        dialog.show();
    }

    /**
     * Toggles recording from the controller's record state: Recording stops, Close starts, and any
     * other state leaves the press without effect.
     */
    private void handlerRecordEvent() {
        Lg.i(TAG, "录像状态 ：" + EzPlaybackControl.I().getRecordState());
        switch (EzPlaybackControl.I().getRecordState()) {
            case Recording:
                handlerStopRecordEvent();
                break;
            case Close:
                handlerStartRecordEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while playing or paused; in Init or Stop nothing happens. When this screen started
     * the recording, it posts PlaybackVideoSuccess with PLAYBACK_RECORD_FILE_PATH to its own
     * handler, so the saved toast goes through the same path as the other results. It then clears
     * the flag and restores the full-screen record icon.
     */
    private void handlerStopRecordEvent() {
        Lg.i(TAG, "回放状态：" + EzPlaybackControl.I().getPlayState());
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing || EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Pause) {
            Lg.i(TAG, "关闭录像");
            EzPlaybackControl.I().onStopLocalRecord();
            if (recording) {
                String path = EzPlaybackControl.PLAYBACK_RECORD_FILE_PATH;
                Message message = Message.obtain(myHandler, EzPlaybackControl.PlayBlackEvent.PlaybackVideoSuccess.getEventCode(), path);
                message.sendToTarget();
                recording = false;
                recordFull.setImageResource(R.mipmap.full_video);
            }
        }
    }

    /**
     * Starts only while playing, so paused playback cannot begin a recording. The file location is
     * the app path from ComBase with the device serial appended. The controller reports elapsed
     * time back to myHandler as Recording messages.
     */
    private void handlerStartRecordEvent() {
        Lg.i(TAG, "当前回放状态 :" + EzPlaybackControl.I().getPlayState());
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing) {
            String path = ComBase.getFilePath(this) + mEzDevInfo.getIpcDeviceSerial();
            EzPlaybackControl.I().onStartLocalRecord(path, myHandler);
            recording = true;
            recordFull.setImageResource(R.mipmap.full_recording);
        }
    }

    /**
     * 更新录制状态时间显示
     */
    private void updateRecordState(String timeValues) {


        // While Recording, portrait shows the small indicator and any other orientation shows the
        // full-screen one; both texts get timeValues, so a rotation keeps the right value.
        // Example: a Recording message carrying "00:15" in landscape shows the full-screen layout
        // with "00:15". Close hides both indicators.
        EzPlaybackControl.RecordState state = EzPlaybackControl.I().getRecordState();
        Lg.i(TAG, "录像状态 :" + state);
        switch (state) {
            case Recording:
                boolean screen = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                findViewById(R.id.recordStateLayout).setVisibility(screen ? View.VISIBLE : View.GONE);//录制图标
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(screen ? View.GONE : View.VISIBLE);//全屏录制图标
                tvRecordTitle.setText(timeValues);//正常界面跳动时间数字
                tvRecordFullTitle.setText(timeValues);//全屏界面跳动时间数字
                break;
            case Close:
                findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    /**
     * Same layout choice as the overload above, but resets both texts to "00:00"; used after a
     * date change.
     */
    private void updateRecordState() {
        EzPlaybackControl.RecordState state = EzPlaybackControl.I().getRecordState();
        Lg.i(TAG, "录制状态 :" + state);
        switch (state) {
            case Recording:
                boolean screen = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                findViewById(R.id.recordStateLayout).setVisibility(screen ? View.VISIBLE : View.GONE);//录制图标
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(screen ? View.GONE : View.VISIBLE);//全屏录制图标
                tvRecordTitle.setText("00:00");//正常界面跳动时间数字
                tvRecordFullTitle.setText("00:00");//全屏界面跳动时间数字
                break;
            case Close:
                findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    /**
     * 处理点击返回事件
     */
    private void ogPreviewActivity() {
        // In full-screen, back leaves full-screen through ivZooBt's click listener; in portrait it
        // closes the screen.
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {//全屏返回正常界面
            ivZooBt.callOnClick();
        } else {//正常返回列表界面
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Lg.i(TAG, "onDestroy");
        // Teardown order: the controller's playback is released and the orientation sensor
        // disabled. Pending PlayBacking and Recording messages are removed so they do not arrive
        // after teardown. Then the handler is dropped, the singleton released and flow listening
        // stopped.
        EzPlaybackControl.I().onReleaseEzPlay();
        mOrientationListener.disableSensorOrientation();
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(null);
            surfaceView.destroyDrawingCache();
            surfaceView = null;
        }

        if (myHandler != null) {
            Lg.i(TAG, "移除 messages");
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.PlayBacking.getEventCode());
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.Recording.getEventCode());
            myHandler = null;
        }
        EzPlaybackControl.releaseSelf();
        EzVideoControl.getI().stopFlowListen();
        super.onDestroy();
    }


    /**
     * 播放按钮处理
     * 播放  -》暂停播放、关闭录像
     */
    private void clickPlayButtEvent() {
        Lg.i(TAG, "movie Playback :" + EzPlaybackControl.I().getPlayState().name());
        // One button with three outcomes: Playing pauses, Stop or Init (re)starts the selected
        // segment, and Pause resumes.
        switch (EzPlaybackControl.I().getPlayState()) {
            case Playing://正在播放
                EzPlaybackControl.I().onPausePlayBack();
                // The recording state is read from EzPlaybackControl, the same controller the stop
                // path checks.
                switch (EzPlaybackControl.I().getRecordState()) {//正在录制则停止
                    case Recording:
                        handlerStopRecordEvent();
                        updateRecordState("00:00");
                        updatePlaytButtonState();
                        updateLayoutAction();
                        updateSoundState();
                        return;
                    default:
                        updatePlaytButtonState();
                        updateLayoutAction();
                        updateSoundState();
                        return;
                }
            case Stop:
            case Init:
                // When nothing is selected yet, the first listed segment is used; with an empty
                // list the press does nothing. Example: after a date change with three segments
                // listed, mCurrentRecordTimer is null, so item 0 is played.
                if (mCurrentRecordTimer == null) {
                    if (mTimeAdpter.getCount() <= 0)
                        return;
                    mCurrentRecordTimer = mTimeAdpter.getItem(0);
                }
                // Sound, recording and any leftover playback are closed first, so the new session
                // starts from a clean state. Recording is stopped before playback because
                // handlerStopRecordEvent acts only while Playing or Pause.
                handlerStopSoundAction();
                handlerStopRecordEvent();
                updateRecordState("00:00");
                updateSoundState();
                handlerStopPlayEvent();
                // onStartPlayBack receives only the segment's start and stop times, wrapped in an
                // SDK record-file object.
                EZDeviceRecordFile record = new EZDeviceRecordFile();
                record.setStartTime(mCurrentRecordTimer.getStartTimer());
                record.setStopTime(mCurrentRecordTimer.getEndTimer());
                EzPlaybackControl.I().onStartPlayBack(record);
                break;
            case Pause:
                EzPlaybackControl.I().onResumePlayback();
                break;

            default:
                break;

        }
        // Reached after the Stop, Init and Pause branches; the icons reflect whatever state the
        // controller reports after the call.
        updatePlaytButtonState();
        updateLayoutAction();
        updateSoundState();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {//与surfaceDestroyed成对生成和销毁
        // The controller draws into this holder; surfaceChanged hands it over again after a size
        // or format change.
        EzPlaybackControl.I().setPlayHolder(holder);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        EzPlaybackControl.I().setPlayHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A null holder tells the controller the drawing surface is gone until surfaceCreated
        // supplies a new one.
        EzPlaybackControl.I().setPlayHolder(null);
    }

    /**
     * 屏幕方向改变事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored before branching, so handlerDisplayEvent, called from the landscape handler,
        // already sees the non-portrait value.
        mOrientation = newConfig.orientation;
        Lg.i(TAG, "Configuration Changed :" + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            handlerPortraitEvent();
        } else {
            handlerLandscapeEvent();
        }
        updatePlaytButtonState();
        updateLayoutAction();
        updateSoundState();
    }

    /**
     * 竖屏布局处理
     */
    private void handlerPortraitEvent() {
        Lg.i(TAG, "handler Portrait model");
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the FLAG_FULLSCREEN bit and keeps the other window flags.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findViewById(R.id.playBack_controlLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.playBack_topLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
        // A fixed 600 x 200 dp video area for portrait, converted to pixels by ComBase.dip2px.
        int surfaceViewHeight = ComBase.dip2px(this, 200);
        int surfaceViewWidth = ComBase.dip2px(this, 600);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
        surfaceView.setLayoutParams(params);
        LinearLayout layout = (LinearLayout) findViewById(R.id.playBack_timerSeekBarLayout);
        ViewGroup.MarginLayoutParams layputParmas = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        layputParmas.setMargins(0, 0, 0, 0);
        layout.setLayoutParams(layputParmas);
        // getHeight and getWidth report the last laid-out size; the new layout params take effect
        // only after the next layout pass.
        Lg.i(TAG, " Portrait model surface height :" + surfaceView.getHeight());
        Lg.i(TAG, " Portrait model surface width  :" + surfaceView.getWidth());
    }

    /**
     * 横屏（全屏）布局处理
     */
    private void handlerLandscapeEvent() {
        Lg.i(TAG, "handler Landscape model");
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findViewById(R.id.playBack_controlLayout).setVisibility(View.GONE);
        findViewById(R.id.playBack_topLayout).setVisibility(View.GONE);
        findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.playBack_timerSeekBarLayout);
        ViewGroup.MarginLayoutParams layputParmas = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // Margins are in pixels: 10 above and 10 below the timer and seek bar row in full-screen.
        layputParmas.setMargins(0, 10, 0, 10);
        layout.setLayoutParams(layputParmas);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        Lg.i(TAG, " surface height :" + surfaceView.getHeight());
        Lg.i(TAG, " surface width  :" + surfaceView.getWidth());
        // Shows the full-screen bar right away and queues its automatic hide.
        handlerDisplayEvent();
    }

    private void setSeekBarValue(int progress, int maxProgress) {
        seekBar.setProgress(progress);
        seekBar.setMax(maxProgress);
    }

    private void updateSeekBarValue() {
        //获取视频处理时间
        Calendar calendar = EzPlaybackControl.I().getOSD();
        //视频回放开始时间到当前播放时间的时间差秒数
        int totalValues = DateHelper.getSecondsDiffer(mCurrentRecordTimer.getStartTimer(), calendar);
        Lg.i(TAG, "updateSeekBarValue :" + totalValues);
        //设置进度条
        seekBar.setProgress(totalValues);
    }

    private void updateTimeDisplayState() {
        //获取视频处理时间
        Calendar calendar = EzPlaybackControl.I().getOSD();
        tvStartTime.setText(DateHelper.getTimeDiffe(mCurrentRecordTimer.getStartTimer(), calendar));
    }

    private void handlerTakePictureEvent() {
        Lg.i(TAG, "当前回放状态:" + EzPlaybackControl.I().getPlayState().name());
        // Snapshots are taken only while playing. The outcome arrives as a
        // PlaybackTakePictureSuccess or PlaybackTakePictureFail message, handled in MyHandler.
        if (EzPlaybackControl.I().getPlayState() != EzPlaybackControl.PlaybackState.Playing)
            return;
        EzPlaybackControl.I().onTakePicature(ComBase.getFilePath(this), mEzDevInfo.getIpcDeviceSerial());
    }

    private void hintTakePicture(String fileName) {
        // The built path is only logged; the toast shows a fixed saved message.
        String path = getResources().getString(R.string.capturePicturePath) + fileName;
        Toast.makeText(this, getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        Lg.i(TAG, "hint save file " + path);
    }

    private void hintTakePictureFail() {
        // Shows the failure text through the Tt helper.
        Tt.show(this, getResources().getString(R.string.TakePictureFail));
    }

    private void hintTakeRecord(String fileName) {
        // As with pictures, the path goes only to the log; the user sees the fixed saved message.
        String path = getResources().getString(R.string.captureRecordPath) + fileName;
        Toast.makeText(this, getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        Lg.i(TAG, path);
    }

    private void handlerPlayingEvent() {
        if (EzPlaybackControl.I().getPlayState() != EzPlaybackControl.PlaybackState.Playing) return;
        Lg.i(TAG, "在回放时，处理相关事件！");
        //获取当前回放播放时间
        Calendar calendar = EzPlaybackControl.I().getOSD();
        if (calendar == null) return;

        int totalValues = DateHelper.getSecondsDiffer(mCurrentRecordTimer.getStartTimer(), calendar);
        Lg.i(TAG, "updateSeekBarValue :" + totalValues);
        seekBar.setProgress(totalValues);//更新进度条

        tvStartTime.setText(DateHelper.getTimeDiffe(mCurrentRecordTimer.getStartTimer(), calendar));//更新时间
        String endTime = DateHelper.getTimeDiffe(mCurrentRecordTimer.getStartTimer(), mCurrentRecordTimer.getEndTimer());
        tvEndTime.setText(endTime);
        Lg.i(TAG, "end time :" + endTime);
        //处理播放时，到设置时间时的事件。
        if (calendar.getTimeInMillis() >= mCurrentRecordTimer.getEndTimer().getTimeInMillis()) {
            Lg.i(TAG, "停止视频回放！");
            handlerStopPlayEvent();
        }
        if (EzPlaybackControl.I().isStopListen()) {//播放状态中，开启流量监听
            startListerFlow();
        }
    }

    private void handlerStopPlayEvent() {
        // Both play icons are reset at once, without waiting for the controller to report the
        // stop.
        EzPlaybackControl.I().onStopPlayBack();
        ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
        ivPlayFullBt.setImageResource(R.mipmap.bt_play);
    }

    private void updatePlaytButtonState() {
        // Init and any other state leave the icons as they are.
        switch (EzPlaybackControl.I().getPlayState()) {//播放状态
            case Playing://播放中、设为默认模式
                updateForPlayState();
                break;
            case Pause://暂停
                updateForPauseState();
                break;
            case Stop://停止，默认状态改置
                ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
                ivPlayFullBt.setImageResource(R.mipmap.bt_play);
                break;
            default:
                break;
        }

    }

    private void updateLayoutAction() {
        switch (EzPlaybackControl.I().getPlayState()) {
            case Init:
                break;
            case Playing:
                break;
            case Pause:
                break;
            case Stop:
                break;

        }

    }


    private void updateForPlayState() {
        ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
        ivPlayFullBt.setImageResource(R.mipmap.bt_full_play);
    }

    private void updateForPauseState() {
        Lg.i(TAG, "button 转变为暂停键");
        Lg.i(TAG, "update For Pause State screen :" + mOrientation);
        ivPlayBt.setImageResource(R.mipmap.preview_stopplay_btn);
        ivPlayFullBt.setImageResource(R.mipmap.bt_full_pause);
    }

    private void updateSoundState() {
        // Only OPEN and CLOSE are handled; any other sound state leaves both icons unchanged.
        switch (EzPlaybackControl.I().getSoundState()) {
            case OPEN://开启声音监听
                ivSoundBt.setImageResource(R.mipmap.preview_unvoice_btn);
                ivsoundFullBt.setImageResource(R.mipmap.bt_full_sound);
                break;
            case CLOSE://关闭声音监听
                ivSoundBt.setImageResource(R.mipmap.preview_voice_btn);
                ivsoundFullBt.setImageResource(R.mipmap.bt_full_mute);
                break;
        }
    }

    private void handlerSoundEvent() {
        // Each helper re-checks the state, so a call acts only when the controller's state matches
        // it.
        switch (EzPlaybackControl.I().getSoundState()) {
            case OPEN:
                handlerStopSoundAction();
                break;
            case CLOSE:
                handlerStartSoundAction();
                break;
        }
        Lg.i(TAG, "声音监听状态 :" + EzPlaybackControl.I().getSoundState().name());

    }

    private void handlerStopSoundAction() {
        if (EzPlaybackControl.I().getSoundState() == EzPlaybackControl.SoundState.OPEN) {
            EzPlaybackControl.I().onClosePlaybackSound();
        }
    }

    private void handlerStartSoundAction() {
        if (EzPlaybackControl.I().getSoundState() == EzPlaybackControl.SoundState.CLOSE) {
            EzPlaybackControl.I().onOpenPlaybackSound();
        }
    }

    private void handlerResumePlayback() {
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Pause || EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Stop) {
            EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Playing);
        }
    }

    /**
     * 全屏界面监听事件
     * 显示全屏BottomBar（底部状态栏）
     */
    private void handlerDisplayEvent() {
        // In any non-portrait mode the bar is shown and a DelayedHideEvent is queued 10000 ms
        // later. Taps in portrait are ignored because the bar stays hidden there.
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
            sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode(), DelayedTime, myHandler);
        }
    }

    /**
     * 全屏隐藏事件
     * 隐藏全屏BottomBar（底部状态栏）
     */
    private void handlerHideEvent() {
        // Checked again because the screen may have turned portrait during the delay; the portrait
        // handler has already hidden the bar.
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        Lg.i(TAG, "onItemClick");
        // Everything is stopped before the segment switch, in the same order as the play button's
        // restart path.
        handlerStopSoundAction();
        handlerStopRecordEvent();
        updateRecordState("00:00");
        updateSoundState();
        handlerStopPlayEvent();
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        // position indexes the adapter. The chosen segment becomes current, and the adapter is
        // told which row is playing.
        mCurrentRecordTimer = mTimeAdpter.getItem(position);
        EZDeviceRecordFile record = new EZDeviceRecordFile();
        record.setStartTime(mCurrentRecordTimer.getStartTimer());
        record.setStopTime(mCurrentRecordTimer.getEndTimer());
        EzPlaybackControl.I().onStartPlayBack(record);
        // Elapsed and total times fall back to the placeholder format until playback reports new
        // values.
        tvStartTime.setText(getString(R.string.timeFormat));
        tvEndTime.setText(getString(R.string.timeFormat));
        mTimeAdpter.setPlayingTag(position);
    }

    @Override
    public void onDialogConfirm(int year, int month, int day) {
        Calendar mCalendar = Calendar.getInstance();
        // Calendar.set takes a zero-based month, and the dialog's value goes in as is; the time of
        // day stays at the current time.
        mCalendar.set(year, month, day);
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
        tvTip.setText(format.format(mCalendar.getTime()));
        handlerStopSoundAction();
        handlerStopRecordEvent();
        handlerStopPlayEvent();
        // With the selection cleared, the next play press takes the first segment of the new day's
        // list.
        mCurrentRecordTimer = null;
        updateRecordState();
        updateLayoutAction();
        updateSoundState();
        updatePlaytButtonState();
        Lg.i(TAG, "开始查询录像...");
        // The new list arrives as a SearchRecordListSuccess or NotSearchRecord message.
        EzPlaybackControl.I().searchAllDayRecord(mEzDevInfo.getIpcDeviceSerial(), mEzDevInfo.getIpcCameraNo(), mCalendar);
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListView() {

    }

    /**
     * Receives every event the controller and this class post. Built with the default Handler
     * constructor during activity construction, it runs messages on that constructing thread's
     * looper.
     */
    private class MyHandler extends Handler {
        WeakReference<PlayBackActivity> reference;

        public MyHandler(PlayBackActivity activity) {
            reference = new WeakReference<PlayBackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is resolved through a weak reference; once it has been collected,
            // messages are dropped.
            PlayBackActivity activity = reference.get();
            if (activity == null) return;
            Lg.i(TAG, "handle Message: " + msg.what);
            // The enum lookup turns msg.what back into the event that the controller or this class
            // posted.
            EzPlaybackControl.PlayBlackEvent backEvent = EzPlaybackControl.PlayBlackEvent.intMapValue(msg.what);
            Lg.i(TAG, "handle Message: " + backEvent);
            switch (backEvent) {
                case SearchRecordListSuccess:
                    Lg.i(TAG, "查询录像成功！");
                    @SuppressWarnings("unchecked")
                    ArrayList<RecordTimer> list = (ArrayList<RecordTimer>) msg.obj;
                    // A null list keeps the previous contents and leaves the empty-list view as it
                    // was.
                    if (list != null) {
                        activity.mTimeAdpter.updateList(list);
                        findViewById(R.id.list_null).setVisibility(View.GONE);
                    }
                    break;
                case SearchOfTimeRecordSuccess:
                    // msg.obj must be a RecordTimer; the cast fails otherwise.
                    activity.mCurrentRecordTimer = (RecordTimer) msg.obj;
                    break;
                case NotSearchRecord:
                    activity.mTimeAdpter.clear();
                    PlayBackActivity.this.findViewById(R.id.list_null).setVisibility(View.VISIBLE);
                    break;
                case PlayBacking: {
                    // The Playing state is set when this event arrives, not when onStartPlayBack
                    // was called.
                    EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Playing);
                    activity.updatePlaytButtonState();
                    activity.updateLayoutAction();
                    // After a 1000 ms delay, the stop helper closes sound only if it is open, and
                    // the start helper opens it only if it reads CLOSE. Sound therefore ends up
                    // freshly opened, the icons are repainted and flow listening starts.
                    PlayBackActivity.this.run(new MyBaseActivity.MyRun() {
                        @Override
                        public void run() {
                            handlerStopSoundAction();
                            handlerStartSoundAction();
                            updateSoundState();
                            startListerFlow();
                        }
                    }, 1000);
                }
                break;
                case PlayBackEnd:
                    // At the end of playback, recording and sound are closed, the record text is
                    // reset and the play icons restored. The play state is left as the controller
                    // has it.
                    activity.handlerStopRecordEvent();
                    activity.handlerStopSoundAction();
                    activity.updateRecordState(activity.getString(R.string.timeFormat));
                    activity.updateSoundState();
                    updateForPlayState();
                    break;
                case ResumePlayBack:
                    handlerStopSoundAction();
                    handlerStopRecordEvent();
                    updateRecordState("00:00");
                    updateSoundState();
                    updateForPlayState();
                    // Forcing Stop makes the next play press take the Stop branch and restart the
                    // current segment from its start time.
                    EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Stop);
                    break;
                case PlaybackTakePictureSuccess:
                    // A null result is reported with the VideoDataSmall text instead of a saved
                    // toast.
                    if (msg.obj != null) {
                        activity.hintTakePicture(msg.obj.toString());
                    } else {
                        Tt.show(activity, activity.getString(R.string.VideoDataSmall));
                    }
                    break;
                case PlaybackVideoSuccess:
                    if (msg.obj != null) {
                        activity.hintTakeRecord(msg.obj.toString());
                    } else {
                        Tt.show(activity, activity.getString(R.string.VideoDataSmall));
                    }
                    break;
                case PlaybackTakePictureFail:
                    activity.hintTakePictureFail();
                    break;
                case DelayedHideEvent:
                    activity.handlerHideEvent();
                    break;
                case GetRecordException:
                    Tt.show(activity, activity.getString(R.string.PlaybackException));
                    break;
                case Recording: {
                    // msg.obj must be non-null; its text, the elapsed recording time, goes to both
                    // record titles.
                    String value = msg.obj.toString();
                    activity.updateRecordState(value);
                }
                break;
                case RecordException:
                    activity.updateRecordState(activity.getString(R.string.timeFormat));
                    break;
                // Each SDK error code maps to a fixed message; 380213 and 379999 share the timeout
                // text.
                case ErrorCode380209:
                    Tt.show(activity, activity.getString(R.string.ConnectServiceFail));
                    break;
                case ErrorCode380213:
                case ErrorCode379999:
                    Tt.show(activity, activity.getString(R.string.SignalTimeoutNotResposes));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts an empty message with code what after time milliseconds. It posts nothing when the
     * handler is null, as after onDestroy.
     */
    private void sendDelayedMsg(int what, int time, Handler handler) {
        Message msg = Message.obtain();
        msg.what = what;
        if (handler != null) handler.sendEmptyMessageDelayed(what, time);
    }

    private void startListerFlow() {
        // A new listener is built on each call; PlayBacking calls this after playback starts.
        EzVideoControl.OnOverFlow overFlow = new EzVideoControl.OnOverFlow() {

            @Override
            public void overFlow() {
                //流量用尽
                PlayBackActivity.this.showConfirmMessage(
                        R.string.flow_remind,
                        R.string.accept_remind,
                        -1,
                        new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handlerStopPlayEvent();
                            }
                        }}
                );
            }

            @Override
            public void update(final Object speed) {
                // speed is cast to String, so the flow listener must pass a String. The text
                // update goes through the base class's run, like the delayed PlayBacking work.
                run(new MyBaseActivity.MyRun() {
                    @Override
                    public void run() {
                        mSpeedTextView.setText((String) speed);
                    }
                });
            }
        };

        EzVideoControl.getI().startFlowListen(overFlow);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always stops recording and playback first. In full-screen it consumes the key and
        // leaves full-screen through ivZooBt, so one press only exits full-screen. In portrait the
        // key goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handlerStopRecordEvent();
            handlerStopPlayEvent();
            updateRecordState(getString(R.string.timeFormat));
            if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                ivZooBt.callOnClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a Playing session is stopped; a paused one is left as it is.
        switch (EzPlaybackControl.I().getPlayState()) {
            case Playing:
                stopPlayBack();
                break;
            default:
                break;
        }
    }

    /**
     * The shared stop sequence: sound, then recording while the play state still allows it, then
     * the record text and sound icons, and playback last.
     */
    private void stopPlayBack() {
        handlerStopSoundAction();
        handlerStopRecordEvent();
        updateRecordState("00:00");
        updateSoundState();
        handlerStopPlayEvent();
    }

}
