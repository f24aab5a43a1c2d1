/*
 * Carries the settings that DeviceCheck.SetDeviceInfo fills in and passes to
 * native_SetDeviceConfig.
 */
package com.evtebex.ipc.ipcam;

public class DeviceInfo {

	public DeviceInfo()
	{

	}
	
	String sServer = null;
	int Port;
	String sUser = null;
	String sPasswd = null;
	String sEncKey = null;
	String sTUTKID = null;
	
	int Timezone;/* 设备时区 */
	
}
