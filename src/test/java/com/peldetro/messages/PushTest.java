/*
 * Delivers push payloads through JPushInterface.deliver and checks the app's response. It should
 * show a popup when in front and a notification when in the background; it should also honour
 * mutes and the settings that silence either, and log out on a login-elsewhere push. The helpers
 * build on each other: logIn creates an account with one device and returns its id, alarm builds
 * the JSON for that device, and push delivers it and returns the latest alert dialog or null.
 * press clicks a dialog button. app and inBackground set the process importance and task list that
 * ActivityManager reports, which decide between popup and notification.
 */
package com.peldetro.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.IndexActivity;
import com.peldetro.activity.LoginActivity;
import com.peldetro.control.PushInfoManage;
import com.peldetro.sub_activity.SetActivity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.PushPopupsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import standin.cloud.CloudServer;

/** Pushes: delivered by the push service as MyJReceiver's broadcast, shown as popup or notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {


    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The settings, the push state and the foreground are process-wide: each test leaves them as a new user finds them. */
    @After
    public void theAppEndsInFrontWithPushesOn() {
        PushPopupsUtils.systemOut = false;
        // Both the stored preferences and the ComBase static flags of the same names go back to
        // true, since the settings test turns them off.
        for (String k : new String[]{"pushRemind", "pushMessageRemind", "pushWindowRemind"}) MySampleDate.get().saveBooleanValue(k, true);
        com.ralsanix.ComBase.pushRemind = com.ralsanix.ComBase.pushMessageRemind = com.ralsanix.ComBase.pushWindowRemind = true;
        // Foreground importance with an empty task list is the in-front state the other tests
        // start from.
        app(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, false);
    }

    /** A new account with one T1 "Hall", logged in; returns the device id. */
    static int logIn(String user) throws Exception {
        CloudServer cloud = Host.cloud();
        cloud.addAccount(user, "pass1234");
        int id = cloud.addDevice(user, 1, "Hall", user.substring(0, 4) + "T1").get("deviceId").getAsInt();
        Host.logIn(user, "pass1234");
        return id;
    }

    static String alarm(int deviceId, int type, String alert) {
        // The alert is placed between quotes unescaped, so it must not contain a double quote.
        // alarmType is always "3", and alarmTime is in seconds.
        return "{\"title\":\"NewAlarm\",\"alert\":\"" + alert + "\",\"notifyTitle\":\"Hall\",\"custom_content\":{\"type\":\"" + type
                + "\",\"alarmType\":\"3\",\"deviceId\":\"" + deviceId + "\",\"alarmTime\":\"" + System.currentTimeMillis() / 1000 + "\"}}";
    }

    /** The push service delivers a custom message; returns the popup it left, if any. */
    static AlertDialog push(String message) {
        // Clearing first makes getLatestAlertDialog return null when this push leaves no popup,
        // rather than a dialog left by an earlier push.
        ShadowAlertDialog.reset();
        Bundle b = new Bundle();
        b.putString(JPushInterface.EXTRA_MESSAGE, message);
        // deliver must report that the message was handed on.
        assertTrue(JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, b));
        Host.waitFor(() -> false, 50);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.waitFor(() -> false, 50);
    }

    static void inBackground(boolean running) {
        app(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, running);
    }

    static void app(int importance, boolean running) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // A single process entry named after the package with pid 1; its importance decides
        // foreground or background.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        p.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(p));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), HnActivity.class);
        // When running is true, one task whose base activity is HnActivity is reported; otherwise
        // the task list is empty.
        shadowOf(am).setTasks(running ? Collections.singletonList(task) : Collections.emptyList());
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void anAlarmPopsUpOverTheAppAndViewOpensTheMessagesTab() throws Exception {
        int hall = logIn("pop@example.com");
        AlertDialog popup = push(alarm(hall, 41021, "Door opened"));
        assertEquals("Door opened", shadowOf(popup).getMessage().toString());
        // The positive button reads t1_message_check, and pressing it starts an activity with the
        // "jump" extra set to "message", which opens the messages tab.
        assertEquals(app().getString(R.string.t1_message_check), popup.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(popup, DialogInterface.BUTTON_POSITIVE);
        Intent jump = shadowOf(app()).getNextStartedActivity();
        assertEquals("message", jump.getStringExtra("jump"));
        HnActivity main = Host.open(HnActivity.class, jump);
        Host.waitFor(() -> main.findViewById(R.id.all_message) != null, 3000);
        assertTrue(main.findViewById(R.id.all_message).isShown());
    }

    @Test
    public void silenceMutesTheAlarmingDeviceAndTheEventTypeShapesThePopup() throws Exception {
        int hall = logIn("mute@example.com");
        AlertDialog popup = push(alarm(hall, 41021, "Door opened"));
        // The alarm records its device in ALARM_DEVICE_ID; the neutral button resets it to 0 and
        // marks the cloud device with "_mute".
        assertEquals(hall, PushInfoManage.ALARM_DEVICE_ID);
        press(popup, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, PushInfoManage.ALARM_DEVICE_ID);
        CloudServer cloud = Host.cloud();
        assertTrue(Host.waitFor(() -> cloud.devices("mute@example.com").get(0).has("_mute"), 3000));

        popup = push(alarm(hall, 42111, "Low battery"));
        // Type 42111 gives a popup with only the negative button, labelled Sys_Yes.
        assertEquals(app().getString(R.string.Sys_Yes), popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(popup.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        assertFalse(popup.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        // Type 42001 gives no popup, only the away_alarm_success toast; an empty alert gives no
        // popup at all.
        assertNull(push(alarm(hall, 42001, "Armed")));
        assertEquals(app().getString(R.string.t1_away_alarm_success), ShadowToast.getTextOfLatestToast());
        assertNull(push(alarm(hall, 41021, "")));
    }

    @Test
    public void inTheBackgroundAnAlarmIsANotificationWhoseTapOpensTheApp() throws Exception {
        int hall = logIn("note@example.com");
        inBackground(false);
        // The alert's text from "*" onward is absent from the notification. The title comes from
        // notifyTitle "Hall".
        assertNull(push(alarm(hall, 41021, "Door opened*Ban*0")));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification note = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Hall", shadowOf(note).getContentTitle().toString());
        assertEquals("Door opened", shadowOf(note).getContentText().toString());

        // With no running task, tapping the notification starts IndexActivity.
        note.contentIntent.send();
        Host.waitFor(() -> false, 50);
        assertEquals(IndexActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // With a task reported as running, the same tap leaves the notification count at 2.
        inBackground(true);
        note.contentIntent.send();
        Host.waitFor(() -> false, 50);
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void settingsSwitchPopupsAndNotificationsOff() throws Exception {
        int hall = logIn("quiet@example.com");
        HnActivity main = (HnActivity) com.peldetro.widget.SysApp.getTopActivity();
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> main.findViewById(R.id.set_set) != null, 3000);
        main.findViewById(R.id.set_set).performClick();
        SetActivity set = Host.next(main, 3000);
        // With popups switched off, a foreground alarm leaves no dialog, yet in the background it
        // still gives a notification.
        set.findViewById(R.id.set_push_windows).performClick();
        assertNull(push(alarm(hall, 41021, "Door opened")));

        inBackground(false);
        push(alarm(hall, 41021, "Door opened"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // Turning push off hides the message push option, adds no notification and stores
        // pushMessageRemind as false.
        set.findViewById(R.id.set_push).performClick();
        assertFalse(set.findViewById(R.id.set_set_message_push_layout).isShown());
        push(alarm(hall, 41021, "Door opened"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertFalse(MySampleDate.getI(app(), "set").getBooleanValue("pushMessageRemind"));
    }

    @Test
    public void aLoginElsewherePushLogsOutAndSilencesLaterPushes() throws Exception {
        int hall = logIn("twice@example.com");
        AlertDialog popup = push("{\"title\":\"UserElsewhereLogin\",\"alert\":\"Logged in elsewhere\",\"custom_content\":{}}");
        assertEquals("Logged in elsewhere", shadowOf(popup).getMessage().toString());
        // While the login-elsewhere popup is up, a later alarm leaves no new popup.
        assertNull(push(alarm(hall, 41021, "Door opened")));
        press(popup, DialogInterface.BUTTON_POSITIVE);
        Intent close = shadowOf(app()).getNextStartedActivity();
        // The positive button starts an activity with closeAPP true; an HnActivity created with
        // that intent finishes at once and starts LoginActivity.
        assertTrue(close.getBooleanExtra("closeAPP", false));
        HnActivity main = org.robolectric.Robolectric.buildActivity(HnActivity.class, close).create().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
