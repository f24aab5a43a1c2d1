/*
 * Integer event codes that are shared between native callbacks and Java handlers. AlarmStream's
 * handler acts on MEDIA_RECORD_DISK_FULL and MEDIA_TRANSLATECODE_SUCCESS and logs any other code
 * as unknown.
 */
package com.evtebex.ipc.ipcam;

public class CallBackMessage {
	public static final int MEDIA_NOP               			= 0;
	public static final int MEDIA_PREPARED          			= 1;
	public static final int MEDIA_PLAYBACK_COMPLETE 			= 2;
	public static final int MEDIA_BUFFERING_UPDATE  			= 3;
	public static final int MEDIA_SEEK_COMPLETE     			= 4;
	public static final int MEDIA_SET_VIDEO_SIZE    			= 5;
	public static final int MEDIA_STARTED           			= 6;
	public static final int MEDIA_PAUSED            			= 7;
	public static final int MEDIA_STOPPED           			= 8;
	public static final int MEDIA_SKIPPED           			= 9;
	public static final int MEDIA_DECCODE_ONDRAW	   			= 10;
	public static final int MEDIA_SNAPSHOT_FINISHED   			= 11;

	/**
	 * Error and info codes start at 100 and 200, well clear of the 0–11 playback states;
	 * recording, remote-side and transcode events use the 300 range.
	 */
	public static final int MEDIA_ERROR             			= 100;
	public static final int MEDIA_INFO              			= 200;
	public static final int MEDIA_RECORD_ERROR      			= 300;
	public static final int MEDIA_REMOTE_FAILED		   			= 301;
	public static final int MEDIA_RECORD_DISK_FULL  			= 302;
	public static final int MEDIA_RECORD_PARAM_CHANGE  			= 303;
	public static final int MEDIA_REMOTE_USER_CHANGE 			= 304;
	public static final int MEDIA_TRANSLATECODE_SUCCESS 		= 305;
}
