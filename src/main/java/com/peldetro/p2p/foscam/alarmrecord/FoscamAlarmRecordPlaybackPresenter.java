/*
 * Lists a day's alarm recordings from the camera SDK in pages and plays one recording at a time,
 * running each blocking SDK call on its own thread and handing results to the view through
 * InnerHandler. Playback status moves through open, playing and close steps and is shared under a
 * lock with FoscamDeviceManager. Two EventBus events finish each step: an open result starts the
 * video and audio threads, and a close result restarts any queued record or deferred list load.
 * When the device is not logged in, a login is started first and the handler's login-result case
 * resumes whichever task asked for it. attachView must come before use and detachView after.
 */
package com.peldetro.p2p.foscam.alarmrecord;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.RecordList;
import com.fos.sdk.SearchRecordPara;
import com.peldetro.R;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.event.PbCloseEvent;
import com.peldetro.p2p.foscam.event.PbPlayResultEvent;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;
import com.peldetro.widget.SysApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoscamAlarmRecordPlaybackPresenter implements FoscamPlaybackContract.IFoscamPlaybackPresenter {
    private static final String TAG = "FoscamAlarmRecordPlaybackPresenter";
    private FoscamPlaybackContract.IFoscamPlaybackView mFoscamAlarmRecordPlaybackView = null;
    private WeakReference<FoscamPlaybackContract.IFoscamPlaybackView> mViewWeakRef;

    /**
     * Guards mRecordPlayStatus, which is written from the main thread and from worker threads.
     */
    private final Object mPlayStatusLock = new Object(); // 播放状态锁
    /**
     * Goes STOP → OPEN_VIDEO in startPlayRecord, → PLAYING on the open event, → CLOSE_VIDEO in
     * stopCurrentPlayRecord, and back to STOP on the close event, after a failed open, or when
     * ClosePBVideo returns 10.
     */
    private int mRecordPlayStatus = FOSCAM_RECORD_PLAY_STATUS_STOP;
    private FoscamGetPBAudioDataThread mPlaybackAudioThread = null;
    private FoscamAlarmRecordPlaybackThread mPlaybackThread = null;
    private SurfaceHolder mSurfaceHolder = null;
    //loud speaker
    private boolean mIsPlaybackAudioOpenOrNot = false;
    /**
     * mCurrentRecordName is the record being opened or played; mPlaningRecordName holds a record
     * picked while another is current, and it becomes current the next time startPlayRecord runs
     * from STOP.
     */
    private String mCurrentRecordName;
    private String mPlaningRecordName;
    private int videoTotalFrame, videoTotalTime;
    private static final int FOSCAM_RECORD_PLAY_STATUS_STOP = 0x02;
    private static final int FOSCAM_RECORD_PLAY_STATUS_PLAYING = 0x03;
    private static final int FOSCAM_RECORD_PLAYING_CLOSE_VIDEO = 0x04;
    private static final int FOSCAM_RECORD_PLAYING_OPEN_VIDEO = 0x05;

    /**
     * Index of the first record asked for in the next list request; reset to 0 by loadModel 1 and
     * moved forward by processAlarmRecords.
     */
    private int recordStartNo = 0;
    /**
     * Tells the login-result case whether the login was started for listing (true) or for playback
     * (false).
     */
    private boolean loadRecords = false;
    /**
     * True while a list request is pending; a second request is refused until the worker thread or
     * a failed login clears it.
     */
    private boolean isLoadingRecords = false;
    /**
     * Keeps GetRecordList2 and ClosePBVideo from running together and covers the isReconnect check
     * and set.
     */
    private final Object mLoadingRecordsLock = new Object();
    private Calendar mCalendar;
    /**
     * Set after ClosePBVideo and cleared by a close event with result 0. While it is set, a list
     * thread returns without calling the SDK and leaves isLoadingRecords true, so the close event
     * runs that load again.
     */
    private boolean isReconnect = false;
    /**
     * Set to false when opening a record starts and to true after its channel is closed.
     */
    public static boolean CLOSE_VIDEO = true;
    /**
     * Set by detachView and cleared by attachView; a pending open checks it after its delay and
     * gives up.
     */
    private boolean release = false;


    public FoscamAlarmRecordPlaybackPresenter(FoscamPlaybackContract.IFoscamPlaybackView view) {
        // the view is bound later through attachView
    }

    private final InnerHandler myHandler = new InnerHandler(this);

    /**
     * Runs on the looper of the thread that built the presenter and holds the presenter weakly, so
     * a queued message does not keep it alive; messages that arrive after it is collected are
     * dropped.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<FoscamAlarmRecordPlaybackPresenter> weakReference;

        public InnerHandler(FoscamAlarmRecordPlaybackPresenter alarmRecordPlaybackPresenter) {
            weakReference = new WeakReference<>(alarmRecordPlaybackPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            FoscamAlarmRecordPlaybackPresenter alarmRecordPlaybackPresenter = weakReference.get();
            if (alarmRecordPlaybackPresenter == null) {
                return;
            }
            switch (msg.what) {
                // Sent by the first-frame case below, so the loading indicator is hidden and
                // success is shown through the handler queue.
                case 1048577:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.setPlaybackLoadingIndicator(false);
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showPlaybackLoadingSuccess();
                    break;
                case FoscamEvent.EVENT_OVERRALL_CALLING:
                    // arg1 carries the login result. A failure is reported for whichever task
                    // started the login. A success resumes the list, restarts an open by resetting
                    // OPEN_VIDEO to STOP so startPlayRecord takes its opening branch again, or
                    // starts a queued record.
                    if (msg.arg1 != FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS) {
                        if (alarmRecordPlaybackPresenter.loadRecords) {
                            alarmRecordPlaybackPresenter.isLoadingRecords = false;
                            alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showLoadingAlarmRecordsError();
                        } else {
                            alarmRecordPlaybackPresenter.setRecordPlayStatus(FOSCAM_RECORD_PLAY_STATUS_STOP);
                            String msgValue = SysApp.context.getResources().getString(R.string.Foscam_Common_Playback_Error);
                            alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showLoadingPlayRecordError(msgValue);
                        }
                    } else if (alarmRecordPlaybackPresenter.loadRecords) {
                        alarmRecordPlaybackPresenter.loadAlarmRecords(alarmRecordPlaybackPresenter.mCalendar);
                    } else if (alarmRecordPlaybackPresenter.getRecordPlayStatus() == FOSCAM_RECORD_PLAYING_OPEN_VIDEO) {
                        alarmRecordPlaybackPresenter.setRecordPlayStatus(FOSCAM_RECORD_PLAY_STATUS_STOP);
                        alarmRecordPlaybackPresenter.startPlayRecord();
                    } else if (alarmRecordPlaybackPresenter.mPlaningRecordName != null) {
                        alarmRecordPlaybackPresenter.startPlayRecord();
                    }
                    break;

                case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_SUCCESS:
                    // Names arrive under the key "recordinfo"; a null array is shown as an empty
                    // list.
                    String[] recordName = msg.getData().getStringArray("recordinfo");
                    List<String> recordList = new ArrayList<>();
                    if (recordName != null)
                        recordList.addAll(Arrays.asList(recordName));
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showAlarmRecords(recordList);
                    break;
                case FoscamEvent.EVENT_FOSCAM_LOADING_SHOW:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView
                            .setObtainAlarmRecordLoadingIndicator(true);
                    break;
                case FoscamEvent.EVENT_FOSCAM_LOADING_DISMISS:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView
                            .setObtainAlarmRecordLoadingIndicator(false);
                    break;
                case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_NORECORDS:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showNoAlarmRecords();
                    break;
                case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_LASTRECORDS:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showLastRecord();
                    break;
                case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_FAILED:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showLoadingAlarmRecordsError();
                    break;
                case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_FAIL:
                    // The error is shown only when no other record is waiting to play.
                    if (alarmRecordPlaybackPresenter.mPlaningRecordName == null) {
                        String msgValue = SysApp.context.getResources().getString(R.string.Foscam_Common_Playback_Error);
                        alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView
                                .showLoadingPlayRecordError(msgValue);
                    }
                    alarmRecordPlaybackPresenter.stopCurrentPlayRecord();
                    break;
                case FoscamEvent.EVENT_PALYBACK_VIDEO_FINISHED:
                    alarmRecordPlaybackPresenter.stopCurrentPlayRecord();
                    break;
                case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_NOTDATA: {
                    Lg.e(TAG, "PALYBACK_VIDEO_NOT_DATA");
                    String msgValue = SysApp.context.getResources().getString(R.string.Foscam_Common_Playback_Error);
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView
                            .showLoadingPlayRecordError(msgValue);
                    alarmRecordPlaybackPresenter.stopCurrentPlayRecord();
                    break;
                }
                case FoscamEvent.EVENT_PALYBACK_VIDEO_FIRSTFRAMEDATA_GOT:
                    sendEmptyMessage(1048577);
                    break;
                case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_SUCCESS:
                    // With a record waiting, loading success is shown instead of the finished
                    // state, because the close event will start that record next.
                    if (alarmRecordPlaybackPresenter.mPlaningRecordName != null) {
                        alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showPlaybackLoadingSuccess();
                    } else
                        alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.showPlaybackFinish();
                    break;
                case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_CACHEING:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.setPlaybackLoadingIndicator(true);
                    break;
                case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_RESUMEPLAING:
                    alarmRecordPlaybackPresenter.mFoscamAlarmRecordPlaybackView.setPlaybackLoadingIndicator(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void attachView(FoscamPlaybackContract.IFoscamPlaybackView view) {
        // Cleared so that opens started after this attach go ahead.
        this.release = false;
        mViewWeakRef = new WeakReference<>(view);
        // A strong reference is kept for the handler, which calls the view directly.
        mFoscamAlarmRecordPlaybackView = mViewWeakRef.get();
        // Registers for PbPlayResultEvent and PbCloseEvent; detachView unregisters, so each attach
        // needs one detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        release = true;
        if (isViewAttached()) {
            mViewWeakRef.clear();
            mViewWeakRef = null;
        }
        // Drops queued messages so none reach the view after detach; this is done again after the
        // threads are stopped, to remove messages queued in between.
        myHandler.removeCallbacksAndMessages(null);
        if (mPlaybackThread != null) {
            mPlaybackThread.stopRealPlay();
            mPlaybackThread = null;
        }
        if (mPlaybackAudioThread != null) {
            mPlaybackAudioThread.stopRun();
            mPlaybackAudioThread = null;
        }

        myHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean isViewAttached() {
        return mViewWeakRef != null && mViewWeakRef.get() != null;
    }

    @Override
    public void loadAlarmRecords(Calendar calendar, int loadModel) {
        // Only one list request runs at a time; a call while one is pending only logs.
        if (!isLoadingRecords) {
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_LOADING_SHOW);
            Lg.e(TAG,"loadAlarmRecords.");
            isLoadingRecords = true;
            this.mCalendar = calendar;
            // loadModel 1 starts again from the first record; any other value continues from
            // recordStartNo.
            if (loadModel == 1) {
                recordStartNo = 0;
            }
            // Without a login, the request waits for the login result, whose success case calls
            // loadAlarmRecords(mCalendar).
            if (!FoscamDeviceManager.getInstance().isLogin()) {
                FoscamDeviceManager.getInstance().overallLogin(myHandler);
                loadRecords = true;
            } else {
                loadAlarmRecords(calendar);
            }
        } else {
            Lg.e(TAG,"正在获取历史记录");
        }
    }

    private void loadAlarmRecords(Calendar calendar) {

        new Thread("LoadFoscamAlarmRecordThread") {

            @Override
            public void run() {

                Lg.e(TAG,"loadAlarmRecords :" + calendar.get(Calendar.YEAR) + ":"
                        + (calendar.get(Calendar.MONTH) + 1) + ":" + calendar.get(Calendar.DAY_OF_MONTH));
                // The range runs from the calendar's own time of day to 23:59:59 of the same day,
                // in whole seconds since the epoch, narrowed to int.
                Calendar startCalendar = (Calendar) calendar.clone();
                int startTime = Long.valueOf(startCalendar.getTimeInMillis() / 1000).intValue();
                Calendar endCalendar = (Calendar) calendar.clone();
                endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endCalendar.set(Calendar.MINUTE, 59);
                endCalendar.set(Calendar.SECOND, 59);
                int endTime = Long.valueOf(endCalendar.getTimeInMillis() / 1000).intValue();
                SearchRecordPara para = new SearchRecordPara();
                para.recordPath = "";
                RecordList recordInfoLists = new RecordList();
                para.recordType = 2;
                // The zone's raw offset is added to both ends; for a zone at UTC+8, getRawOffset
                // is 28800000 ms, so 28800 seconds are added.
                para.startTime = (startTime + startCalendar.getTimeZone().getRawOffset() / 1000);
                para.endTime = (endTime + startCalendar.getTimeZone().getRawOffset() / 1000);
                para.startNo = recordStartNo;
                int ret;
                synchronized (mLoadingRecordsLock) {
                    // Checked under the lock so no list request runs between ClosePBVideo and a
                    // successful close event; the close event runs this load again.
                    if (isReconnect) {
                        return;
                    }
                    ret = FosSdkJNI.GetRecordList2(FoscamDeviceManager.getInstance().getFoscamHandler(), para,
                            1500, recordInfoLists);
                }
                isLoadingRecords = false;
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_LOADING_DISMISS);
                Lg.e(TAG,"获取历史记录：" + ret);
                // A nonzero result is reported as a failure, and no paging state changes.
                if (ret != 0) {
                    Lg.e(TAG,"CheckHandle = "+ FoscamDeviceManager.getInstance().checkHandle());
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_FAILED);
                    return;
                }
                processAlarmRecords(recordInfoLists);
            }
        }.start();

    }

    @Override
    public void enableMute(boolean enabled) {
        Lg.e(TAG,"enableMute  "+enabled);
        if (enabled) {
            openPlaybackAudioChannel();
        } else {
            closePlaybackAudioChannel();
        }
    }

    @Override
    public void snapShot() {

    }

    @Override
    public void startRecording() {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void startPlayRecord(String filename) {
        // Empty names are ignored. While a record is current, the new name is queued as planned
        // and the current one is stopped first.
        if (!TextUtils.isEmpty(filename)) {
            if (mCurrentRecordName != null)
                mPlaningRecordName = filename;
            else
                mCurrentRecordName = filename;
            startPlayRecord();
        }
    }

    private void startPlayRecord() {

        Lg.e(TAG," startPlayRecord status = " + getRecordPlayStatus());
        // STOP begins opening and PLAYING stops the current record, after which the close event
        // starts the planned one. OPEN_VIDEO and CLOSE_VIDEO fall through to default, and the open
        // or close event finishes the work.
        switch (getRecordPlayStatus()) {
            case FOSCAM_RECORD_PLAY_STATUS_STOP:
                CLOSE_VIDEO = false;
                setRecordPlayStatus(FOSCAM_RECORD_PLAYING_OPEN_VIDEO);
                // Status is already OPEN_VIDEO, so the login-result case on success resets it and
                // comes back here.
                if (!FoscamDeviceManager.getInstance().isLogin()) {
                    FoscamDeviceManager.getInstance().overallLogin(myHandler);
                    loadRecords = false;
                } else {
                    if (mPlaningRecordName != null) {
                        mCurrentRecordName = mPlaningRecordName;
                        mPlaningRecordName = null;
                    }
                    new Thread(new StartAlarmRecordRunnable(mCurrentRecordName)).start();
                }
                break;
            case FOSCAM_RECORD_PLAY_STATUS_PLAYING:
                stopCurrentPlayRecord();
                break;

            default:
                break;
        }
    }

    @Override
    public void stopPlayRecord() {
        // Both names are cleared before stopping, so the close event starts nothing and the view
        // shows the finished state.
        mPlaningRecordName = null;
        mCurrentRecordName = null;
        stopCurrentPlayRecord();
    }

    private void stopCurrentPlayRecord() {
        // Acts only from PLAYING; in any other state the call does nothing.
        if (getRecordPlayStatus() == FOSCAM_RECORD_PLAY_STATUS_PLAYING) {
            setRecordPlayStatus(FOSCAM_RECORD_PLAYING_CLOSE_VIDEO);
            Lg.e(TAG,"stopCurrentPlayRecord()");
            new Thread("CloseAlarmRecordVideoThread") {
                @Override
                public void run() {
                    int ret;
                    // The playback and audio threads are stopped before the channel is closed.
                    if (mPlaybackThread != null) {
                        mPlaybackThread.stopRealPlay();
                        mPlaybackThread = null;
                    }
                    if (mPlaybackAudioThread != null) {
                        mPlaybackAudioThread.stopRun();
                        mPlaybackAudioThread = null;
                    }
                    synchronized (mLoadingRecordsLock) {
                        ret = FosSdkJNI.ClosePBVideo(FoscamDeviceManager.getInstance().getFoscamHandler(),
                                1500);
                        // A result of 10 sets STOP here; otherwise the status stays CLOSE_VIDEO
                        // until PbCloseEvent sets STOP.
                        if (ret == 10) {
                            setRecordPlayStatus(FOSCAM_RECORD_PLAY_STATUS_STOP);
                        }
                        // Holds back list requests until a close event with result 0 clears it.
                        isReconnect = true;
                        CLOSE_VIDEO = true;
                    }
                    // Sent whatever ClosePBVideo returned.
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_SUCCESS);
                    Lg.e(TAG,"CloseAlarmRecordVideoThread ClosePBVideo " + ret);
                }
            }.start();

        }

    }

    @Override
    public int getRecordPlayStatus() {
        synchronized (mPlayStatusLock) {
            return mRecordPlayStatus;
        }

    }

    @Override
    public void setRecordPlayStatus(int status) {
        synchronized (mPlayStatusLock) {
            mRecordPlayStatus = status;
            // Mirrored to FoscamDeviceManager inside the same lock, so both always hold the same
            // value.
            FoscamDeviceManager.getInstance().setRecordPlayStatus(status);
        }
    }

    private class StartAlarmRecordRunnable implements Runnable {
        private String recordName;

        public StartAlarmRecordRunnable(String recordName) {
            this.recordName = recordName;
        }

        @Override
        public void run() {
            Lg.e(TAG," StartAlarmRecordRunnable");
            try {
                // Waits one second before opening; an interrupt is only logged, and the open goes
                // on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If the view was detached during the wait, the open is dropped and status goes back
            // to STOP.
            if (release) {
                setRecordPlayStatus(FOSCAM_RECORD_PLAY_STATUS_STOP);
                return;
            }
            int ret = FosSdkJNI.OpenPBVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 0,
                    recordName, 1500);
            Lg.e(TAG," FosSdkJNI.OpenPBVideo " + recordName + " Result = " + ret);
            // After a failed open the channel is closed. If that close returns 10 and CheckHandle
            // gives neither 1 nor 2, a new login is started. Status then returns to STOP, and the
            // open-fail message carries the SDK code in arg1.
            if (ret != 0) {
                int ClsRet = FosSdkJNI.ClosePBVideo(FoscamDeviceManager.getInstance()
                        .getFoscamHandler(), 1500);
                if (ClsRet == 10) {
                    Integer Mode = new Integer(-1);
                    int checkHandle = FosSdkJNI.CheckHandle(FoscamDeviceManager.getInstance()
                            .getFoscamHandler(), Mode);
                    Lg.e(TAG,"checkHandle = " + checkHandle);
                    if (checkHandle != 2
                            && checkHandle != 1) {
                        FoscamDeviceManager.getInstance().overallLogin(myHandler);
                    }

                }
                setRecordPlayStatus(FOSCAM_RECORD_PLAY_STATUS_STOP);
                Lg.e(TAG,"OpenPBVideo = "+ret);
                Message msg = myHandler.obtainMessage();
                msg.what = FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_FAIL;
                msg.arg1 = ret;
                myHandler.sendMessage(msg);
            }
        }
    }

    private void processAlarmRecords(RecordList response) {
        Lg.e(TAG,"record total = "+response.totalCnt+" curcnt = "+response
                .curCnt+" startNo = "+recordStartNo);
        if (response != null) {
            // An empty page with records on the device means paging has passed the end; an empty
            // page with a total of 0 means the day has no records.
            if (response.curCnt == 0) {
                if (response.totalCnt != 0) {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_LASTRECORDS);
                } else {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_NORECORDS);
                }
            } else {
                // Moves startNo past the page just received: with a total of 25 and pages of 10,
                // it goes 0 → 10 → 20, then a page of 5 gives 25, and the next request returns an
                // empty page, which is reported as the last records.
                if (response.totalCnt == recordStartNo + response.curCnt) {
                    recordStartNo = response.totalCnt;
                } else {
                    recordStartNo += response.curCnt;
                }
                Message msg = myHandler.obtainMessage();
                msg.what = FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_SUCCESS;
                Bundle b = new Bundle();
                b.putStringArray("recordinfo", response.recordInfo);
                msg.setData(b);
                msg.sendToTarget();
            }

        }
    }

    public void openPlaybackAudioChannel() {

        // Acts only while audio is marked closed and starts a new audio thread only when none
        // exists.
        if (mIsPlaybackAudioOpenOrNot == false) {
            if (mPlaybackAudioThread == null) {
                mPlaybackAudioThread = new FoscamGetPBAudioDataThread();
                mPlaybackAudioThread.init();
                mPlaybackAudioThread.start();
                mIsPlaybackAudioOpenOrNot = true;

                myHandler.sendEmptyMessage(2097153);
            } else {
                myHandler.sendEmptyMessage(2097154);
            }
        }
    }

    public void closePlaybackAudioChannel() {
        // Acts only while audio is marked open; stopping the thread marks it closed.
        if (mIsPlaybackAudioOpenOrNot == true) {
            if (mPlaybackAudioThread != null) {
                mPlaybackAudioThread.stopRun();
                mPlaybackAudioThread = null;
                mIsPlaybackAudioOpenOrNot = false;
                myHandler.sendEmptyMessage(2097155);
            } else {
                myHandler.sendEmptyMessage(2097156);
            }
        }

    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        // A playback thread that is already running gets the new holder at once.
        if (mPlaybackThread != null)
            mPlaybackThread.setSurfaceHolder(mSurfaceHolder);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenPBVideoEvent(PbPlayResultEvent event) {
        videoTotalFrame = event.getTotalFrame();
        videoTotalTime = event.getTotalTime();
        Lg.e(TAG,"totalFrame = " + videoTotalFrame + "\ntotalTime = " +
                videoTotalTime);
        setRecordPlayStatus(FOSCAM_RECORD_PLAY_STATUS_PLAYING);
        if (mPlaningRecordName == null) {
            if (videoTotalFrame <= 0) {
                stopCurrentPlayRecord();
                return;
            }
            if (mPlaybackThread == null) {
                mPlaybackThread = new FoscamAlarmRecordPlaybackThread(videoTotalFrame, videoTotalTime);
                mPlaybackThread.setUiHandler(myHandler);
                mPlaybackThread.initRealPlay();
                mPlaybackThread.start();
            }
            if (mPlaybackAudioThread == null) {
                mPlaybackAudioThread = new FoscamGetPBAudioDataThread(videoTotalFrame, videoTotalTime);
                mPlaybackAudioThread.init();
                mPlaybackAudioThread.start();
                mIsPlaybackAudioOpenOrNot = true;
            }
        } else {
            stopCurrentPlayRecord();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClosePBVideoEvent(PbCloseEvent event) {
        // Every close result sets STOP. Result 0 also clears isReconnect, starts a waiting record
        // and reruns a list load that was held back while the channel was closing.
        setRecordPlayStatus(FOSCAM_RECORD_PLAY_STATUS_STOP);
        switch (event.getResult()) {
            case 0:
                isReconnect = false;
                if (mPlaningRecordName != null)
                    startPlayRecord();
                if (isLoadingRecords)
                    loadAlarmRecords(mCalendar);
                break;
            default:
                break;
        }
    }


}
