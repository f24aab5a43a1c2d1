/*
 * Plays or transcodes a local media file through native code and routes native events back to Java
 * listeners. The constructor loads the native libraries and binds an EventHandler to the calling
 * thread's looper, or to the main looper if the caller has none. It then hands native_setup a weak
 * reference to this object. postEventFromNative turns each callback into a Message on that
 * handler, and the handler calls the disk-full or transcode listener. A zero native result from
 * Start or Transcode sets mStarted, which GetTotalTime, Pause and Rerume require. Status codes are
 * 10 for already started, 16 for a non-local source, 4 for a bad path and 9 for not started.
 */
package com.evtebex.ipc.ipcam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.lang.ref.WeakReference;

public class AlarmStream {
    /**
     * GetTotalTime, Pause and Rerume return 16 when this is false.
     */
    private  boolean isLocalFile = true;
    private  boolean mStarted = false;
    public  AlarmStream()
    {
        // If the libraries fail to load, the constructor returns early and mEventHandler stays
        // null, so postEventFromNative drops every event.
        if(!SystemInit.loadLibs())
            return;
        // Binding to the constructing thread's looper makes listener callbacks run on that thread.
        Looper looper;
		if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        
        // The weak reference lets native code hold a callback target without keeping this object
        // alive; postEventFromNative returns if it has been collected.
        native_setup(new WeakReference<AlarmStream>(this));
        isLocalFile = true;
    }
    
    public int Start(boolean bLocal, String localPath)
    {
    	// The checks run in a fixed order: already started (10), then non-local (16), then empty
    	// path (4); a null localPath throws NullPointerException at toString.
    	if(mStarted) return 10;
    	if(bLocal == false)
    	{
    		return 16;
    	}
    	isLocalFile = bLocal;
    	
    	if(localPath.toString().isEmpty())
    		return 4;
    	
    	// true selects playback, and a null target means no transcode output.
    	int iRet = native_PlayStart(localPath, true, null);
    	if(iRet == 0)
    		mStarted = true;
        return iRet;
    }
    public int Transcode(boolean bLocal, String localPath, String tranfilePath)
    {
    	if(mStarted) return 10;
    	if(bLocal == false)
    	{
    		return 16;
    	}
    	
    	isLocalFile = bLocal;
    	
    	// Transcode needs a path of at least 5 characters, so "a.mp4" passes and "a.ts" returns 4;
    	// Start only rejects an empty path.
    	if(localPath.length() < 5)
    		return 4;
    	if(tranfilePath.toString().isEmpty())
    		return 4;
    	
    	// false makes the native side write a transcode to tranfilePath; success arrives later as
    	// MEDIA_TRANSLATECODE_SUCCESS.
    	int iRet = native_PlayStart(localPath, false, tranfilePath);
    	if(iRet == 0)
    		mStarted = true;
        return iRet;
    }
    public int GetTotalTime()
    {
    	if(isLocalFile == false)
    	{
    		return 16;
    	}
    	// Returns 9 without calling native code when neither Start nor Transcode has succeeded.
    	if(!mStarted) return 9;
    	return native_GetTotalTime();
    }
    public int Pause()
    {
    	if(isLocalFile == false)
    	{
    		return 16;
    	}
    	if(!mStarted) return 9;
    	// Pause and Rerume share native_PlayPause: true pauses and false resumes.
    	return native_PlayPause(true);
    }
    public int Rerume()
    {
    	if(isLocalFile == false)
    	{
    		return 16;
    	}
    	if(!mStarted) return 9;
    	return native_PlayPause(false);
    }
    /**
     * Stop has no started check; it clears mStarted, so a later Start or Transcode can run
     * again.
     */
    public int Stop()
    {
    	LogUtil.i("Stop");
    	// The native result is returned as it is, but mStarted is cleared even when the stop
    	// fails.
    	int iRet = native_PlayStop();
    	mStarted = false;
    	return iRet;
    }
    
    public void setDiskFullListener(OnDiskFullListener mDiskFullListener)
    {
    	this.mOnDiskFullListener = mDiskFullListener;
    }
    public void setTransCodeListener(OnTranscodeResultListener mTransCodeListener)
    {
    	this.mOnTransCodeListener = mTransCodeListener;
    }
    
    private class EventHandler extends Handler
    {
        private AlarmStream mAS;

        public EventHandler(AlarmStream ias, Looper looper) {
            super(looper);
            mAS = ias;
        }

        @Override
        public void handleMessage(Message msg) {
            // A zero mNativeContext makes the handler drop the message with a warning.
            if (mAS.mNativeContext == 0) {
            	LogUtil.w("mAS went away with unhandled events");
                return;
            }
            int what = msg.what;
            switch(what) {
            // Only two event codes are acted on, and a null listener means the event is ignored.
            case CallBackMessage.MEDIA_RECORD_DISK_FULL:
            	if(mOnDiskFullListener != null)
            		mOnDiskFullListener.onDiskFull();
            	break;
            case CallBackMessage.MEDIA_TRANSLATECODE_SUCCESS:
            	if(mOnTransCodeListener != null)
            	{
            		// A successful transcode is reported as 0, and the listener's boolean return
            		// is ignored.
            		mOnTransCodeListener.onResult(0);
            	}
            	break;
            default:
            	LogUtil.e("Unknown message type " + msg.what);
            	break;
            }
        }
    }
    
    // Called from native code; forwards the event to the handler's thread.
    private static void postEventFromNative(Object mediaplayer_ref,
            int what, int arg1, int arg2, Object obj)
    {
    	// The cast expects the same WeakReference that was passed to native_setup.
    	AlarmStream mAlarmStream = (AlarmStream)((WeakReference)mediaplayer_ref).get();
        if (mAlarmStream == null) {
            return;
        }
        
        if (mAlarmStream.mEventHandler != null) {
            // arg1 and arg2 travel in the message, but obj is not forwarded and the handler reads
            // only what.
            Message m = mAlarmStream.mEventHandler.obtainMessage(what, arg1, arg2);
            mAlarmStream.mEventHandler.sendMessage(m);
        }
    }
    
    public interface OnTranscodeResultListener
    {
    	public boolean onResult(int iResult);
    }
    
    public interface OnDiskFullListener
    {
    	public void onDiskFull();
    }
    private OnTranscodeResultListener mOnTransCodeListener;
    private OnDiskFullListener mOnDiskFullListener;
    
    private EventHandler mEventHandler;
    /**
     * Nothing in the Java code here assigns it; handleMessage treats 0 as meaning there is no
     * native context.
     */
    private int mNativeContext;
    private native final void native_setup(Object CallBack);
    private native int native_PlayStart(String localPath, boolean starplay, String transfilePath);
    private native int native_PlayPause(boolean pause);
    private native int native_PlayStop();
    private native int native_GetTotalTime();
}
