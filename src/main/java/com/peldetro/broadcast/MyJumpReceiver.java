/*
 * Maps the app's own actions to activity launches. Most branches reuse index_intent, which carries
 * MAIN/LAUNCHER and NEW_TASK|CLEAR_TOP. Each branch only sets the target class and extras. A
 * notification tap while the app is running is sent back out as a JPush "notification opened"
 * broadcast with the category "com.peldetro", which MyJReceiver then turns into a popup. The
 * reboot action clears the cached index ads before opening HelpActivity.
 */
package com.peldetro.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.csst.commbase.ComBase;
import com.peldetro.HnActivity;
import com.peldetro.activity.IndexActivity;
import com.peldetro.activity.LoginActivity;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.sub_activity.Bind_Activity;
import com.peldetro.sub_activity.HelpActivity;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;

import java.util.ArrayList;

public class MyJumpReceiver extends BroadcastReceiver {
	public static String PUSH_JUMP="com.peldetro.receiver.MyJumpReceiver.PUSH";
	public static String PUSH_JUMP_NOTIFICATION="com.peldetro.receiver.MyJumpReceiver.PUSH.NOTIFICATION";
	public static String PUSH_CLOSE="com.peldetro.receiver.MyJumpReceiver.CLOSE";
    public static String PUSH_RELOAD ="com.peldetro.receiver.MyJumpReceiver.RELOAD" ;
    /**
     * BanReceiver sends this action after the user confirms the locale-change warning.
     */
    public static String PUSH_REBOOT ="com.peldetro.receiver.MyJumpReceiver.REBOOT" ;//语言切换时间
    public static String PUSH_SHARE = "com.peldetro.receiver.MyJumpReceiver.SHARE";
	public static String PUSH_GOTO_BIND = "com.peldetro.receiver.MyJumpReceiver.BIND";
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action=intent.getAction();
		Intent index_intent=new Intent()
			.setAction(Intent.ACTION_MAIN)
			.addCategory(Intent.CATEGORY_LAUNCHER)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(PUSH_JUMP.equals(action)){
			index_intent.setClass(context,HnActivity.class);
			index_intent.putExtra("jump","message");
			int deviceId=intent.getIntExtra("responseDeviceId",0);
			// A value of 0 counts as absent, so the extra is added only for a nonzero device id.
			if(deviceId!=0)index_intent.putExtra("responseDeviceId",deviceId);
			context.startActivity(index_intent);
		}else if(PUSH_JUMP_NOTIFICATION.equals(action)){
			if(ComBase.isAppRuning(context)){
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// This relies on SysApp.getTopActivity() being non-null whenever isAppRuning is
				// true.
				am.moveTaskToFront(SysApp.getTopActivity().getTaskId(), 0);
				Intent msgIntent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
				Bundle bundle = new Bundle();
				bundle.putString(JPushInterface.EXTRA_MESSAGE, intent.getStringExtra("source"));
				msgIntent.putExtras(bundle);
				// Without this category MyJReceiver returns early and shows nothing.
				msgIntent.addCategory("com.peldetro");
				context.sendBroadcast(msgIntent);
			}else{
				index_intent.setClass(context,IndexActivity.class);
				context.startActivity(index_intent);
			}
		}else if(	PUSH_CLOSE.equals(action)){
			// This intent is built separately, without the launcher action or category, and tells
			// HnActivity to close the app through "closeAPP".
			Intent close_intent=new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			close_intent.setClass(context,HnActivity.class);
			close_intent.putExtra("closeAPP",true);
			context.startActivity(close_intent);
        }else if(PUSH_RELOAD.equals(action)){
			index_intent.setClass(context,LoginActivity.class);
			index_intent.putExtra("conflict",true);
			context.startActivity(index_intent);
        } else if(PUSH_REBOOT.equals(action)){
			// The cached ads are deleted before HelpActivity starts, so the index page reloads
			// them after the restart.
			deleteIndexPageCatch();
			index_intent.setClass(context,HelpActivity.class);
			index_intent.putExtra("exit",true);
			context.startActivity(index_intent);
        }  else if(PUSH_SHARE.equals(action)){
			// A running app is taken to HnActivity. Otherwise the app starts from IndexActivity,
			// and both get "jump" set to "share".
			Class clz=ComBase.isAppRuning(context)? HnActivity.class:IndexActivity.class;
			index_intent.setClass(context,clz);
			index_intent.putExtra("jump","share");
			context.startActivity(index_intent);
        }else if(PUSH_GOTO_BIND.equals(action)){
			Intent bind_intent=new Intent().setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(context, Bind_Activity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ShareMeInfo info=(ShareMeInfo) intent.getSerializableExtra("shareInfo");
			// The ShareMeInfo is passed on under "jump" only when the incoming intent carried
			// "shareInfo".
			if(info!=null)	bind_intent.putExtra("jump",info);
			context.startActivity(bind_intent);
		}
	}

    private void deleteIndexPageCatch() {//清除记录的首页广告页面
	  // A null list means nothing has been cached, so there is nothing to delete.
	  if(IndexActivity.indexAds==null) return;
	  MySampleDate sampleDate=MySampleDate.getI(SysApp.context,"ads");
		for(int i=0;i<IndexActivity.indexAds.size();i++){
			// The keys come from the list's current size. For example, 3 cached ads delete
			// "index_0", "index_1" and "index_2" from the "ads" store.
			sampleDate.deleteStringValue("index_"+i);
		}
		// The list is replaced with an empty one, so a second call deletes no keys.
		IndexActivity.indexAds=new ArrayList<>();
    }
}
