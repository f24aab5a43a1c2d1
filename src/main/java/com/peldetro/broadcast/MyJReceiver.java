/*
 * Receives JPush broadcasts and handles only those that carry the category "com.peldetro". A
 * registration id is stored in MySampleDate under "JPushId" and also given to UserManageHelper. A
 * received custom message and an opened notification both go to processCustomMessage, which hands
 * the message text to PushPopupsUtils to show as a notification. The other JPush actions are only
 * logged. printBundle turns all the extras into one log string before any filtering.
 */
package com.peldetro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.peldetro.helper.Lg;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.PushPopupsUtils;
import com.peldetro.widget.SysApp;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle runs for every intent, including ones that the category check below then
        // drops.
        Log.d(TAG, "[MyJReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        Set<String> set= intent.getCategories();
        // Only intents with the category "com.peldetro" are handled; MyJumpReceiver adds this
        // category when it re-broadcasts a notification-opened intent.
        if(set==null||!set.contains("com.peldetro"))return;

        // Each branch compares the action against a JPush constant. An action that matches none of
        // them falls through to the final else and is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The id is saved to local storage and also set on the user manager. Reading it back
            // later from "JPushId" depends on this save.
            MySampleDate.get().saveStringValue("JPushId", regId);
            UserManageHelper.getI().setJPushId(regId);
            Log.d(TAG, "[MyJReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Lg.i(TAG, "[MyJReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyJReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyJReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyJReceiver] 用户点击打开了通知");

            // An opened notification shows the same popup as a received message. MyJumpReceiver
            // re-broadcasts an opened notification and puts its "source" text in EXTRA_MESSAGE.
            processCustomMessage(context, bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyJReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The extra defaults to false, so an intent without it is logged as disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyJReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyJReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if(key.equals(JPushInterface.EXTRA_EXTRA)){
                // An empty extra string is logged and skipped, so it adds no line to the result.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each key of the extra JSON becomes its own line. For example
                    // {"a":"1","b":"2"} adds "value: [a - 1]" and "value: [b - 2]", both under the
                    // EXTRA_EXTRA key.
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON only logs an error. Lines already appended stay, and the loop
                    // moves on to the next key.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 以通知形式显示推送消息
    private void processCustomMessage(Context context, String msg) {
        // The popup uses SysApp.context, not the receiver's context argument.
        PushPopupsUtils.getInstance().showMyNotification(SysApp.context,msg);
    }
}
