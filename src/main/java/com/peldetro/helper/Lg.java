package com.peldetro.helper;

import android.util.Log;

/**
 * App log; the three-argument i() lets noisy call sites switch their line off.
 */
public class Lg {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * With show false the line is dropped. The two-argument forms always log.
     */
    public static void i(String tag, String msg, boolean show) {
        if (show) {
            Log.i(tag, msg);
        }
    }
}
