/*
 * Runs one camera's live stream through a single EZOpenSDK player. Initia stores a context, device
 * record and handler in static fields, and the singleton's methods read them to build the player
 * on a background executor, attach the surface and handler, and start real play. A shared int
 * preview state gates stopping, resuming, voice talk and recording, and every player action
 * returns early while the player is null. Local recording writes the SDK's stream chunks to a file
 * opened on the first chunk, while two timers sample traffic counters for a speed readout and a
 * mobile-data limit event. Results reach callers as Handler messages, and Initia must run before
 * onStartPreview.
 */
package com.peldetro.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.peldetro.data.SingleDevice;
import com.peldetro.helper.DateHelper;
import com.peldetro.helper.Lg;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.C;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EzVideoControl {

    private static String TAG = "EzVideoControl";

    private static Context mContext; // 活动显示用的句柄
    /**
     * Device record set by Initia; onStartPreview and selectEzVideoLevel read its serial and
     * camera number from it.
     */
    private static SingleDevice mEzDevInfo;
    private static Handler mHandler;
    /**
     * The one player shared by every method; onStartPreview replaces it on each start and
     * releaseEzPlayer releases it through the SDK and nulls it.
     */
    private static EZPlayer mEZplayer;

    /**
     * Values used here: 0 after a failed start, 1 while starting, 2 after onStopPreview, 3 checked
     * as playing, and 0, 4 or 5 restart in onEzResume; this class itself only assigns 0, 1 and 2,
     * so the others arrive through setPreviewState.
     */
    private static int mState;      // 当前设备的 预览/录像 状态
    private static SurfaceHolder mRealPlayHoler;

    /**
     * Path of the file the current recording writes to, set when its first chunk arrives; each new
     * recording overwrites it.
     */
    public static String RECORD_FILE_PATH;
    public static int mPortraitModWidth = 600;          // 视频竖屏模式下的宽
    public static int mPortraitModHeight = 200;         // 视频竖屏模式下的高
    private static boolean mOpenSound; // 是否打开声音
    private EZDeviceInfo mEzDeviceInfo;
    private EZCameraInfo mEzCameraInfo;
    /**
     * Tracks the sound state so openSound and closeSound are only called on a change.
     */
    private State preSoundState = State.CLOSE;
    public State mTalkState = State.CLOSE;
    private static int recordInterval = 120;
    // 当前播放器的录制状态(开始，录制中，关闭)
    private RecordState mRecordState = RecordState.Close;
    /**
     * Recording file stream, opened lazily by RecordCallback and closed and nulled by
     * onStopLocalRecord.
     */
    private OutputStream outputStream = null;

    /**
     * Static flag read by both traffic timers; once true, each timer cancels its own task on its
     * next tick.
     */
    private static  boolean stopListen = false;

    //数据统计定时器
    private Timer timer,timer2;

    private static EzVideoControl instance;
    /**
     * Start of the current recording in epoch milliseconds; each callback measures elapsed time
     * from it.
     */
    private long recordStartTime;
    private long recordEndTime;

    private EzVideoControl() { }

    /**
     * Creates the instance on first call and returns the same one until release clears it.
     */
    public static EzVideoControl getI() {
        if (instance == null) {
            instance = new EzVideoControl();
        }
        return instance;
    }

    /**
     * The values are static, so every instance sees them; onStartPreview returns early while the
     * device is still null.
     */
    public static void Initia(Context context, SingleDevice info, Handler handler) {
        mContext = context;
        mEzDevInfo = info;
        mHandler = handler;
    }

    /**
     *  释放对象
     */
    public static void release() {
        // Only the static references and the singleton are cleared; the player, timers and
        // recording stream are handled by releaseEzPlayer, stopFlowListen and onStopLocalRecord.
        mContext = null;
        mEzDevInfo = null;
        mHandler = null;
        instance = null;
    }

    public void setPreviewState(int i) {
        mState = i;
    }

    public int getPreviewState() {
        return mState;
    }

    /**
     *  设置预览视图容器
     *
     * @param holder SurfaceHolder 句柄
     */
    public void setSurfaceHold(SurfaceHolder holder) {
        // The holder is kept even with no player, so the next onStartPreview attaches it to the
        // new player.
        if (mEZplayer != null) {
            mEZplayer.setSurfaceHold(holder);
        }
        mRealPlayHoler = holder;
    }

    /**
     *  销毁 视图容器对象
     */
    public void destroySurfaceHold() {
        Lg.i(TAG, "destroySurfaceHold mRealPlayHoler is null");
        if (mEZplayer != null) {
            mEZplayer.setSurfaceHold(null);
        }
        // Forgetting the holder means a later start hands the new player a null surface until
        // setSurfaceHold is called again.
        mRealPlayHoler = null;
    }

    /**
     * 当页面重获光的时候开始预览直播
     */
    public void onStartPreview() {
        // 1：开始中，3：播放中
        if (mState != 1 && mState != 3) {

            // The state is set to starting only after the checks below pass, so a missing device
            // or camera number does not block later starts.
            if (mEzDevInfo == null) return;
            final String cameraId = mEzDevInfo.getIpcCameraNo();
            if (cameraId == null || cameraId.isEmpty()) return;
            // Marking the start before submitting keeps a second call from queuing another player
            // while this one is still being built.
            mState = 1;

            // Player creation and startRealPlay run on the executor; any exception resets the
            // state to 0 and sends the NullPlayer message to the stored handler.
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Lg.i(TAG, "create Player 实例时，mContext：" + mContext.toString());
                        Lg.i(TAG, "create Player 实例时，cameraId：" + cameraId);
                        // The old player is released first so only one player holds the surface
                        // and handler.
                        if (mEZplayer != null) {
                            releaseEzPlayer();
                        }
                        // Integer.valueOf throws NumberFormatException for a non-numeric camera
                        // number, which the catch below turns into a failed start.
                        mEZplayer = EZOpenSDK.getInstance().createPlayer(
                                mEzDevInfo.getIpcDeviceSerial(),
                                Integer.valueOf(cameraId));
                        // 设置验证码
                        String verifyCode = MySampleDate.get().getStringValue(
                                mEzDevInfo.getIpcDeviceSerial());
                        // Falls back to a fixed code when nothing is stored under this device
                        // serial.
                        if (TextUtils.isEmpty(verifyCode)) verifyCode = "AAAAAA";
                        if (mEZplayer != null) {
                            mEZplayer.setPlayVerifyCode(verifyCode);
                        }

                        if (mEZplayer == null) {
                            Lg.e(TAG, " create Player实例 为空");
                            mState = 0;
                            sendMsg(C.NullPlayer, mHandler);
                            return;
                        }

                        if (mEZplayer == null) return;

                        // Handler and surface are attached before startRealPlay so the player has
                        // both when play begins.
                        Lg.i(TAG,
                                "设置Handler是否成功 :" + mEZplayer.setHandler(mHandler));
                        Lg.i(TAG,
                                "设置Surface hold是否成功 : "
                                        + mEZplayer.setSurfaceHold(mRealPlayHoler));

                        Lg.i(TAG, "mEZplayer :" + mEZplayer.toString());
                        // startRealPlay's result is only concatenated into a string; mState stays
                        // 1 here until something sets 3 through setPreviewState.
                        Lg.i(TAG, "是否开启预览:" + mEZplayer.startRealPlay());

                        Lg.i(TAG, "开启中....");

                    } catch (Exception e) {
                        Lg.e(TAG, " EzPlayer exception :" + e.getMessage());
                        mState = 0;
                        sendMsg(C.NullPlayer, mHandler);
                    }
                }
            });
        }
    }

    // 停止预览
    public void onStopPreview() {
        if (mEZplayer == null) {
            return;
        }
        // State 2 means already stopped, so a repeated stop skips the SDK call.
        if (mState == 2) return;
        onStopSound(); // 停止预览时需要先关闭音频
        mEZplayer.stopRealPlay();
        mState = 2;

        Lg.i(TAG, "stop preview");
    }

    /**
     * 获取当前声音状态
     */
    public State getPreSoundState() {
        return preSoundState;
    }

    /**
     * 在预览/回放状态下，可以调用 closeSound 关闭声音播放。
     * closeSound （在预览或回放状态下使用）
     */
    private void onStopSound() {
        // closeSound is only called when the tracked state is OPEN, and the state becomes CLOSE
        // either way.
        if (mEZplayer == null) return;
        if (preSoundState == State.OPEN) {
            mEZplayer.closeSound();
        }
        preSoundState = State.CLOSE;
    }

    /***
     *  在预览/回放状态下，调用 openSound 打开声音播放。
     *  openSound （在预览或回放状态下使用）
     */
    private void onOpenSound() {
        // openSound is only called from CLOSE, so repeated opens do not reach the SDK.
        if (mEZplayer == null) return;
        if (preSoundState == State.CLOSE) {
            mEZplayer.openSound();
        }
        preSoundState = State.OPEN;
    }

    /**
     * 设置开关声音
     *
     * @param state    状态：OPEN / CLOSE
     */
    public void onSetPreViewSound(State state) {
        // START has no case, so passing it leaves the sound unchanged.
        switch (state) {
            case OPEN:
                onOpenSound();
                break;
            case CLOSE:
                onStopSound();
                break;
        }
    }

    /**
     * Shared by the sound and voice-talk states; only OPEN and CLOSE are assigned in this class.
     */
    public enum State {
        START,
        OPEN,
        CLOSE
    }

    /**
     * Surface and handler are detached before the SDK releases the player, and the field is nulled
     * so every other method sees no player.
     */
    public void releaseEzPlayer() {
        if (mEZplayer == null) return;
        mEZplayer.setSurfaceHold(null);
        mEZplayer.setHandler(null);
        EZOpenSDK.getInstance().releasePlayer(mEZplayer);
        mEZplayer = null;
    }

    /**
     * Maps level 0, 1 and 2 to the fluent, balanced and HD SDK levels and applies it for the
     * stored device on the executor.
     */
    public void selectEzVideoLevel(final int level, final Handler handler) {
        if (mEZplayer == null) {
            return;
        }
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                Lg.i(TAG, "select EZVideoLevel :" + level);
                EZConstants.EZVideoLevel videoLevel = null;
                switch (level) {
                    case 0:
                        videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                        break;
                    case 1:
                        videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
                        break;
                    case 2:
                        videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
                        break;
                }
                try {
                    Lg.i(TAG, "视频等级 :" + level);
                    Lg.i(TAG, "select EZVideoLevel :" + videoLevel.toString());
                    // True sends the success message carrying the level as a string after 400 ms,
                    // false sends the fail message after 400 ms, and a BaseException sends the
                    // fail message at once.
                    boolean b = EZOpenSDK.getInstance().setVideoLevel(
                            mEzDevInfo.getIpcDeviceSerial(),
                            Integer.valueOf(mEzDevInfo.getIpcCameraNo()),
                            videoLevel.getVideoLevel());
                    Lg.i(TAG, "设置视频模式是否成功 :" + b);
                    if (b) {
                        sendMsgWithDelay(C.SetVedioLevelSuccess,
                                String.valueOf(level), handler, 400);
                    } else sendMsgWithDelay(C.SetVedioLevelFail, handler, 400);
                } catch (BaseException e) {
                    Lg.i(TAG, "set EZVideoLevel Exception");
                    sendMsg(C.SetVedioLevelFail, handler);
                }
            }
        });

    }

    /**
     * 页面恢复时，按当前状态重新开始预览
     */
    public void onEzResume() {
        // Restarts only when a player still exists and the state is 0, 4 or 5; onStartPreview then
        // releases that player and builds a new one.
        if (mEZplayer == null) {
            return;
        }
        Lg.i(TAG, "EzResume State :" + mState);
        if (mState == 0
                || mState == 4
                || mState == 5) {
            onStartPreview();
        }
        Lg.i(TAG, "onEzResume");
    }

    /**
     * 截图并保存为 jpg 文件
     */
    public void captureEzPicture(final String filePath, final String fileName, final Handler handler) {
        if (mEZplayer == null) {
            return;
        }
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                // The name is fileName plus MMdd_HHmmss in US locale, so two captures in the same
                // second share a name and createNewFile makes the second one return.
                String time = new SimpleDateFormat("MMdd_HHmmss", Locale.US)
                        .format(new Date(System.currentTimeMillis()));
                String pictureName = fileName + time + ".jpg";
                Lg.i(TAG, "capture Picture file name : " + pictureName);
                Lg.i(TAG, "capture Picture file path : " + filePath);
                File file = new File(filePath, pictureName);
                try {
                    // 文件已存在时不再截图
                    if (!file.createNewFile()) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null bitmap ends the task with no message, leaving the empty file that
                // createNewFile made.
                Bitmap bitmap = mEZplayer.capturePicture();
                if (bitmap == null) {
                    return;
                }
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    // Quality 100 is the top JPEG setting; the bitmap is recycled and nulled so
                    // the finally block does not recycle it a second time.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    bitmap.recycle();
                    bitmap = null;
                    // The success message carries the file's absolute path.
                    sendMsg(C.CapturePictureSuccess, file.getAbsolutePath(), handler);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when the stream could not be opened, so the bitmap is still freed.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    public enum PTZ {
        /**
         * Each direction carries the int returned by get(): Up 0, Down 1, Left 2, Right 3.
         */
        Left(2), Right(3), Up(0), Down(1);
        private int index;

        PTZ(int i) {
            this.index = i;
        }

        public int get() {
            return index;
        }
    }
    public State getVoiceTalkState() {
        return mTalkState;
    }

    public void onStartVoiceTalk(Handler handler) {
        // This returns when the player is null or not playing.
        if (mEZplayer == null || mState != 3) {
            return;
        }
        if (mState == 3) {
            // On failure the stop call resets mTalkState to CLOSE before the fail message goes
            // out.
            if (mEZplayer.startVoiceTalk()) {
                Lg.i(TAG, "start talk success !");
                sendMsg(C.startVoiceTalkSuccess,handler );
                mTalkState = State.OPEN;
            } else {
                Lg.e(TAG, "start take fail !");
                onStopVoiceTalk(handler);
                sendMsg(C.startVoiceTalkFail, handler);
            }
        }
    }

    public void onStopVoiceTalk(Handler handler) {
        if (mEZplayer == null) { return; }
        // stopVoiceTalk is called even when no talk was started, and the state becomes CLOSE
        // regardless.
        mEZplayer.stopVoiceTalk();
        mTalkState = State.CLOSE;
        Lg.i(TAG, " stop talk !");
    }


    /**
     * The SDK is queried twice, once for the string built just above and once for the camera list,
     * and the first camera is kept; a BaseException stores and returns null.
     */
    private EZCameraInfo obtainEzCameraInfo(String serial) {
        Lg.i(TAG,  "获取摄像头信息的参数:" + serial);
        try {
            Lg.e(TAG, "获取摄像头信息: "
                    + EZOpenSDK.getInstance().getDeviceInfo(serial));

            mEzCameraInfo = EZOpenSDK.getInstance().getDeviceInfo(serial)
                    .getCameraInfoList().get(0);
        } catch (BaseException e) {
            mEzCameraInfo = null;
            Lg.e(TAG,  "获取 Camera Info Exception: " + e.getMessage());
        }
        return mEzCameraInfo;
    }


    //  调用 EzvizPTZ 对象进行云台操作
    public void onEzControlPTZ(
            String cameraNo, String serial, int direction, boolean isStart,
            Handler handler) {
        // All arguments pass straight through; the stored device and player are not used.
        EzvizPTZ.I().
                onPTZControl(cameraNo, serial, direction, isStart, handler);
    }

    /**
     * Only fills mEzCameraInfo on the executor; nothing is returned or sent to a handler.
     */
    public void isEzDevSupportPTZ(final String devSerial) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                obtainEzCameraInfo(devSerial);
            }
        });
    }

    public RecordState getRecordState() {
        return mRecordState;
    }

    /**
     * Start is set on request, Recording after the first chunk is written, Close after a stop or a
     * failed write.
     */
    public enum RecordState {
        Start, Recording, Close
    }

    public void onStopLocalRecord() {
        // Stops only from Start or Recording, so repeated calls return early.
        if (mEZplayer == null || (mRecordState != RecordState.Recording 
        	&& mRecordState != RecordState.Start)) return;
        Lg.i(TAG, "Stop Local Record");
        mEZplayer.stopLocalRecord();
        // State moves to Close before the stream is closed, so callbacks arriving afterwards
        // return at their first check.
        mRecordState = RecordState.Close;
        // The stream is flushed, closed and dropped here.
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
    }

    /**
     * A recording already in Recording is stopped first, closing its stream so the next callback
     * opens a fresh file.
     */
    public void onStartLocalRecord(String recordFileName) {
        if (mEZplayer != null && mRecordState == RecordState.Recording) {
            onStopLocalRecord();
        }
        // This time is the base for the elapsed time every callback reports.
        recordStartTime = System.currentTimeMillis();
        mRecordState = RecordState.Start;
        mEZplayer.startLocalRecord(new RecordCallback(recordFileName));
    }

    /**
     * Receives stream chunks from the SDK; arg1 holds the bytes and arg2 how many of them to
     * write.
     */
    private class RecordCallback  implements EZOpenSDKListener.EZStandardFlowCallback {
        String fileName;
        String recordFileName;
        /**
         * The name passed in becomes the path prefix of the recording file.
         */
        public RecordCallback (String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onStandardFlowCallback(
                int arg0, byte[] arg1, int arg2) {

            // Chunks are dropped after a stop, and whenever the preview state is not 3.
            if (mRecordState == RecordState.Close) return;
            // 仅在播放中(3)写入录像数据
            if (mState != 3)
                return;
            Lg.i(TAG, "on Output Data !");

            // The file is created on the first chunk that passes the checks, named as the prefix
            // plus DateHelper's current time plus .mp4.
            if (outputStream == null) {
                RECORD_FILE_PATH = fileName + DateHelper.getCurrentTime()
                        + ".mp4";

                File file = new File(RECORD_FILE_PATH);
                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // A file that cannot be opened stops the recording and sends RecordException
                    // with no text.
                    Lg.e(TAG,
                            "build output stream fail :" + e.getMessage());
                    onStopLocalRecord();
                    mRecordState = RecordState.Close;
                    sendMsg(C.RecordException, mHandler);
                    return;
                }
            }

            try{
                Lg.i(TAG, "Recording.... ");
                // Each chunk sends the Recording message with the time from recordStartTime to
                // now, formatted by DateHelper.
                recordEndTime = System.currentTimeMillis();
                String time = DateHelper.getTimeDiffe(
                        recordStartTime, recordEndTime);

                Lg.i(TAG, "Recording time : " + time);
                outputStream.write(arg1, 0, arg2);
                // The first successful write moves the state from Start to Recording.
                mRecordState = RecordState.Recording;
                sendMsg(C.Recording, time, mHandler);
            }catch (IOException e) {
                Lg.e(TAG, "record exception :\n" + e.getMessage());
                // A failed write stops the recording, which closes the stream, and passes the
                // exception text on.
                onStopLocalRecord();
                sendMsg(C.RecordException, e.getMessage(), mHandler);
            }
        }
    }

    /**
     * Flushes and closes the stream like the end of onStopLocalRecord, but leaves the recording
     * state and the player untouched.
     */
    private void packLocalRecord() {
        if (outputStream == null) return;
        try {
            Lg.i(TAG, "pack Local Record");
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            outputStream = null;
        }
    }

    /**
     *  Handler 消息触发方法
     *
     * @param what      消息id
     * @param obj       需要传递的参数对象
     * @param handler   触发对象
     */
    private void sendMsg(int what, String obj, Handler handler) {
        // Message.obtain takes a message from the shared pool; handler must be non-null or
        // sendMessage throws.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * The delay is in milliseconds from now, as sendMessageDelayed takes it.
     */
    private void sendMsgWithDelay(int what, Object obj, Handler handler,
                                  long delay) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessageDelayed(message, delay);
    }

    // 携带两个参数
    private void sendMsg(int what, String obj, int obj2, Handler handler) {
        // The int goes in arg1, next to the string in obj.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        message.arg1 = obj2;
        handler.sendMessage(message);
    }

    private void sendMsg(int what, int arg, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        // The int is boxed into obj, not arg1, so receivers read it as an Integer.
        message.obj = arg;
        handler.sendMessage(message);
    }

    /**
     * Only the what code is set; obj and the args keep their Message defaults.
     */
    private void sendMsg(int what, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    private void sendMsgWithDelay(int what, Handler handler, long delay) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessageDelayed(message, delay);
    }
    
    /**
     * Both methods are called on Timer threads, not the main thread: update gets the speed text,
     * and overFlow fires once the mobile limit is passed.
     */
    public interface OnOverFlow {
        void update(Object data);

        void overFlow();
    }

    /**
     * Cancels timers from any earlier call and starts two new ones that first fire after 100 ms
     * and then every 2 s; limit is captured once, while the zero check and the flowRemind flag are
     * read on every tick.
     */
    public void startFlowListen(final OnOverFlow onOverFlow) {
        //控制开关
        stopListen = false;
        //流量上线（M）
        final int limit = ComBase.flowRemindLimit;
        //瞬时网速监听器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopListen) {
                    //瞬时流量监测
                    long totalSize = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                    long startTime = System.currentTimeMillis();    //开始统计时间
                    try {
                        // The sleep runs on the timer thread, so each tick uses about one second
                        // of its 2 s period.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int speed = (int) ((((TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
                            - totalSize) / 1024.0f)/ ((System.currentTimeMillis() - startTime) / 1000)));  //每秒的网速
                    String s=speed+"kB/s";
                    onOverFlow.update(s);
                }else {
                    // TimerTask.cancel stops only this task; the Timer itself is not cancelled
                    // here.
                    cancel();
                }
            }
        }, 100, 2000);

        //总流量监听器
        final long initFlow = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();//数据流量（收发），不包括WIFI
        //流量监听器总流量,未达上限
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
        // The mobile baseline is taken once when listening starts, so the count covers only mobile
        // bytes since this call, not WiFi.
        timer2 = new Timer();

        timer2.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopListen) {
                    long mFlow = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                    // limit is in megabytes: with limit 50 the event fires once mobile traffic
                    // since start passes 52428800 bytes.
                    if (mFlow - initFlow > limit * 1024L * 1024L) {
                        // Firing needs a nonzero limit and the reminder flag on; setting
                        // stopListen then ends both tasks on their next tick, so the event fires
                        // at most once per start.
                        if (ComBase.flowRemindLimit != 0 && ComBase.flowRemind) {
                            onOverFlow.overFlow();
                            stopListen = true;
                        }
                    } else {
                        // Below the limit, usage since start is logged in megabytes.
                        Log.d("Ban", (mFlow - initFlow) / 1024.0f / 1024.0f + "Byte");
                    }
                }else {
                    cancel();
                }
            }
        }, 100, 2000);
    }

    //数据统计停止
    public void stopFlowListen() {
        // Only sets the flag; each timer cancels its task on its next tick, up to 2 s later.
        stopListen =true;
    }
    
    public boolean isStopListen() {
    	return stopListen;
    }

}
