/*
 * Manages scheduled arm/disarm timings through the "devices/regulardefend" endpoints of the shared
 * HttpUtil. Requests are tagged with the ordinal of ACTION, and the replies are turned into
 * listener calls: true for add/delete/update, and a parsed Timing array for query. Before sending,
 * add and update convert the timing to seconds past midnight in the calendar returned by
 * T1Manage.getChinaStandarTime. When that conversion lands on another day, they shift the weekday
 * repeat selection through T1Manage.changeSelect, and selectServer2Local applies the reverse
 * shift.
 */
package com.peldetro.control;

import android.content.Context;

import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.Timing;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class TimingManage implements HttpUtil.OnHttpCallback{
	private static TimingManage manage ;
	
	private HttpUtil.OnManageCallBack mCallBack ;
	private String TAG ;
	private HttpUtil util ;
	private String tokey ;
	

	private TimingManage(Context context) {
		TAG = TimingManage.class.getSimpleName();
		util = HttpUtil.getI();
	}
	
	public static TimingManage getInstance(Context context){
		if(manage == null){
			manage = new TimingManage(context);
		}
		// The token is reread from MySampleDate on every getInstance, so requests use the latest
		// stored login token.
		manage.tokey = MySampleDate.get().getStringValue("ToKen");
		return manage ;
	}
	
	public void setmCallBack(HttpUtil.OnManageCallBack callBack) {
		this.mCallBack = callBack;
	}
	
	/**
	 * 添加定时任务
	 */
	public void addTiming(int deviceId , Timing timing){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("deviceId", String.valueOf(deviceId));
		param.put("type", String.valueOf(timing.getType()));
		param.put("isActive", String.valueOf(timing.isActive()));
		// regularTime is in seconds, and the 1000L multiplier keeps the product a long. Seconds
		// are dropped, so 08:30:45 is sent as 8*3600 + 30*60 = 30600.
		Calendar rtc = T1Manage.getChinaStandarTime(new Date(timing.getRegularTime() * 1000L)) ;
		int time = rtc.get(Calendar.HOUR_OF_DAY) * 60 * 60 + rtc.get(Calendar.MINUTE) * 60 ;
		param.put("regularTime", String.valueOf(time));
		
		Calendar entireTiming = Calendar.getInstance();
		entireTiming.setTime(new Date(timing.getRegularTime() * 1000L));
		int cunCycle = timing.getRegularRepeat();
		// If the converted calendar falls on a later day-of-year than the local one, the repeat
		// set is shifted with false. If it falls on an earlier day, it is shifted with true.
		if(rtc.get(Calendar.DAY_OF_YEAR) > entireTiming.get(Calendar.DAY_OF_YEAR)){
			cunCycle = T1Manage.changeSelect(cunCycle, false);
		}else if(rtc.get(Calendar.DAY_OF_YEAR) < entireTiming.get(Calendar.DAY_OF_YEAR)){
			cunCycle = T1Manage.changeSelect(cunCycle, true);
		}
		
		param.put("regularRepeat", String.valueOf(cunCycle));
		util.setEntireCallback(this);
		util.Post("devices/regulardefend", param, ACTION.add.ordinal(), tokey);
	}

	public void deleteTiming(Timing timing){
		util.setEntireCallback(this);
		util.Del("devices/regulardefend/" + timing.getRegularDefendId(), null, ACTION.delete.ordinal(), tokey);
	}
	
	public void updateTiming(Timing timing){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", String.valueOf(timing.getType()));
		param.put("isActive", String.valueOf(timing.isActive()));
		Calendar rtc = T1Manage.getChinaStandarTime(new Date(timing.getRegularTime() * 1000L)) ;
		int time = rtc.get(Calendar.HOUR_OF_DAY) * 60 * 60 + rtc.get(Calendar.MINUTE) * 60 ;
		param.put("regularTime", String.valueOf(time));
		
		Calendar entireTiming = Calendar.getInstance();
		entireTiming.setTime(new Date(timing.getRegularTime() * 1000L));
		int cunCycle = timing.getRegularRepeat();
		if(rtc.get(Calendar.DAY_OF_YEAR) > entireTiming.get(Calendar.DAY_OF_YEAR)){
			cunCycle = T1Manage.changeSelect(cunCycle, false);
		}else if(rtc.get(Calendar.DAY_OF_YEAR) < entireTiming.get(Calendar.DAY_OF_YEAR)){
			cunCycle = T1Manage.changeSelect(cunCycle, true);
		}
		
		param.put("regularRepeat", String.valueOf(cunCycle));
		util.setEntireCallback(this);
		util.Put("devices/regulardefend/"+timing.getRegularDefendId(), param, ACTION.update.ordinal(), tokey);
	}
	
	public void enableTiming(Timing timing){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type",String.valueOf(timing.getType()));
		params.put("isActive", String.valueOf(timing.isActive()));
		// Unlike updateTiming, this sends regularTime unconverted and omits regularRepeat.
		params.put("regularTime", String.valueOf(timing.getRegularTime()));
		util.setEntireCallback(this);
		util.Put("devices/regulardefend/"+timing.getRegularDefendId(), params, ACTION.update.ordinal(), tokey);
	}
	
	public void queryTiming(int start , int deviceID , int number){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("start", String.valueOf(start));
		// The page size is fixed at 10, and start is passed through unchanged.
		param.put("limit", "10");
		param.put("deviceId", String.valueOf(deviceID));
		util.setEntireCallback(this);
		util.Get("devices/regulardefend", param, ACTION.query.ordinal(), tokey);
	}

	/**
	 * Ordinals serve as action codes, so reordering these constants changes the codes sent and
	 * matched.
	 */
	public enum ACTION{
		add,
		delete,
		update,
		query,
	}
	
	@Override
	public void onSuccess(int code, String result, int action) {
		Lg.i(TAG, " onSuccess result:" + result);
		if(mCallBack == null){
			return ;
		}
		
		if(action == ACTION.add.ordinal()){
			mCallBack.onManageListener(code, action, true);
		}else if(action == ACTION.delete.ordinal()){
			mCallBack.onManageListener(code, action, true);
		}else if(action == ACTION.update.ordinal()){
			mCallBack.onManageListener(code, action, true);
		}else if(action == ACTION.query.ordinal()){
			// Only a query reply is parsed, through JsonHelper.parseArray. The other actions just
			// report true.
			Timing []timings = JsonHelper.parseArray(result, Timing.class);
			mCallBack.onManageListener(code, action, timings);
		}
		
	}

	@Override
	public void onError(int code, String result, int action) {
		Lg.e(TAG, "onError \n code :" + code + "  result:" + result);
		if(mCallBack == null){
			return ;
		}
		
		// Errors deliver the same true value as success, so listeners must use code to tell the
		// two apart.
		if(action == ACTION.add.ordinal()){
			mCallBack.onManageListener(code, action, true);
		}else if(action == ACTION.delete.ordinal()){
			mCallBack.onManageListener(code, action, true);
		}else if(action == ACTION.update.ordinal()){
			mCallBack.onManageListener(code, action, true);
		}else if(action == ACTION.query.ordinal()){
			mCallBack.onManageListener(code, action, true);
		}
		
	}
	
	/**
	 * Maps a server-side timing back to the local repeat set. The GMT+8 time is converted to
	 * milliseconds and moved by the raw-offset difference, which ignores daylight saving. For
	 * example, on a GMT+0 device, regularTime 3600 gives 3,600,000 − 28,800,000 = −25,200,000.
	 * That value is below zero, so changeSelect(true) is applied. Only the repeat mask is
	 * returned.
	 */
	public static int selectServer2Local(Timing timing){
		TimeZone longTime = TimeZone.getTimeZone("GMT+08:00");
		TimeZone timeZone = TimeZone.getDefault();
		int longRawOffset = longTime.getRawOffset();
		int srcRawOffset = timeZone.getRawOffset();
		int serverTime = timing.getRegularTime() * 1000;
		int realTime = serverTime - (longRawOffset-srcRawOffset);
		int cunCycle = timing.getRegularRepeat();
		if(realTime > 24 * 60 *60 * 1000){
			cunCycle = T1Manage.changeSelect(cunCycle, false);
		}else if(realTime < 0){
			cunCycle = T1Manage.changeSelect(cunCycle, true);
		}
		return cunCycle;
	}

}
