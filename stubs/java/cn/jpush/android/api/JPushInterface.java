// Stand-in for the push service SDK: keeps init/stop/resume state, gives a registration id and
// delivers pushes (deliver) as the broadcasts the app's receiver is registered for.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String UDID = UUID.randomUUID().toString();
    private static String registrationId = "";
    private static boolean inited;
    private static boolean stopped = true;

    public static void setDebugMode(boolean debug) {
    }

    /** Starts the service; the first start registers and announces the id. */
    public static synchronized void init(Context context) {
        inited = true;
        stopped = false;
        if (registrationId.isEmpty()) {
            registrationId = UDID.replace("-", "").substring(0, 19);
            Bundle extras = new Bundle();
            extras.putString(EXTRA_REGISTRATION_ID, registrationId);
            deliver(context, ACTION_REGISTRATION_ID, extras);
        }
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        if (inited) stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized String getRegistrationID(Context context) {
        return registrationId;
    }

    public static String getUdid(Context context) {
        return UDID;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Delivers a push (nothing while stopped): a broadcast of action with the app's package as category. */
    public static synchronized boolean deliver(Context context, String action, Bundle extras) {
        if (stopped) return false;
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
        return true;
    }
}
