/*
 * Turns push-notification payloads into display text, a formatted date, a device type, an event
 * object or a device id. Each payload is an outer JSON object whose "custom_content" string holds
 * flat key/value data. Most methods flatten that string with JsonHelper.transHashMap, copy each
 * key that is present into a fresh T1Event, and then branch on the event type code. getAlert also
 * writes two public static fields, so the order in which pushes pass through it decides what other
 * code later reads there.
 */
package com.peldetro.control;

import android.content.Context;
import android.text.TextUtils;

import com.peldetro.R;
import com.peldetro.helper.JsonHelper;
import com.ralsanix.Device;
import com.ralsanix.T1Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfoManage {
	
	/**
	 * Created on the first getInstance call and reused afterwards, so the formatter below is
	 * shared by all callers.
	 */
	private static PushInfoManage manage;
	/**
	 * Only getDateTitle uses this formatter. It prints a 24-hour clock with seconds in the
	 * device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private PushInfoManage(){}
	
	public static PushInfoManage getInstance(){
		if(manage == null){
			manage = new PushInfoManage();
		}
		return manage;
	}
	
	/*
	 * 是否是报警事件
	 */
	public boolean isAlarmEvent(String extra){
		// Expects the flat JSON to contain a "title" key. Without it, the lookup yields null and
		// the equals call throws a NullPointerException.
		HashMap<String, String> map = JsonHelper.transHashMap(extra);
		return map.get("title").equals("NewAlarm");
	}
	
	/*
	 * 是否是踢下线的事件
	 */
	public boolean isCancleEvent(String extra){
		HashMap<String, String> map = JsonHelper.transHashMap(extra);
		return map.get("title").equals("UserElsewhereLogin");
	}
	
	/**
	 * This is the general form of the two checks above. It compares the title with any
	 * caller-supplied value, and the comparison is case-sensitive.
	 */
	public boolean isEvent(String extra,String title){
		HashMap<String, String> map = JsonHelper.transHashMap(extra);
		return map.get("title").equals(title);
	}

	/*
	 * 将推送消息转换为提示文本，末尾附加 ;1（布撤防）或 ;0
	 */
	public String getMessage(Context context, String extra){
		String message = null ;
		try {
			// If the outer JSON is malformed or has no custom_content, the exception is only
			// printed and message stays null when it is flattened.
			JSONObject obj = new JSONObject(extra);
			message = obj.getString("custom_content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = JsonHelper.transHashMap(message);
		T1Event event = new T1Event();
		// In this method "type" is required. Integer.parseInt(null) throws NumberFormatException,
		// whereas getAlert checks for the key first.
		event.setType(Integer.parseInt(map.get("type")));
		// Each optional key is copied only when present. Absent fields keep whatever default
		// T1Event gives them.
		if(map.get("partType") != null){
			event.setPartType(Integer.parseInt(map.get("partType")));
		}
		if(map.get("alarmTime") != null){
			event.setAlarmTime(Long.parseLong(map.get("alarmTime")));
		}
		if(map.get("alarmType") != null){
			// Byte.parseByte accepts only -128..127. A larger alarmType throws
			// NumberFormatException.
			event.setAlarmType(Byte.parseByte(map.get("alarmType")));
		}
		if(map.get("alarmRecordId") != null){
			event.setEventRecordId(Integer.parseInt(map.get("alarmRecordId")));
		}
		if(map.get("devicePartId") != null){
			event.setDevicePartId(Integer.parseInt(map.get("devicePartId")));
		}
		if(map.get("userId") != null){
			event.setUserId(Integer.parseInt(map.get("userId")));
		}
		if(map.get("companyCode") != null){
			event.setCompanyCode(Integer.parseInt(map.get("companyCode")));
		}
		if(map.get("macAddress") != null){
			event.setMacAddress(map.get("macAddress"));
		}
		if(map.get("deviceId") != null){
			event.setDeviceId(Integer.parseInt(map.get("deviceId")));
		}
		if(map.get("partBarcode") != null){
			event.setPartBarcode(map.get("partBarcode"));
		}
		if(map.get("addOn") != null){
			event.setAddOn(Long.parseLong(map.get("addOn")));
		}
		if(map.get("deviceName") != null){
			event.setDeviceName(map.get("deviceName"));
		}
		if(map.get("partName") != null){
			event.setPartName(map.get("partName"));
		}
		if(map.get("partLocation") != null){
			event.setPartLocation(map.get("partLocation"));
		}
		if(map.get("deviceType") != null){
			event.setDeviceType(Integer.parseInt(map.get("deviceType")));
		}
		// The event builds its own text first. The suffix is added only when that text is
		// non-empty, so a null or empty result is returned unchanged.
		message = event.getAlarmString(context);
		if(!TextUtils.isEmpty(message)){
			// Each 42xxx code shares a branch with its 43xxx twin. Arm and disarm codes swap in a
			// fixed resource string plus ";1". For example, type 43002 gives the stay string +
			// ";1", while type 42111 keeps the event text + ";0".
			switch (event.getType()) {
			case 42001:
			case 43001:
				// An f1 device gets its own set-alarm text. Every other device type gets the
				// away-arm text.
				if(event.getDeviceType() == Device.f1.getValue() ){
					message = context.getString(R.string.f1_set_alarm) + ";1";
				}else{
					message = context.getString(R.string.t1_away_alarm_success) + ";1";
				}
				break;
			case 42002:
			case 43002:
				message = context.getString(R.string.t1_stay_alarm_success) + ";1";
				break;
			case 42003:
			case 43003:
				message = context.getString(R.string.t1_disalarm_success) + ";1";
				break;
			default:
				message += ";0";
				break;
			}
		}
		return message;
	}

	/**
	 * Holds the alarmTime of the latest push that carried one, as written by getAlert. Types
	 * 42201–42203 reset it to 0.
	 */
	public static long ALARM_TIME = 0 ;
	/**
	 * Holds the deviceId of the latest push whose alarmType is 3. It is reset to 0 together with
	 * ALARM_TIME.
	 */
	public static int ALARM_DEVICE_ID = 0;
	public static HashMap<Integer, Integer> DEVICE_ALARM_TIME = new HashMap<Integer, Integer>();
	/**
	 * Works like getMessage but starts from the outer "alert" text and marks it with a "*Ban*N"
	 * suffix. It also updates the static alarm fields as a side effect.
	 */
	public String getAlert(Context context, String extra){
		String alert = "" ;
		String customContent = null ;
		try {
			JSONObject obj = new JSONObject(extra);
			customContent = obj.getString("custom_content");
			// The "alert" key is read after custom_content. If custom_content is missing, the
			// exception skips this read, alert stays "" and no suffix is added.
			alert = obj.getString("alert");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = JsonHelper.transHashMap(customContent);
		T1Event event = new T1Event();
		// Here "type" is optional. If it is absent, the switch below sees T1Event's default type.
		if(map.get("type")!=null){
			event.setType(Integer.parseInt(map.get("type")));
		}
		if(map.get("partType") != null){
			event.setPartType(Integer.parseInt(map.get("partType")));
		}
		if(map.get("alarmTime") != null){
			event.setAlarmTime(Long.parseLong(map.get("alarmTime")));
			ALARM_TIME = event.getAlarmTime();
		}
		if(map.get("alarmRecordId") != null){
			event.setEventRecordId(Integer.parseInt(map.get("alarmRecordId")));
		}
		if(map.get("devicePartId") != null){
			event.setDevicePartId(Integer.parseInt(map.get("devicePartId")));
		}
		if(map.get("userId") != null){
			event.setUserId(Integer.parseInt(map.get("userId")));
		}
		if(map.get("companyCode") != null){
			event.setCompanyCode(Integer.parseInt(map.get("companyCode")));
		}
		if(map.get("macAddress") != null){
			event.setMacAddress(map.get("macAddress"));
		}
		if(map.get("deviceId") != null){
			event.setDeviceId(Integer.parseInt(map.get("deviceId")));
		}
		if(map.get("partBarcode") != null){
			event.setPartBarcode(map.get("partBarcode"));
		}
		if(map.get("addOn") != null){
			event.setAddOn(Long.parseLong(map.get("addOn")));
		}
		if(map.get("deviceName") != null){
			event.setDeviceName(map.get("deviceName"));
		}
		if(map.get("partName") != null){
			event.setPartName(map.get("partName"));
		}
		if(map.get("partLocation") != null){
			event.setPartLocation(map.get("partLocation"));
		}
		if(map.get("deviceType") != null){
			event.setDeviceType(Integer.parseInt(map.get("deviceType")));
		}
		// alarmType is handled after deviceId so that getDeviceId already returns this push's
		// device when the alarmType is 3.
		if(map.get("alarmType") != null){
			event.setAlarmType(Byte.parseByte(map.get("alarmType")));
			if(event.getAlarmType() == (byte)3){
				ALARM_DEVICE_ID = event.getDeviceId();
			}
		}
		// Suffix codes: 1 for the arm/disarm codes, 4 for 42304 and 42201–42203, 3 for 42111, and
		// 0 otherwise. For example, alert "Door open" with type 42111 returns "Door open*Ban*3".
		if(!TextUtils.isEmpty(alert)){
			switch (event.getType()) {
			case 42001:
			case 43001:
				if(event.getDeviceType() == Device.f1.getValue() ){
					alert = context.getString(R.string.f1_set_alarm) + "*Ban*1";
				}else{
					alert = context.getString(R.string.t1_away_alarm_success) + "*Ban*1";
				}
				break;
			case 42002:
			case 43002:
				alert = context.getString(R.string.t1_stay_alarm_success) + "*Ban*1";
				break;
			case 42003:
			case 43003:
				alert = context.getString(R.string.t1_disalarm_success) + "*Ban*1";
				break;
			case 42304:
				alert = alert + "*Ban*4";
				break;
			case 42201:
			case 42202:
			case 42203:
				// These three codes clear both static alarm fields before marking the alert.
				ALARM_DEVICE_ID = 0 ;
				ALARM_TIME = 0 ;
				alert = alert + "*Ban*4";
				break;
			case 42111:
				alert = alert + "*Ban*3";
				break;
			default:
				alert = alert + "*Ban*0";
				break;
			}
		}
		return alert;
	}
	
	public String getDateTitle(String extra){
		String message = null ;
		try {
			JSONObject obj = new JSONObject(extra);
			message = obj.getString("custom_content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = JsonHelper.transHashMap(message);
		// alarmTime is taken as seconds and scaled to milliseconds for Date, so 60 becomes 60000.
		// A missing key throws NumberFormatException.
		long timeout = Long.parseLong(map.get("alarmTime"));
		long millis = timeout * 1000 ;
		return format.format(new Date(millis));
	}
	
	/**
	 * 获取notifyTitle
	 */
	public String getNotifyTitle(String extra) {
		// Starts as "", so a malformed payload or a missing notifyTitle yields an empty string.
		// Note that notifyTitle is read from the outer object, not from custom_content.
		String message = "";
		try {
			JSONObject obj = new JSONObject(extra);
			message = obj.getString("notifyTitle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public Device getDeviceType(String extra){
		String json = null ;
		try {
			JSONObject obj = new JSONObject(extra);
			json = obj.getString("custom_content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = JsonHelper.transHashMap(json);
		T1Event event = new T1Event();
		if(map.get("deviceType")!=null){
			event.setDeviceType(Integer.parseInt(map.get("deviceType")));
			// The numeric deviceType is resolved through Device.getInstance. Only a payload
			// without the key reaches the fallback below.
			return Device.getInstance(event.getDeviceType());
		}
		//兼容升级 默认t1.2
		return Device.t1_2;
	}
	
	public T1Event getEvent(String extra){
		String json = null;
		try {
			JSONObject obj = new JSONObject(extra);
			json = obj.getString("custom_content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		T1Event event = null;
		try {
			// Unlike the other methods, this one maps the whole custom_content onto T1Event at
			// once. It returns null when JsonHelper.parseObject throws a JSONException.
			event = JsonHelper.parseObject(json, T1Event.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return event;
	}
	
	/**
	 * 解析通知信息获取设备ID
	 */
	public int getDeviceId(String extra) {
		String json = null;
		try {
			JSONObject obj = new JSONObject(extra);
			json = obj.getString("custom_content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = JsonHelper.transHashMap(json);
		try {
			// Any failure, including a missing or non-numeric deviceId, is caught and reported as
			// -1.
			return Integer.parseInt(map.get("deviceId"));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	

}
