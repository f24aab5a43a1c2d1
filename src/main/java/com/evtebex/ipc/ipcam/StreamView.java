/*
 * Hosts the video widget and owns a StreamPlayer. init loads the native libraries and adds either
 * a GL view or a StreamSurfaceView, and initVideoView then creates the player through openVideo
 * and attaches private adapter listeners. The adapters translate player events for the host: on
 * prepare they start playback and size the render view, size changes resize it, raw frames go to
 * the surface view and redraw notices go to the GL view. Buffering, completion, snapshot and error
 * events are forwarded to the listeners set on this view, and playback controls do nothing when no
 * player exists.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public  class StreamView extends LinearLayout {
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private Context mcontext;
	SurfaceView mSurfaceView;
	private int 		mVideoWidth;
	private int 		mVideoHeight;
	private boolean     mbUseSurface    = false;
	private boolean 	mPlayPause      = false;
	private StreamPlayer 	mStreamPlayer = null;
	private OnSnapShotCompletionListener mOnSnapShotCompletionListener;
	private OnDataBufferingListener mOnDataBufferingListener;
	private OnCompletionListener mOnCompletionListener;
	private StreamPlayer.OnErrorListener mOnErrorListener;




	public StreamView(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}

	public StreamView(android.content.Context context) {
		super(context);
		mcontext = context;

	}
	
	/**
	 * Returns -1 when the libraries fail to load, leaving no child view; the mbUseSurface value
	 * chosen here decides every later cast of mSurfaceView.
	 */
	private int InitView(boolean useSurfaceView) {			
		if (!SystemInit.loadLibs()) {
			return -1;
		}
		mbUseSurface = useSurfaceView;
		if (mbUseSurface) {
			mSurfaceView = new StreamSurfaceView(mcontext);
		}else {
			mSurfaceView = new StreamGLView(mcontext);
		}
		addView(mSurfaceView);
		return 0;
	}
	
	private int Init(boolean useSurfaceView) {
		return InitView(useSurfaceView);
	}
	/**
	 * Surface-view mode is used only when the GL view reports no support; init must run before
	 * initVideoView so that the mode and child view exist when openVideo uses them.
	 */
	public int init() {
		return  Init(!StreamGLView.IsSupported(mcontext));
	}
	
	public void initVideoView(boolean useHardCodec) {

		mVideoWidth = 0;
		mVideoHeight= 0;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		openVideo(useHardCodec);
		requestLayout();
		invalidate();
	}
	
	public void DrawBlackView(){
		if (!mbUseSurface) {
			((StreamGLView)mSurfaceView).DrawBlack();
		}
	}
	/**
	 * Only the GL view needs its own release; the player reference is dropped so that later
	 * control calls become no-ops.
	 */
	public void release(){
		if (mStreamPlayer != null) {
			mStreamPlayer.release();
			mStreamPlayer = null;
		}else{
			LogUtil.e("mStreamPlayer == null");
		}
		if (!mbUseSurface) {
			((StreamGLView)mSurfaceView).release();
		}
	}
		
	public int getVideoWidth() {
		return mVideoWidth;
	}
	
	public int getVideoHeight() {
		return mVideoHeight;
	}
	
	/**
	 * Only width and height change; the view is resized by reapplying its layout params.
	 */
	public void setVideoScale(int x, int y, int width, int height) {
		android.view.ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = height;
		layoutParams.width  = width;
		setLayoutParams(layoutParams);
	}
	public int getBufferPercentage() {
			return 0;
	}
	/**
	 * mute
	 * 
	 * @param mute
	 *            true：mute,false:unmute
	 * 
	 */
	
	public void Mute(boolean mute){
		// Does nothing until initVideoView has created the player.
		if (mStreamPlayer == null) return;
		if (mute) {
			mStreamPlayer.mute(true);
		}else {
			mStreamPlayer.mute(false);
		}
	}
	public int VolumeUp(){
		// mAudioManager and maxVolume are set only by initaudio, which runs here on first use.
		if (mAudioManager == null) initaudio();
		// Compares the music volume with maxVolume, which initaudio reads from the voice-call
		// stream. Above that maximum, the system stream is raised instead and the earlier reading
		// is returned: with a voice-call max of 5 and music at 7, the system stream goes up and 7
		// comes back. Otherwise the music stream is raised and its new level is read and returned.
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);		
		if (currentVolume > maxVolume) {
			
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
		}else {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	
		}
		return currentVolume;
	}
	
	public int VolumeDown(){
		if (mAudioManager == null) initaudio();
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);		
		// At zero, the system stream is lowered and 0 is returned; otherwise the music stream is
		// lowered and its new level is returned.
		if (currentVolume == 0) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
		}else {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	
		}
		return currentVolume;
		
	}
	
	private void initaudio(){
		mAudioManager= (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public void setOnSnapShotCompletionListener(OnSnapShotCompletionListener listener) {
		mOnSnapShotCompletionListener = listener;
	}
	public interface OnSnapShotCompletionListener {

	  public void onSnapShotCompletion(int error,int errno);
	}
    private StreamPlayer.OnSnapShotCompletionListener mSnapShotCompletionListener =new StreamPlayer.OnSnapShotCompletionListener() {
		@Override
		public void onSnapShotCompletion(int arg1, int arg2) {
			if (mOnSnapShotCompletionListener != null) {
				mOnSnapShotCompletionListener.onSnapShotCompletion( arg1, arg2);
			}
		}
	};
	public void setOnDataBufferingListener(OnDataBufferingListener listener) {
		LogUtil.i("setOnDataBufferingListener");
		mOnDataBufferingListener = listener;
	}
	public interface OnDataBufferingListener {

	  public void OnDataBuffering(int percent);
	}
	private StreamPlayer.OnPreparedListener mPreparedListener=  new StreamPlayer.OnPreparedListener(){
		@Override
		public void onPrepared(StreamPlayer mp) {
			LogUtil.i( "onPrepared ");
			// Starts playback as soon as the player is prepared, then reads the now-known video
			// size and gives it to whichever render view is active, so its frame buffer matches.
			if (mStreamPlayer != null) {
				mStreamPlayer.start();
			}

			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			LogUtil.i( "onPrepared mVideoWidth = " + mVideoWidth + "mVideoWidth" + mVideoHeight);
			if (mbUseSurface) {
				((StreamSurfaceView)mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
			}else{
				((StreamGLView)mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
			}

		}};

		private StreamPlayer.OnDataBufferingListener mDataBufferingListener = new StreamPlayer.OnDataBufferingListener(){
			@Override
			public void OnDataBuffering(StreamPlayer mp, int percent) {
				if (mOnDataBufferingListener != null) {
					mOnDataBufferingListener.OnDataBuffering(percent);
				}
			}
		};
		public interface OnVideoSizeChangedListener {
	        void onVideoSizeChanged(int width, int height);
		}
		public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
			mOnVideoSizeChangedListener = listener;
		}
		private StreamPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new StreamPlayer.OnVideoSizeChangedListener(){
			@Override
			public void onVideoSizeChanged(StreamPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
				}
				// The recorded sizes are what getVideoWidth and getVideoHeight return, and the
				// render view gets a buffer of the new size.
				mVideoWidth = width;
				mVideoHeight = height;
				if (mbUseSurface) {
					((StreamSurfaceView)mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
				}else{
					((StreamGLView)mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
				}
			}
		};
		
		public void setOnCompletionListener(OnCompletionListener listener) {
			mOnCompletionListener = listener;
		}
		public interface OnCompletionListener {
		    public void onCompletion();
		}
		private StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(StreamPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion();
				}	
			}};

		public void setOnErrorListener(StreamPlayer.OnErrorListener listener) {
			mOnErrorListener = listener;
		}

        private StreamPlayer.OnErrorListener mErrorListener = new StreamPlayer.OnErrorListener(){
			@Override
			public boolean onError(StreamPlayer mp, int what, int extra) {
				LogUtil.e("Error: " + what + "," + extra);

				// Always returns true, whatever the host listener returns, so StreamPlayer never
				// follows an error with onCompletion.
				if (mOnErrorListener != null && mOnErrorListener.onError(mStreamPlayer,what,extra)) {
					return true;
				}
				return true;
			}
		};
	
		private StreamPlayer.OnReDrawListener mReDrawListener= new StreamPlayer.OnReDrawListener(){
			@Override
			public void OnReDraw(int what,int arg1,int arg2) {
				if (!mbUseSurface) {					
					((StreamGLView)mSurfaceView).ReDraw(what);
				}else{
					LogUtil.e("ReDraw in SurfaceView Mode.");
				}
			}};
		private StreamPlayer.OnDataListener mOnDataListener = new StreamPlayer.OnDataListener() {

			@Override
			public void updateShowData(byte[] data, int len) {
				if (mbUseSurface) {
					((StreamSurfaceView)mSurfaceView).sendDrawData(data);
				}
			}
		};

		public void pause() {

			if (mStreamPlayer !=  null) {
				// mPlayPause stops repeated pause or resume calls from reaching the player; stop
				// clears it, so a resume after stop does nothing.
				if (!mPlayPause) {
					mStreamPlayer.pause();
					mPlayPause = true;
				}			
			}

		}
		public void setplayback(boolean isplayback) {
			if (mStreamPlayer !=  null) {
				mStreamPlayer.setplayback(isplayback);
			}
		}
		public void resume() {
			if (mStreamPlayer != null) {
				if (mPlayPause) {
					mStreamPlayer.resume();
					mPlayPause = false;
				}
			}
		}

		public int getCurrentPosition() {
		 	if (mStreamPlayer != null) {	
		 		return mStreamPlayer.getCurrentPosition();
		 	}
		 	return 0;
		}

		public boolean isPlaying() {
			if (mStreamPlayer != null) {
				return mStreamPlayer.isPlaying();
			}
			return false;
		}

		public void stop() {
			LogUtil.i( "stopPlayback ");
			if (mStreamPlayer != null) {
				mStreamPlayer.stop();
				mPlayPause = false;
			}

		}
		public int snapshot(String snapShotPath, int quality) {
			if (mStreamPlayer != null) {
				return mStreamPlayer.snapshot(snapShotPath,quality);
			}
			return -1;
		}
		private void openVideo(boolean useHardCodec) {
			// Any existing player is released before a new one replaces it.
			if (mStreamPlayer != null) {
				mStreamPlayer.reset();
				mStreamPlayer.release();
				mStreamPlayer = null;
			}

			try {
				// If construction throws, mStreamPlayer stays null and the calls below are
				// skipped.
				mStreamPlayer = new StreamPlayer(useHardCodec);
			} catch (StreamPlayerException e) {
				e.printStackTrace();
				return;
			}
			if (!mbUseSurface) {
				((StreamGLView)mSurfaceView).DrawBlack();
			}
			// Must come before setOnDataListener, which keeps the listener only when surface mode
			// is already set.
			mStreamPlayer.useSurfaceViewToDraw(mbUseSurface);
			mStreamPlayer.setOnPreparedListener(mPreparedListener);
			mStreamPlayer.setOnDataBufferListener(mDataBufferingListener);
			mStreamPlayer.setOnCompletionListener(mCompletionListener);
			mStreamPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
			mStreamPlayer.setOnErrorListener(mErrorListener);
			mStreamPlayer.setOnReDrawListener(mReDrawListener);
			mStreamPlayer.setOnSnapShotCompletionListener(mSnapShotCompletionListener);
			mStreamPlayer.setOnDataListener(mOnDataListener);
			
		}
		private int currentVolume; 
		private int maxVolume;
		private AudioManager mAudioManager;

}
