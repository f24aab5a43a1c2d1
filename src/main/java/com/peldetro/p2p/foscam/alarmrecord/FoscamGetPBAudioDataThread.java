/*
 * Reads alarm-record playback audio frames from the Foscam SDK on its own thread and writes them
 * into a streaming AudioTrack as 8 kHz mono 16-bit PCM. init must run before start: it sets
 * isRunning and creates and starts the track, which the cleanup after the loop dereferences. The
 * loop pulls frames until stopRun clears the flag, then stops, flushes and releases the track.
 */
package com.peldetro.p2p.foscam.alarmrecord;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.FrameData;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;

/*
 * 开启一个线程，通过AudioTrack类播放回放音频数据。
 */
public class FoscamGetPBAudioDataThread extends Thread {

    private static final String TAG = "FoscamPBAudioThread";

    final int sampleRateInHz = 8000;
    /**
     * Buffer size used when getMinBufferSize reports an error or zero.
     */
    final int defaultBufSize = 960;
    private int mTotalFrame = 0;
    private int mTotalTime = 0;
    private boolean isRunning = false;
    /**
     * Reset to 20 on every fetched frame and reduced by one for each empty frame after the first.
     */
    private int cacheCountDown = 20;
    private int mPlayDelay = 0;
    private boolean isReceivedFirstFrameData = false;
    private AudioTrack mAudioTrack;

    public FoscamGetPBAudioDataThread(int totalFrame, int totalTime) {
        super(TAG);
        mTotalFrame = totalFrame;
        mTotalTime = totalTime;
        // Integer division, and totalFrame must not be zero. Example: totalTime 10000 and
        // totalFrame 500 give a delay of 20.
        mPlayDelay = mTotalTime / mTotalFrame;
    }

    public FoscamGetPBAudioDataThread() {
        super(TAG);
    }

    public void init() {
        isRunning = true;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioTrack.ERROR || minBufferSize == 0) {
            minBufferSize = defaultBufSize;
        }
        // 构造指定音频流类型、采样率，声道数，编码格式的音频播放类
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 4, AudioTrack.MODE_STREAM);
        // A track that fails to initialize is released and the thread is marked as not running.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
            isRunning = false;
        } else {
            // Playback starts here, so data is heard as soon as run writes it.
            mAudioTrack.play();
        }
    }

    @Override
    public void run() {
        Lg.e(TAG, "RUN audio thread.");

        FrameData frameData = new FrameData();
        Integer shortCmd = new Integer(-1);
        while (isRunning) {
            try {

                // The device handle is looked up on every call rather than cached; a non-zero
                // result retries at once with no sleep.
                int ipcRet = FosSdkJNI.GetAudioPBData(FoscamDeviceManager.getInstance().getFoscamHandler(), frameData, shortCmd);
                if (ipcRet != 0) {
                    continue;
                }
                // A negative length counts as an empty frame: before the first real frame it is
                // skipped without sleeping, afterwards the thread waits mPlayDelay.
                if (frameData.len < 0) {
                    if (isReceivedFirstFrameData) {
                        cacheCountDown--;
                        SystemClock.sleep(mPlayDelay);
                    }
                    continue;
                }
                cacheCountDown = 20;
                if (!isReceivedFirstFrameData) {
                    isReceivedFirstFrameData = true;
                }
                // Rechecked after the fetch so that a stopRun during the call skips the write.
                if (!isRunning) {
                    break;
                }
                if (frameData.data != null) {
                    // While the track is paused, fetched frames are discarded rather than queued.
                    if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                        mAudioTrack.write(frameData.data, 0, frameData.len);
                    } else {
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 释放资源，末尾必须要调用
        if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.flush();
            mAudioTrack.release();
        }
        frameData.data = null;
        Lg.e(TAG, "Break PB audio Thread.");
    }

    public void stopRun() {
        isRunning = false;
    }
}
