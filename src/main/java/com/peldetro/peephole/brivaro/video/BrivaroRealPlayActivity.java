/*
 * Shows a live peephole video stream on a SurfaceView with snapshot, mute and push-to-talk
 * controls, driving a manager singleton and reacting to its EventBus events. The call is opened 4
 * seconds after the surface is sized or a device list arrives, with isLoadingVideo allowing only
 * one pending open. A VideoPlayingEvent then marks the stream playing and cancels the pending
 * timers. onResume registers for events and shows the loading animation. onPause closes the call
 * and unregisters, so the event handlers run only between onResume and onPause. isMute and
 * isPlaying gate the buttons and decide whether the speakerphone comes back after talking.
 */
package com.peldetro.peephole.brivaro.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetro.R;
import com.peldetro.control.NetControl;
import com.peldetro.control.T1Manage;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.Lg;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.event.DeviceListEvent;
import com.peldetro.peephole.brivaro.event.VideoCloseEvent;
import com.peldetro.peephole.brivaro.event.VideoPlayingEvent;
import com.peldetro.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrivaroRealPlayActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * True means muted; the speakerphone is switched on only on paths where it is false.
     */
    boolean isMute = false; // 播放扬声器 和mute 相反
    private static final String TAG = "BrivaroRealPlayActivity";

    /**
     * One popup instance is reused for every press of the talk button: shown on press, dismissed
     * on release.
     */
    private PopupWindow popupWindow = new PopupWindow();

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private ImageView mRealPlayLoadingIv;
    private AnimationDrawable mRealPlayLoadingAnimationDrawable;

    private Timer mOpenCallTimer;
    private Timer mCloseLoadingTimer;
    /**
     * isLoadingVideo blocks a second scheduled open while one is pending; isPlaying stays false
     * until a VideoPlayingEvent and gates every control except back.
     */
    private boolean isLoadingVideo = false;
    private boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_realplay);
        initViews();

        // Reads the music-stream volume and writes the same value back, keeping it as the starting
        // value for the speaker switches.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        currVolume = current;

        // Logs in only when the manager's static flag is clear; the network-restored handler logs
        // in again without this check.
        if (!BrivaroManager.isLogin) {
            // 如果没有登陆 登陆用户
            BrivaroManager.getInstance().userLogin();
        }

    }

    private void initViews() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Back is tested first so it works without network or playback; every other button
                // needs both.
                if (view.getId() == R.id.customizedActionbarUpback) { //返回
                    finish();
                    return;
                }
                //判断是否有网络
                if (!NetControl.isNetworkAvailable(BrivaroRealPlayActivity.this) && view.getId() != R.id.customizedActionbarUpback) {
                    Tt.show(BrivaroRealPlayActivity.this, getString(R.string.netException));
                    return;
                }
                //判断回调出来了没有
                if (!isPlaying) {
                    Tt.show(BrivaroRealPlayActivity.this, getString(R.string.NeedStartPreview));
                    return;
                }
                switch (view.getId()) {
                    case R.id.brivaro_realPlay_snapShot: // 截图
                        snapshot();
                        break;
                    case R.id.brivaro_realPlay_mute: //静音
                        isMute = !isMute;
                        audioMute(isMute);
                        break;
                }
            }
        };

        //actionBar
        View upBack = findViewById(R.id.customizedActionbarUpback);
        upBack.setOnClickListener(listener);
        TextView title = findViewById(R.id.customizedActionbarTitle);
        title.setText(getResources().getString(R.string.brivaro_peephole));

        mSurfaceView = findViewById(R.id.brivaroVideo_surfaceview);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The activity is its own surface callback, and surfaceChanged is one of the two triggers
        // that schedule the call.
        mSurfaceHolder.addCallback(this);
        //设置分辨率
        getVerticalPixel();

        // 播放中loading
        mRealPlayLoadingIv = findViewById(R.id.realPlayLoadingIv);

        //截图
        findViewById(R.id.brivaro_realPlay_snapShot).setOnClickListener(listener);
        //静音
        mRealPlayMute = findViewById(R.id.brivaro_realPlay_mute);
        mRealPlayMute.setOnClickListener(listener);
        mRealPlayMuteTv = findViewById(R.id.brivaro_realPlay_muteTv);
        //对讲
        mRealPlayTalk = findViewById(R.id.brivaro_realPlay_talk);
        // A touch listener rather than a click listener, so talk can act separately on press and
        // on release.
        mRealPlayTalk.setOnTouchListener(new TalkOnTouchListener());
        mRealPlayTalkTv = findViewById(R.id.brivaro_realPlay_talkTv);

    }

    @Override
    protected void onResume() {
        Lg.e(TAG, "onResume().");
        super.onResume();
        //点击监控注册
        EventBus.getDefault().register(this);
        if (!NetControl.isNetworkAvailable(this)) {
            //判断是否有网络
            Tt.show(this, getResources().getString(R.string.netException));
            // With no network the loading animation is not started and the surface keeps its
            // current visibility.
            return;
        }
        showRealPlayLoadingAnimation(mRealPlayLoadingIv);
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        Lg.e(TAG, "onPause().");
        // Closing first cancels any pending 4-second open, so a timer cannot open a call after the
        // activity leaves the foreground.
        closeVideoCall();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Lg.e(TAG, "onStop().");
        super.onStop();
        mSurfaceView.setVisibility(View.INVISIBLE);
    }


    // region 截图

    private void snapshot() {
        Toast.makeText(this, getResources().getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        // The toast appears before the capture is requested and does not wait for its result.
        BrivaroManager.getInstance().snapCapture();
    }

    // endregion

    // region 静音
    private TextView mRealPlayMuteTv;
    private ImageView mRealPlayMute;

    /**
     * Muting does not turn the speakerphone off; only unmuting touches the speaker route.
     */
    private void audioMute(boolean isMute) {
        mRealPlayMute.setImageResource(isMute ? R.mipmap.brivaro_realplay_mute_close : R.mipmap.brivaro_realplay_mute_open);
        mRealPlayMuteTv.setText(getResources().getString(isMute ? R.string.brivaro_Realplay_mute : R.string.brivaro_Realplay_muteOn));

        BrivaroManager.getInstance().audioMute(isMute);
        if (!isMute) {
            // 播放扬声器
            openSpeaker();
        }
    }

    // endregion

    // region video call delay 播放 隐藏加载动画
    private ImageView mRealPlayTalk;
    private TextView mRealPlayTalkTv;

    private void delayOpenVideoCall() {
        // Repeat calls while an open is pending are ignored; the flag is cleared by a
        // VideoPlayingEvent or closeVideoCall.
        if (!isLoadingVideo) {
            isLoadingVideo = true;
            mOpenCallTimer = new Timer();
            mCloseLoadingTimer = new Timer();
            mOpenCallTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Lg.e(TAG, "delayOpenVideoCall");
                    // Runs on the Timer thread, not the UI thread, using the holder's surface as
                    // it is when the timer fires.
                    BrivaroManager.getInstance().openVideoCall(mSurfaceHolder.getSurface());
                }
            }, 4 * 1000);
            // If playback has not started within 60 s the animation is stopped anyway; the hide is
            // posted to the UI thread because it touches a view.
            mCloseLoadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Lg.e(TAG, " stop loading.");
                            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
                        }
                    });
                }
            }, 60 * 1000);
        }
    }

    private void closeVideoCall() {
        dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
        isPlaying = false;
        isLoadingVideo = false;
        // Forces the muted state so icon, label and manager agree once the call ends; the next
        // VideoPlayingEvent sets it back to unmuted.
        isMute = true;
        // 静音
        audioMute(true);

        BrivaroManager.getInstance().closeVideoCall();
        // A cancelled Timer cannot schedule again, so the fields are nulled and the next
        // delayOpenVideoCall creates fresh timers.
        if (mOpenCallTimer != null) {
            Lg.e(TAG, "surfaceDestroyed  Timer.cancel()");
            mOpenCallTimer.cancel();
            mOpenCallTimer.purge();
            mOpenCallTimer = null;
        }
        if (mCloseLoadingTimer != null) {
            Lg.e(TAG, "surfaceDestroyed  LoadingTimer.cancel()");
            mCloseLoadingTimer.cancel();
            mCloseLoadingTimer.purge();
            mCloseLoadingTimer = null;
        }
    }

    /**
     * 视频播放loading
     */
    private void showRealPlayLoadingAnimation(ImageView imageView) {
        // A running animation is stopped before it restarts from the view's drawable; that
        // drawable must be an AnimationDrawable or the cast throws.
        if (null != mRealPlayLoadingAnimationDrawable && mRealPlayLoadingAnimationDrawable.isRunning())
            mRealPlayLoadingAnimationDrawable.stop();
        imageView.setVisibility(View.VISIBLE);
        mRealPlayLoadingAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mRealPlayLoadingAnimationDrawable.start();
    }

    private void dismissRealPlayLoadingAnimation(ImageView imageView) {
        Lg.e(TAG, "dismissRealPlayLoadingAnimation");
        {
            // The view is hidden only while the animation runs, so calling this after it has
            // already stopped leaves the view as it is.
            if (null != mRealPlayLoadingAnimationDrawable && mRealPlayLoadingAnimationDrawable.isRunning()) {
                mRealPlayLoadingAnimationDrawable.stop();
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // video call should be open   mSurfaceHolder
        Lg.e(TAG, "surfaceChanged");
        // Called on every size change; repeats are absorbed by the isLoadingVideo guard.
        delayOpenVideoCall();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Lg.e(TAG, "surfaceDestroyed");
    }

    /**
     * 摄像机开始播放视频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayingEvent(VideoPlayingEvent event) {
        // Resets the controls to the unmuted playing state and switches audio to listening, then
        // cancels both timers so neither the pending open nor the 60-second hide runs afterwards.
        if (event != null) {
            isMute = false;
            isPlaying = true;
            isLoadingVideo = false;
            mSurfaceView.setVisibility(View.VISIBLE);
            mRealPlayMute.setImageResource(R.mipmap.brivaro_realplay_mute_open);
            mRealPlayMuteTv.setText(getResources().getString(R.string.brivaro_Realplay_muteOn));

            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
            // 设置扬声器
            callSpeakerSetting(false);
            if (mOpenCallTimer != null) {
                mOpenCallTimer.cancel();
                mOpenCallTimer.purge();
                mOpenCallTimer = null;
            }
            if (mCloseLoadingTimer != null) {
                mCloseLoadingTimer.cancel();
                mCloseLoadingTimer.purge();
                mCloseLoadingTimer = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCloseEvent(VideoCloseEvent event) {
        // Acts only on a "close" state for the current session id; events for other sessions are
        // ignored.
        if (event != null && event.getSid().equals(BrivaroManager.mVideoSessionId) && event.getState().equals("close")) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            Tt.show(this, getString(R.string.Brivaro_Main_Video_Close));
            closeVideoCall();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceListEvent(DeviceListEvent event) {
        // video call should be open   mSurfaceHolder
        delayOpenVideoCall();
    }

    // endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectionChangeEvent(NetConnectivityChangeEvent event) {
        if (event != null) {
            // When the network returns it shows loading and logs in again rather than opening the
            // call itself; losing the network closes the call.
            if (event.isHasNet()) {
                mSurfaceView.setVisibility(View.VISIBLE);
                showRealPlayLoadingAnimation(mRealPlayLoadingIv);
                BrivaroManager.getInstance().userLogin();
            } else {
                closeVideoCall();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserElsewhereLoginEvent(UserElsewhereLoginEvent event) {
        Lg.e(TAG, "UserElsewhereLogin");
        closeVideoCall();
    }

    // region 判断是否该设备共享 ，共享有效 开始时间
    private boolean juggTalkShare() {
        SingleDevice device = BrivaroManager.getInstance().getBrivaroDevice();
        if (device == null) return true;
        if (!device.getIsVirtual())
            return true; //拥有者
        else {
            if (device.isAuthIpcTalk()) //操作权限
                return shareEffective(device);
        }
        return false;
    }

    private boolean shareEffective(SingleDevice device) {//T1Manage  判断是否共享时间设置有效
        boolean shareOpen = false;
        Date now = new Date();
        // getDay gives 0 for Sunday, so days map to 1 (Monday) through 7 (Sunday). The shift binds
        // tighter than &, so bit week-1 of the repeat mask is tested: on Wednesday week is 3 and
        // bit 2 is checked.
        int week = now.getDay();
        if (week == 0) week = 7;
        int repeat = device.getShareStartRepeat() >> (week - 1) & 1;
        if (repeat == 0) return false;
        // A window of 0 to 86 400 seconds means the whole day and skips the time comparison.
        if (device.getShareStart() == 0 && device.getShareEnd() == 24 * 3600)
            return true;
        Date start = T1Manage.getLocalTime(device.getShareStart());
        Date end = T1Manage.getLocalTime(device.getShareEnd());
        int hours = now.getHours();
        int mins = now.getMinutes();
        // These values are minutes since midnight: 09:30 gives 570.
        int now_sec = hours * 60 + mins;
        int start_sec = start.getHours() * 60 + start.getMinutes();
        int end_sec = end.getHours() * 60 + end.getMinutes();
        // Bounds are exclusive. When end is before start the window crosses midnight: with start
        // 22:00 (1320) and end 06:00 (360) it is open at 23:00 (1380) or 05:00 (300), closed at
        // 12:00 (720). Equal bounds count as closed.
        if (end_sec > start_sec)
            shareOpen = now_sec > start_sec && now_sec < end_sec;
        else if (end_sec < start_sec)
            shareOpen = now_sec < end_sec || now_sec > start_sec;
        else
            shareOpen = false;
        return shareOpen;
    }
    // endregion

    // region talk callTalk

    private AudioManager audioManager;
    private int current;         //系统当前音量
    private int currVolume;

    private class TalkOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always returns true, so the view keeps the gesture and receives ACTION_UP after
            // ACTION_DOWN.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    //判断是否有共享
                    if (!juggTalkShare()) { //共享
                        Tt.show(BrivaroRealPlayActivity.this, getString(R.string.t1_fail_competence));
                        return true;
                    }
                    //判断是否有网络
                    if (!NetControl.isNetworkAvailable(BrivaroRealPlayActivity.this) && v.getId() != R.id.customizedActionbarUpback) {
                        Tt.show(BrivaroRealPlayActivity.this, getString(R.string.netException));
                        return true;
                    }
                    //判断回调出来了没有
                    if (!isPlaying && v.getId() != R.id.customizedActionbarUpback) {
                        Tt.show(BrivaroRealPlayActivity.this, getString(R.string.NeedStartPreview));
                        return true;
                    }
                    mRealPlayTalkTv.setText(getResources().getString(R.string.Talking));
                    //麦克风
                    callSpeakerSetting(true);
                    //弹窗
                    showTalkLongPressedPopupWindow();
                }
                break;
                case MotionEvent.ACTION_UP: {
                    //麦克风
                    callSpeakerSetting(false);
                    mRealPlayTalkTv.setText(getResources().getString(R.string.talkback));
                    //弹窗
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                break;
            }
            return true;
        }
    }

    /**
     * @param b true 按下对讲 松开停止对讲
     */
    private void callSpeakerSetting(boolean b) {
        // Talking moves audio off the speakerphone; ending talk restores it only when not muted,
        // otherwise reapplies the muted state, which leaves the speaker route alone.
        if (b) {
            //对讲
            mRealPlayTalk.setImageResource(R.mipmap.talkbackdown);
            BrivaroManager.getInstance().talkSpeakerSetting(true);
            closeSpeaker();
        } else {
            //停止对讲
            mRealPlayTalk.setImageResource(R.mipmap.talkback); //管筒
            if (!isMute) {
                BrivaroManager.getInstance().talkSpeakerSetting(false);
                openSpeaker();
            } else {
                audioMute(true);
            }
        }
    }

    public void closeSpeaker() {
        try {
            if (audioManager != null) {
                // Acts only when the speakerphone is on; the volume read before switching is
                // written back so the route change keeps it.
                if (audioManager.isSpeakerphoneOn()) {
                    currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openSpeaker() {
        try {
            // Fetches the AudioManager again instead of trusting the field, and rewrites the
            // volume only when it actually switches the route.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTalkLongPressedPopupWindow() {

        View contentview = LayoutInflater.from(this).inflate(R.layout.foscam_releasetosendlayout, null);
        View view = findViewById(R.id.brivaroVideo_surfaceview);
        Drawable  bgdrawable = getResources().getDrawable(R.mipmap.releasepopupwindowbg);
        popupWindow.setContentView(contentview);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        // Size comes from the background image's minimum dimensions. The x offset centres the
        // popup under the video: a 1080-pixel view and a 300-pixel popup give 540 − 150 = 390,
        // placed 10 pixels down.
        popupWindow.setWidth(bgdrawable.getMinimumWidth());
        popupWindow.setHeight(bgdrawable.getMinimumHeight());
        popupWindow.showAsDropDown(view, view.getWidth() / 2 - popupWindow.getWidth() / 2, 10);
    }

    // endregion

    private void getVerticalPixel() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sWidth = dm.widthPixels;
        // A reported width of 1812 is treated as 1920.
        if (sWidth == 1812) {
            sWidth = 1920;
        }
        // Gives a 4:3 buffer: 1080 wide yields 810 high, 1920 yields 1440.
        final int sHeight = sWidth * 3 / 4;
        Lg.e(TAG, "sWidth = " + sWidth + " sHeight = " + sHeight);
        mSurfaceView.getHolder().setFixedSize(sWidth, sHeight);
    }


}
