/*
 * Integer codes used as Handler message codes, an event id, and result codes for player, capture,
 * video level, recording, voice talk and a 3002–3007 group. Several failure codes are the negative
 * of their success code, such as 411 and -411.
 */
package com.ralsanix;

public class C {
	public static final int ScanLoopMsg=1;
	public static final int StopScanLoopMsg=2;
	
	public static final int HideFullColumnsEvent=7701;
	
	public static final int NullPlayer=400;
	public static final int CapturePictureSuccess=411;
	public static final int CapturePictureFail=-411;
	public static final int SetVedioLevelSuccess=412;
	public static final int SetVedioLevelFail=-412;
	/**
	 * Recording and RecordException share the magnitude 413, while CaptureRecordSuccess takes 414.
	 */
	public static final int Recording=413;
	public static final int CaptureRecordSuccess=414;
	public static final int RecordException=-413;
	public static final int startVoiceTalkSuccess=410;
	public static final int startVoiceTalkFail=-410;
	public static final int SuccessCode=3002;
	public static final int GetIngCode=3003;
	public static final int DownloadFileExceptionCode=3004;
	public static final int CloseFileErrorCode=3005;
	public static final int NotApkFileErrorCode=3006;
	public static final int ExceptionCode=3007;
}
