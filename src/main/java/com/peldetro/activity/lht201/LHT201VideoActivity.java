/*
 * Plays the live stream of the LHT201 object held in LHT201Manage.lht201 and turns taps into
 * LHT201Control calls for play and stop, mute, quality, recording, talk, snapshot and history.
 * Taps reach a shared click listener, which calls the onclick_* methods, and these act on the
 * control. LHT201PlayEventBus events are delivered on the main thread, and their action string
 * picks the layoutUpdate* method that redraws views from the lht201 getters. EventBus is
 * registered in onResume and unregistered in onStop, while the network receiver lives from
 * onCreate to onDestroy. Orientation changes swap between the portrait panels and the full-screen
 * overlay.
 */
package com.peldetro.activity.lht201;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.ClumpRunUnit;
import com.peldetro.control.LHT201Control;
import com.peldetro.control.LHT201Manage;
import com.peldetro.control.T1Manage;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.helper.MyOrientationListener;
import com.peldetro.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.peldetro.widget.SysApp;
import com.evtebex.ipc.ipcam.StreamView;
import com.ralsanix.ComBase;
import com.ralsanix.LHT201;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * There are two parallel control sets: the plain-named views sit in the portrait panels, and the
 * names ending in L sit in the full-screen landscape overlay. The refresh methods update both
 * sets.
 */
public class LHT201VideoActivity extends MyBaseActivity {
    private static final String TAG = "LHT201VideoActivity";
    private LHT201Control lht201Control;
    /**
     * Read from LHT201Manage.lht201 in onCreate. When it is null, onCreate skips the timers and
     * initActivity.
     */
    private LHT201 lht201;
    private StreamView streamView;
    private View streamClickView;
    private ImageView mPlayButtonView;
    private ImageView mVoiceView;
    private TextView mQualityButtonView;
    private ImageView mAllScreenButtonView;
    private TextView mVideoTimeView;
    private ImageView mVideoView;
    private TextView mTalkTextView;
    private ImageView mTalkView;

    private ImageView mPlayButtonViewL;
    private ImageView mVoiceViewL;
    private ImageView mAllScreenButtonViewL;
    private TextView mVideoTimeViewL;
    private ImageView mVideoViewL;
    private ImageView mTalkViewL;
    private TextView mFlowTextViewL;

    private PopupWindow popupSelectLevelWindow;

    private ImageView mRealPlayLoadingIv;
    /**
     * Keeps the last animation started, so the next show or dismiss can stop it first.
     */
    private AnimationDrawable mRealPlayLoadingAnimationDrawable;
    private MyOrientationListener mOrientationListener;
    private ClumpRunUnit mControlDisplayTimer;// 控件消失
    /**
     * Play, sound, record and talk clicks go through this unit's run instead of being called
     * directly.
     */
    private ClumpRunUnit mControlTimer;
    /**
     * Created and registered on the application context in onCreate and released in onDestroy;
     * null means no receiver is registered.
     */
    private RealPlayNetChangeReceiver mNetworkReceiver = null;

    /**
     * Set from the new configuration in onConfigurationChanged and read by onBackPressed.
     */
    private boolean isPortrait = true;
    /**
     * Holds talk state in bit 1 and record state in bit 0 at the moment quality changes; talk 1
     * with video 0 gives 2.
     */
    private int talkAndRecord = 0;
    /**
     * Set only by a living.close broadcast carrying deviceType 4.
     */
    private boolean denyToDestroy = false;

    {
        // Instance initializers run during construction, so these base-class fields are already
        // set when onCreate calls super.onCreate.
        layoutResID = R.layout.activity_lht201_real_play;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lht201 = LHT201Manage.lht201;
        lht201Control = new LHT201Control();

        // Timers and initActivity depend on a device object, but the network receiver below is
        // registered either way.
        if (lht201 != null) {
            mControlDisplayTimer = new ClumpRunUnit(this, 10000);
            mControlTimer = new ClumpRunUnit(this, 1350);
            super.initActivity();
        }
        registerRealPlayNetworkReceiver();
    }

    @Override
    protected void onResume() {
        // The activity is registered on resume unless already registered, and unregistered in
        // onStop, so each register call is paired with exactly one unregister.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        super.onResume();
        // Break flags are cleared here and set again in onStop, so they are false only between
        // onResume and onStop.
        setBreakMyRun(false);
        lht201Control.setBreakOperation(false);
        // Schedules onclick_play through the base-class run with 1500L, so coming back to the
        // screen restarts the stream if it is in state 0 or -1.
        run(() -> onclick_play(), 1500L);
    }

    @Override
    protected void onStop() {
        setBreakMyRun(true);
        lht201Control.setBreakOperation(true);
        if (lht201 != null && lht201Control != null) {
            lht201Control.onPause();
            Lg.i(TAG, "onPause");
        }
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After a living.close broadcast for deviceType 4, the play state is not set to -1 and the
        // control is not destroyed.
        if (lht201 != null && lht201Control != null && !denyToDestroy) {
            lht201.setPlayState(-1);  // 结束
            lht201Control.onDestroy();
            Lg.i(TAG, "onDestroy");
        }
        // Pairs with the registration in onCreate; the null check inside makes a second call do
        // nothing.
        unRegisterRealPlayNetworkReceiver();
        super.onDestroy();
    }


    private void registerRealPlayNetworkReceiver() {
        Lg.e(TAG, "registerRealPlayNetworkReceiver.");
        // The null guard keeps repeated calls to a single registered receiver.
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new RealPlayNetChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("living.close");
            // This string has the same value as ConnectivityManager.CONNECTIVITY_ACTION, which
            // onReceive compares against.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getApplicationContext().registerReceiver(
                    mNetworkReceiver, filter);
        }
    }

    private void unRegisterRealPlayNetworkReceiver() {
        Lg.e(TAG, "unRegisterRealPlayNetworkReceiver.");
        if (mNetworkReceiver != null) {
            getApplicationContext().unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    private class RealPlayNetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Lg.i("RealPlayNetChangeReceiver", action);
            // Any other deviceType leaves denyToDestroy unchanged, including a missing extra,
            // which defaults to 0.
            if (action.equals("living.close")) {
                int deviceType = intent.getIntExtra("deviceType", 0);
                if (deviceType == 4)
                    denyToDestroy = true;

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only a lost connection is handled: playback is paused and the control is told of
                // the change, while a regained connection does nothing here.
                if (!ComBase.isConn(context)) {
                    Lg.e(TAG, "连接改变");
                    lht201Control.onPause();
                    lht201Control.connectionChange();
                }
            }
        }
    }

    @Override
    public void initView() {
        streamView = (StreamView) findViewById(R.id.ezVideo_SurfaceView);
        streamClickView = findViewById(R.id.ezVideo_SurfaceView_click);

        // The control is bound to the stream view and device before any buttons are looked up.
        lht201Control.init(this, streamView, lht201); // 设定视频组件
        mPlayButtonView = (ImageView) findViewById(R.id.ezVideo_PlayBt); // 播放按钮
        mVoiceView = (ImageView) findViewById(R.id.ezVideo_SoundBt); // 打开/关闭声音
        mQualityButtonView = (TextView) findViewById(R.id.ezVideoLevel_tvBt); // 画质
        mAllScreenButtonView = (ImageView) findViewById(R.id.ezVideo_FullBt); // 全屏
        mVideoView = (ImageView) findViewById(R.id.foscam_realPlay_recording); //录像
        mVideoTimeView = (TextView) findViewById(R.id.recordState_tvTitle); // 录像时间
        mTalkView = (ImageView) findViewById(R.id.speak); //对讲
        mTalkTextView = (TextView) findViewById(R.id.speak_text); // 对讲文字提示

        mPlayButtonViewL = (ImageView) findViewById(R.id.video_fullPlayBt); // 播放按钮
        mVoiceViewL = (ImageView) findViewById(R.id.video_fullSoundBt); // 打开/关闭声音
        mAllScreenButtonViewL = (ImageView) findViewById(R.id.video_fullZooBt); // 全屏
        mVideoViewL = (ImageView) findViewById(R.id.video_fullRecordBt); //录像
        mVideoTimeViewL = (TextView) findViewById(R.id.foscam_fullrecordState_tvTitle); // 录像时间
        mTalkViewL = (ImageView) findViewById(R.id.video_fullTalkBt); //对讲
        mFlowTextViewL = (TextView) findViewById(R.id.video_speed); // 流量

        // Both full-screen buttons go to the orientation listener, and sensor-driven orientation
        // is switched on.
        mOrientationListener = new MyOrientationListener(this, mAllScreenButtonView, mAllScreenButtonViewL);
        mOrientationListener.enableSensorOrientation();

        mRealPlayLoadingIv = (ImageView) findViewById(R.id.foscamRealplayLoadingIv); // 显示加载

        // A virtual share shows the playback entry only when it has playback rights and
        // shareEffective reports an open window now; a non-virtual device always shows it.
        if (lht201.isVirtual() && (!lht201.isAuthIpcPlayback() || !shareEffective())) {
            // 虚拟分享 没有历史权限
            findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initButton() {
        View.OnClickListener goButtons = view -> {
            int id = view.getId();
            // While the play state is not 1, sound, quality, talk, record and snapshot taps only
            // show a message. Play, surface, back and history taps pass through.
            if (lht201.getPlayState() != 1 &&
                    (view == mVoiceView || view == mVoiceViewL || view == mQualityButtonView ||
                            view == mTalkView || view == mTalkViewL || view == mVideoView || view == mVideoViewL
                            || id == R.id.foscam_realPlay_snapShot || id == R.id.video_fullCaptureBt)) {
                Tt.show(activity, getString(R.string.NeedStartPreview));
                return;
            }
            // The first chain matches by view object and the second by id; the two sets share no
            // view, so a tap runs at most one branch in each.
            if (view == streamClickView) {
                onclick_surface();
            } else if (view == mPlayButtonView || view == mPlayButtonViewL) {
                mControlTimer.run(() -> onclick_play());
            } else if (view == mVoiceView || view == mVoiceViewL) {
                mControlTimer.run(() -> onclick_sound());
            } else if (view == mQualityButtonView) {
                onclick_quality(view);
            } else if (view == mVideoView || view == mVideoViewL) {
                // Direction comes from current state: video 1 (recording) stops and any other
                // value starts. The talk branch below works the same way.
                mControlTimer.run(() -> onclick_video(lht201.getVideo() != 1));
            } else if (view == mTalkView || view == mTalkViewL) {
                mControlTimer.run(() -> onclick_talk(lht201.getTalk() != 1));
            }
            if (id == R.id.video_fullBack) {
                onBackPressed();
            } else if (id == R.id.foscam_realPlay_snapShot || id == R.id.video_fullCaptureBt) {
                onclick_take_picture();
            } else if (id == R.id.foscam_realPlay_visitPlayBackList) {
                onclick_history();
            }
        };

        streamClickView.setOnClickListener(goButtons);
        mPlayButtonView.setOnClickListener(goButtons);
        mPlayButtonViewL.setOnClickListener(goButtons);
        mVoiceView.setOnClickListener(goButtons);
        mVoiceViewL.setOnClickListener(goButtons);
        mQualityButtonView.setOnClickListener(goButtons);
        mTalkView.setOnClickListener(goButtons);
        mTalkViewL.setOnClickListener(goButtons);
        mVideoView.setOnClickListener(goButtons);
        mVideoViewL.setOnClickListener(goButtons);
        findViewById(R.id.video_fullBack).setOnClickListener(goButtons);
        findViewById(R.id.foscam_realPlay_snapShot).setOnClickListener(goButtons);
        findViewById(R.id.video_fullCaptureBt).setOnClickListener(goButtons);
        findViewById(R.id.foscam_realPlay_visitPlayBackList).setOnClickListener(goButtons);
    }

    @Override
    public void initListView() {
    }

    private void showRealPlayLoadingAnimation(ImageView imageView) {
        // The earlier animation is stopped so that only one runs. The ImageView's drawable must be
        // an AnimationDrawable, or the cast below fails.
        if (mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning()) {
            mRealPlayLoadingAnimationDrawable.stop();
        }
        imageView.setVisibility(View.VISIBLE);
        mRealPlayLoadingAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mRealPlayLoadingAnimationDrawable.start();
    }

    private void dismissRealPlayLoadingAnimation(ImageView imageView) {
        if (mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning()) {
            mRealPlayLoadingAnimationDrawable.stop();
        }
        // The view is hidden even if no animation was ever started.
        imageView.setVisibility(View.GONE);
    }

    /**
     * 分享是否有效
     */
    private boolean shareEffective() {
        Date now = new Date();
        // Date.getDay returns 0 for Sunday, so the remap to 7 puts Monday to Sunday on bits 0 to 6
        // of getShareStartRepeat; Wednesday (3) tests bit 2.
        int week = now.getDay(); // 当前天
        if (week == 0)
            week = 7;
        int repeat = (lht201.getShareStartRepeat() >> (week - 1)) & 1;
        if (repeat == 0)
            return false;
        // A start of 0 and an end of 86400 seconds cover the whole day, so the time check is
        // skipped.
        if (lht201.getShareStart() == 0 && lht201.getShareEnd() == 86400)
            return true;
        Date start = T1Manage.getLocalTime(lht201.getShareStart());
        Date end = T1Manage.getLocalTime(lht201.getShareEnd());
        // Times are compared as minutes of the day, and seconds are dropped.
        int nowMin = now.getHours() * 60 + now.getMinutes();
        int startMin = start.getHours() * 60 + start.getMinutes();
        int endMin = end.getHours() * 60 + end.getMinutes();
        // Both bounds are exclusive, and equal start and end give false. A window of 09:00 to
        // 17:00 is 540 to 1020, so 12:00 (720) passes. An overnight window of 22:00 to 06:00 is
        // 1320 to 360, so 23:00 (1380) and 03:00 (180) both pass.
        if ((endMin > startMin && nowMin > startMin && nowMin < endMin) ||
                (endMin < startMin && (nowMin < endMin || nowMin > startMin)))
            return true;
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // isPortrait follows the configuration, not the requested orientation that onclick_surface
        // and the record and talk refreshes check.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        Log.e(TAG, " screen.orientation = " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            configPortrait();
        } else {
            configLandscape();
            // configLandscape has just made the full control layout visible, so when the requested
            // orientation is sensor landscape this call hides it again.
            onclick_surface();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isPortrait) {
            // In landscape, back runs the click handler of the landscape full-screen button
            // instead of leaving the activity.
            mAllScreenButtonViewL.callOnClick();
        } else {
            super.onBackPressed();
        }
    }

    private void configLandscape() {
        findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.GONE);
        // FLAG_FULLSCREEN is OR-ed into the current attributes so other window flags are kept;
        // configPortrait clears the same two flags.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);

        // In landscape, the stream view and its click overlay both fill the parent.
        int realHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        int realWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        Lg.e(TAG, "Landscape H = " + realHeight + " W = " + realWidth);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                realWidth, realHeight);
        streamView.setLayoutParams(layoutParams);
        streamClickView.setLayoutParams(layoutParams);

        // Passing null makes each refresh skip its action check and redraw from current state.
        layoutUpdatePlayState(null);
        layoutUpdateVoiceState(null);
        layoutUpdateTalkState(null);
        layoutUpdateVideoState(null);
    }

    private void configPortrait() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);

        // The portrait stream height is 200 dp, converted to pixels by ComBase.dip2px.
        int realHeight = 200;
        int realWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        realHeight = ComBase.dip2px(this, realHeight);

        Lg.e(TAG, "Portrait H = " + realHeight + " W = " + realWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                realWidth, realHeight);
        streamView.setLayoutParams(layoutParams);
        streamClickView.setLayoutParams(layoutParams);
        layoutUpdatePlayState(null);
        layoutUpdateVoiceState(null);
        layoutUpdateTalkState(null);
        layoutUpdateVideoState(null);
    }

    private void onclick_surface() {
        // A tap shows the overlay and hands its hiding to mControlDisplayTimer; if the overlay is
        // already showing, it is hidden at once.
        boolean visible = findViewById(R.id.video_fullControlLayout).getVisibility() == View.VISIBLE;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {//如果为竖屏则不处理
            if (!visible) {
                findViewById(R.id.video_fullControlLayout)
                        .setVisibility(View.VISIBLE);
                mControlDisplayTimer.run(() -> findViewById(R.id.video_fullControlLayout)
                        .setVisibility(View.GONE));
            } else {
                findViewById(R.id.video_fullControlLayout)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * States 0 and -1 start playback after a connectivity check, and state 1 stops it by setting 2
     * and pausing. State 2, or any other value, matches no case and does nothing.
     */
    private void onclick_play() {
        if (lht201 != null)
            switch (lht201.getPlayState()) {
                case 0:
                case -1:
                    if (ComBase.isConn(this)) {
                        showRealPlayLoadingAnimation(mRealPlayLoadingIv);
                        lht201Control.play();
                    } else
                        Tt.show(this, SysApp.context.getString(R.string.Sys_net_fail));
                    break;
                case 1:
                    lht201.setPlayState(2); // 停止
                    lht201Control.onPause();
                    break;
            }
    }

    /**
     * Only acts while playing, and passes the current isVoice value to mute.
     */
    private void onclick_sound() {
        if (lht201.getPlayState() == 1) // 正常流媒体
            lht201Control.mute(lht201.isVoice());
    }

    private void onclick_quality(View view) {
        // Quality can be picked only in states 0 and 1.
        if (lht201.getPlayState() != 0 && lht201.getPlayState() != 1)
            return;
        int width = view.getWidth();
        View layout = getLayoutInflater().inflate(R.layout.ez_video_preview_popupwinlevel, null);
        TextView tvHDTV = (TextView) layout.findViewById(R.id.ezVideo_tvHDTVBt);
        TextView tvSDTV = (TextView) layout.findViewById(R.id.ezVideo_tvSDTVBt);
        TextView tvFluent = (TextView) layout.findViewById(R.id.ezVideo_tvFluentBt);
        PopupWindListener listener = new PopupWindListener();
        tvHDTV.setOnClickListener(listener);
        tvSDTV.setOnClickListener(listener);
        tvFluent.setOnClickListener(listener);
        // The popup is as wide as the quality button. It is given a background drawable and made
        // outside-touchable, so a tap elsewhere can close it.
        popupSelectLevelWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupSelectLevelWindow.setBackgroundDrawable(new BitmapDrawable());
        popupSelectLevelWindow.setFocusable(true);
        popupSelectLevelWindow.setOutsideTouchable(true);
        popupSelectLevelWindow.showAsDropDown(view, 0, layout.getHeight());
    }

    private void onclick_take_picture() {
        // Names use month, day, hour, minute and second with Locale.US digits; for example, 5
        // March at 14:07:09 gives 0305_140709.jpg. Two snapshots in the same second get the same
        // path.
        SimpleDateFormat tf = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
        String imgName = tf.format(new Date(System.currentTimeMillis()));
        String filePath = ComBase.getFilePath(this);
        filePath = filePath + imgName + ".jpg";
        // The path is handed to the control before the stream view is asked for the snapshot.
        lht201Control.setPicturePath(filePath);
        streamView.snapshot(filePath, 0x463);
    }

    /**
     * Every call builds a new timestamped .mp4 path and sets it before video(on), including calls
     * that stop recording.
     */
    private void onclick_video(boolean on) {
        SimpleDateFormat tf = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
        String videoName = tf.format(new Date(System.currentTimeMillis()));
        String filePath = ComBase.getFilePath(this);
        filePath = filePath + videoName + ".mp4";
        lht201Control.setVideoPath(filePath);
        lht201Control.video(on);
    }

    private void onclick_talk(boolean on) {
        // A virtual share needs talk rights and an open share window; otherwise a permission
        // message is shown and talk is not toggled.
        if (lht201.isVirtual() && (!lht201.isAuthIpcTalk() || !shareEffective())) {
            Tt.show(this, getString(R.string.t1_fail_competence));
            return;
        }
        lht201Control.talk(on);
    }

    private void onclick_history() {
        if (lht201.isVirtual() && (!lht201.isAuthIpcPlayback() || !shareEffective())) {
            // 虚拟分享 没有历史权限
            Tt.show(this, getString(R.string.t1_fail_competence));
            return;
        }
        // State -1 reports a connection failure. State 1 pauses the live stream before opening
        // LHT201HistoryActivity. Any other state asks the user to start preview.
        switch (lht201.getPlayState()) {
            case -1:
                Tt.show(SysApp.context, getString(R.string.t1_connect_fail));
                break;
            case 1:
                lht201Control.onPause();
                startActivity(new Intent(this, LHT201HistoryActivity.class));
                break;
            default:
                Tt.show(SysApp.context, getString(R.string.NeedStartPreview));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdatePlayState(LHT201PlayEventBus bus) {
        // A null bus comes from the direct refresh in the orientation methods; events are handled
        // only when their action is playState.
        if (bus == null || "playState".equals(bus.getAction())) {
            streamView.setVisibility(lht201.getPlayState() == 1 ? View.VISIBLE : View.INVISIBLE);
            // 播放按钮
            mPlayButtonView.setImageResource(lht201.getPlayState() == 1 ? R.mipmap.preview_stopplay_btn : R.mipmap.preview_play_btn);
            mPlayButtonViewL.setImageResource(lht201.getPlayState() == 1 ? R.mipmap.bt_full_pause : R.mipmap.bt_full_play);
            // 清晰度
            if (lht201.getPlayState() == 1) {
                onclick_surface();
                switch (lht201.getQuality()) {
                    case 1:
                        mQualityButtonView.setText(R.string.HDTV);
                        break;
                    case 4:
                        mQualityButtonView.setText(R.string.SDTV);
                        break;
                    case 6:
                        mQualityButtonView.setText(R.string.Fluent);
                        break;
                }
            }
            // The loading animation is dismissed on every play-state refresh, whether or not
            // playback started.
            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateVoiceState(LHT201PlayEventBus bus) {
        if (bus == null || "voiceState".equals(bus.getAction())) {
            // 喇叭
            mVoiceView.setImageResource(lht201.isVoice() ? R.mipmap.preview_unvoice_btn : R.mipmap.preview_voice_btn);
            mVoiceViewL.setImageResource(lht201.isVoice() ? R.mipmap.bt_full_sound : R.mipmap.bt_full_mute);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateVideoState(LHT201PlayEventBus bus) {
        if (bus == null || "videoState".equals(bus.getAction())) {
            // 录像
            boolean video = lht201.getVideo() == 1;
            mVideoView.setImageResource(video ? R.mipmap.videosdown : R.mipmap.videos);
            mVideoViewL.setImageResource(video ? R.mipmap.full_recording : R.mipmap.full_video);
            boolean landscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            findViewById(R.id.recordStateLayout).setVisibility(video && !landscape ? View.VISIBLE : View.GONE);
            findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(video && landscape ? View.VISIBLE : View.GONE);
            mVideoTimeView.setText("00:00");
            mVideoTimeViewL.setText("00:00");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateTalkState(LHT201PlayEventBus bus) {
        if (bus == null || "talkState".equals(bus.getAction())) {
            boolean talk = lht201.getTalk() == 1;
            // 对讲
            mTalkView.setImageResource(talk ? R.mipmap.talkbackdown : R.mipmap.talkback);
            mTalkViewL.setImageResource(talk ? R.mipmap.full_talk : R.mipmap.full_notalk);
            mTalkTextView.setText(talk ? R.string.talkback_off : R.string.talkback);
            boolean landscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            findViewById(R.id.previewTalk_Layout).setVisibility(talk && !landscape ? View.VISIBLE : View.GONE);
            findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout).setVisibility(talk && landscape ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateFlow(LHT201PlayEventBus bus) {
        if (bus == null || "flowInfo".equals(bus.getAction())) {
            // The first data item is a string. "overflow" opens a confirmation whose listener
            // stops playback with state 2 and onPause; any other text is shown as flow in the
            // landscape overlay.
            String msg = (String) bus.getData()[0];
            if ("overflow".equals(msg)) {
                showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1,
                        new DialogInterface.OnClickListener[]{(dialog, which) -> {
                    lht201.setPlayState(2); // 停止
                    lht201Control.onPause();
                }});
            } else
                mFlowTextViewL.setText(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateVideo(LHT201PlayEventBus bus) {
        if (bus == null || "videoInfo".equals(bus.getAction())) {
            // The first data item is the record time text, written to both timers.
            String msg = (String) bus.getData()[0];
            mVideoTimeView.setText(msg);
            mVideoTimeViewL.setText(msg);
        }
    }

    /**
     * Signing in elsewhere stops a running stream the same way the stop button does: state 2, then
     * onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userElsewhereLoginEvent(UserElsewhereLoginEvent event) {
        // 其他地方已经登录
        if (lht201.getPlayState() == 1) { //正在播放
            lht201.setPlayState(2); // 停止
            lht201Control.onPause();
        }
    }

    /**
     * Picking a quality restarts the stream: the popup closes, loading is hidden, the stream
     * pauses, the new quality code is set and play is called again.
     */
    private class PopupWindListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            popupSelectLevelWindow.dismiss();
            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
            lht201Control.onPause();

            // Recorded before the restart, with talk in bit 1 and video in bit 0.
            talkAndRecord = lht201.getTalk() << 1 | lht201.getVideo();
            switch (v.getId()) {
                case R.id.ezVideo_tvHDTVBt:
                    lht201.setQuality(1);
                    break;
                case R.id.ezVideo_tvSDTVBt:
                    lht201.setQuality(4);
                    break;
                case R.id.ezVideo_tvFluentBt:
                    lht201.setQuality(6);
                    break;
            }
            lht201Control.play();
        }
    }

}
