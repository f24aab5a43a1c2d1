/*
 * Starts MyPushService when a broadcast arrives, but only once per process and only if both the
 * "bootAutoAccept" setting and auto-login are on.
 */
package com.peldetro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldetro.helper.Lg;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.service.MyPushService;
import com.peldetro.widget.MySampleDate;

public class BootReceiver extends BroadcastReceiver{
	/**
	 * Static and cleared on the first broadcast, so later broadcasts in the same process do
	 * nothing; it is true again only after the process restarts.
	 */
	public static boolean init=true;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Lg.i("BootReceiver",intent.getAction());
		if(init){
			init=false;
			if(isAuto(context)&& UserManageHelper.getI().isAutoLogin()){
				context.startService(new Intent(context,
						MyPushService.class));
			}else{
				Lg.i("BootReceiver","不启动开机自接报警");
			}
		}
	}
	/**
	 * Reads the flag "bootAutoAccept" from the MySampleDate store named "set".
	 */
	private boolean isAuto(Context context) {
		MySampleDate sampleDate=MySampleDate.getI(context,"set");
		return sampleDate.getBooleanValue("bootAutoAccept");
	}
}
