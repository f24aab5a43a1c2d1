/*
 * Plays back device recordings for a chosen day. query stops any playback, then starts a thread
 * that runs an SDK query across the day and posts each result on EventBus, or posts a "queryNone"
 * broadcast if no result is ever posted. play takes one result, waits for that thread to end,
 * starts history playback, and runs a timer that stops playback when the position reaches the clip
 * length or stops moving. searchThread acts as the guard between these steps: stop, play and
 * startSearchThread spin until the thread's finally clears it, setting continueQuery to false so
 * its loop exits.
 */
package com.peldetro.control;

import android.widget.Toast;

import com.peldetro.activity.lht201.LHT201BroadcastEventBus;
import com.peldetro.helper.Lg;
import com.peldetro.widget.SysApp;
import com.evtebex.ipc.ipcam.HistoryStreamPara;
import com.evtebex.ipc.ipcam.HistoryStreamPreview;
import com.evtebex.ipc.ipcam.HistoryStreamQueryFactor;
import com.evtebex.ipc.ipcam.HistoryStreamQueryResult;
import com.evtebex.ipc.ipcam.Log.LogUtil;
import com.evtebex.ipc.ipcam.StreamView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LHT201HistoryControl {

    private static final String TAG = "LHT201HistoryControl";
    private StreamView streamView;
    private HistoryStreamPreview historyStreamPreview;
    private Thread searchThread;
    private Timer checkEndTimer;
    /**
     * Loop condition of the search thread, cleared by stop, play and startSearchThread to end an
     * ongoing query.
     */
    private boolean continueQuery = true;
    /**
     * True until the first result passes through the loop; it decides whether a failure also posts
     * "queryNone".
     */
    private boolean queryNone = true;
    private int playState = 0;//0 idle, 1 playing, 2 starting
    /**
     * Counts consecutive timer ticks in which the playback position did not change; a count of 7
     * stops playback.
     */
    private int badDateTime=0;
    private int lastFrame=0;

    /**
     * Must run before query, play or stop, all of which use historyStreamPreview and streamView.
     */
    public void init(StreamView streamView) {
        historyStreamPreview = new HistoryStreamPreview();
        historyStreamPreview.setOnStreamviewErrorListener(() -> {
            Toast.makeText(SysApp.context, "设备连接异常，已断开！", Toast.LENGTH_SHORT).show();
            stop();
        });
        this.streamView = streamView;
        this.streamView.init();
    }

    /**
     * time must be the date part only, because six time digits are appended to form the day's
     * begin and end bounds.
     */
    public void query(String time) {
        stop();
        startSearchThread(time);
    }

    private void startSearchThread(final String time) {
        // Blocks the caller in one-second steps until the previous search thread clears the field
        // in its finally.
        while (searchThread != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.v("lht201 history play searchThread != null");
            continueQuery = false;
        }
        queryNone = true;
        searchThread = new Thread(() -> {
            continueQuery = true;
            HistoryStreamQueryFactor factor = new HistoryStreamQueryFactor();
            factor.dwChannel = 0;
            factor.dwDiskGroup = 1;
            factor.eStreamType = 15;
            factor.cBeginTime = time + "000001"; //YYYY MM DD HH MM SS
            factor.cEndTime = time + "235959";
            int ret = historyStreamPreview.QueryStart("Admin", "000000", factor);
            try {
                if (ret != 0) {
                    LogUtil.e("historyStreamPreview.QueryStart Error ret = " + ret);
                    if (queryNone) {
                        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("queryNone"));
                    }
                    return;
                }

                while (continueQuery) {
                    HistoryStreamQueryResult result = new HistoryStreamQueryResult();
                    ret = historyStreamPreview.QueryNext(result);
                    // Return code 2 is retried after 50 ms. Any other non-zero code ends the query
                    // and posts "queryNone" if nothing was found.
                    if (ret == 2) {
                        Thread.sleep(50);
                        continue;
                    }
                    if (ret != 0) {
                        historyStreamPreview.QueryStop();
                        if (queryNone) {
                            EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("queryNone"));
                        }
                        return;
                    }
                    LogUtil.i("eStreamType = " + result.eStreamType + "(begin:" + result.cBeginTime + " end:" + result.cEndTime + ")size:" + result.dwStreamSize);
                    // A result is posted only while the query is still wanted, so a stop that
                    // happens during QueryNext delivers nothing more.
                    if (continueQuery) EventBus.getDefault().post(result);
                    queryNone = false;
                    Thread.sleep(50);
                }
                historyStreamPreview.QueryStop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, which releases any method spinning on searchThread.
                searchThread = null;
            }
        });
        searchThread.start();
    }

    /**
     * If PlayStop fails, "stop" is still posted, but the view and playState are left unchanged.
     */
    public void stop() {
        continueQuery = false;
        while (searchThread != null) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            continueQuery = false;
        }
        if (checkEndTimer != null) {
            checkEndTimer.cancel();
            checkEndTimer = null;
        }
        int ret = historyStreamPreview.PlayStop();
        if (ret != 0) {
            LogUtil.e("PlayStop Error ret = " + ret);
            EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("stop"));
            return;
        }
        LogUtil.i("PlayStop success");
        streamView.stop();
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("stop"));
        playState = 0;
    }

    /**
     * playState is 2 while PlayStart runs and 1 after it succeeds. Both outcomes post "play" with
     * a success flag and the clip's begin time. Return code 10 also triggers a full stop.
     */
    public void play(HistoryStreamQueryResult result) {
        while (searchThread != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.v("lht201 history play searchThread != null");
            continueQuery = false;
        }

        streamView.stop();
        streamView.initVideoView(false);
        streamView.setplayback(true);
        HistoryStreamPara para = new HistoryStreamPara();
        para.dwChannel = result.dwChannel;
        para.dwDiskGroup = 1;
        para.dwEnableEndTime = 1;
        para.cBeginTime = result.cBeginTime;
        para.cEndTime = result.cEndTime;
        para.eStreamType = result.eStreamType;

        playState = 2;

        int ret = historyStreamPreview.PlayStart("Admin", "000000", para);
        if (ret != 0) {
            LogUtil.e("PlayStart Error ret = " + ret);
            EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("play").setData(new Object[]{false, result.cBeginTime}));
            if (ret == 10) stop();
            return;
        }
        playState = 1;
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("play").setData(new Object[]{true, result.cBeginTime}));
        if (checkEndTimer != null) {
            checkEndTimer.cancel();
            checkEndTimer = null;
        }
        badDateTime = 0;
        checkEndTimer = new Timer();
        // Characters 8 to 14 of the time string are hours, minutes and seconds; hours are folded into minutes.
        // Example: 105530 to 110030 gives (11*60+0)*60+30-((10*60+55)*60+30) = 300.
        int beginTime1 = Integer.parseInt(para.cBeginTime.substring(8, 10)) * 60 + Integer.parseInt(para.cBeginTime.substring(10, 12));
        int beginTime2 = Integer.parseInt(para.cBeginTime.substring(12, 14));
        int endTime1 = Integer.parseInt(para.cEndTime.substring(8, 10)) * 60 + Integer.parseInt(para.cEndTime.substring(10, 12));
        int endTime2 = Integer.parseInt(para.cEndTime.substring(12, 14));
        // If the end time of day is earlier than the begin, duration is negative, and each tick
        // then returns without stopping.
        final int duration = endTime1 * 60 + endTime2 - beginTime1 * 60 - beginTime2;
        // First fires after 10 ms, then 2000 ms after each run ends.
        checkEndTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (duration < 0) {
                    Lg.e(TAG, "duration < 0");
                    return;
                }
                int thisFrame = streamView.getCurrentPosition();
                if (thisFrame > duration) {
                    Lg.e(TAG, "wrong thisFrame?:" + thisFrame);
                }
                if (thisFrame!=lastFrame){
                   lastFrame=thisFrame;
                   badDateTime=0;
                }else{
                    badDateTime++;
                }
                // Example: duration 300 and position 299 give left 0, which stops playback. Seven
                // ticks without movement also stop it.
                int left = duration - lastFrame -1;
                Lg.e(TAG, "play end left:" + duration + "-" + lastFrame + "=" + left+" badDateTime:"+badDateTime);
                if (left<=0||badDateTime==7){
                    stop();
                };
            }
        }, 10, 2000);
    }

    public void onDestroy() {
        // stop runs first so that the search thread and the end-check timer are finished before
        // the preview is released.
        stop();
        historyStreamPreview.PlayStopAll();
        historyStreamPreview.Release();
    }
}
