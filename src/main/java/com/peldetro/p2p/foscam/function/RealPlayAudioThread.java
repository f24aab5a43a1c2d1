/*
 * Plays the camera's live audio. init prepares a large FrameData buffer and a mono 16-bit 8 kHz
 * streaming AudioTrack. run then polls the SDK for audio frames through FoscamDeviceManager's
 * handle and writes each nonempty frame to the track. init must be called before start, since it
 * sets isRunning and creates the buffer and the track. stopRun clears the flag and, under the same
 * lock that run holds for each iteration, stops and releases the track, so the release never lands
 * in the middle of a write.
 */
package com.peldetro.p2p.foscam.function;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.FrameData;
import com.peldetro.helper.Lg;

public class RealPlayAudioThread extends Thread {
    private final static String TAG ="RealPlayAudioThread";

    private AudioTrack mAudioTrack;
    private FrameData mFramedata;
    final int sampleRateInHz = 8000;
    /**
     * Fallback size used when getMinBufferSize reports an error or zero.
     */
    final int defaultBufSize = 1486;
    private Object mAudioPlayLock = new Object();
    private boolean isRunning = false;

    public RealPlayAudioThread() {
        super("RealPlayAudioThread");
    }

    public void init() {
        Lg.e(TAG, "create preview audio thread.");
        isRunning = true;
        mFramedata = new FrameData();
        // Destination buffer of 3 × 1024 × 1024 = 3,145,728 bytes that GetAudioData fills; len
        // gives the number of bytes used.
        byte[] data = new byte[1024 * 1024 * 3];
        mFramedata.data = data;
        //配置播放器
        int bufsize = AudioTrack.getMinBufferSize(sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufsize == AudioTrack.ERROR || bufsize == 0) {
            bufsize = defaultBufSize;
        }

        // The track buffer is four times the minimum, for example 4 × 1486 = 5944 bytes when the
        // fallback is used.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufsize * 4, AudioTrack.MODE_STREAM);
        //开始播放
        if (mAudioTrack.getState() == 0) {
            Lg.e(TAG, "audio track init failed.");
            mAudioTrack.release();
        } else {
            mAudioTrack.play();
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            synchronized (mAudioPlayLock) {
                if (!isRunning)
                    return;
                FosSdkJNI.GetAudioData(FoscamDeviceManager.getInstance().getFoscamHandler(), mFramedata);
                if (mFramedata != null && mFramedata.len > 0) {
                    // Frames that arrive while the track is paused are dropped, not queued.
                    if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED)
                        mAudioTrack.write(mFramedata.data, 0, mFramedata.len);
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        Lg.e(TAG, " break real play audio thread.");
    }

    public void stopRun() {
        isRunning = false;
        Log.e(TAG, "enter  StopRun().");
        synchronized (mAudioPlayLock) {
            Log.e(TAG, "StopRun().");
            if (mAudioTrack != null && mAudioTrack.getState() == 1) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        }
    }
}
