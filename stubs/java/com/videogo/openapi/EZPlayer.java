// Stand-in for the com.videogo camera cloud SDK: a player that connects at once and shows no video;
// it reports through the Handler messages the real player sends.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

/**
 * Shows no video and reports through the handler at once, unlike the real player, which streams
 * from the camera. Playback time runs on the wall clock from the record's start and stays frozen
 * while paused. A watcher thread stops playback when that time reaches the record's stop time.
 */
public class EZPlayer {
    private volatile Handler handler;
    private volatile boolean playing;
    private volatile EZOpenSDKListener.EZStandardFlowCallback recorder;
    private volatile EZDeviceRecordFile playback;
    private long osdAt;
    private long resumedAt;
    private boolean paused;

    EZPlayer() {
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    /**
     * Ignores the holder, unlike the real player, which draws the video on it.
     */
    public boolean setSurfaceHold(SurfaceHolder holder) {
        return true;
    }

    public void setPlayVerifyCode(String verifyCode) {
    }

    /** Reports start (207), connecting at 20/40/80 % (125, 126, 127), then success. */
    public boolean startRealPlay() {
        playing = true;
        for (int what : new int[]{207, 125, 126, 127, EZConstants.MSG_PLAY_SUCCESS}) {
            send(what);
        }
        return true;
    }

    public void stopRealPlay() {
        playing = false;
        recorder = null;
    }

    public void openSound() {
    }

    public void closeSound() {
    }

    public boolean startVoiceTalk() {
        return playing;
    }

    public void stopVoiceTalk() {
    }

    /** A black frame while playing, else null. */
    public Bitmap capturePicture() {
        return playing ? Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888) : null;
    }

    /** Hands the callback an empty block of stream data each second while playing. */
    public boolean startLocalRecord(final EZOpenSDKListener.EZStandardFlowCallback callback) {
        recorder = callback;
        new Thread("EzLocalRecord") {
            @Override
            public void run() {
                while (recorder == callback) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (recorder == callback && playing) {
                        callback.onStandardFlowCallback(2, new byte[0], 0);
                    }
                }
            }
        }.start();
        return playing;
    }

    public void stopLocalRecord() {
        recorder = null;
    }

    /** Plays the record from its start; sends MSG_PLAYBACK_FINISH when its stop time is reached. */
    public boolean startPlayback(final EZDeviceRecordFile file) {
        synchronized (this) {
            playback = file;
            osdAt = file.getStartTime().getTimeInMillis();
            resumedAt = System.currentTimeMillis();
            paused = false;
        }
        playing = true;
        send(EZConstants.MSG_PLAY_SUCCESS);
        new Thread("EzPlayback") {
            @Override
            public void run() {
                while (playback == file) {
                    if (osd() >= file.getStopTime().getTimeInMillis()) {
                        stopPlayback();
                        send(EZConstants.MSG_PLAYBACK_FINISH);
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
        return true;
    }

    public synchronized boolean pausePlayback() {
        osdAt = osd();
        paused = true;
        return playback != null;
    }

    public synchronized boolean resumePlayback() {
        resumedAt = System.currentTimeMillis();
        paused = false;
        return playback != null;
    }

    public void stopPlayback() {
        if (playback != null) {
            playback = null;
            stopRealPlay();
        }
    }

    /** The time in the record being played, or null. */
    public Calendar getOSDTime() {
        if (playback == null) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(osd());
        return time;
    }

    private synchronized long osd() {
        return paused ? osdAt : osdAt + System.currentTimeMillis() - resumedAt;
    }

    private void send(int what) {
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(what);
        }
    }
}
