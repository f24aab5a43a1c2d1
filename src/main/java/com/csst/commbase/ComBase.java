package com.csst.commbase;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

/**
 * App-wide values set by SysApp (screen density, version name, Chinese locale) and small checks
 * on the system state.
 */
public class ComBase {

    public static float DPI;

    /** versionName of the installed package, sent with every cloud request. */
    public static String SOFT_VERSION = "";

    /** Set by SysApp.checkLanguage when the locale country is CN. */
    public static boolean isCN = false;

    /**
     * A long, so 1024 * MB is computed in long and the GB threshold does not overflow int.
     */
    private static final long MB = 1024 * 1024;

    public static void setListViewHeight(ListView listView) {
        com.ralsanix.ComBase.setListViewHeight(listView);
    }

    /**
     * Free space of the external storage as text, e.g. "1.52GB" or "300.00MB".
     */
    public static String getSDcardFreeSpace() {
        long free = Environment.getExternalStorageDirectory().getUsableSpace();
        // From 1 GiB up the text is in GB, e.g. 1,632,000,000 bytes gives 1.52GB; below that,
        // 314,572,800 bytes gives 300.00MB.
        if (free >= 1024 * MB) {
            // Locale.US keeps the decimal point a dot in every locale.
            return String.format(Locale.US, "%.2fGB", free / (1024f * MB));
        }
        return String.format(Locale.US, "%.2fMB", free / (float) MB);
    }

    /**
     * Free space of the external storage in whole megabytes.
     */
    public static int getSdcardFreeSpace() {
        // Truncates, so 1.9 MB free gives 1.
        return (int) (Environment.getExternalStorageDirectory().getUsableSpace() / MB);
    }

    /**
     * True while a task of this app exists, i.e. at least one of its activities is alive.
     */
    public static boolean isAppRuning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks. getRunningTasks is deprecated, and on newer releases it may
        // list only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this app's process is the one in the foreground.
     */
    public static boolean isAppShowOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package counts; other processes of the app are
            // ignored.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * A device or fitting id is legal when it is not empty and holds only letters and digits.
     */
    public static boolean isIDLegal(String id) {
        // matches needs the whole string to fit, so "" and "ab-1" both fail.
        return id != null && id.matches("[0-9A-Za-z]+");
    }
}
