package com.evtebex.ipc.ipcam;

/**
 * Recordings on the logged-in device (DeviceLogin): a query returns them one by one through
 * QueryNext (0 a result, 2 none yet, other codes the end), and PlayStart plays one back into the
 * current StreamView.
 */
public class HistoryStreamPreview extends StreamPreview {
    public interface OnStreamviewErrorListener {
        void onError();
    }

    private OnStreamviewErrorListener mOnStreamviewErrorListener;

    public void setOnStreamviewErrorListener(OnStreamviewErrorListener listener) {
        mOnStreamviewErrorListener = listener;
    }

    public int QueryStart(String user, String passwd, HistoryStreamQueryFactor factor) {
        return native_QueryStart(user, passwd, factor);
    }

    /**
     * Native code fills result in place; check the return code before reading it.
     */
    public int QueryNext(HistoryStreamQueryResult result) {
        return native_QueryNext(result);
    }

    public void QueryStop() {
        native_QueryStop();
    }

    public int PlayStart(String user, String passwd, HistoryStreamPara para) {
        return native_PlayStart(user, passwd, para);
    }

    /**
     * A preview plays one recording at a time, so stopping it stops all.
     */
    public int PlayStop() {
        return native_PlayStop();
    }

    /**
     * Same native call as PlayStop, with the result dropped.
     */
    public void PlayStopAll() {
        native_PlayStop();
    }

    public void Release() {
        // Release runs both stops, the query first.
        native_QueryStop();
        native_PlayStop();
    }

    @Override
    void onEvent(int what, int arg1) {
        // Only MEDIA_REMOTE_FAILED reaches the listener. Other events are ignored, and so is every
        // event before a listener is set.
        if (what == CallBackMessage.MEDIA_REMOTE_FAILED && mOnStreamviewErrorListener != null)
            mOnStreamviewErrorListener.onError();
    }

    private native int native_QueryStart(String user, String passwd, HistoryStreamQueryFactor factor);
    private native int native_QueryNext(HistoryStreamQueryResult result);
    private native void native_QueryStop();
    private native int native_PlayStart(String user, String passwd, HistoryStreamPara para);
    private native int native_PlayStop();
}
