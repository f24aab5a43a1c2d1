/*
 * Sends the fitting ("parts"/"devices"/"events") REST requests through the shared HttpUtil and
 * turns the replies into listener calls. Each request method registers this instance as HttpUtil's
 * callback and passes an action constant plus the stored token. onSuccess switches on that echoed
 * action, and onError switches on the error code, to call the registered OnManageCallBack. The
 * instance is a singleton. getInstance rereads the token on every call, and setmCallBack must be
 * set before replies arrive or they are only logged.
 */
package com.peldetro.control;

import android.content.Context;

import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.T1Fitting;

import java.util.HashMap;

import org.json.JSONException;

public class T1FittingManage implements HttpUtil.OnHttpCallback {
	
	private static T1FittingManage mUserManage ;
	private HttpUtil.OnManageCallBack mCallBack ;
	private String tokey ;
	private String TAG ;
	
	/**
	 * Action codes handed to HttpUtil and echoed back to onSuccess. They must stay distinct from
	 * each other.
	 */
	public static final int GET_FTTTING_LIST          = 0 ;
	public static final int	CONFIG_FITTING  	      = 1 ;
	public static final int	ADD_FITTING 		      = 2 ;
	public static final int	GET_FITTING_INFO 	      = 3 ;
	public static final int GET_T1_FITTING_LIST 	  = 4 ;
	public static final int OPERATING 				  = 5 ;
	public static final int DELETE 					  = 6 ;
	public static final int GET_EVENT 				  = 7 ;
	public static final int RESET_ZIGBEE 			  = 8 ;
	public static final int EDIT_SIREN                = 9 ;
	public static final int EDIT_WINDOW               = 10 ;
	public static final int EDIT_HEAT_HUMIDNESS       = 11 ;
	
	private HttpUtil util ;
	
	/**
	 * Field selectors for editInfo, not action codes. Their overlap with the values 0 and 1 above
	 * does not matter because they are never passed to HttpUtil.
	 */
	public static final int EDIT_NAME = 0 ;
	public static final int EDIT_LOCATION = 1 ;
	
	public static T1Fitting item ;
	
	private T1FittingManage(Context context) {
		this.util = HttpUtil.getI();
		TAG = T1FittingManage.class.getSimpleName();
	}
	
	public static T1FittingManage getInstance(Context context){
		if(mUserManage == null){
			mUserManage = new T1FittingManage(context);
		}
		// The token is refreshed on every getInstance, so later requests use the most recently
		// stored login token.
		mUserManage.tokey = MySampleDate.get().getStringValue("ToKen");
		return mUserManage ;
	}
	
	public void setmCallBack(HttpUtil.OnManageCallBack callBack) {
		this.mCallBack = callBack;
	}
	
	@Override
	public void onSuccess(int code, String result, int action) {
		Lg.i(TAG, "onSuccess result:" + result);
		// Without a listener, replies are logged and dropped.
		if(mCallBack == null){
			return ;
		}
		switch (action) {
			case GET_FTTTING_LIST:
				mCallBack.onManageListener(code, GET_FTTTING_LIST, result);
				break;
	
			case CONFIG_FITTING:
				mCallBack.onManageListener(code, CONFIG_FITTING, result);
				break;
				
			case ADD_FITTING:
				mCallBack.onManageListener(code, ADD_FITTING, result);
				break;
				
			case GET_FITTING_INFO:
				// Only this action is parsed here. The listener receives a T1Fitting, or null if
				// JsonHelper.parseObject throws a JSONException.
				T1Fitting t1Fitting = null ;
				try {
					t1Fitting = JsonHelper.parseObject(result, T1Fitting.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCallBack.onManageListener(code, GET_FITTING_INFO, t1Fitting);
				break;
			case GET_T1_FITTING_LIST:
				mCallBack.onManageListener(code, GET_T1_FITTING_LIST, result);
				break;
			case OPERATING:
				mCallBack.onManageListener(code, OPERATING, result);
				break;
			case DELETE:
				boolean isOk = false;
				// Success is decided by a plain substring test on the raw body. For example,
				// {"result":1} gives true and {"result":0} gives false.
				isOk = result.contains(":1") ;
				mCallBack.onManageListener(code, DELETE, isOk);
				break;
			case GET_EVENT:
				// Parsing of the event list is delegated to T1Manage.getEventListFromResult.
				mCallBack.onManageListener(code, GET_EVENT,T1Manage.getEventListFromResult(result));
				break;
			case EDIT_SIREN:
				@SuppressWarnings("unused")
				boolean isSirenOk = false;
				// An edit counts as succeeded unless the body contains the exact text "result":0.
				// The listener receives 1 or 0 instead of a boolean.
				isSirenOk = !result.contains("\"result\":0");
				mCallBack.onManageListener(code, EDIT_SIREN, isSirenOk ? 1 : 0);
				break;
			case EDIT_WINDOW:
				@SuppressWarnings("unused")
				boolean isWindowOk= false;
				isWindowOk = !result.contains("\"result\":0");
				mCallBack.onManageListener(code, EDIT_WINDOW, isWindowOk ? 1 : 0);
				break;
			case EDIT_HEAT_HUMIDNESS:
				mCallBack.onManageListener(code, EDIT_HEAT_HUMIDNESS, !result.contains("\"result\":0") ? 1 : 0);
				break;
			default:
				// Any other action, including RESET_ZIGBEE, is reported under GET_FTTTING_LIST
				// with the raw body.
				mCallBack.onManageListener(code, GET_FTTTING_LIST, result);
				break;
		}
	}

	@Override
	public void onError(int code, String result, int action) {
		Lg.e(TAG, "onError \n code :" + code + "  result:" + result);
		if(mCallBack == null){
			return ;
		}
		
		// Errors are routed by code, not by action. 4002 reports action 0, 2007 reports OPERATING,
		// 1006/1007 report false only for GET_FITTING_INFO and nothing otherwise, and all other
		// codes report GET_FTTTING_LIST with -1.
		switch (code) {
		case 4002:
			if (mCallBack != null) {
				mCallBack.onManageListener(code, 0, result);
			}
			break;
			
		case 2007:
			if (mCallBack != null) {
				mCallBack.onManageListener(code, OPERATING, result);
			}
			break;
			
		case 1006:
		case 1007:
			if(mCallBack != null && action == GET_FITTING_INFO){
				mCallBack.onManageListener(code, GET_FITTING_INFO, false);
			}
			break;
		default:
			mCallBack.onManageListener(code, GET_FTTTING_LIST, -1);
			break;
		}
		
	}

	public void addFitting(String barcode,String ID){
		util.setEntireCallback(this);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("barcode", barcode);
		param.put("macAddress", ID);
		util.Post("devices", param, ADD_FITTING, tokey);
	}

	public void doArmOperating(String devicePartId , int operateType , boolean isOn){
		HashMap<String, String> param = new HashMap<String, String>();
		// Each operate type sets one key. An unknown operateType falls through and sends an empty
		// parameter map.
		switch (operateType) {
		case OPERATING_AWAY:
			param.put("masterAwayDefend", String.valueOf(isOn));
			break;
		case OPERATING_STAY:
			param.put("masterHomeDefend", String.valueOf(isOn));
			break;
		case OPERATING_DISARM:
			param.put("masterUnDefend", String.valueOf(isOn));
			break;
		}
		util.setEntireCallback(this);
		util.Put("parts/"+devicePartId, param, OPERATING, tokey);
	}
	
	public void editInfo(String devicePartId , int type , String name){
		HashMap<String, String> param = new HashMap<String, String>();
		switch (type) {
		case EDIT_NAME:
			param.put("name", name);
			break;
		case EDIT_LOCATION:
			param.put("location", name);
			break;
		}
		util.setEntireCallback(this);
		// This uses the OPERATING action, so a rename or relocation reply reaches the listener as
		// an OPERATING event.
		util.Put("parts/"+devicePartId, param, OPERATING, tokey);
	}
	
	public void delete(String devicePartId){
		util.setEntireCallback(this);
		util.Del("parts/"+devicePartId , null , DELETE , tokey);
	}

	public static final int OPERATING_AWAY = 0 ;
	public static final int OPERATING_STAY = 1 ;
	public static final int OPERATING_DISARM = 2 ;
	public void getEvent(String deviceId , String devicePartId,int page){
		util.setEntireCallback(this);
		HashMap<String, String> param = new HashMap<String, String>();
		// Pages are 1-based with 20 items each. For example, page 3 sends start 40, while page 0
		// would send -20.
		param.put("start", String.valueOf((page-1) * 20));
		param.put("limit", "20");
		param.put("deviceId", deviceId);
		param.put("devicePartId", devicePartId);
		param.put("triggerType", "4");
		util.Get("events" , param , GET_EVENT , tokey);
	}
	
	public void getFittingInfo(String devicePartId) {
		util.setEntireCallback(this);
		util.Get("parts/" + devicePartId , null , GET_FITTING_INFO , tokey);
	}

	public void resetZigbee(String devicePartId){
		HashMap<String, String> param = new HashMap<String, String>();
		util.setEntireCallback(this);
		// Sends an empty body. The success reply falls into the default branch of onSuccess.
		util.Put("parts/" + devicePartId + "/intonet", param , RESET_ZIGBEE , tokey);
	}
	
	public void editSiren(T1Fitting fitting){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sirenVolume", String.valueOf(fitting.getSirenVolume()));
		param.put("sirenDuration", String.valueOf(fitting.getSirenDuration()));
		param.put("lightSwitch", String.valueOf(fitting.isLightSwitch()));
		param.put("sirenSwitch", String.valueOf(fitting.isSirenSwitch()));
		util.setEntireCallback(this);
		util.Put("parts/" + fitting.getDevicePartId() , param , EDIT_SIREN , tokey);
	}
	
	public void editWindow(T1Fitting fitting){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("warningDirection", String.valueOf(fitting.getWarningDirection()));
		util.setEntireCallback(this);
		util.Put("parts/" + fitting.getDevicePartId() , param , EDIT_WINDOW , tokey);
	}
	
	public void editHeatHumidness(T1Fitting fitting){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("minTemperature", String.valueOf(fitting.getMinTemperature()));
		param.put("maxTemperature", String.valueOf(fitting.getMaxTemperature()));
		param.put("minHumidness", String.valueOf(fitting.getMinHumidness()));
		param.put("maxHumidness", String.valueOf(fitting.getMaxHumidness()));
		util.setEntireCallback(this);
		util.Put("parts/" + fitting.getDevicePartId() , param , EDIT_HEAT_HUMIDNESS , tokey);
	}
	
}
