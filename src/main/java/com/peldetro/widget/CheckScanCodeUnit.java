/*
 * Decides whether a scanned QR code string is acceptable for the scan purpose chosen at
 * construction. legal dispatches on the Action to one of two format checks, and a null Action
 * accepts every value.
 */
package com.peldetro.widget;

import com.csst.commbase.ComBase;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.ralsanix.Device;

/**
 * 二维码扫一扫 验证单元
 * 
 * */
public class CheckScanCodeUnit {
	
	private Action action;
	
	public CheckScanCodeUnit(Action action){
		this.action = action;
	}
	
	public boolean legal(String val){
		if(action == null){
			return true;
		}
		boolean isLegal = false;
		switch (action) {
		case ADD_DEVICE:
			isLegal = juggAddDevice(val);
			break;
		case ADD_T1_FITTING:
			isLegal = juggAddT1Fitting(val);
			break;
		default:
			isLegal = false;
			break;
		}
		return isLegal;
	}
	
	/**
	 * Accepts the value if any of four tests passes: the Ez device helper, a 12-character string
	 * that ComBase.isIDLegal accepts, Device.isLegal, or the Foscam manager. Device.isLegal is
	 * consulted only when the first two fail.
	 */
	private boolean juggAddDevice(String val){
		boolean isLegal = false;
		//形如"YX730A123456"的12位设备id
		isLegal= EzDeviceHelper.isEzDevice(val)
				 || (val.length() == 12 && ComBase.isIDLegal(val));
		//形如 MD6B-KJPF-H3RN-31RS 的设备
		if (!isLegal) {
			isLegal= Device.isLegal(val);
		}
		//判断是否是Foscam 支持的设备
		 isLegal = isLegal || FoscamDeviceManager.getInstance().isValidDevice(val);

		return isLegal;
	}
	
	/**
	 * Accepts a value that ComBase.isIDLegal accepts or that is 16 characters long. A 19-character
	 * value also passes when its third character is '0' or '7'; for example, "AB7CDEFGHIJKLMNOPQR"
	 * passes.
	 */
	private boolean juggAddT1Fitting(String val){
		boolean isLegal = false;
		//T1配件设备id共16 位
		isLegal= (ComBase.isIDLegal(val) || val.length() == 16);
		if (val.length() == 19) {
			//19位的二维码按第3个字符判断
			String sub = val.substring(2,3);
			isLegal = isLegal || (sub.equals("0") || sub.equals("7")) ;
		}
		return isLegal;
	}
	
	public enum Action{
		/**
		 *  扫描二维码 添加摄像头
		 */
		ADD_DEVICE, 
		/**
		 * 扫描二维码 添加 T1 子设备<遥控器，红外感器>
		 */
		ADD_T1_FITTING;
		
		/**
		 * Searches values() for the constant with the given ordinal and returns null for a
		 * negative or out-of-range ordinal. Passed to the constructor, that null makes legal
		 * accept everything.
		 */
		public static Action getIntance(int ordinal){
			
			for (Action action : Action.values()) {
				if (ordinal == action.ordinal()) {
					return action;
				}
			}
			return null;
		}
	}

}
