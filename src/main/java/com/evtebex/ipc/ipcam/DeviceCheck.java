/*
 * Runs two native-backed operations on the local network: polling whether a device ID is online,
 * and pushing configuration to a device. Both operations acquire a Wi-Fi multicast lock and call
 * native_InitDeviceCheck. StartCheck then starts a thread that calls native_CheckDeviceOnLine once
 * per second while mbChecking is true. The private Callback methods, which nothing in Java calls,
 * forward results to the listeners. The stop methods undo the setup in reverse: stop the thread,
 * deinitialise native code, then release the lock. Status codes are 10 for already checking, 19
 * for configuring during a check, 4 for bad input, 7 for native failure and 9 for configuration
 * not started.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.util.TimeZone;

public class DeviceCheck {
	public interface OnCheckDeviceListener
	{
		void updateResult( String deviceID);
	}
	public interface OnDeviceConfigListener
	{
		void updateResult( String deviceID, int result);
	}
	/**
	 * These flags are static, so the busy state is shared by every DeviceCheck instance.
	 */
	private static boolean mbChecking = false;
	private static boolean mbSeting = false;
	private OnCheckDeviceListener mCheckDeviceListener;
	private OnDeviceConfigListener mDeviceConfigListener;
	private int mNativeContext;
	
	private String checkdeviceID = null;
	private boolean checkmacOnline = false;
	
	WifiManager.MulticastLock multicastLock;
	private Thread mCheckThread;
	Context mcontext;
	public DeviceCheck(Context context)
	{
		mcontext = context;
		if(!SystemInit.loadLibs())
			return;
	}
	public int StartCheck(String deviceID)
	{
		if(mbChecking) 
		{
			LogUtil.e("StartCheck is started!");
			return 10;
		}
		if(deviceID.toString().isEmpty())
		{
			LogUtil.e("input deviceID error!");
			return 4;
		}
	
		// The multicast lock is held for the whole check, and StopCheck releases it.
		this.allowMulticast();
		
		int iRet = native_InitDeviceCheck();
		if(iRet != 0 ) 
		{
			LogUtil.e("native_InitDeviceCheck  ret = " + iRet);
			return 7;
		}

		// The flag is set before the thread starts because the polling loop exits as soon as it
		// reads false.
		mbChecking = true;
		
		startCheckThread(deviceID);
		// CallbackCheckResult compares incoming IDs against this value to set checkmacOnline.
		checkdeviceID = deviceID;
		checkmacOnline = false;
		return 0;
	}
	
	public void StopCheck()
	{
		// CallbackCheckResult clears mbChecking through stopCheckThread but leaves checkdeviceID
		// set, so StopCheck still deinitialises native code and releases the lock.
		if (! mbChecking && checkdeviceID == null)
			return;
		
		mbChecking = false;
		
		stopCheckThread();
		
		native_DeInitDeviceCheck();
		
		disableMulticast();
		checkdeviceID = null;
		checkmacOnline = false;
	}
	
	public int StartDeviceConfig()
	{
		// Configuration is refused while a check is running, because both use the same native init
		// and deinit.
		if(mbChecking) 
		{
			LogUtil.e("current is IN checking!");
			return 19;
		}
		
		this.allowMulticast();
		int iRet = native_InitDeviceCheck();
		if(iRet != 0)
		{
			LogUtil.e("native_InitDeviceCheck  ret = " + iRet);
			return 7;
		}
		
		mbSeting = true;
		
		return 0;
	}
	
	public void StopDeviceConfig()
	{
		if (!mbSeting)
			return;
		
		native_DeInitDeviceCheck();
		disableMulticast();
		mbSeting = false;
	}
	
	public int SetDeviceInfo(String mDevice,String sServer,int Port,String sUser,String sPasswd,String sEncKey,String sTUTKID)
	{
		if (!mbSeting)
		{
			LogUtil.e("should InitDeviceConfig");
			return 9;
		}
		
		// The device string must be exactly 19 characters and sTUTKID exactly 20; a null argument
		// throws NullPointerException at toString.
		if(mDevice.toString().isEmpty() || mDevice.length()!=19)
		{
			LogUtil.e("input deviceID error! " + mDevice);
			return 4;
		}
		
		if(sServer.toString().isEmpty() )
		{
			LogUtil.e("input Server error!");
			return 4;
		}
		
		if(sUser.toString().isEmpty() )
		{
			LogUtil.e("input User error!");
			return 4;
		}
		if(sEncKey.toString().isEmpty() )
		{
			LogUtil.e("input User error!");
			return 4;
		}
		if(sTUTKID.toString().isEmpty() || sTUTKID.length()!=20)
		{
			LogUtil.e("input TUTKID error!");
			return 4;
		}
		
		DeviceInfo para = new DeviceInfo();
		para.sServer = sServer;
		para.Port = Port;
		para.sUser = sUser;
		para.sPasswd = sPasswd;
		para.sEncKey = sEncKey;
		para.sTUTKID = sTUTKID;
		TimeZone tz = TimeZone.getDefault();
		// The raw offset is in milliseconds and ignores daylight saving, so UTC+8 gives 28800000 /
		// 1000 = 28800 seconds.
		para.Timezone = tz.getRawOffset()/1000;

		// Any nonzero native result becomes 7, and the native code only appears in the log.
		int iRet = native_SetDeviceConfig(mDevice, para);
		if(iRet != 0 )
		{
			LogUtil.e("native_SetDeviceConfig  ret = " + iRet);
			return 7;
		}
		return 0;
	}
	
	private void allowMulticast () {
        WifiManager wifiManager = (WifiManager) mcontext.getSystemService(mcontext.WIFI_SERVICE);
        // The lock is created once and is reference counted; each call acquires it once more and
        // each release balances one acquire.
        if (multicastLock == null)
            multicastLock = wifiManager.createMulticastLock("multicast.test");
        multicastLock.acquire();
    }

    private void disableMulticast () {
    	// This balances one acquire and relies on allowMulticast having created the lock.
    	multicastLock.release();
    }
    
    @SuppressWarnings("unused")
	private void CallbackCheckResult( String deviceID)
    {
    	// Only a match with the current check ID marks the device online, but every result, even
    	// null or another ID, still reaches the listener.
    	if(deviceID != null && deviceID.equals(checkdeviceID))
    	{
    		checkmacOnline = true;
    	}
    	if(mCheckDeviceListener != null)
    	{
    		// When a listener is set, the first result stops polling before notifying; without a
    		// listener, polling continues.
    		stopCheckThread();
    		mCheckDeviceListener.updateResult(deviceID);
    	}
    }
    
    @SuppressWarnings("unused")
	private void CallbackConfigResult( String deviceID, int result)
    {
    	if(mDeviceConfigListener != null)
    	{
    		mDeviceConfigListener.updateResult(deviceID, result);
    	}
    }
    
    public void setCheckDeviceListener(OnCheckDeviceListener checkDeviceListener)
    {
    	this.mCheckDeviceListener = checkDeviceListener;
    }    
    
    public void setDeviceConfigListener(OnDeviceConfigListener deviceConfigListener)
    {
    	this.mDeviceConfigListener = deviceConfigListener;
    }
    
    /**
     * Carries the device ID for the polling loop; the anonymous subclass below supplies the loop
     * body.
     */
    private class CheckRunnable implements Runnable{
    	String mdeviceID = null;
    	void setCheckID(String id)
    	{
    		mdeviceID = id;
    	}
		@Override
		public void run() {

		}
	}
    
    CheckRunnable mCheckRunnable = new CheckRunnable(){

		@Override
		public void run() {
			try {
				// The loop ends when mbChecking goes false, when a native check returns nonzero,
				// or when an interrupt during sleep is caught.
				while(mbChecking)
				{
					int ret = native_CheckDeviceOnLine(mdeviceID);
					if(ret != 0)
					{
						LogUtil.e("native_CheckDeviceOnLine  ret = " + ret);
						return;
					}
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    };
    
    private void startCheckThread(String checkID)
    {
    	// Only one polling thread exists at a time; a call while the reference is set does
    	// nothing.
    	if (mCheckThread == null)
    	{
    		mCheckThread = new Thread(mCheckRunnable);
    		// The ID is set before start so that run sees it on its first pass.
    		mCheckRunnable.setCheckID(checkID);
    		mCheckThread.start();
    	}
    }
    private void stopCheckThread()
    {
    	try{
    		// Clearing the flag lets the loop end by itself. A thread in its one-second sleep is
    		// TIMED_WAITING rather than RUNNABLE, so it is not interrupted and exits after waking.
    		// The thread is never joined, and the reference is dropped on every path.
    		mbChecking = false;
    		if(mCheckThread != null)
    		{
    			if(Thread.State.RUNNABLE == mCheckThread.getState())
    			{
    				try
    				{
    					Thread.sleep(500);
    					mCheckThread.interrupt();
    				}
    				catch(Exception e)
    				{
    					mCheckThread = null;
    				}
    			}
    			mCheckThread = null;
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		mCheckThread = null;
    	}
    }
	private native int native_CheckDeviceOnLine(String devicemac);
	private native int native_InitDeviceCheck();
	private native int native_DeInitDeviceCheck();
	private native int native_SetDeviceConfig(String sMac, DeviceInfo para);
}
