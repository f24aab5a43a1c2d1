/*
 * Handles two system broadcasts: a connectivity change and a change of the device locale. On a
 * connectivity change it refreshes the network state kept by SysApp and then posts a
 * NetConnectivityChangeEvent on the default EventBus, so subscribers read the refreshed state. On
 * a locale change it updates the language state and shows a warning dialog whose button sends
 * MyJumpReceiver.PUSH_REBOOT.
 */
package com.peldetro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peldetro.R;
import com.peldetro.helper.Lg;
import com.peldetro.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.peldetro.widget.PushPopupsUtils;
import com.peldetro.widget.SysApp;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听
 * 1、网络连接状态
 * 2、语言默认设置重置修改
 */

public class BanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();//获取intent的action的网络状态
        Lg.i("BanReceiver",action);
        if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ){
            // This must run before the event is posted, because subscribers react to the event by
            // reading the network state that checkNet has just set.
            SysApp.checkNet();//检查网络并赋予相应值
            NetConnectivityChangeEvent netConnectivityChangeEvent=new NetConnectivityChangeEvent();
            EventBus.getDefault().post(netConnectivityChangeEvent);
        }else if(action.equals(Intent.ACTION_LOCALE_CHANGED)){
            Lg.i("BanReceiver","语言切换");
            SysApp.checkLanguage();
            // Any system dialog already showing is closed first, so repeated locale changes leave
            // only one warning on screen.
            PushPopupsUtils.closeSystemDialog();
            PushPopupsUtils.showSystemWarningDialog(context, context.getString(R.string.local_change), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent=new Intent();
                    // MyJumpReceiver handles this action by clearing the cached index ads and
                    // opening HelpActivity with "exit" set.
                    intent.setAction(MyJumpReceiver.PUSH_REBOOT);
                    context.sendBroadcast(intent);
                }
            });
        }
    }
}
