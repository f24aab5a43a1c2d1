/*
 * Drives a live video view for a device: it logs in through FoscamDeviceManager, opens the video
 * channel with FosSdkJNI, and starts a RealPlayThread that draws to the current SurfaceHolder.
 * Live audio, two-way talk, recording, snapshots, stream quality and PTZ commands are built on top
 * of that stream. Each FosSdkJNI call runs on a new thread or the MyExecutors pool and reports
 * back by posting an event code to MyHandler, which turns it into a call on the attached view.
 * mRealPlayStatus gates most actions: snapshot, recording, quality and audio act only in the play
 * state. resumeRealPlay sets that state once the channel and render thread are up, and
 * releaseRealPlay or a failure event sets it back to stop. attachView must come before any event
 * is handled, and detachView drops pending messages and stops the worker threads.
 */
package com.peldetro.p2p.foscam.function;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.R;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackPresenter;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FoscomRealPlayPresenter implements FoscamRealPlayContract.RealPlayPresenter {

    private static String TAG = "FoscomRealPlayPresenter";

    /**
     * Used only by isViewAttached and detachView; the handler and the navigation methods go
     * through mRealPlayView, the strong copy taken in attachView.
     */
    protected WeakReference<FoscamRealPlayContract.RealPlayView> mViewRef;
    private FoscamRealPlayContract.RealPlayView mRealPlayView;
    /**
     * Written both by worker threads (resumeRealPlay, releaseRealPlay) and by the handler;
     * resumeRealPlay's guard reads it to avoid opening the channel twice.
     */
    private int mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;
    /**
     * Holds whether live audio was open when talk started, so stopTalk can restore that state with
     * enableMute.
     */
    private boolean mVideoMuteStatus = false;
    /**
     * Set only after OpenAudio succeeds and a new audio thread is started; the open and close
     * paths check it to skip redundant SDK calls.
     */
    private boolean mIsRealPlayAudioOpenOrNot = false;
    private boolean mIsRealPlayVideoRecording = false;
    /**
     * Serialises the OpenTalk and CloseTalk worker threads so one open/close sequence finishes
     * before the next starts.
     */
    private final Object mTalkStateLock = new Object();
    private boolean isTalking = false;
    /**
     * 是否已打开对讲
     */
    private boolean mIsRealPlayTalkingOpen = false;
    private boolean mIsRealPlayTalkingOpened = false;
    /**
     * Pending-request flags: each blocks repeat calls of its own method, and a pending close also
     * tells an open in progress to undo itself.
     */
    private boolean mPlanCloseTalking = false;
    private boolean mPlanOpenTalking = false;
    private RealPlayTalkThread mRealPlayTalkThread = null;
    private RealPlayThread mRealPlayThread = null;
    private SurfaceHolder mSurfaceHolder = null;
    private RealPlayAudioThread mRealPlayAudioThread = null;
    private Timer mRecordingTimeUpdateTimer = null;
    private TimerTask mRecordingTimerUpdateTask = null;

    /**
     * Seconds elapsed in the current recording, counted up by the timer task and reset to 0
     * whenever the timer is stopped.
     */
    private int mRecordingTime = 0;
    /**
     * Last stream type the SDK confirmed, either after a successful set or after a read; it starts
     * at 1 until then.
     */
    private int mVideoQuality = 1;

    /**
     * Built with Handler's no-argument constructor, so it is bound to the looper of the thread
     * that constructs the presenter, and every view call below runs there.
     */
    private final MyHandler myHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep the presenter
     * reachable.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<FoscomRealPlayPresenter> mPresenter;

        public MyHandler(FoscomRealPlayPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            FoscomRealPlayPresenter presenter = mPresenter.get();
            // Once the presenter has been collected, late events from worker threads are dropped.
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    presenter.mRealPlayView.goModifyAdminNameAndPassword();
                    break;
                case FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_SUCCESS:
                    presenter.mRealPlayView.setRealPlayLoadingSuccessUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL:
                    presenter.mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;
                    // arg1 carries the SDK result code; the -1 posted when initRealPlay fails
                    // falls to the default branch of parseFoscamFailedResult and gives the generic
                    // failure text.
                    final String errorMessageInMSG_REALPLAY_LOADING_FAIL = presenter.parseFoscamFailedResult(msg.arg1);
                    presenter.mRealPlayView.setRealPlayLoadingFailUI(errorMessageInMSG_REALPLAY_LOADING_FAIL);
                    break;
                case FoscamEvent.EVENT_REALPLAY_VIDEO_CLOSECHANNEL_SUCCESS:
                    presenter.mRealPlayView.setRealPlayStopSuccessUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_SUCCESS:
                    presenter.mRealPlayView.setRealPlayOpenMuteSuccessUI();
                    break;
                case 20:
                    presenter.mRealPlayView.setRealPlayOpenMuteFailUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_AUDIO_CLOSECHANNEL_SUCCESS:
                    presenter.mRealPlayView.setRealPlayCloseMuteSuccessUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_AUDIO_CLOSECHANNEL_FAIL:
                    presenter.mRealPlayView.setRealPlayCloseMuteFailUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_RECORDING_START_SUCCESS:
                    presenter.mRealPlayView.setRealPlayStartRecordingSuccessWithDetailInfoUI(null);
                    break;
                case FoscamEvent.EVENT_REALPLAY_RECORDING_START_FAIL:
                    presenter.mRealPlayView.setRealPlayStartRecordingFailUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_SUCCESS:
                    presenter.mRealPlayView.setRealPlayStopRecordingSuccessUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_FAIL:
                    presenter.mRealPlayView.setRealPlayStopRecordingFailUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_RECORDING_UPDATE_TIME:
                    // Example: mRecordingTime 125 gives 125 / 60 = 2 and 125 % 60 = 5, so the view
                    // shows "02:05".
                    int iMinute = presenter.mRecordingTime / 60;
                    int iSecond = presenter.mRecordingTime % 60;
                    String recordingTime = String.format("%02d:%02d", iMinute, iSecond);
                    presenter.mRealPlayView.setUpdateRecordingTime(recordingTime);
                    break;
                case FoscamEvent.EVENT_REALPLAY_TALK_START_SUCCESS:
                    presenter.mRealPlayView.setRealPlayStartTalkSuccessUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_TALK_START_FAIL:
                    // The text is fixed; the code that startTalk puts in arg1 is not read here.
                    final String errorMessageInMSG_REALPLAY_START_TALK_FAIL = SysApp.context.getResources().getString(R.string.Foscam_TalkFailure);
                    presenter.mRealPlayView.setRealPlayStartTalkFailUI(errorMessageInMSG_REALPLAY_START_TALK_FAIL);
                    break;
                case FoscamEvent.EVENT_REALPLAY_TALK_STOP_SUCCESS:
                    presenter.mRealPlayView.setRealPlayStopTalkSuccessUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_TALK_STOP_FAIL:
                    presenter.mRealPlayView.setRealPlayStopTalkFailUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS:
                    // mVideoQuality is written by the worker thread before it posts this event, so
                    // the value shown is the one the SDK accepted or reported.
                    presenter.mRealPlayView.setRealPlayVideoQualitySuccessUI(presenter.mVideoQuality);
                    break;
                case FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_FAIL:
                    presenter.mRealPlayView.setRealPlayVideoQualityFailUI();
                    break;
                case FoscamEvent.EVENT_REALPLAY_SNAPSOOT_SUCCESS:
                    presenter.mRealPlayView.setRealPlaySnapShotSuccessWithDetailInfoUI(null);
                    break;
                case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS:
                    // realPlayControl(PLAY) goes back through createRealPlay; if isLogin now
                    // reports true, that reaches resumeRealPlay.
                    presenter.realPlayControl(FoscamPlayControlType.PLAY);
                    break;
                case FoscamEvent.EVENT_OVERRALL_CALLING:
                    // The login outcome code arrives in arg1. Codes 3 and 267386880 get their own
                    // strings from parseFoscamFailedResult, and 2 and the login-failed code get
                    // the generic text.
                    switch (msg.arg1) {
                        case FoscamEvent.EVENT_OVERRALL_LOGIN_FAILED:
                        case 267386880:
                        case 2:
                        case 3:
                            // A running stream keeps its play state, so a login error raised
                            // during playback only shows a message and does not mark live video as
                            // stopped.
                            if (presenter.getRealPlayStatus() != FoscamPlayStatus.STATUS_PLAY) {
                                presenter.mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;
                            }
                            final String errorMessageInMSG_REGET_REAL_PLAYADDRESS_CMD = presenter.parseFoscamFailedResult(msg.arg1);
                            presenter.mRealPlayView.setRealPlayLoadingFailUI(errorMessageInMSG_REGET_REAL_PLAYADDRESS_CMD);
                            break;
                        case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS:
                            // A success code arriving in arg1 resumes the stream directly instead
                            // of going through realPlayControl.
                            presenter.resumeRealPlay();
                            break;
                        default:
                            final String errorMessageInDefault = presenter.parseFoscamFailedResult(msg.arg1);
                            presenter.mRealPlayView.setRealPlayLoadingFailUI(errorMessageInDefault);
                            // Unlisted codes still show the generic failure text and are also
                            // logged with the code for diagnosis.
                            Lg.e(TAG, "登录失败 handlerNo = " + msg.arg1);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The view argument is not stored; attachView must be called before any event is handled,
     * because the handler dereferences mRealPlayView.
     */
    public FoscomRealPlayPresenter(FoscamRealPlayContract.RealPlayView view) {

    }

    @Override
    public void attachView(FoscamRealPlayContract.RealPlayView view) {
        mViewRef = new WeakReference<>(view);
        // This strong reference stays set after detachView clears mViewRef.
        mRealPlayView = mViewRef.get();
    }

    @Override
    public void detachView() {
        if (isViewAttached()) {
            mViewRef.clear();
            mViewRef = null;
        }

        stopRecordingTimeUpdateTimer();
        // Removing every queued message stops worker results that arrive after detach from
        // reaching the view.
        myHandler.removeCallbacksAndMessages(null);

        // Only the local threads are stopped here; no FosSdkJNI close call is made for video,
        // audio or talk.
        if (mRealPlayThread != null) {
            mRealPlayThread.stopRealPlay();
            mRealPlayThread = null;
        }
        if (mRealPlayAudioThread != null) {
            mRealPlayAudioThread.stopRun();
            mRealPlayAudioThread = null;
        }
        if (mRealPlayTalkThread != null) {
            mRealPlayTalkThread.stopTalk();
            mRealPlayTalkThread = null;
        }
    }

    @Override
    public boolean isViewAttached() {
        // True only while a view was attached and the weak reference has not been cleared or
        // collected.
        return mViewRef != null && mViewRef.get() != null;
    }

    /**
     * 截屏
     */
    @Override
    public void snapShot() {
        // A snapshot needs a playing stream; otherwise the view shows its own error at once and
        // the SDK is not called.
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    int ret = -1;
                    // 创建SDCard图片Path
                    String Foscam_PicFilePath_SDCard = ComBase.getFilePath(SysApp.context);
                    String strTimeStamp = new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
                    // The file name is the device id joined directly to a
                    // month-day_hour-minute-second stamp, so two snapshots taken in the same
                    // second share a path.
                    String sdcardPath = Foscam_PicFilePath_SDCard + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId() + strTimeStamp + ".jpeg";
                    Log.e(TAG, "sdcardPath = " + sdcardPath);
                    ret = FosSdkJNI.NetSnapPicture(FoscamDeviceManager.getInstance().getFoscamHandler(), 3000, sdcardPath);
                    // Only success is reported; a non-zero result posts nothing, and the success
                    // UI is called with null detail.
                    if (ret == 0) {
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SNAPSOOT_SUCCESS);
                    }
                }
            });
        } else {
            mRealPlayView.showSnapShotWithoutVideoPreviewError();
        }
    }

    /**
     * 录像
     */
    @Override
    public void startRecording() {
        Log.e(TAG, "startRecording().");
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY) {
            // While a recording is flagged as running, a second start request does nothing.
            if (!mIsRealPlayVideoRecording) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 创建SDCard录像Path
                        String Foscam_PicFilePath_SDCard = ComBase.getFilePath(SysApp.context);
                        String strTimeStamp = new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
                        String sdcardPath = Foscam_PicFilePath_SDCard + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId() + strTimeStamp + ".mp4";
                        Log.e(TAG, "sdcardPath = " + sdcardPath);
                        int ret = -1;
                        ret = FosSdkJNI.StartRecord(FoscamDeviceManager.getInstance().getFoscamHandler(), 1, sdcardPath);
                        if (ret == 0) {
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_START_SUCCESS);
                            // The counter starts only after StartRecord returns 0, so a failed
                            // start leaves the timer idle.
                            startRecordingTimeUpdateTimer();
                        } else {
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_START_FAIL);
                        }
                        mIsRealPlayVideoRecording = true;
                    }
                }).start();
            }
        } else {
            mRealPlayView.showRecordingWithoutVideoPreviewError();
        }
    }

    /**
     * 停止录像
     */
    @Override
    public void stopRecording() {
        Log.e(TAG, "stopRecording().");
        // StopRecord is called only while playing and flagged as recording; the timer is stopped
        // only if it returns 0.
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY && mIsRealPlayVideoRecording) {
            new Thread(() -> {
                int ret = -1;
                ret = FosSdkJNI.StopRecord(FoscamDeviceManager.getInstance().getFoscamHandler());
                if (ret == 0) {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_SUCCESS);
                    stopRecordingTimeUpdateTimer();
                    Log.e(TAG, "录像停止成功");
                } else {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_FAIL);
                    Log.e(TAG, "录像停止失败");
                }
            }).start();
        }
        // The flag is cleared at once on the calling thread, without waiting for the StopRecord
        // result.
        mIsRealPlayVideoRecording = false;
    }

    private void startRecordingTimeUpdateTimer() {
        // Stopping first cancels any earlier timer and resets the count, so only one timer ever
        // ticks and each recording counts from zero.
        stopRecordingTimeUpdateTimer();
        mRecordingTimeUpdateTimer = new Timer();
        mRecordingTimerUpdateTask = new TimerTask() {
            @Override
            public void run() {
                mRecordingTime++;
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_UPDATE_TIME);
            }
        };
        // Timer.schedule with delay 0 and period 1000 runs the task at once and then every second,
        // so the first update already shows "00:01".
        mRecordingTimeUpdateTimer.schedule(mRecordingTimerUpdateTask, 0, 1000);

    }

    private void stopRecordingTimeUpdateTimer() {
        mRecordingTime = 0;
        if (mRecordingTimeUpdateTimer != null) {
            mRecordingTimeUpdateTimer.cancel();
            mRecordingTimeUpdateTimer = null;
        }
        if (mRecordingTimerUpdateTask != null) {
            mRecordingTimerUpdateTask.cancel();
            mRecordingTimerUpdateTask = null;
        }
    }

    /**
     * 开始对讲
     */
    @Override
    public void startTalk() {
        if (mPlanOpenTalking) return;
        // The flag is set before the worker starts, so a second tap during a slow OpenTalk is
        // ignored until this request finishes.
        mPlanOpenTalking = true;
        new Thread("OpenTalkThread") {
            public void run() {
                // Holding the lock for the whole sequence makes a stopTalk issued meanwhile wait
                // until the open has completed or been undone.
                synchronized (mTalkStateLock) {
                    int ret = FosSdkJNI.OpenTalk(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                    // A stopTalk arriving while OpenTalk was blocking wins: the channel just
                    // opened is closed and both pending flags are reset without starting the talk
                    // thread.
                    if (mPlanCloseTalking) {
                        FosSdkJNI.CloseTalk(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                        mPlanOpenTalking = false;
                        mPlanCloseTalking = false;
                        return;
                    }
                    Lg.e(TAG, "FosSdkJNI.OpenTalk = " + ret);
                    if (ret == 0) {
                        // An existing talk thread is reused, so only the first successful open
                        // creates and starts one.
                        if (mRealPlayTalkThread == null) {
                            mRealPlayTalkThread = new RealPlayTalkThread();
                            mRealPlayTalkThread.initRun();
                            mRealPlayTalkThread.start();
                        }
                        mRealPlayTalkThread.startTalk();
                        mPlanOpenTalking = false;
                        mIsRealPlayTalkingOpen = true;
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_TALK_START_SUCCESS);
                        // Records the live-audio state and then closes live audio while talking;
                        // stopTalk reopens it only if it was open here.
                        mVideoMuteStatus = mIsRealPlayAudioOpenOrNot;
                        enableMute(false);
                    } else {
                        // On failure only the pending flag is cleared; the talk state and audio
                        // stay unchanged and the SDK code goes out in arg1.
                        mPlanOpenTalking = false;
                        Message msg = myHandler.obtainMessage();
                        msg.what = FoscamEvent.EVENT_REALPLAY_TALK_START_FAIL;
                        msg.arg1 = ret;
                        myHandler.sendMessage(msg);
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * 停止对讲
     */
    @Override
    public void stopTalk() {
        if (mPlanCloseTalking) {
            return;
        }
        // Set before the worker starts, so it also acts as the cancel signal that startTalk's
        // worker checks.
        mPlanCloseTalking = true;
        new Thread("CloseTalkThread") {
            public void run() {
                synchronized (mTalkStateLock) {
                    // The local talk thread is stopped before CloseTalk, so it no longer works on
                    // the channel being closed.
                    if (mRealPlayTalkThread != null) {
                        mRealPlayTalkThread.stopTalk();
                        mRealPlayTalkThread = null;
                    }
                    int m = FosSdkJNI.CloseTalk(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                    Lg.e(TAG, "FosSdkJNI.CloseTalk = " + m);
                    // Cleared before the result is checked, so a later stopTalk can retry after a
                    // failed close.
                    mPlanCloseTalking = false;
                    // On a failed close, mIsRealPlayTalkingOpen stays true and live audio is not
                    // restored.
                    if (m != 0) {
                        Log.e(TAG, "关闭对讲通道错误，错误码 = " + m);
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_TALK_STOP_FAIL);
                        return;
                    }
                    mIsRealPlayTalkingOpen = false;
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_TALK_STOP_SUCCESS);
                    // Reopens live audio only if it was open when talk started; enableMute(false)
                    // here closes it only if it is open.
                    enableMute(mVideoMuteStatus);
                }
            }

            ;
        }.start();
    }

    /**
     * 视频质量设置
     */
    @Override
    public void setVideoQuality(int quality) {
        // Quality changes are sent only while the stream plays; in any other state the call does
        // nothing and posts no event.
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int ret = FosSdkJNI.SetMainVideoStreamType(FoscamDeviceManager.getInstance().getFoscamHandler(), quality, 2000);
                    if (ret == 0) {
                        // The stored value changes only after the device accepts it, so the
                        // handler always reports the confirmed quality.
                        mVideoQuality = quality;
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS);
                    } else {
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_FAIL);
                    }
                }
            }, "ConfigVideoQualityThread").start();
        }
    }

    /**
     * 获取视频质量
     */
    @Override
    public void getVideoQuality(int quality) {
        // The argument is not used; the read needs only a login, not a playing stream, and a
        // failed read posts nothing.
        if (FoscamDeviceManager.getInstance().isLogin()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Integer value = new Integer(1);
                    int ret = FosSdkJNI.GetMainVideoStreamType(FoscamDeviceManager.getInstance().getFoscamHandler(), value, 2000);
                    if (ret == 0) {
                        // Unboxes the Integer handed to GetMainVideoStreamType and reports it
                        // through the same event the setter uses, so the view refreshes the same
                        // way.
                        mVideoQuality = value;
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS);
                    }
                }
            }, "ObtainVideoQualityThread").start();
        }
    }

    @Override
    public void setHandler(android.os.Handler handler) {

    }

    /**
     * true 打开实时音频，false 关闭实时音频
     */
    @Override
    public void enableMute(boolean value) {
        Log.e(TAG, "enableMute  " + value);
        // true opens the live audio channel and false closes it; both paths act only in the play
        // state.
        if (value) {
            openRealPlayAudioChannel();
        } else {
            closeRealPlayAudioChannel();
        }
    }

    /**
     * 打开实时播放音频
     */
    public void openRealPlayAudioChannel() {
        Log.e(TAG, "openRealPlayAudioChannel RealPlayStatus = " + getRealPlayStatus());
        if (getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
            // Skips the SDK call when audio is already flagged open; a non-zero OpenAudio result
            // posts no event.
            if (!mIsRealPlayAudioOpenOrNot) {
                new Thread() {
                    public void run() {
                        try {

                            int ret = FosSdkJNI.OpenAudio(FoscamDeviceManager.getInstance().getFoscamHandler(), 0, 1000);
                            if (ret == 0) {

                                // A new audio thread is created only when none exists; if one is
                                // left over, the fail event is posted and the open flag is not
                                // set.
                                if (mRealPlayAudioThread == null) {
                                    mRealPlayAudioThread = new RealPlayAudioThread();
                                    mRealPlayAudioThread.init();
                                    mRealPlayAudioThread.start();
                                    mIsRealPlayAudioOpenOrNot = true;
                                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_SUCCESS);
                                } else {
                                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_FAIL);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ;
                }.start();
            }
        }
    }

    /**
     * 关闭实时播放音频
     */
    public void closeRealPlayAudioChannel() {
        Log.e(TAG, "closeRealPlayAudioChannel()");
        if (getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) {
            if (mIsRealPlayAudioOpenOrNot) {
                new Thread() {
                    public void run() {
                        //关闭音频线程
                        if (mRealPlayAudioThread != null) {
                            mRealPlayAudioThread.stopRun();
                            mRealPlayAudioThread = null;
                            // The open flag is cleared only when an audio thread existed;
                            // CloseAudio is still sent to the device in either case.
                            mIsRealPlayAudioOpenOrNot = false;
                        }
                        //关闭到设备
                        int m = FosSdkJNI.CloseAudio(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000);
                        Log.e(TAG, "FosSdkJNI.CloseAudio = " + m);
                        // Success is posted whatever CloseAudio returned; its code is only logged.
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_AUDIO_CLOSECHANNEL_SUCCESS);
                    }

                    ;
                }.start();
            }
        }
    }

    /**
     * 视频播放控制
     */
    @Override
    public void realPlayControl(FoscamPlayControlType playControl) {
        // The device fields are read from FoscamDeviceManager here, but createRealPlay uses none
        // of its arguments and takes its state from the same manager.
        if (playControl == FoscamPlayControlType.PLAY) {
            createRealPlay(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(), FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername(), FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(), FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(), 0, 0);
        } else if (playControl == FoscamPlayControlType.STOP) {
            releaseRealPlay();
        }
    }

    /**
     * 全屏播放
     */
    @Override
    public void switchFullScreenPlay() {

    }

    /**
     * 创建视频流
     */
    @Override
    public void createRealPlay(String innerIp, String serialNum, String userName, String password, int port, int mediaPort, int webPort, int echoPort) {
        // PREPARE is set synchronously; resumeRealPlay's guard blocks only START and PLAY, so this
        // state lets the stream open.
        mRealPlayStatus = FoscamPlayStatus.STATUS_PREPARE;
        if (!FoscamDeviceManager.getInstance().isLogin()) {
            // myHandler is passed so the login outcome can come back through the EVENT_OVERRALL
            // cases, which continue the start.
            FoscamDeviceManager.getInstance().overallLogin(myHandler);
        } else {
            resumeRealPlay();
        }
    }

    /**
     * 释放视频流
     */
    private void releaseRealPlay() {
        new Thread("ReleaseRealPlayThread") {
            public void run() {
                Lg.e(TAG, "releaseRealPlay().");
                // Live audio is closed before the play thread and the video channel are released.
                enableMute(false);
                if (mRealPlayThread != null) {
                    mRealPlayThread.stopRealPlay();
                    mRealPlayThread = null;
                }
                int m = FosSdkJNI.CloseVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                Lg.e(TAG, "CloseVideo " + m);
                // Status moves to STOP only after enableMute(false), because enableMute acts only
                // in the play state; changing the order would skip closing the audio channel.
                mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_VIDEO_CLOSECHANNEL_SUCCESS);
            }
        }.start();
    }

    /**
     * 通用错误提示
     */
    private String parseFoscamFailedResult(int failedResult) {
        // Example: 3 gives the EXCEEDMAXUSR string, 267386880 the TIMEOUT string, 0 an empty
        // string, and anything else, such as -1 or 2, the generic failure string.
        String errorStr = "";
        switch (failedResult) {
            case 0: // 成功
                break;
            case 3:
                errorStr = SysApp.context.getResources().getString(R.string.Foscam_Common_FailedResult_EXCEEDMAXUSR);
                break;
            case 267386880:
                errorStr = SysApp.context.getResources().getString(R.string.Foscam_Common_FailedResult_TIMEOUT);
                break;
            default: // 失败
                errorStr = SysApp.context.getResources().getString(R.string.Foscam_Common_FailedResult_FAILD);
                break;
        }
        return errorStr;
    }

    /**
     * 恢复视频流
     */
    @Override
    public void resumeRealPlay() {
        Log.e(TAG, "resumeRealPlay().");
        // A stream that is starting or already playing is left alone, so repeated resume calls do
        // not open a second video channel.
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_START || mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY) {
            Log.e(TAG, " realplaystatus = " + mRealPlayStatus);
        } else {
            // START is set before the thread starts, so the guard above rejects calls made while
            // OpenVideo is still pending.
            setRealPlayStatus(FoscamPlayStatus.STATUS_START);
            new Thread("OpenVideoThread") {
                @Override
                public void run() {
                    int m;
                    Log.e(TAG, "开启视频通道0");
                    // CLOSE_VIDEO is a static flag shared with the playback presenter. When it is
                    // false, the worker waits 4 s, closes the playback video, sets the flag and
                    // waits 1 s more. That adds about 5 s before the live channel opens.
                    if (!FoscamAlarmRecordPlaybackPresenter.CLOSE_VIDEO) {
                        try {
                            sleep(4000);
                        } catch (InterruptedException pE) {
                            pE.printStackTrace();
                        }
                        int n = FosSdkJNI.ClosePBVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 1500);
                        Lg.e(TAG, "openRealPlayAudioChannel ClosePBVideo " + n);
                        FoscamAlarmRecordPlaybackPresenter.CLOSE_VIDEO = true;
                        try {
                            sleep(1000);
                        } catch (InterruptedException pE) {
                            pE.printStackTrace();
                        }
                    }

                    Log.e(TAG, "开启视频通道");
                    m = FosSdkJNI.OpenVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 0, 3000);
                    if (m == 0) {
                        Log.e(TAG, "打开视频通道成功");
                        // A play thread left from an earlier session is stopped before being
                        // replaced, so two threads never draw to the same surface.
                        if (mRealPlayThread != null) {//上一次没有关闭播放线程
                            Log.e(TAG, "上一次没有关闭播放线程");
                            mRealPlayThread.stopRealPlay();
                        }
                        mRealPlayThread = new RealPlayThread();
                        mRealPlayThread.setUiHandler(myHandler);
                        // The holder is read now; if the surface is not set yet, the thread gets
                        // null until setSurfaceHolder passes it on later.
                        mRealPlayThread.setSurfaceHolder(getSurfaceHolder());
                        if (mRealPlayThread.initRealPlay()) {
                            if (!mRealPlayThread.isAlive()) {
                                mRealPlayThread.start();
                            }
                        } else {
                            // When initRealPlay fails, the new thread is discarded and the
                            // just-opened channel is closed, so the device is not left streaming
                            // with no reader.
                            mRealPlayThread.stopRealPlay();
                            mRealPlayThread = null;
                            FosSdkJNI.CloseVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                            Message msg = myHandler.obtainMessage();
                            msg.what = FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL;
                            msg.arg1 = -1;
                            myHandler.sendMessage(msg);
                            return;
                        }
                        // Status 3 is set and the success UI is sent only after initRealPlay
                        // succeeds and the new thread is started.
                        mRealPlayStatus = FoscamPlayStatus.STATUS_PLAY;
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_SUCCESS);
                        // Audio is opened only after the status becomes PLAY, because
                        // openRealPlayAudioChannel does nothing in any other state.
                        enableMute(true);
                    } else {
                        Log.e(TAG, " 打开视频通道失败 :" + m);
                        // CloseVideo is sent even after a failed open so the channel is left
                        // closed; the handler then sets STOP and shows the text for code m.
                        FosSdkJNI.CloseVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                        Message msg = myHandler.obtainMessage();
                        msg.what = FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL;
                        msg.arg1 = m;
                        myHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * These navigation calls forward straight to the view through the strong reference taken in
     * attachView.
     */
    @Override
    public void goUpbackActivityUI() {
        mRealPlayView.goUpbackActivityUI();
    }

    @Override
    public void goP2pSettingUI() {
        mRealPlayView.goP2pSettingUI();
    }

    @Override
    public void goRecordingListUI() {
        mRealPlayView.goRecordingListUI();
    }

    @Override
    public void setRealPlayStatus(int status) {
        // resumeRealPlay uses this to mark START synchronously before its worker thread begins.
        this.mRealPlayStatus = status;
    }

    @Override
    public int getRealPlayStatus() {
        return mRealPlayStatus;
    }

    @Override
    public boolean isRealPlayAudioOpen() {
        return mIsRealPlayAudioOpenOrNot;
    }

    @Override
    public boolean isRealPlayRecording() {
        return mIsRealPlayVideoRecording;
    }

    @Override
    public boolean isRealPlayTalking() {
        return mIsRealPlayTalkingOpen;
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        // Passing the new holder to a running play thread lets a recreated surface keep showing
        // the stream without reopening the channel.
        if (mRealPlayThread != null) {
            mRealPlayThread.setSurfaceHolder(mSurfaceHolder);
        }
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    /**
     * 用于PTZ控制
     */
    @Override
    public void controlPTZ(int cmd) {
        // PTZ commands run on the shared executor; the SDK result is ignored, so the view gets no
        // feedback either way.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                FosSdkJNI.PtzCmd(FoscamDeviceManager.getInstance().getFoscamHandler(), cmd, 500);
            }
        });
    }
}
