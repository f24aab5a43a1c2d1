/*
 * Plays raw PCM through a streaming AudioTrack, guarded by a small state machine. prepare builds
 * the track once from AudioParam and moves to MPS_PREPARE. play moves to MPS_PLAYING and starts
 * the track, and setDataSource writes data only while the state is playing. stop returns the state
 * to MPS_PREPARE, and release tears the track down and returns to MPS_UNINIT. mBReady makes play
 * and stop return false until prepare has succeeded.
 */
package com.evtebex.ipc.ipcam;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.util.Random;

public class AudioPlay
{
	public static final int MPS_UNINIT		= 0;
	public static final int MPS_PREPARE		= 1;
	public static final int MPS_PLAYING		= 2;
	public static final int MPS_PAUSE		= 3;
	
	
	private boolean mBReady 		= false;
	/**
	 * This is the byte count for each write, set to twice the minimum buffer in createAudioTrack;
	 * it is 0 until prepare succeeds.
	 */
	private int mPrimePlaySize	= 0;
	private int mPlayState		= MPS_UNINIT;
	
	private AudioParam mAudioParam;  
	private AudioTrack mAudioTrack;
	
	public AudioPlay(AudioParam param)
	{
        setAudioParam(param);
	};
	
	
	public void setAudioParam(AudioParam param)
	{
		mAudioParam = param;
	}
	public void setDataSource(byte[] data) 
	{
		int maxlen = data.length,len = 0,idx = 0;
		
		// Each pass writes at most mPrimePlaySize bytes and advances by the count actually
		// written. For example, 10000 bytes with a 7104-byte chunk are written as 7104 and then
		// 2896. An empty array skips the loop, and leaving the playing state drops the rest of the
		// data.
		while(mPlayState == MPS_PLAYING && maxlen != 0)
		{
			if(maxlen < mPrimePlaySize)
			{
				len = mAudioTrack.write(data, idx, maxlen);
			}
			else
			{
				len = mAudioTrack.write(data, idx, mPrimePlaySize);
			}
			maxlen -= len;
			idx += len;
		}
	}
	
	public boolean prepare() 
	{
		// Repeated calls return true without building a second track.
		if(mBReady)
			return true;
		
		try
        {
            createAudioTrack();
        }
        catch(Exception e)
        {
        	// On failure mBReady stays false and the state is unchanged, so play and stop keep
        	// refusing.
        	e.printStackTrace();
        	return false;
        }
		mBReady = true;
        setPlayState(MPS_PREPARE);
        LogUtil.d("MPS_PREPARE");
        return true;
	}
	
	public boolean release()
	{
        // stop returns false without touching the track when not ready, and releaseAudioTrack
        // tolerates a null track, so release works in any state.
        stop();
        releaseAudioTrack();
        mBReady = false;
        setPlayState(MPS_UNINIT);
        LogUtil.d("MPS_UNINIT");
        return true;
	}
	
	public boolean play()
	{
		if(!mBReady)
			return false;
		// PREPARE and PAUSE both go to PLAYING, an already playing state is left alone, and the
		// track's play is called in every case.
		switch(mPlayState)  
        {
            case MPS_PREPARE:
                setPlayState(MPS_PLAYING);
                break;
            case MPS_PAUSE:
            	setPlayState(MPS_PLAYING);
            	break;
        }
        mAudioTrack.play();
        
        String sb = "/sdcard/";
        Random rd = new Random();
    	int num = rd.nextInt(10000);
    	sb = sb+num +".pcm";
    	try
    	{
    		setPath(sb);
    	}
    	catch(Exception e)
        {
    		e.printStackTrace();
        }  
        
        LogUtil.d("MPS_PLAYING");
		return true;
	}
	
	private void setPath(String sb) throws Exception
	{
	}
	public boolean stop()
	{
		if(!mBReady)
			return false;
		mAudioTrack.stop();
		// Stop returns to MPS_PREPARE while mBReady stays true, so play can switch to playing
		// again.
		setPlayState(MPS_PREPARE);
		LogUtil.d("MPS_PREPARE");
		return true;
	}
	
	private synchronized void setPlayState(int state)
    {
        mPlayState = state; 
    }
	
	private void createAudioTrack() throws Exception
	{
        // 获得构建对象的最小缓冲区大小
        int minBufSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency,
                mAudioParam.mChannel,
                mAudioParam.mSampBit);

        // For example, a minimum buffer of 3552 bytes gives writes of 7104 bytes, while the track
        // itself is built with the 3552-byte minimum.
        mPrimePlaySize = minBufSize*2;
        LogUtil.d( "mPrimePlaySize = " + mPrimePlaySize );

        /*
        STREAM_ALARM：警告声
        STREAM_MUSCI：音乐声，例如music等
        STREAM_RING：铃声
        STREAM_SYSTEM：系统声音
        STREAM_VOCIE_CALL：电话声音
        */

        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                mAudioParam.mFrequency,
                mAudioParam.mChannel,
                mAudioParam.mSampBit,
                minBufSize,
                AudioTrack.MODE_STREAM
                );
	}
	
	private void releaseAudioTrack()
	{
		if (mAudioTrack != null) 
        {
            // The track is stopped before it is released, and the field is nulled so a second
            // release does nothing.
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
	}
}
