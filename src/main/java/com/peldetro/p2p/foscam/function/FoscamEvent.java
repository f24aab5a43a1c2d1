/*
 * Integer codes for device, playback and account outcomes. In most codes the sixth hex digit from
 * the right picks the feature group and the low digits pick the step. The groups are 1 live video,
 * 2 live audio, 3 recording, 4 talk, 5 video quality and snapshot, 6 device delete, 7 overall
 * calling and login, 8 account, volume, alarm records and loading, and 9 playback.
 * EVENT_FOSCAM_SMARTLINK_FAIL and the three codes in the 0x0001xxxx range fall outside this
 * layout.
 */
package com.peldetro.p2p.foscam.function;

/**
 * Foscam设备消息事件定义
 */
public class FoscamEvent {
    /**
     * In the live video group, low digit 0 is the first frame, 1 and 2 are open success and
     * failure, and 3 and 4 are close success and failure. The audio group repeats the same steps.
     */
    public static final int EVENT_REALPLAY_VIDEO_FIRSTFRAMEDATA_GOT = 0x00100000;
    public static final int EVENT_REALPLAY_VIDEO_OPENCHANNEL_SUCCESS = 0x00100001;
    public static final int EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL = 0x00100002;
    public static final int EVENT_REALPLAY_VIDEO_CLOSECHANNEL_SUCCESS = 0x00100003;
    public static final int EVENT_REALPLAY_VIDEO_CLOSECHANNEL_FAIL = 0x00100004;
    public static final int EVENT_REALPLAY_AUDIO_FIRSTFRAMEDATA_GOT = 0x00200000;
    public static final int EVENT_REALPLAY_AUDIO_OPENCHANNEL_SUCCESS = 0x00200001;
    public static final int EVENT_REALPLAY_AUDIO_OPENCHANNEL_FAIL = 0x00200002;
    public static final int EVENT_REALPLAY_AUDIO_CLOSECHANNEL_SUCCESS = 0x00200003;
    public static final int EVENT_REALPLAY_AUDIO_CLOSECHANNEL_FAIL = 0x00200004;
    /**
     * Recording uses 1 to 4 for start and stop outcomes and 5 for a time update.
     */
    public static final int EVENT_REALPLAY_RECORDING_START_SUCCESS = 0x00300001;
    public static final int EVENT_REALPLAY_RECORDING_START_FAIL = 0x00300002;
    public static final int EVENT_REALPLAY_RECORDING_STOP_SUCCESS = 0x00300003;
    public static final int EVENT_REALPLAY_RECORDING_STOP_FAIL = 0x00300004;
    public static final int EVENT_REALPLAY_RECORDING_UPDATE_TIME = 0x00300005;
    /**
     * Talk puts loading at 0 and its start and stop outcomes at 1 to 4.
     */
    public static final int EVENT_REALPLAY_TALK_LOADING = 0x00400000;
    public static final int EVENT_REALPLAY_TALK_START_SUCCESS = 0x00400001;
    public static final int EVENT_REALPLAY_TALK_START_FAIL = 0x00400002;
    public static final int EVENT_REALPLAY_TALK_STOP_SUCCESS = 0x00400003;
    public static final int EVENT_REALPLAY_TALK_STOP_FAIL = 0x00400004;
    public static final int EVENT_REALPLAY_SET_VIDEOQUALITY_LOADING = 0x00500000;
    public static final int EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS = 0x00500001;
    public static final int EVENT_REALPLAY_SET_VIDEOQUALITY_FAIL = 0x00500002;
    /**
     * Within the quality group, snapshot codes sit at 0x11 for success and 0x10 for failure.
     */
    public static final int EVENT_REALPLAY_SNAPSOOT_SUCCESS = 0x00500011;
    public static final int EVENT_REALPLAY_SNAPSOOT_FAIL = 0x00500010;
    public static final int EVENT_FOSCAM_SMARTLINK_FAIL = 0x08020001;
    public static final int EVENT_FOSCAM_SMARTLINK_SUCCESS = 0x00010000;
    public static final int EVENT_DEVICE_DELETE_SUCCESS = 0x00600001;
    public static final int EVENT_DEVICE_DELETE_FAIL = 0x00600002;
    /**
     * In the account group the low digits run from 1 to 0x0a and then from 0x11 to 0x15. Values
     * 0x0b to 0x10 are not used here.
     */
    public static final int EVENT_CREATE_USE_DEFAULTACCOUNT_SUCCESS = 0x00800001;
    public static final int EVENT_CREATE_USRNAMEORPWD_ERR = 0x00800002;
    public static final int EVENT_FOSCAM_MODIFY_DEFAULTACCOUNT_LOADING = 0x00800003;
    public static final int EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS = 0x00800004;
    public static final int EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL = 0x00800005;
    public static final int EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_SUCCESS = 0x00800006;
    public static final int EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_FAILED = 0x00800007;
    public static final int EVENT_FOSCAM_GETALARMRECORD_NORECORDS = 0x00800008;
    public static final int EVENT_FOSCAM_GETALARMRECORD_SUCCESS = 0x00800009;
    public static final int EVENT_FOSCAM_GETALARMRECORD_FAILED = 0x0080000a;
    public static final int EVENT_FOSCAM_GETALARMRECORD_LASTRECORDS = 0x00800015;
    public static final int EVENT_FOSCAM_LOADING_SHOW = 0x00800011;
    public static final int EVENT_FOSCAM_LOADING_DISMISS = 0x00800012;
    public static final int EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_SUCCESS = 0x00800013;
    public static final int EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_FAILED = 0x00800014;
    public static final int EVENT_FOSCAM_SYNCSYSTEMTIME_SUCCESS = 0x00010000;
    public static final int EVENT_FOSCAM_SYNCSYSTEMTIME_FAILED = 0x00010001;
    public static final int EVENT_OVERRALL_CALLING = 0x00700001;
    public static final int EVENT_OVERRALL_CALLING_SUCCESS = 0x00700002;
    public static final int EVENT_OVERRALL_CALLING_FAIL = 0x00700003;
    public static final int EVENT_OVERRALL_CREATE_SUCCESS = 0x00700004;
    public static final int EVENT_OVERRALL_CREATE_FAIL = 0x00700005;
    public static final int EVENT_OVERRALL_LOGIN_SUCCESS = 0x00700006;
    public static final int EVENT_OVERRALL_LOGIN_FAILED = 0x00700007;
    /**
     * Playback codes run from 0x00 to 0x08 and then 0x10 and 0x11, and they are declared out of
     * numeric order. Seek uses 0 and 1, channel open 2 and 3, first frame 4, finished 5, channel
     * close 6 and 7, and no data 8.
     */
    public static final int EVENT_PALYBACK_VIDEO_FINISHED = 0x00900005;
    public static final int EVENT_PALYBACK_VIDEO_FIRSTFRAMEDATA_GOT = 0x00900004;
    public static final int EVENT_FOSCAM_PALYBACK_SEEKPBVIDEO_SUCCESS = 0x00900000;
    public static final int EVENT_FOSCAM_PALYBACK_SEEKPBVIDEO_FAIL = 0x00900001;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_SUCCESS = 0x00900002;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_FAIL = 0x00900003;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_SUCCESS = 0x00900006;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_FAIL = 0x00900007;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_NOTDATA = 0x00900008;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_CACHEING = 0x00900010;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_RESUMEPLAING = 0x00900011;

}
