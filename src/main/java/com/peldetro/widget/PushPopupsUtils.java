/*
 * Turns a raw push payload into a user-facing reaction. showMyNotification asks PushInfoManage to
 * classify the content, then shows a system-alert dialog when the app is on top, posts a
 * status-bar notification when it is not, or only sends refresh broadcasts and EventBus events.
 * One static dialog field is shared by every dialog method, and each cancels whatever dialog is
 * still showing before replacing it. The static systemOut flag is raised by the cancel-event
 * branch and by showSystemWarningDialog, and it makes later calls to showMyNotification return
 * early. The instance methods and the HTTP callbacks read the context stored by the last
 * showMyNotification call, so that call must come first.
 */
package com.peldetro.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.csst.commbase.ComBase;
import com.peldetro.R;
import com.peldetro.activity.lht201.LHT201BroadcastEventBus;
import com.peldetro.broadcast.MyJumpReceiver;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.control.PushInfoManage;
import com.peldetro.control.T1Manage;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.dialog.DialogOnClickListener;
import com.peldetro.frames.SelfFragment;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.Helper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.peephole.brivaro.event.PushRefreshEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.peldetro.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.Device;
import com.ralsanix.Interconnected;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 弹窗处理工具类
 */
@SuppressLint("SimpleDateFormat")
public class PushPopupsUtils implements HttpUtil.OnHttpCallback {
    private static String TAG = "PushPopupsUtils";

    /**
     * Context from the most recent push; every instance helper and both HttpUtil callbacks use it,
     * so it is null until the first push has been handled.
     */
    private Context context;
    private PushInfoManage baiduPushManage;
    private static PushPopupsUtils utils;
    private static Integer number = 0;

    /**
     * Whether the app process is running, re-read on each push; only the share-add branch consults
     * it.
     */
    private boolean open = false;
    /**
     * Re-read on each push; decides dialog versus notification in the alarm, share and
     * friend-delete branches.
     */
    private boolean show = false; //页面是否置前

    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Id of the next notification and request code of its PendingIntent; it is incremented after
     * each notify and, being static, keeps counting for as long as the class is loaded.
     */
    public static int messageID = 1;
    /**
     * Size of the window of recent notifications left in the status bar by doNotification.
     */
    private int showCount = 20;

    private PushPopupsUtils() { }

    /**
     * Lazily creates one shared instance on the first call and returns that same object
     * afterwards.
     */
    public static PushPopupsUtils getInstance(){
        if(utils==null){
            utils = new PushPopupsUtils();
        }
        return utils;
    }

    /**
     * Entry point for every push: it refreshes context and the running and on-top flags, then
     * tests the event kinds in a fixed order (alarm, cancel, then the named share events).
     * Anything that matches none of them falls through to the device-state branch.
     */
    public void showMyNotification(Context context, String content) {
        Lg.e(TAG, "content = "+content);

        this.context = context;
        baiduPushManage = PushInfoManage.getInstance();
        open = ComBase.isAppRuning(context);
        show = ComBase.isAppShowOnTop(context);
        Device deviceType = baiduPushManage.getDeviceType(content);
        String aler = baiduPushManage.getAlert(context, content);
        // Only the text before the "*Ban*" marker is displayed, so "Door open*Ban*3" becomes "Door
        // open"; doDialog3 reads the part after it separately.
        aler = aler.split("\\*Ban\\*")[0];
        String title = baiduPushManage.getNotifyTitle(content);

        // Once systemOut is true, every later push is dropped here; this class only ever sets it
        // to true.
        if(systemOut == true){
            return;
        }

        /*
         * 报警事件
         */
        if (baiduPushManage.isAlarmEvent(content)) {
            // An alarm with empty text produces neither a dialog nor a notification.
            if (TextUtils.isEmpty(aler)) {
                return;
            }
            if (show) {
                // Foreground alarms get a dialog only while this global flag is on; when it is off
                // the alarm is dropped without any UI.
                if (com.ralsanix.ComBase.pushWindowRemind) {                            //前台弹窗
                    // The alert is fetched again without splitting because doDialog3 needs the
                    // part after "*Ban*" as its display type.
                    String aler2 = baiduPushManage.getAlert(context, content);
                    if (TextUtils.isEmpty(aler2)) {
                        return;
                    }
                    T1Event event = baiduPushManage.getEvent(content);
                    doDialog3(title, aler2, event);

                    // For alarm type 3 on an f1 device, the f1 screen is also told to refresh that
                    // device; other device types get no extra broadcast.
                    if (event != null && event.getAlarmType() == 3) {
                        switch (deviceType) {
                            case f1: {
                                Intent intent = new Intent("com.peldetro.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                                intent.putExtra("deviceId", event.getDeviceId());
                                context.sendBroadcast(intent);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

            } else {                                                    //后台通知 打开设备通知
                // Background alarms become notifications only while pushMessageRemind is on.
                if (com.ralsanix.ComBase.pushMessageRemind) {
                    doNotification(title, aler, content);
                }
            }
        } else if (baiduPushManage.isCancleEvent(content)) {
            // Listeners hear about the elsewhere login first, then systemOut stops further pushes,
            // then the sign-out dialog replaces any open one.
            UserElsewhereLoginEvent event=new UserElsewhereLoginEvent();
            EventBus.getDefault().post(event);
            systemOut = true;
            doCancelDialog(title, aler);
        }
        /**
         * 分享消息
         */
        else if(baiduPushManage.isEvent(content, "AddSharedStateEvent")){           //发送分享， 弹窗
            // While the app runs and SelfFragment is showing, a share request only refreshes that
            // fragment, with no dialog or notification. In every other case doShareAddDialog
            // chooses between the two by show.
            if(open){                                                                           //打开程序情况下
                if(SelfFragment.showing) { //main刷新广播
                    context.sendBroadcast(new Intent("SelfFragment.RefreshBroadcastReceiver.share"));
                    return;
                }
            }
            doShareAddDialog(content, title, aler);
        }//分享人修改权限
        else if(baiduPushManage.isEvent(content, "UpdateSharedStateEvent")){
            doShareUpdateDialog(content, title, aler);
        }//分享人关闭权限
        else if(baiduPushManage.isEvent(content, "DeleteSharedStateEvent")){
            doShareDeleteDialog(content, title, aler);
        }//分享关系解除
        else if(baiduPushManage.isEvent(content, "FriendsDeleted")){            //好友删除推送
            doFriendDeleteDialog(content, title, aler);
        }//分享状态改变
        else if(baiduPushManage.isEvent(content, "SharedStateChangeEvent")){
            context.sendBroadcast(new Intent("com.peldetro.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh"));
        }//分享列表改变
        else if(baiduPushManage.isEvent(content, "SharedFriendsChangeEvent")){
            context.sendBroadcast(new Intent("com.FriendActivity.RefreshBroadcastReceiver.refresh"));
        }
        /**
         * 设备通知事件
         */
        else {                                                  //设备事件
            // Any event not matched above is treated as a device state change:
            // DeviceStateChangeEvent is posted with the device id, then the refresh broadcasts
            // follow.
            int deviceId = baiduPushManage.getDeviceId(content);
            DeviceStateChangeEvent event = new DeviceStateChangeEvent();
            event.setDevId(deviceId);
            EventBus.getDefault().post(event);

            Intent intent;
            // With SelfFragment showing, only its refresh intent is sent, once, at the bottom.
            // Otherwise the f1 refresh intent is sent here, LHT201 listeners get a "refresh"
            // EventBus action, and the same f1 intent is sent again at the bottom.
            if(SelfFragment.showing) { //main刷新广播
                intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                intent.putExtra("deviceId", deviceId);
            }else{
                intent = new Intent("com.peldetro.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                intent.putExtra("deviceId", deviceId);
                context.sendBroadcast(intent);
                //EventBus
                LHT201BroadcastEventBus action = new LHT201BroadcastEventBus().setAction("refresh");
                EventBus.getDefault().post(action);
            }

            context.sendBroadcast(intent);
        }

    }

    /**
     * 通知栏通知
     * @param title 标题
     * @param aler 内容
     * @param source 原始推送内容
     */
    private void doNotification(String title, String aler, String source){

        aler = aler.split("\\*Ban\\*")[0];

        NotificationManager notificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(aler)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_garrotia))
                .setColor(0)
                .setAutoCancel(true);

        // Tapping the notification broadcasts PUSH_JUMP_NOTIFICATION carrying the raw payload
        // under "source".
        Intent intent = new Intent(MyJumpReceiver.PUSH_JUMP_NOTIFICATION);
        intent.putExtra("source", source);

        // Using messageID as the request code keeps each notification's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications.
        PendingIntent pintent = PendingIntent.getBroadcast(context, messageID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pintent);
        // 创建通知的时候，可以带上一个 defaults ，使用系统默认的声音，默认的震动等
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;

        // 只保留最近 showCount 条通知
        if(messageID > showCount){
            // With showCount 20, posting id 21 first cancels id 1 and id 22 cancels id 2, so ids 2
            // to 21 remain and at most 20 of these notifications stay visible.
            notificationManager.cancel(messageID-showCount);
        }

        // 发送通知
        notificationManager.notify(messageID++, notification);
    }

    /**
     * Single dialog shared by every dialog method here; it is static so closeSystemDialog and
     * showSystemWarningDialog can reach it without an instance.
     */
    private static Dialog dialog;
    /**
     * Raised on sign-out and read at the top of showMyNotification.
     */
    public static boolean systemOut = false;

    private static TextView messageText;

    /**
     * 打开app时弹框
     * @param title 标题
     * @param aler 内容及类型
     * @param event 事件
     */
    private void doDialog3(String title, String aler, T1Event event) {
        // aler must contain "*Ban*" followed by a type, or index 1 is out of range and an
        // ArrayIndexOutOfBoundsException is thrown. Type "1" shows only a toast and "2" shows
        // nothing. "3" gives a dialog with a single confirm button. "4" posts PushRefreshEvent and
        // still shows the dialog. Any other value gets the full dialog.
        String type = aler.split("\\*Ban\\*")[1]; //0-4
        aler = aler.split("\\*Ban\\*")[0];

        if(type.equals("1")){
            Tt.show(context, aler);
            return ;
        }
        if(type.equals("2")){
            return ;
        }
        if(type.equals("4")){
            PushRefreshEvent ev = new PushRefreshEvent();
            EventBus.getDefault().post(ev);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        // The dialog is built on the application context with a TYPE_SYSTEM_ALERT window, so it is
        // not tied to an activity; that window type needs the system-alert-window permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(context.getApplicationContext(), R.style.dialog_my_system);
        builder.setTitle(context.getString(R.string.Sys_Warning));
        // It is not cancelable, so it closes only through one of its buttons.
        builder.setCancelable(false);

        builder.setMessage(aler);

        // The negative button reads "close", or "yes" for type 3; either way it asks the message
        // list to refresh.
        String close = context.getString(R.string.t1_message_close);
        if(type.equals("3")){
            close = context.getString(R.string.Sys_Yes);
        }
        builder.setNegativeButton(close, (dialog, which) -> {
            Intent intent = new Intent("MsgFragment.RefreshBroadcastReceiver.refresh");
            context.sendBroadcast(intent);
        });
        if (!type.equals("3")) {
            // siren alarm
            if (!type.equals("4") &&
                    PushInfoManage.ALARM_DEVICE_ID != 0 && PushInfoManage.ALARM_TIME != 0) {
                builder.setNeutralButton(context.getString(R.string.siren_silence), (dialog, which) -> {
                    T1Manage.getInstance(context).silence();
                    Intent intent = new Intent("MsgFragment.RefreshBroadcastReceiver.refresh");
                    context.sendBroadcast(intent);
                });
            }
            // The check button broadcasts PUSH_JUMP. For events whose type is neither 41031 nor
            // 41041, it first scans the linkage list for the first entry that has response type
            // 103 and linking enabled. That entry must trigger on the event's device, with trigger
            // part 0 or the event's part, so 0 matches every part, and Helper.inEffectiveTime must
            // accept its repeat, start and end. The first such entry only adds responseDeviceId to
            // the jump and sends "living.close" for that response device.
            builder.setPositiveButton(context.getString(R.string.t1_message_check), (dialog, which) -> {
                Intent intent=new Intent().setAction(MyJumpReceiver.PUSH_JUMP);
                if (event != null && event.getType() != 41031
                        && event.getType() != 41041
                        && InterconnectedManage.infos != null) {
                    for (Interconnected info : InterconnectedManage.infos) {
                        if (info.getResponseType() == 103 && info.isLinkEnable()
                                && info.getTriggerDeviceId() == event.getDeviceId()
                                && (info.getTriggerPartId() == 0 || info.getTriggerPartId() == event.getDevicePartId())
                                && Helper.inEffectiveTime(info.getLinkStartRepeat()
                                , info.getLinkStart(), info.getLinkEnd())) {
                            intent.putExtra("responseDeviceId", info.getResponseDeviceId());
                            Intent livingClose = new Intent("living.close");
                            livingClose.putExtra("deviceId", info.getResponseDeviceId());
                            livingClose.putExtra("deviceType", info.getResponseDeviceType());
                            context.sendBroadcast(livingClose);
                            break;
                        }
                    }

                }
                context.sendBroadcast(intent);
            });
        }
        builder.setInverseBackgroundForced(true);
        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * 退出登录弹框
     * @param title 标题
     * @param aler 内容
     */
    private void doCancelDialog(String title, String aler) {
        // The sign-out dialog has the fixed warning title and one confirm button, which broadcasts
        // PUSH_CLOSE; it cannot be dismissed by back or an outside tap.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        Lg.i(TAG, "AlertDialog.Builder");
        AlertDialog.Builder builder = new AlertDialog.Builder(context.getApplicationContext(),R.style.dialog_my_system);
        builder.setTitle(context.getString(R.string.Sys_Warning));

        builder.setMessage(aler);

        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.Sys_Yes),
                (dialog, which) -> {
                    Intent intent=new Intent().setAction(MyJumpReceiver.PUSH_CLOSE);
                    context.sendBroadcast(intent);
                });
        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private void doShareAddDialog(String content, String title, String aler) {
        try {
            // The share details are parsed from the payload's custom_content. Any exception in
            // parsing or display is caught and printed, so a malformed payload produces no UI.
            String shareInfoString = JsonHelper.transValue(content, "custom_content");
            ShareMeInfo info = JsonHelper.parseObject(shareInfoString, ShareMeInfo.class);

            if(show){
                showShareMeDialog(info, title, aler);
            }else{
                doNotification(title, aler, content);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改分享列表
    private void doShareUpdateDialog(String content, String title, String aler) {
        try {
            // On confirm, SelfFragment and the share list always refresh, then the share type
            // picks one more action. Type 3 refreshes the f1 screen, types 1, 2 and 4 post an
            // LHT201 "refresh", and 1001 or 1002 send the updated ShareMeInfo to the preview
            // screen. Other types get only the two common refreshes.
            String shareInfoString = JsonHelper.transValue(content, "custom_content");
            ShareMeInfo info = JsonHelper.parseObject(shareInfoString, ShareMeInfo.class);

            if(show){
                doShowMessage(title, aler, (dialog, which) -> {
                    Intent intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                    context.sendBroadcast(intent);
                    intent = new Intent("com.peldetro.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                    context.sendBroadcast(intent);

                    switch (info.getType()){
                        case 3:{
                            intent = new Intent("com.peldetro.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                            context.sendBroadcast(intent);
                            break;
                        }
                        case 1:
                        case 2:
                        case 4:{
                            //EventBus
                            LHT201BroadcastEventBus action = new LHT201BroadcastEventBus().setAction("refresh");
                            EventBus.getDefault().post(action);
                            break;
                        }

                        case 1001:
                        case 1002:{
                            intent = new Intent("PreviewActivity.UpdatePermissionAction");
                            intent.putExtra("shareInfo", info);
                            context.sendBroadcast(intent);
                            break;
                        }
                    }
                });
            }else{
                doNotification(title, aler, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭分享列表
    private void doShareDeleteDialog(String content, String title, String aler) {
        try {
            // Here the dialog title is forced to the warning string. The per-type actions close
            // screens for the shared device instead of refreshing them. Type 3 sends the f1 close
            // with toDeviceId, types 1, 2 and 4 post an LHT201 "close" carrying that id, and 1001
            // or 1002 broadcast DelShareDeviceAction.
            String shareInfoString = JsonHelper.transValue(content, "custom_content");
            ShareMeInfo info = JsonHelper.parseObject(shareInfoString, ShareMeInfo.class);

            if(show){
                doShowMessage(context.getString(R.string.Sys_Warning), aler, (dialog, which) -> {
                    Intent intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                    context.sendBroadcast(intent);
                    intent = new Intent("com.peldetro.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                    context.sendBroadcast(intent);

                    switch (info.getType()){
                        case 3:{
                            intent = new Intent("com.peldetro.sub_activity.f1.RefreshBroadcastReceiver.close");
                            intent.putExtra("deviceId", info.getToDeviceId());
                            context.sendBroadcast(intent);
                            break;
                        }
                        case 1:
                        case 2:
                        case 4:{
                            LHT201BroadcastEventBus action = new LHT201BroadcastEventBus().setAction("close");
                            action.setData(info.getToDeviceId());
                            EventBus.getDefault().post(action);
                            break;
                        }
                        case 1001:
                        case 1002:{
                            intent = new Intent("PreviewActivity.DelShareDeviceAction");
                            context.sendBroadcast(intent);
                            break;
                        }
                    }
                });
            }else{
                doNotification(title, aler, content);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A generic one-button, non-cancelable dialog. The listener is optional: with none, the button
     * just dismisses, and only the first listener passed is used.
     */
    private void doShowMessage(String title, String aler, DialogInterface.OnClickListener... onClickListeners){
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        Lg.i(TAG, "AlertDialog.Builder");
        AlertDialog.Builder builder = new AlertDialog.Builder(context.getApplicationContext(),R.style.dialog_my_system);
        builder.setTitle(title);

        builder.setCancelable(false);
        builder.setMessage(aler);

        builder.setPositiveButton(context.getString(R.string.Sys_Yes), onClickListeners.length==0?null:onClickListeners[0]);
        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    //接受共享
    private void showShareMeDialog(ShareMeInfo info, String title, String aler){
        // Unlike the other dialogs, this one is built on the stored context rather than the
        // application context, and it stays cancelable. Both Accept and Refuse get a
        // DialogOnClickListener holding the share info and this instance, which implements
        // HttpUtil.OnHttpCallback.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = new AlertDialog.Builder(context, R.style.dialog_my_system)
                .setTitle(context.getString(R.string.ShareTip))
                .setPositiveButton(context.getString(R.string.Accept), new DialogOnClickListener(info, this))
                .setNegativeButton(context.getString(R.string.Refuse), new DialogOnClickListener(info, this))
                .setMessage(aler)
                .create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    //分享关系解除
    private void doFriendDeleteDialog(String content, String title, String aler){
        // The friend list refresh is broadcast whether or not the app is on top; the foreground
        // dialog has no listener.
        if(show){
            doShowMessage(title, aler);
        }else{
            doNotification(title, aler, content);
        }
        Intent intent = new Intent("com.FriendActivity.RefreshBroadcastReceiver.refresh");
        context.sendBroadcast(intent);
    }

    /**
     * Only accepting or refusing a share shows a success toast; any other event is just logged.
     */
    @Override
    public void onSuccess(int code, String result, int event) {
        EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.i(TAG, "onSuccess event :" + enumEvent);
        Lg.i(TAG, " result :" + result);

        switch (enumEvent) {
            case AcceptShareMe:
            case RefuseShareMe:
                Tt.show(context, context.getString(R.string.t1_operation_success));
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int code, String result, int event) {
        EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.e(TAG, "onError event :" + enumEvent);
        Lg.e(TAG, " result :" + result);
        Lg.e(TAG, " code :" + code);

        // ErrorHelper reports every error first. Codes 4007 and 4008 then also show a warning
        // dialog with their own share-confirmation failure message.
        ErrorHelper.getE(context).showError(code, result, event);
        if(code == 4007){
            doShowMessage(context.getString(R.string.Sys_Warning), context.getString(R.string.share_confirm_fail_ez));
        }else if(code == 4008){
            doShowMessage(context.getString(R.string.Sys_Warning), context.getString(R.string.share_confirm_fail_tel));
        }
    }

    /**
     * Cancels the shared dialog if it is showing and does nothing otherwise.
     */
    public static void closeSystemDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Raises systemOut first, so showMyNotification ignores all later pushes, then replaces any
     * open dialog with a non-cancelable warning. Its Accept button runs the caller's listener. It
     * uses the caller's context, so it works even before any push has been handled.
     */
    public static void showSystemWarningDialog(Context context, String aler, DialogInterface.OnClickListener onClickListener) {
        systemOut = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = new AlertDialog.Builder(context, R.style.dialog_my_system).setTitle(context.getString(R.string.Sys_Warning))
                .setPositiveButton(context.getString(R.string.Accept), onClickListener)
                .setMessage(aler)
                .setCancelable(false)
                .create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
