/*
 * Each level method joins its parts and passes the result to the android.util.Log method of the
 * same letter.
 */
package com.brivaro.icvss.utils;

import android.util.Log;

/**
 * android.util.Log with the message given in parts, joined without separators.
 */
public class ELog {
    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    public static void v(String tag, Object... msg) {
        Log.v(tag, join(msg));
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    /**
     * Appends each part in order, so d("t", "n=", 3) logs "n=3", and a null part prints as "null".
     */
    private static String join(Object[] msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            sb.append(o);
        }
        return sb.toString();
    }
}
