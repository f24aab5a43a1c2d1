/*
 * Captures microphone audio and sends it to the camera for two-way talk. initRun sets isRunning
 * and builds an 8 kHz 16-bit AudioRecord; on Jelly Bean and later it uses the voice-communication
 * source and turns on echo cancellation. startTalk begins recording if the recorder initialized.
 * run then reads 960-byte blocks and passes each to FosSdkJNI.SendTalkData until stopTalk clears
 * the flag, after which run itself stops and releases the recorder. The call order is initRun,
 * startTalk, start.
 */
package com.peldetro.p2p.foscam.function;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.helper.Lg;

public class RealPlayTalkThread extends Thread {
    private final static String TAG ="RealPlayTalkThread";

    private AudioRecord mAudioRecord = null;
    /**
     * 960 bytes of 16-bit samples is 480 samples, which is 60 ms at 8000 Hz.
     */
    int length = 960;
    byte[] buffer = new byte[length];
    private boolean isRunning = false;
    final int sampleRateInHz = 8000;
    public AcousticEchoCanceler canceler;

    public RealPlayTalkThread() {
        super("RealPlayTalkThread");
    }

    public void initRun() {
        isRunning = true;
        int bufsize = AudioRecord
                .getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_DEFAULT,
                        AudioFormat.ENCODING_PCM_16BIT);
        // VOICE_COMMUNICATION is chosen from API 16 on, the same level the echo canceller block
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    sampleRateInHz, AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT, bufsize * 15);
        else
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,sampleRateInHz, AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT, bufsize * 15);

        //开启回声消除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                if (AcousticEchoCanceler.isAvailable()) {
                    canceler = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
                    Lg.e(TAG,"canceler = " +canceler);
                    // AcousticEchoCanceler.create returns null when the effect cannot be created,
                    // so enabling it is guarded.
                    if (canceler != null) {
                        canceler.setEnabled(true);
                    }
                }
            }
    }

    public void startTalk() {
        if (mAudioRecord == null)
            return;
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
            mAudioRecord.startRecording();
    }

    public void stopTalk() {
        Lg.e(TAG,"stopTalk()");
        isRunning =false;
    }

    @Override
    public void run() {
        while (isRunning) {
            int bufferReadResult = mAudioRecord.read(buffer, 0, length);
            // The whole 960-byte buffer is sent whenever the read returned a positive count.
            if (bufferReadResult > 0)
                FosSdkJNI.SendTalkData(FoscamDeviceManager.getInstance().getFoscamHandler(), buffer, length);
        }
        // Release happens on this thread after the loop, so stopTalk only has to clear the flag;
        // state 1 is AudioRecord.STATE_INITIALIZED.
        if (mAudioRecord != null && mAudioRecord.getState() == 1) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }
        Log.e(TAG, "Talk thread is break.");
    }
}
