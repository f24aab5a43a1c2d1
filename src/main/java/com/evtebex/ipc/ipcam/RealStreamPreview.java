/*
 * Wraps native calls that start and stop live play, local recording and two-way voice, and turns
 * native events into three optional listener callbacks. The start, record and voice calls return
 * their int result straight from native code. For play start, the later MEDIA_STARTED event also
 * carries a code, which is passed to OnPlayStartListener. Events arrive through StreamPreview's
 * handler, so the listeners run on the looper of the thread that built this object.
 */
package com.evtebex.ipc.ipcam;

/**
 * Live stream of the logged-in device (DeviceLogin) into the current StreamView, with recording and
 * talk. PlayStart returns at once; its result comes to OnPlayStartListener.
 */
public class RealStreamPreview extends StreamPreview {
    public interface OnPlayStartListener {
        void onPlayStart(int ret);
    }

    public interface OnPreviewErrorListener {
        void onError();
    }

    public interface OnRecordErrorListener {
        void onError();
    }

    private OnPlayStartListener mOnPlayStartListener;
    private OnPreviewErrorListener mOnPreviewErrorListener;
    private OnRecordErrorListener mOnRecordErrorListener;

    public void setOnPlayStartListener(OnPlayStartListener listener) {
        mOnPlayStartListener = listener;
    }

    public void setOnPreviewErrorListener(OnPreviewErrorListener listener) {
        mOnPreviewErrorListener = listener;
    }

    public void setOnRecordErrorListener(OnRecordErrorListener listener) {
        mOnRecordErrorListener = listener;
    }

    public int PlayStart(String user, String passwd, int channel, int quality) {
        return native_PlayStart(user, passwd, channel, quality);
    }

    public void PlayStop() {
        native_PlayStop();
    }

    public int RecordStart(String recordPath, int type) {
        return native_RecordStart(recordPath, type);
    }

    public int RecordStop() {
        return native_RecordStop();
    }

    public int VoiceStart() {
        return native_VoiceStart();
    }

    public int VoiceStop() {
        return native_VoiceStop();
    }

    /**
     * Runs on the handler's looper, not on the native thread. Event codes other than the three
     * below are dropped, and a listener left null, or set back to null, just skips its event.
     */
    @Override
    void onEvent(int what, int arg1) {
        switch (what) {
        case CallBackMessage.MEDIA_STARTED:
            if (mOnPlayStartListener != null)
                mOnPlayStartListener.onPlayStart(arg1);
            break;
        case CallBackMessage.MEDIA_REMOTE_FAILED:
            if (mOnPreviewErrorListener != null)
                mOnPreviewErrorListener.onError();
            break;
        case CallBackMessage.MEDIA_RECORD_ERROR:
            if (mOnRecordErrorListener != null)
                mOnRecordErrorListener.onError();
            break;
        }
    }

    private native int native_PlayStart(String user, String passwd, int channel, int quality);
    private native void native_PlayStop();
    private native int native_RecordStart(String recordPath, int type);
    private native int native_RecordStop();
    private native int native_VoiceStart();
    private native int native_VoiceStop();
}
