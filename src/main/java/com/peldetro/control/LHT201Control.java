/*
 * Drives live viewing of one LHT201 device: it logs into the device through the shared
 * DeviceLogin, streams video into a StreamView, and switches talk, recording and mute on and off.
 * init must come first, because it wires the login, preview and view listeners that every later
 * step relies on. play either starts a login on a new thread when the play state is -1, or starts
 * the stream on a worker thread. Results come back through those listeners, which update the play,
 * talk, video and voice fields on lht201 and post LHT201PlayEventBus events so the screen
 * refreshes. The static lastTutkId and loginState are shared by all instances and decide whether a
 * login can be skipped.
 */
package com.peldetro.control;

import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.peldetro.R;
import com.peldetro.activity.lht201.LHT201HistoryActivity;
import com.peldetro.activity.lht201.LHT201PlayEventBus;
import com.peldetro.helper.DateHelper;
import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.SysApp;
import com.evtebex.ipc.ipcam.DeviceLogin;
import com.evtebex.ipc.ipcam.Log.LogUtil;
import com.evtebex.ipc.ipcam.RealStreamPreview;
import com.evtebex.ipc.ipcam.StreamView;
import com.ralsanix.ComBase;
import com.ralsanix.LHT201;
import com.ralsanix.Tt;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LHT201Control {

    private static final String TAG = "LHT201Control";
    private MyBaseActivity context;
    private RealStreamPreview realStreamPreview;
    private DeviceLogin mDeviceLogin;
    private LHT201 lht201;
    private StreamView streamView;
    /**
     * Serial of the current device, read from lht201 in init. It is compared with lastTutkId to
     * decide whether the existing login can be reused.
     */
    private String tutkId = "";
    /**
     * Static, so it outlives this instance. It is set to tutkId on a successful login and set to
     * null by logout and connectionChange, which makes the next login call go through execLogin.
     */
    private static String lastTutkId = "";
    /**
     * Static, with values 0, 1 and 2 that pick the branch in execLogin. It becomes 1 when a login
     * succeeds or a stream starts, 0 when a stream fails, and 2 after a Login call, after
     * connectionChange, or when Logout returns 20.
     */
    private static int loginState = 0;
    private Boolean breakOperation = false;
    private String picturePath;
    private String videoPath;
    private Timer recordTimer;
    private Timer globalTimer;
    private Timer flowTimer;
    /**
     * Set by onPause and by the flow overflow check, and reset by startFlowListen. Both flow
     * timers cancel themselves on their next tick once it is true.
     */
    private boolean stopListen = false;

    /**
     * Must run before any other method, since nearly all of them dereference streamView, lht201 or
     * the listeners set up by initDate.
     */
    public void init(MyBaseActivity context, StreamView streamView, LHT201 lht201) {
        this.context = context;
        this.streamView = streamView;
        this.lht201 = lht201;
        tutkId = lht201.getTutkSn();
        initDate();
    }

    public void initDate() {
        streamView.init();
        // Acts only when setPicturePath was called beforehand. The path is cleared afterwards, so
        // a later snapshot taken without a new path reports nothing.
        streamView.setOnSnapShotCompletionListener((bmp, flag) -> {
            if (!TextUtils.isEmpty(picturePath)) {
                String picName = context.getString(R.string.capturePicturePath) + picturePath;
                Toast.makeText(context, context.getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
                picturePath = "";
            }
        });
        streamView.setOnVideoSizeChangedListener((width, height) -> {
            streamView.setVisibility(View.VISIBLE);
        });

        mDeviceLogin = DeviceLogin.getInstance();
        // A non-zero state is a failure: it logs out, and the play state of -1 makes the next play
        // log in again. On success, if play was already requested (state 2), play resumes on the
        // screen's thread; otherwise the state becomes 0, meaning logged in but idle.
        mDeviceLogin.setmOnLoginListener(state -> {
            if (state != 0) {
                mDeviceLogin.Logout();
                Tt.show(SysApp.context, SysApp.context.getString(R.string.lht201_server_fail));
                lht201.setPlayState(-1);
                updatePlayView();
            } else {
                Lg.i(TAG, "服务器连接成功！");
                lastTutkId = tutkId;
                loginState = 1;
                if (lht201.getPlayState() == 2) {
                    if (context != null) context.run(this::play);
                } else {
                    lht201.setPlayState(0);
                }
            }
        });
        realStreamPreview = new RealStreamPreview();
        // onPause turns off talk and recording and stops the stream before logging out. The -1
        // state forces a fresh login on the next play.
        realStreamPreview.setOnPreviewErrorListener(() -> {
            Lg.i(TAG, "设备连接异常，已断开！");
            Tt.show(SysApp.context, SysApp.context.getString(R.string.t1_connect_fail));
            onPause();
            mDeviceLogin.Logout();
            lht201.setPlayState(-1);
        });
        // On failure, codes 8, -2 and -20011 retry play straight away; because the state was just
        // set to 0, play restarts the stream without logging in. Codes 1 and 11 call
        // connectionChange first, which sets the state to -1. Trace for ret 11: play sees -1,
        // starts the login thread, and its finally sets the state to 2; the login listener later
        // sees 2 and calls play again. On success the state becomes 1, sound is unmuted and flow
        // monitoring starts.
        realStreamPreview.setOnPlayStartListener(ret -> {
            if (ret != 0) {
                Lg.e(TAG, "realStreamPreview.setOnPlayStartListener:" + ret);
                realStreamPreview.PlayStop();
                streamView.stop();
                lht201.setPlayState(0);
                loginState = 0;
                if (ret == 8 || ret == -2 || ret == -20011) {
                    play();
                } else if (ret == 1 || ret == 11) {
                    connectionChange();
                    play();
                } else {
                    Tt.show(SysApp.context, SysApp.context.getString(R.string.lht201_video_fail));
                }
            } else {
                lht201.setPlayState(1);
                mute(false);
                startFlowListen();
                loginState = 1;
            }
            updatePlayView();
        });
        realStreamPreview.setOnRecordErrorListener(()
                -> Tt.show(SysApp.context, context.getString(R.string.Foscam_RecordingFailure)));
    }

    /**
     * Each active talk or recording is turned off and followed by a 750 ms sleep before the stream
     * stops. The calling thread can therefore block for up to 1.5 s.
     */
    public void onPause() {
        stopListen = true;
        if (lht201.getTalk() == 1) {
            talk(false);
            try {
                Thread.sleep(750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (lht201.getVideo() == 1) {
            video(false);
            try {
                Thread.sleep(750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stop();
    }

    /**
     * Releases the preview once the history screen is no longer alive.
     */
    public void onDestroy() {
        // Runs on a worker thread and polls every 500 ms. Listeners are detached before the view
        // is released and the session logged out. Clearing streamView makes the flow timers cancel
        // themselves, and clearing context makes the null-checked posts elsewhere do nothing.
        ComBase.runInThead(() -> {
            while (SysApp.isActivityLiving(LHT201HistoryActivity.class.getName())) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            realStreamPreview.PlayStop();
            streamView.stop();
            realStreamPreview.setOnPreviewErrorListener(null);
            realStreamPreview.setOnPlayStartListener(null);
            realStreamPreview.setOnRecordErrorListener(null);
            streamView.setOnSnapShotCompletionListener(null);
            streamView.setOnVideoSizeChangedListener(null);
            streamView.release();
            logout();
            mDeviceLogin.setmOnLoginListener(null);
            streamView = null;
            context = null;
        });
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Without a network it shows a message and posts a playState event so the screen refreshes,
     * then returns. The same device as lastTutkId plays at once. No previous device (empty or
     * null) logs in on the current thread. A different device is logged out first, and the login
     * is run 1000 ms later through context.run.
     */
    public void login(String sn) {
        if (!ComBase.isConn(context)) {
            context.run(() -> Tt.show(SysApp.context, SysApp.context.getString(R.string.Sys_net_fail)));
            LHT201PlayEventBus pe = new LHT201PlayEventBus();
            pe.setAction("playState");
            EventBus.getDefault().post(pe);
            return;
        }
        if (tutkId.equals(lastTutkId)) {
            if (context != null) context.run(this::play);
        } else if (TextUtils.isEmpty(lastTutkId)) {
            execLogin(sn);
        } else {
            logout();
            context.run(() -> execLogin(sn), 1000);
        }
    }

    /**
     * The outcome of Login arrives later through the login listener; only return code 19 is
     * handled here as an immediate failure. Leaving loginState at 2 after any Login call means
     * another execLogin before success logs out first. The branches for 1 and 2 reset the state to
     * 0 and recurse once into the branch for 0.
     */
    private void execLogin(String sn) {
        switch (loginState) {
            case 0:
                int ret=mDeviceLogin.Login(sn, 0);
                if (ret==19) {
                    // play() runs the login on a worker thread, so the toast is posted to the screen.
                    if (context != null) context.run(() -> Tt.show(SysApp.context, SysApp.context.getString(R.string.lht201_server_fail)));
                    lht201.setPlayState(-1);
                    LHT201PlayEventBus pe = new LHT201PlayEventBus();
                    pe.setAction("playState");
                    EventBus.getDefault().post(pe);
                }
                loginState = 2;
                break;
            case 1:
                loginState = 0;
                execLogin(sn);
                break;
            case 2:
                logout();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loginState = 0;
                execLogin(sn);
                break;
        }
    }

    public void logout() {
        int ret = mDeviceLogin.Logout();
        // A return of 20 keeps the state at 2, so the next execLogin logs out again before logging
        // in. Setting lastTutkId to null sends the next login through execLogin.
        loginState = (ret == 20) ? 2 : 0;
        lastTutkId = null;
    }

    /**
     * Marks the session as lost, so the next play performs a full login rather than reusing
     * lastTutkId.
     */
    public void connectionChange() {
        lastTutkId = null;
        loginState = 2;
        if (lht201 != null) lht201.setPlayState(-1);
    }

    /**
     * The finally sets the state to 2 on both paths, so after a login is launched the login
     * listener sees 2 and calls play again. The 300 ms sleep and the view setup run on the
     * caller's thread.
     */
    public void play() {
        try {
            if (lht201.getPlayState() == -1) {
                new Thread(() -> {
                    login(tutkId);
                }).start();
                return;
            }
        } finally {
            lht201.setPlayState(2);
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        streamView.initVideoView(true);
        // Only an immediate non-zero return from PlayStart is handled here; it resets the play
        // state and loginState to 0. A zero return leaves the final result to the play-start
        // listener.
        ComBase.runInThead(() -> {
            if (realStreamPreview.PlayStart("Admin", "000000", 0, lht201.getQuality()) != 0) {
                context.run(() -> Tt.show(SysApp.context, SysApp.context.getString(R.string.lht201_video_fail)));
                realStreamPreview.PlayStop();
                streamView.stop();
                lht201.setPlayState(0);
                loginState = 0;
            }
        });
    }

    private void stopVideo() {
        realStreamPreview.PlayStop();
        streamView.stop();
        streamView.DrawBlackView();
    }

    /**
     * Posts the playState event on the caller's thread, whereas updatePlayView posts through
     * context.run.
     */
    public void stop() {
        stopVideo();
        lht201.setPlayState(0);
        LHT201PlayEventBus pe = new LHT201PlayEventBus();
        pe.setAction("playState");
        EventBus.getDefault().post(pe);
    }

    private void updatePlayView() {
        LHT201PlayEventBus pe = new LHT201PlayEventBus();
        pe.setAction("playState");
        // After onDestroy has cleared context, the event is dropped.
        if (context != null) context.run(() -> EventBus.getDefault().post(pe));
    }

    /**
     * The voice flag is the inverse of isMute. The play-start listener calls this with false once
     * the stream is running.
     */
    public void mute(boolean isMute) {
        streamView.Mute(isMute);
        lht201.setVoice(!isMute);
        LHT201PlayEventBus pe = new LHT201PlayEventBus();
        pe.setAction("voiceState");
        EventBus.getDefault().post(pe);
    }

    /**
     * When the SDK returns non-zero, the talk flag stays unchanged and no talkState event is
     * posted.
     */
    public void talk(boolean isTalk) {
        int ret = 0;
        if (isTalk) {
            ret = realStreamPreview.VoiceStart();
            if (ret != 0) {
                LogUtil.e("VoiceStart Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setTalk(1);
        } else {
            ret = realStreamPreview.VoiceStop();
            if (ret != 0) {
                LogUtil.e("VoiceStop Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setTalk(0);
        }
        LHT201PlayEventBus pe = new LHT201PlayEventBus();
        pe.setAction("talkState");
        EventBus.getDefault().post(pe);
    }

    /**
     * Starting records to videoPath, so setVideoPath must come first; the elapsed-time timer
     * starts only after RecordStart succeeds. Stopping cancels that timer and, if a path was set,
     * reports the save and clears videoPath, so the next recording needs a new path.
     */
    public void video(boolean isVideo) {
        int ret = 0;
        if (isVideo) {
            ret = realStreamPreview.RecordStart(videoPath, 0);
            if (ret != 0) {
                LogUtil.e("VoiceStart Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setVideo(1);
            startVideoTime();
        } else {
            ret = realStreamPreview.RecordStop();
            if (ret != 0) {
                LogUtil.e("VoiceStop Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setVideo(0);
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }
            if (!TextUtils.isEmpty(videoPath)) {
                String picName = context.getString(R.string.captureRecordPath) + videoPath;
                Toast.makeText(context, context.getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
                videoPath = "";
                Lg.i(TAG, picName);
            }
        }
        LHT201PlayEventBus pe = new LHT201PlayEventBus();
        pe.setAction("videoState");
        EventBus.getDefault().post(pe);
    }

    public void setBreakOperation(boolean breakOperation) {
        synchronized (this.breakOperation) {
            this.breakOperation = breakOperation;
        }
    }

    /**
     * One event object is reused for every tick. Slot 0 of its data array is overwritten with the
     * time elapsed since the start, first after 100 ms and then every 1000 ms. Any earlier timer
     * is cancelled, so only one runs at a time.
     */
    private void startVideoTime() {
        LHT201PlayEventBus pe = new LHT201PlayEventBus();
        pe.setAction("videoInfo");
        final Object[] o = new Object[1];
        pe.setData(o);
        final long recordStartTime = System.currentTimeMillis();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        recordTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long recordNowTime = System.currentTimeMillis();
                o[0] = DateHelper.getTimeDiffe(recordStartTime, recordNowTime);
                if (context != null) context.run(() -> EventBus.getDefault().post(pe));
            }
        }, 100, 1000);
    }

    /**
     * Starts two timers, each first firing after 100 ms and then every 2000 ms. globalTimer
     * reports throughput over the total bytes of all interfaces. flowTimer compares mobile bytes
     * used since this call against the limit.
     */
    private void startFlowListen() {
        stopListen = false;
        LHT201PlayEventBus pe = new LHT201PlayEventBus();
        pe.setAction("flowInfo");
        final Object[] o = new Object[1];
        pe.setData(o);
        // flow endure limit
        final int limit = ComBase.flowRemindLimit;
        if (globalTimer != null) {
            globalTimer.cancel();
            globalTimer = null;
        }
        globalTimer = new Timer();
        globalTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (streamView == null || stopListen) {
                    cancel();
                    return;
                }
                // Receive and transmit totals are sampled around a one-second sleep inside the
                // task. Elapsed milliseconds are divided as whole numbers before becoming float,
                // so 1999 ms counts as 1 s. Example: 2048000 bytes over 1000 ms gives 2000 / 1 =
                // "2000kB/s".
                long oldBandFlow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                long oldTimeFlow = System.currentTimeMillis();
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long newBandFlow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                long newTimeFlow = System.currentTimeMillis();
                float resultFlow = (newBandFlow - oldBandFlow) / 1024f;
                float resultTime = (newTimeFlow - oldTimeFlow) / 1000;
                float flowSpeed = resultFlow / resultTime;
                o[0] = (int) flowSpeed + "kB/s";
                if (context != null) context.run(() -> EventBus.getDefault().post(pe));
            }
        }, 100, 2000);

        // Baseline of mobile bytes at the moment monitoring starts; every tick measures usage from
        // here.
        final long flow = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        if (flowTimer != null) {
            flowTimer.cancel();
            flowTimer = null;
        }
        flowTimer = new Timer();
        flowTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (streamView == null || stopListen) {
                    cancel();
                    return;
                }

                long bandFlow = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                long nFlow = bandFlow - flow;
                float mFlow = nFlow / 1024f / 1024f;
                // Example: a limit of 50 gives a threshold of 52428800 bytes. "overflow" is posted
                // only if the current limit is non-zero and reminders are on, and setting
                // stopListen then cancels both timers.
                if (nFlow > limit * 1024L * 1024L) {
                    if (ComBase.flowRemindLimit != 0) {
                        if (ComBase.flowRemind) {
                            stopListen = true;
                            o[0] = "overflow";
                            if (context != null) context.run(() -> EventBus.getDefault().post(pe));
                        }
                    }
                } else {
                    Log.d("Ban " + this, mFlow + "Byte");
                }
            }
        }, 100, 2000);
    }
}
