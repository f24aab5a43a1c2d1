/*
 * Wraps one Ezviz EZPlayer for playing back the records kept on a camera: it searches a day's
 * records, starts, pauses, resumes and stops playback, takes pictures and records the played
 * stream to a local file. init must run first, because every other call uses mPlayer and the
 * handler it stores. Player messages come in on the main thread through playerHandler, and
 * worker-thread results leave through send, all as PlayBlackEvent codes. Local recording shares
 * outputStream and mRecordState between the SDK's stream callback and the stop calls, guarded by
 * this object's monitor. onReleaseEzPlay undoes init and leaves the object ready for another init.
 */
package com.peldetro.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.peldetro.data.RecordTimer;
import com.peldetro.helper.DateHelper;
import com.peldetro.helper.Lg;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plays back the record files kept on an Ezviz camera. The player's own messages are turned into
 * PlayBlackEvent codes for the handler given to init; the screen sets Playing itself when
 * PlayBacking arrives.
 */
public class EzPlaybackControl {

    private static String TAG = "EzPlaybackControl";
    /**
     * Made by I() on first use and dropped by releaseSelf, which only forgets the reference; the
     * player of a dropped instance is released only through onReleaseEzPlay.
     */
    private static EzPlaybackControl instance;

    /** The file of the last local recording; null until its first data was written. */
    public static String PLAYBACK_RECORD_FILE_PATH;

    /**
     * Target of every event; after onReleaseEzPlay it is null and send silently drops events.
     */
    private Handler mHandler;
    private EZPlayer mPlayer;
    /**
     * Set to Stop on playback end, stop or failed start, and to Pause on an accepted pause;
     * Playing comes only from a successful resume or from setPlayState.
     */
    private PlaybackState mPlayState = PlaybackState.Init;
    private RecordState mRecordState = RecordState.Close;
    private SoundState mSoundState = SoundState.CLOSE;
    /**
     * Guarded by this object's monitor; null until the first stream block of a recording arrives
     * and again after closeRecordFile.
     */
    private OutputStream outputStream;
    /**
     * Start of the elapsed time sent with each Recording event.
     */
    private long recordStartTime;

    /** Receives the player's messages on the main thread. */
    private final Handler playerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Lg.i(TAG, "player message: " + msg.what);
            // Success leaves mPlayState untouched; other message codes are only logged.
            if (msg.what == EZConstants.MSG_PLAY_SUCCESS) {
                send(mHandler, PlayBlackEvent.PlayBacking, null);
            } else if (msg.what == EZConstants.MSG_PLAYBACK_FINISH) {
                // Stop is stored before the event goes out, so a handler that calls getPlayState
                // already sees it.
                mPlayState = PlaybackState.Stop;
                send(mHandler, PlayBlackEvent.PlayBackEnd, null);
            }
        }
    };

    private EzPlaybackControl() {
    }

    /**
     * After releaseSelf the next call builds a fresh instance with no player, so init must run
     * again before playback.
     */
    public static EzPlaybackControl I() {
        if (instance == null) {
            instance = new EzPlaybackControl();
        }
        return instance;
    }

    public static void releaseSelf() {
        instance = null;
    }

    /**
     * Creates the player for one camera; events go to handler.
     */
    public void init(Context context, String deviceSerial, String cameraNo, Handler handler) {
        mHandler = handler;
        // cameraNo must be a decimal number; otherwise Integer.valueOf throws
        // NumberFormatException and no player is stored.
        mPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, Integer.valueOf(cameraNo));
        // The verify code is looked up in stored settings by device serial; an empty or missing
        // value falls back to the fixed default.
        String verifyCode = MySampleDate.get().getStringValue(deviceSerial);
        mPlayer.setPlayVerifyCode(TextUtils.isEmpty(verifyCode) ? "AAAAAA" : verifyCode);
        // Routes the SDK's messages to playerHandler, which forwards them to mHandler.
        mPlayer.setHandler(playerHandler);
        mPlayState = PlaybackState.Init;
    }

    public void setPlayHolder(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setSurfaceHold(holder);
        }
    }

    /**
     * Looks up the records of the given day on a worker thread. Sends SearchRecordListSuccess with
     * an ArrayList of RecordTimer and SearchOfTimeRecordSuccess with its first entry, or
     * NotSearchRecord, or the error's event.
     */
    public void searchAllDayRecord(final String deviceSerial, final String cameraNo, Calendar day) {
        // Works on clones so the caller's Calendar stays unchanged; whatever the time of day,
        // start becomes 00:00:00.000 of that day.
        final Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        final Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        // One day forward and one second back gives 23:59:59.000 of the same day, so the search
        // covers exactly that day.
        end.add(Calendar.SECOND, -1);
        // Read now, so the worker sends to the handler that was current at call time even if
        // mHandler is cleared meanwhile.
        final Handler handler = mHandler;
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EZDeviceRecordFile> files = EZOpenSDK.getInstance().searchRecordFileFromDevice(
                            deviceSerial, Integer.valueOf(cameraNo), start, end);
                    // A null result and an empty result are both reported as NotSearchRecord.
                    if (files == null || files.isEmpty()) {
                        send(handler, PlayBlackEvent.NotSearchRecord, null);
                        return;
                    }
                    ArrayList<RecordTimer> list = new ArrayList<>();
                    for (EZDeviceRecordFile file : files) {
                        RecordTimer timer = new RecordTimer();
                        timer.setRecordFile(file);
                        timer.setStartTimer(file.getStartTime());
                        timer.setEndTimer(file.getStopTime());
                        timer.setStartTime(DateHelper.calanderToHHmmStr(file.getStartTime()));
                        timer.setEndTime(DateHelper.calanderToHHmmStr(file.getStopTime()));
                        list.add(timer);
                    }
                    send(handler, PlayBlackEvent.SearchRecordListSuccess, list);
                    // list.get(0) cannot fail here, because the empty case returned above; the
                    // screen gets the full list first and then its first record.
                    send(handler, PlayBlackEvent.SearchOfTimeRecordSuccess, list.get(0));
                } catch (BaseException e) {
                    Lg.e(TAG, "search record exception: " + e.getErrorCode());
                    // A code equal to one of the ErrorCode events, such as 380209, maps to that
                    // event; any other code gives GetRecordException. Only BaseException is
                    // caught, so a bad cameraNo's NumberFormatException is not reported through
                    // the handler.
                    PlayBlackEvent event = PlayBlackEvent.intMapValue(e.getErrorCode());
                    send(handler, event != null ? event : PlayBlackEvent.GetRecordException, null);
                }
            }
        });
    }

    public void onStartPlayBack(EZDeviceRecordFile file) {
        // Before init, or after release, the call does nothing and sends nothing.
        if (mPlayer == null) {
            return;
        }
        // Success does not set Playing; only a refused start changes the state and reports.
        if (!mPlayer.startPlayback(file)) {
            mPlayState = PlaybackState.Stop;
            send(mHandler, PlayBlackEvent.GetRecordException, null);
        }
    }

    public void onPausePlayBack() {
        // The state becomes Pause only if the SDK accepted the pause.
        if (mPlayer != null && mPlayer.pausePlayback()) {
            mPlayState = PlaybackState.Pause;
        }
    }

    /**
     * A player that cannot resume sends ResumePlayBack, so the screen starts the record again.
     */
    public void onResumePlayback() {
        if (mPlayer != null && mPlayer.resumePlayback()) {
            mPlayState = PlaybackState.Playing;
        } else {
            send(mHandler, PlayBlackEvent.ResumePlayBack, null);
        }
    }

    public void onStopPlayBack() {
        if (mPlayer != null) {
            mPlayer.stopPlayback();
        }
        // Marked Stop even when no player exists.
        mPlayState = PlaybackState.Stop;
    }

    public void onReleaseEzPlay() {
        // Recording stops first, so the stream callback stops writing and the file is closed
        // before playback ends.
        onStopLocalRecord();
        onStopPlayBack();
        if (mPlayer != null) {
            // Surface and handler are detached before the player is released, so no SDK message
            // reaches playerHandler afterwards.
            mPlayer.setSurfaceHold(null);
            mPlayer.setHandler(null);
            EZOpenSDK.getInstance().releasePlayer(mPlayer);
            mPlayer = null;
        }
        // From here on, events from running workers still go to the handlers they captured, but
        // playerHandler's events are dropped.
        mHandler = null;
    }

    public PlaybackState getPlayState() {
        return mPlayState;
    }

    public void setPlayState(PlaybackState state) {
        mPlayState = state;
    }

    public RecordState getRecordState() {
        return mRecordState;
    }

    public SoundState getSoundState() {
        return mSoundState;
    }

    public void onOpenPlaybackSound() {
        if (mPlayer != null) {
            mPlayer.openSound();
            // OPEN is recorded only when a player took the call.
            mSoundState = SoundState.OPEN;
        }
    }

    public void onClosePlaybackSound() {
        if (mPlayer != null) {
            mPlayer.closeSound();
        }
        // CLOSE is recorded even with no player.
        mSoundState = SoundState.CLOSE;
    }

    /**
     * The time in the record being played, or null.
     */
    public Calendar getOSD() {
        // Null before init and after onReleaseEzPlay.
        return mPlayer == null ? null : mPlayer.getOSDTime();
    }

    public boolean isStopListen() {
        // Answered by EzVideoControl's instance, not by this playback player.
        return EzVideoControl.getI().isStopListen();
    }

    /**
     * Saves the current picture as filePath/fileName + time + ".jpg" on a worker thread and sends
     * PlaybackTakePictureSuccess with the file's name, or PlaybackTakePictureFail.
     */
    public void onTakePicature(final String filePath, final String fileName) {
        // Both are read once, so the worker uses the player and handler of this call even if the
        // fields change later.
        final EZPlayer player = mPlayer;
        final Handler handler = mHandler;
        if (player == null) {
            return;
        }
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = player.capturePicture();
                if (bitmap == null) {
                    send(handler, PlayBlackEvent.PlaybackTakePictureFail, null);
                    return;
                }
                // Locale.US keeps the digits ASCII; two pictures taken within the same second get
                // the same name, and the later one overwrites the earlier.
                String time = new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date());
                File file = new File(filePath, fileName + time + ".jpg");
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    // Only the file's name is sent, not its directory.
                    send(handler, PlayBlackEvent.PlaybackTakePictureSuccess, file.getName());
                } catch (IOException e) {
                    Lg.e(TAG, "take picture exception: " + e.getMessage());
                    send(handler, PlayBlackEvent.PlaybackTakePictureFail, null);
                } finally {
                    // Recycled on every path after compress, since the bitmap is not handed on.
                    bitmap.recycle();
                }
            }
        });
    }

    /**
     * Records the played stream to path + time + ".mp4"; the file is opened on the first data, and
     * each block written sends Recording with the elapsed time ("mm:ss") to handler.
     */
    public void onStartLocalRecord(String path, Handler handler) {
        // Before init the call does nothing.
        if (mPlayer == null) {
            return;
        }
        // Closes any recording still running, so only one file is open at a time.
        onStopLocalRecord();
        // Cleared so a recording that never gets data leaves no path from the previous one.
        PLAYBACK_RECORD_FILE_PATH = null;
        recordStartTime = System.currentTimeMillis();
        // Set before the SDK starts calling back, because the callback drops every block unless
        // the state is Recording.
        mRecordState = RecordState.Recording;
        mPlayer.startLocalRecord(new RecordCallback(path, handler));
    }

    public void onStopLocalRecord() {
        // Does nothing unless recording, so it is safe to call repeatedly, as onReleaseEzPlay
        // does.
        if (mRecordState != RecordState.Recording) {
            return;
        }
        // Close is set before the SDK is stopped, so blocks arriving meanwhile are dropped instead
        // of written.
        mRecordState = RecordState.Close;
        if (mPlayer != null) {
            mPlayer.stopLocalRecord();
        }
        closeRecordFile();
    }

    /**
     * Shares the monitor with the callback's synchronized block, so a close can never interleave
     * with a write.
     */
    private synchronized void closeRecordFile() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Lg.e(TAG, "close record exception: " + e.getMessage());
            }
            outputStream = null;
        }
    }

    private class RecordCallback implements EZOpenSDKListener.EZStandardFlowCallback {
        private final String path;
        private final Handler handler;

        RecordCallback(String path, Handler handler) {
            this.path = path;
            this.handler = handler;
        }

        @Override
        public void onStandardFlowCallback(int type, byte[] data, int len) {
            // Locks the outer instance, the same monitor closeRecordFile uses.
            synchronized (EzPlaybackControl.this) {
                if (mRecordState != RecordState.Recording) {
                    return;
                }
                try {
                    if (outputStream == null) {
                        // The file is named at the first block, not at onStartLocalRecord; path is
                        // a plain prefix, so it must end with its own separator.
                        PLAYBACK_RECORD_FILE_PATH = path + DateHelper.getCurrentTime() + ".mp4";
                        outputStream = new FileOutputStream(PLAYBACK_RECORD_FILE_PATH);
                    }
                    outputStream.write(data, 0, len);
                    send(handler, PlayBlackEvent.Recording,
                            DateHelper.getTimeDiffe(recordStartTime, System.currentTimeMillis()));
                } catch (IOException e) {
                    // A failed open or write ends the recording on this side: later blocks are
                    // dropped and the screen gets RecordException.
                    Lg.e(TAG, "record exception: " + e.getMessage());
                    mRecordState = RecordState.Close;
                    closeRecordFile();
                    send(handler, PlayBlackEvent.RecordException, null);
                }
            }
        }
    }

    /**
     * The event code becomes Message.what and obj its payload; with a null handler the event is
     * lost.
     */
    private static void send(Handler handler, PlayBlackEvent event, Object obj) {
        if (handler != null) {
            Message.obtain(handler, event.getEventCode(), obj).sendToTarget();
        }
    }

    public enum PlaybackState {
        Init, Playing, Pause, Stop
    }

    public enum RecordState {
        Recording, Close
    }

    public enum SoundState {
        OPEN, CLOSE
    }

    /**
     * Messages to the playback screen. The ErrorCode events carry the camera cloud's error code.
     */
    public enum PlayBlackEvent {
        /**
         * The 5xx codes are this class's own events; the ErrorCode events share the SDK's error
         * codes, so intMapValue can turn a thrown error code into an event.
         */
        DelayedHideEvent(501), PlaybackVideoSuccess(502), PlayBacking(503), Recording(504),
        SearchRecordListSuccess(505), SearchOfTimeRecordSuccess(506), NotSearchRecord(507),
        PlayBackEnd(508), ResumePlayBack(509), PlaybackTakePictureSuccess(510),
        PlaybackTakePictureFail(511), GetRecordException(512), RecordException(513),
        ErrorCode380209(380209), ErrorCode380213(380213), ErrorCode379999(379999);

        private final int eventCode;

        PlayBlackEvent(int eventCode) {
            this.eventCode = eventCode;
        }

        public int getEventCode() {
            return eventCode;
        }

        /**
         * The event with this code, or null.
         */
        public static PlayBlackEvent intMapValue(int code) {
            // Linear search over all values; the first event whose code matches wins, and an
            // unknown code gives null.
            for (PlayBlackEvent event : values()) {
                if (event.eventCode == code) {
                    return event;
                }
            }
            return null;
        }
    }
}
