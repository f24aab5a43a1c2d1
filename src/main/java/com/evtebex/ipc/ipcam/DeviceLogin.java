/*
 * Runs a native device login on a background thread and reports the result on a looper thread.
 * getInstance lazily creates a singleton and binds the static EventHandler to the caller's looper,
 * or to the main looper if the caller has none. Login checks the ID, stores it and starts the
 * thread, which posts the native result as arg1. The handler forwards that result only while
 * bLogin is set, so a result that arrives after Logout is dropped. The handler, listener and
 * bLogin are static, so every instance shares them.
 */
package com.evtebex.ipc.ipcam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class DeviceLogin {
	public interface OnLoginListener{
		public void onResult(int iResult);
	}
	private static int LOGINING = 1;
	private static int LOGINOVER  = 2;
	private static OnLoginListener mOnLoginListener;
	private static EventHandler mEventHandler;
	private static DeviceLogin mInstance;
	private static boolean bLogin = false;
	private int loginstatus = LOGINOVER;
	
	
    private Thread mInitTutkThread;
    private String mLoginTUTKID;
    private int mInitTutk = 0;
    
	public static DeviceLogin getInstance()
	{
		if(mInstance == null)
		{
			synchronized (DeviceLogin.class) {
				// The second null check inside the lock makes two threads racing past the first
				// check create only one instance.
				if(mInstance == null)
				{
					mInstance = new DeviceLogin();
					Looper looper = Looper.myLooper();
					if (looper != null) {
						mEventHandler = new EventHandler(looper);
			        } else {
			        	looper = Looper.getMainLooper();
			        	if(looper != null)
			        	{
			        		mEventHandler = new EventHandler(looper);
			        	}
			        	else
			        	{
			        		mEventHandler = null;
			        	}
			        }
				}
			}
		}
		return mInstance;
	}
	public DeviceLogin()
	{
		if(!SystemInit.loadLibs())
			return;
	}
	
	public int Login(String para, int initTutk)
	{
		LogUtil.i("bLogin = " + bLogin + " initTutk = " + initTutk);
		if(bLogin)
		{
			LogUtil.e("Some Device is in use! should logout first!");
			return 19;
		}
		
		// The ID must be exactly 20 characters, and a null ID throws NullPointerException at
		// toString.
		if(para.toString().isEmpty() || para.length()!=20)
		{
			LogUtil.e("input TUTKID error!");
			return 4;
		}
		
		mLoginTUTKID = para;
		mInitTutk = initTutk;
		startLoginThread();

		// A return of 0 only means the thread has started; the login outcome arrives later through
		// the listener.
		bLogin = true;
		return 0;
	}
	public int Logout()
	{
		// Logout returns 20 during the native call; loginstatus goes back to LOGINOVER only after
		// the result message has been sent.
		if(loginstatus == LOGINING)
			return 20;
		
		LogUtil.i("bLogin = " + bLogin);
		if(bLogin)
		{
			// Native logout runs only after an accepted Login and reuses the initTutk value from
			// that call.
			native_Device_Logout(mInitTutk);
		}
		stopLoginThread();
		mInitTutkThread = null;
		bLogin = false;
		return 0;
	}
	
	Runnable LoginRunnable = new Runnable() {
		public void run() {	
			try {
    			loginstatus = LOGINING;
    			int iRet = native_Device_Login(mLoginTUTKID, mInitTutk);
    			LogUtil.i("native_Device_Login ret = " + iRet);
    			if (mEventHandler != null)
    			{
    				LogUtil.i("send message!");
    				// what is 0, and arg1 carries the native return code that the handler passes
    				// to onResult.
    				Message msg = mEventHandler.obtainMessage(0, iRet, 0);
    				mEventHandler.sendMessage(msg);
    		        loginstatus = LOGINOVER;
    			}
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}
		}
	};
	
	private void startLoginThread()
	{
		// Logout clears this reference, so the next Login can start a new thread.
		if(mInitTutkThread == null)
		{
			mInitTutkThread = new Thread(LoginRunnable);
			mInitTutkThread.start();
		}
	}
	private void stopLoginThread()
	{
		try
		{
			if(mInitTutkThread != null) 	
			{
				// The thread is interrupted only if it is RUNNABLE after a 500 ms wait; it is
				// never joined, and the reference is dropped on every path.
				if (Thread.State.RUNNABLE == mInitTutkThread.getState()) 
				{
					try 
					{
						Thread.sleep(500);
					    mInitTutkThread.interrupt();
				    } 
					catch (Exception e) 
				    {
				    	mInitTutkThread = null;
				    }
				}
				mInitTutkThread = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mInitTutkThread = null;
		}
	}
	public void setmOnLoginListener(OnLoginListener mListener)
	{
		LogUtil.i("install Login Listener!");
		mOnLoginListener = mListener;
	}
	
	private static class EventHandler extends Handler
	{
		public EventHandler(Looper looper) {
			super(looper);
		}
		@Override
	    public void handleMessage(Message msg) {
			LogUtil.i("update login message bLogin = " + bLogin);
			if(bLogin)
			{
				if(mOnLoginListener != null)
					mOnLoginListener.onResult(msg.arg1);
			}
		}
	}
	private native int native_Device_Login(String tutkid, int initTutk);
	private native int native_Device_Logout(int initTutk);
}
