/*
 * Shows long Toast messages, either centered or at the top, and throttles repeats of the centered
 * one. show records the last message and starts a Timer that re-enables it after 3500 ms, so the
 * same text passed again within that window is dropped. These static fields are shared by every
 * caller.
 */
package com.ralsanix;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Tt {
    private static String lastMsg;
    private static Timer timer;
    private static boolean showSame = true;

    public static void show(Context context, String message) {
        // Only a repeat of lastMsg is suppressed; a different message always shows, becomes
        // lastMsg and restarts the 3500 ms window.
        if (!showSame && message.equals(lastMsg)) {
            if (!showSame) return;
        } else {
            lastMsg = message;
            showSame = false;
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showSame = true;
                    timer = null;
                }
            }, 3500);
        }

        Toast tastyToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        tastyToast.setGravity(Gravity.CENTER, 0, 0);
        tastyToast.show();
    }

    public static void showTop(Context context, String message) {
        Toast tastyToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        tastyToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        tastyToast.show();
    }
}
