/*
 * Wraps a native stream player. The constructor binds an event handler to a looper and registers a
 * weak reference with native code, and each public control call (start, stop, pause, snapshot,
 * record, mute) forwards to a native method. Native events arrive through postEventFromNative as
 * Messages, and the handler dispatches each message code to the matching listener on the looper
 * thread. Frame callbacks follow one of two paths, chosen by useSurfaceViewToDraw: raw frame bytes
 * go to the data listener in surface-view mode, and redraw notices go to the redraw listener
 * otherwise. release stops playback and then finalizes the native side.
 */
package com.evtebex.ipc.ipcam;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.lang.ref.WeakReference;

public class StreamPlayer{
		private EventHandler mEventHandler;
		private boolean mUseSurfaceView = false;
		private boolean mUseHardCodec = false;
		public StreamPlayer(boolean useHardCodec) throws StreamPlayerException  {
			Looper looper;
			// Events are delivered on the constructing thread's looper when it has one, otherwise
			// on the main looper; with neither, mEventHandler stays null and postEventFromNative
			// drops every event.
			if ((looper = Looper.myLooper()) != null) {
				mEventHandler = new EventHandler(this, looper);
			} else if ((looper = Looper.getMainLooper()) != null) {
				mEventHandler = new EventHandler(this, looper);
			} else {
				mEventHandler = null;
			}
			// Native code receives only a weak reference, so it does not keep this player
			// reachable; postEventFromNative resolves the reference again for each event.
			native_setup(new WeakReference<StreamPlayer>(this),useHardCodec);

			AudioParam audioparam =  new AudioParam();
			audioparam.mFrequency = 8000;
			audioparam.mChannel = AudioFormat.CHANNEL_OUT_MONO;
			audioparam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;

		}
		private class EventHandler extends Handler {

			private StreamPlayer mStreamPlayer;
			public EventHandler(StreamPlayer p, Looper looper) {
				super(looper);
				mStreamPlayer = p;
			}
			@Override
			public void handleMessage(Message msg) {
				// A zero native context is treated as the player having gone away, and queued
				// events are discarded with a warning.
				if (mStreamPlayer.mNativeContext == 0) {
					LogUtil.w("mStreamPlayer went away with unhandled events");
					return;
				}
				// message codes are posted by the native player
				switch (msg.what) {
				// Code 0 is accepted without notifying any listener.
				case 0: 
					break;

				case 1:
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(mStreamPlayer);
					}
					return;

				case 2:
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mStreamPlayer);
					}
					return;

				// arg1 carries the buffering percentage passed to the listener.
				case 3:
					if (mOnVideoBuffering != null) {
						mOnVideoBuffering.OnDataBuffering(mStreamPlayer,msg.arg1);
					}
					return;
				// arg1 and arg2 are handed on as the new video width and height.
				case 5: {
					if (mOnVideoSizeChangedListener != null) {
						mOnVideoSizeChangedListener.onVideoSizeChanged(mStreamPlayer, msg.arg1, msg.arg2);
					}
					return;
				}	

				// arg1 and arg2 reach the snapshot listener as its error and errno values.
				case 11:
					if (mOnSnapShotCompletionListener != null) {
						mOnSnapShotCompletionListener.onSnapShotCompletion(msg.arg1, msg.arg2);
					}
					return;
					
				// If no error listener is set, or it returns false, the completion listener fires
				// as well, so an error listener that returns true suppresses completion.
				case 100: {
					LogUtil.e("Error (" + msg.arg1 + "," + msg.arg2 + ")");
					boolean error_was_handled = false;
					if (mOnErrorListener != null) {
						error_was_handled = mOnErrorListener.onError(mStreamPlayer, msg.arg1, msg.arg2);
					}
					if (mOnCompletionListener != null && ! error_was_handled) {
						mOnCompletionListener.onCompletion(mStreamPlayer);
					}
					return;
				}
				default:
					LogUtil.e("Unknown message type " + msg.what);
				}
			}
		}


		// Called from native code to post an event to the handler thread.
		private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj) {


			// get() returns null once the player has been garbage collected, and the event is then
			// dropped.
			StreamPlayer mPlayer = (StreamPlayer) ((WeakReference) mediaplayer_ref).get();
			if (mPlayer == null) {
				return;
			}


			if (mPlayer.mEventHandler != null) {
				// The native what, arg1 and arg2 become the Message fields that handleMessage
				// reads; obj is not forwarded.
				Message m = mPlayer.mEventHandler.obtainMessage(what, arg1, arg2);

				mPlayer.mEventHandler.sendMessage(m);

			}
		}
		/**
		 * Redraw notices reach the listener only in GL mode (mUseSurfaceView false);
		 * updateShowVData is the mirror case and delivers frame bytes only in surface mode.
		 */
		private void postReDrawEventFromNative(int type, int x, int y) {
			if (mUseSurfaceView) {
				return;
			}
			if (mOnReDrawListener != null) {
				mOnReDrawListener.OnReDraw(type, x, y);
			}
		}
		/**
		 * Also tells native code which delivery path to use, passing the hard-codec flag along
		 * with it.
		 */
		public void useSurfaceViewToDraw(boolean useSurfaceView){
			mUseSurfaceView = useSurfaceView;
			native_UseDataCallback(mUseSurfaceView,mUseHardCodec);
		}
		public void setOnDataListener(OnDataListener listener) {
			// The listener is stored only once surface mode is on, so useSurfaceViewToDraw(true)
			// must come first; otherwise the listener is silently ignored.
			if (!mUseSurfaceView) {
				return;
			}
			mOnDataListener = listener;
		}
		private OnDataListener mOnDataListener;
		public interface OnDataListener {
			void updateShowData(byte[] data, int len);
		}
		private void updateShowVData(int type, byte[] data, int len){
			if (mUseSurfaceView) {
				if (mOnDataListener != null) {
					mOnDataListener.updateShowData(data, len);
				}
			}
		}
		private void updateShowAData(int type, byte[] data, int len){

		}

		public void start() throws IllegalStateException {
			native_Start();
		}
		public void stop() throws IllegalStateException {
			native_Stop();
		}
		public void reset() throws IllegalStateException {

		}
		public void pause() throws IllegalStateException {
			native_Pause();

		}
		public void resume() throws IllegalStateException {
			native_Resume();

		}
		public void mute(boolean bMute) {
			native_Mute(bMute);
		}
		public int snapshot(String snapShotPath, int quality) {
			// Returns -1 in hard-codec mode without calling native code; otherwise it returns the
			// native result.
			if (mUseHardCodec) {
				return -1;
			}
			return native_SnapShot(snapShotPath, quality);
		}
		public int record(String recordPath, boolean bRecord) {
			// true starts recording into recordPath; false stops recording and ignores recordPath.
			if (bRecord) {
				return native_RecordStart(recordPath);
			}else {			
				return native_RecordStop();	
			}
		}
		public int getVideoWidth() {
			return native_getVideoWidth();
		}
		public int getVideoHeight() {
			return native_getVideoHeight();
		}
		public boolean isPlaying() {
			return native_isPlaying();
		}
		public void setplayback(boolean play) {
			native_SetPlayback(play);
		}
		public int getCurrentPosition() {
			return native_getCurrentPosition();
		}
        public void setOnPreparedListener(OnPreparedListener listener) {
			mOnPreparedListener = listener;
		}
		private OnPreparedListener mOnPreparedListener;
		public interface OnPreparedListener {
			void onPrepared(StreamPlayer mp);
		}
		public void setOnSnapShotCompletionListener(OnSnapShotCompletionListener listener) {
			mOnSnapShotCompletionListener = listener;
		}
		private OnSnapShotCompletionListener mOnSnapShotCompletionListener;
		public interface OnSnapShotCompletionListener {
			void onSnapShotCompletion(int error, int errno);
		}
		public void setOnCompletionListener(OnCompletionListener listener) {
			mOnCompletionListener = listener;
		}
		private OnCompletionListener mOnCompletionListener;
		public interface OnCompletionListener {
			void onCompletion(StreamPlayer mp);
		}
		public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
			mOnVideoSizeChangedListener = listener;
		}
		private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
		public interface OnVideoSizeChangedListener {
			void onVideoSizeChanged(StreamPlayer mp, int width, int height);
		}
		public void setOnDataBufferListener(OnDataBufferingListener listener) {
			mOnVideoBuffering = listener;
		}
		private OnDataBufferingListener mOnVideoBuffering;
		public interface OnDataBufferingListener {
			void OnDataBuffering(StreamPlayer mp, int percent);
		}	
		public void setOnErrorListener(OnErrorListener listener) {
			mOnErrorListener = listener;
		}
		private OnErrorListener mOnErrorListener;
		public interface OnErrorListener {
			boolean onError(StreamPlayer mp, int what, int extra);
		}
		public void setOnReDrawListener(OnReDrawListener listener) {
			mOnReDrawListener = listener;
		}
		private OnReDrawListener mOnReDrawListener;
		public interface OnReDrawListener{
			void OnReDraw(int type, int arg1, int arg2);
		}
		/**
		 * Stops playback before freeing native resources, so stop runs while the native player
		 * still exists.
		 */
		public void release() {
	        LogUtil.i("finalize");
	        stop();
	        native_finalize();
	        LogUtil.i("after finalize");
		}

		private native void native_Pause() throws IllegalStateException;
		private native void native_Resume() throws IllegalStateException;
		private native void native_Mute(boolean mute);
		private native int  native_RecordStart(String recordPath);
		private native int  native_RecordStop();
		private native int  native_SnapShot(String snapShotPath, int quality);
		private native void native_Start() throws IllegalStateException;
		private native void native_Stop() throws IllegalStateException;
		private native void native_UseDataCallback(boolean needCallback, boolean useHardCodec);

		private native int  native_getVideoWidth();
		private native int  native_getVideoHeight();
		private native int  native_getCurrentPosition();
		private native boolean native_isPlaying();
		private native void native_SetPlayback(boolean isplayback);

		private final native void native_setup(Object StreamPlayer_this,boolean bUseHardCodec);
		private final native void native_finalize();

		/**
		 * Read by the event handler, which treats zero as meaning the native player is gone.
		 */
		private int mNativeContext;			
}
