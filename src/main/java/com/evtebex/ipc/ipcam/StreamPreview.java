package com.evtebex.ipc.ipcam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the live and history previews: events posted by native code reach onEvent on the looper
 * of the constructing thread, or the main looper.
 */
abstract class StreamPreview {
    private Handler mEventHandler;

    StreamPreview() {
        // Without the native libraries no handler is made, and mEventHandler stays null.
        if (!SystemInit.loadLibs())
            return;
        // A thread with no looper, such as a plain worker thread, falls back to the main looper.
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onEvent(msg.what, msg.arg1);
            }
        };
    }

    abstract void onEvent(int what, int arg1);

    // Called from native code.
    void postEventFromNative(int what, int arg1) {
        // Only what and arg1 reach onEvent; arg2 is always 0.
        mEventHandler.obtainMessage(what, arg1, 0).sendToTarget();
    }
}
