/*
 * Drives a networked camera device with doorbell and PIR settings through two channels: an SDK
 * client instance handles login, QR pairing codes, video calls, audio, snapshots, the device list
 * and device removal, and the app's HTTP client handles settings, visitor records and
 * registration. getInstance builds one manager, whose listener receives the SDK's callbacks. REST
 * requests register the manager itself as the HTTP callback and tag each request with a method
 * code; onSuccess and onError switch on that code and post a result event on the EventBus. The
 * current device set with setBrivaroDevice supplies the id and uuid used in those requests. Static
 * fields carry state between calls: dynamicUid and mVideoSessionId link the call, audio and
 * restart operations, and the key saved by getHostAndKey is what addCatEyeToIotp sends, so that
 * request has to succeed first.
 */
package com.peldetro.peephole.brivaro;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;

import com.brivaro.icvss.api.ICVSSInstanceCreator;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.google.gson.Gson;
import com.peldetro.control.NetControl;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.peephole.brivaro.database.BrivaroDb;
import com.peldetro.peephole.brivaro.event.AddRequestEvent;
import com.peldetro.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.peldetro.peephole.brivaro.event.DeviceListEvent;
import com.peldetro.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.peldetro.peephole.brivaro.event.garrotia.DeleteBrivaroDeviceEvent;
import com.peldetro.peephole.brivaro.event.garrotia.ObtainEncryptKeyEvent;
import com.peldetro.peephole.brivaro.event.garrotia.RegisterBrivaroEvent;
import com.peldetro.peephole.brivaro.event.garrotia.VisitorRecordEvent;
import com.peldetro.peephole.brivaro.smartlink.UdpBroadcast;
import com.peldetro.peephole.brivaro.smartlink.UdpUnicast;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.T1Event;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BrivaroManager implements HttpUtil.OnHttpCallback {

    /**
     * Process-wide manager, set by getInstance and cleared by deInitBrivaroSdk; after a clear, the
     * next getInstance builds a new manager and a new SDK instance.
     */
    private static BrivaroManager mBrivaroClientInstance;
    /**
     * SDK user instance created in the client role by the constructor; the SDK-backed methods
     * below call through it, and it is null after deInitBrivaroSdk.
     */
    private ICVSSUserInstance mBrivaroSdkInstance;

    public static final int UDP_DEVICE_PORT = 12339;
    /**
     * Destination port for the unicast message that configureDeviceEncrypt sends to the device's
     * address.
     */
    public static final int UDP_CLIENT_PORT = 12340;
    public static  String  unicastIP = "";
    private UdpUnicast  udpUnicast;
    private UdpBroadcast udpBroadcast;

    /**
     * Base folder for snapshots, read once when the manager is built; snapCapture appends the
     * device id and a time stamp straight onto it without adding a separator.
     */
    private String localPath = ComBase.getFilePath(SysApp.context);
    private static final String TAG = "BrivaroManager";
    /**
     * Per-instance lock used by the constructor and deInitBrivaroSdk; it is not the class lock
     * that getInstance synchronizes on.
     */
    private Object obj = new Object();

    public static final String BRIVARO_KEYID = "YOUR_BRIVARO_KEYID";
    private static final String BRIVARO_APPKEY = "YOUR_BRIVARO_APPKEY";
    public static String BRIVARO_URL = "thirdparty.ecamzone.cc:8443";

    /**
     * Device that the REST and SDK requests address: its id forms the devices/<id> URLs, and its
     * uuid is sent when adding and matched when deleting. It starts as an empty SingleDevice until
     * setBrivaroDevice replaces it.
     */
    private SingleDevice mBrivaroDevice = new SingleDevice();
    private HttpUtil httpUtil;
    /**
     * Path segment appended to devices/encrypt/ by getHostAndKey.
     */
    private static final String WIFITYPE = "1001";
    /**
     * Last device list handed in through setBrivaroDeviceList. deleteDeviceFromBrivaro reads it,
     * and while it is null that method posts code 4005 and deletes nothing.
     */
    private DeviceListEvent brivaroDeviceList;
    /**
     * Private, so getInstance is the only way to build a manager. It takes the HttpUtil from getI
     * and creates the SDK instance in the client role with the given listener, to which the SDK
     * reports.
     */
    private BrivaroManager(ICVSSListener eventListener) {
        synchronized (obj) {
            httpUtil = HttpUtil.getI();
            mBrivaroSdkInstance = ICVSSInstanceCreator.createUserInstance(ICVSSRoleType.CLIENT, eventListener);
        }
    }

    /**
     * Double-checked creation under the class lock, so only one SDK user instance and one listener
     * are made per process until deInitBrivaroSdk clears it.
     */
    public static BrivaroManager getInstance() {
        if (mBrivaroClientInstance == null) {
            synchronized (BrivaroManager.class) {
                if (mBrivaroClientInstance == null) {
                    // The listener is created together with the manager, so each manager built
                    // after a deInit gets a new listener as well.
                    OnMessageListener eventListener = new OnMessageListener();
                    mBrivaroClientInstance = new BrivaroManager(eventListener);
                }
            }
        }
        return mBrivaroClientInstance;
    }

    public SingleDevice getBrivaroDevice() {
        return mBrivaroDevice;
    }

    public void setBrivaroDevice(SingleDevice brivaroDevice) {
        mBrivaroDevice = brivaroDevice;
    }

    /**
     * Clears the static manager and closes the SDK through the creator's static close. userLogout
     * is not called here, so isLogin, dynamicUid and mVideoSessionId keep their values. A
     * reference to this manager kept from before holds a null SDK instance afterwards, so callers
     * should fetch a new manager with getInstance.
     */
    public void deInitBrivaroSdk() {
        synchronized (obj) {
            if (mBrivaroClientInstance != null) {
                mBrivaroClientInstance = null;
            }
            if (mBrivaroSdkInstance != null) {
                ICVSSInstanceCreator.close();
                mBrivaroSdkInstance = null;
            }
        }
    }

    /**
     * Shared login flag. userLogout resets it to false, and nothing in this class sets it to true.
     */
    public static boolean isLogin = false;
    /**
     * Logs in with the stored LoginAccount. For a virtual device, the device's owner is used as
     * the user instead.
     */
    public void userLogin() {
        String user = MySampleDate.get().getStringValue("LoginAccount");
        if(mBrivaroDevice.getIsVirtual()) {
            user = mBrivaroDevice.getOwner();
        }
        mBrivaroSdkInstance.brivaroLogin(SysApp.context,BRIVARO_URL, user, BRIVARO_APPKEY);
    }
    /**
     * Also resets the static call state. After logout, closeVideoCall, audioMute and
     * talkSpeakerSetting do nothing until a new session id is set, and remoteRestart does nothing
     * until dynamicUid is set again.
     */
    public void userLogout() {
        Lg.e(TAG, " logout .");
        mBrivaroSdkInstance.brivaroUserLogOut();
        isLogin = false;
        dynamicUid = null;
        mVideoSessionId = null;
    }

    /**
     * A null or empty ssid falls back to the name of the Wi-Fi the phone is connected to, and a
     * null or empty protocol becomes an empty string. pwd, userToken and the size pass through
     * unchanged to the SDK, which draws the bitmap.
     */
    public Bitmap createQrcode(String ssid,String pwd,String protocol,String userToken,int width,int height) {
        if(TextUtils.isEmpty(ssid)) {
            ssid = NetControl.getWifiName(SysApp.context);
        }
        if(TextUtils.isEmpty(protocol)) {
            protocol = "";
        }
        return mBrivaroSdkInstance.brivaroCreateQrcode(ssid,pwd,protocol,userToken,width,height);
    }

    public void ackAddResponse(String bid, int addRet) {
        mBrivaroSdkInstance.brivaroAckAddResponse(bid, addRet);
    }


    /**
     * Requests one page of ten alarm records from cal's own time up to 23:59:59 on the same day,
     * with both bounds in Unix seconds cut to int. The window starts at cal's time, not at
     * midnight: a cal at 14:00 asks for 14:00 to 23:59:59. The reply arrives in onSuccess or
     * onError under the alarm-record code.
     */
    public void getVisitorRecords(Calendar cal, int page) {
        if(httpUtil != null) {
            // Working on clones leaves the caller's Calendar unchanged; the end bound is set on a
            // second fresh clone of cal.
            Calendar ca = (Calendar) cal.clone();
            int start = Long.valueOf((ca.getTimeInMillis()) / 1000).intValue() ;
            ca = (Calendar) cal.clone();
            ca.set(Calendar.HOUR_OF_DAY,23);
            ca.set(Calendar.MINUTE,59);
            ca.set(Calendar.SECOND,59);
            int end = Long.valueOf((ca.getTimeInMillis())/ 1000).intValue();
            // Registering this manager right before sending routes the reply to onSuccess or
            // onError, which use the method code to pick the handling.
            httpUtil.setEntireCallback(this);
            HashMap<String, String> param = new HashMap<String, String>();
            // Sends an offset, not a page number: page 1 gives start 0, page 2 gives 10, page 3
            // gives 20.
            param.put("start", String.valueOf((page-1) * 10));
            param.put("limit", "10");//每页请求条目数量
            param.put("deviceType", "2");
            param.put("deviceId", Integer.toString(mBrivaroDevice.getDeviceId()));
            param.put("type", "42304");
            param.put("alarmTimeStart",String.valueOf(start));
            param.put("alarmTimeEnd",String.valueOf( end));
            httpUtil.Get("events", param, RestApiMethodCode.METHODCODE_OBTAIN_ALRAMRECORD,  MySampleDate.get().getStringValue("ToKen"));
        }
    }


    /**
     * Static id of the device to call or restart. openVideoCall and remoteRestart read it,
     * userLogout clears it, and nothing in this class assigns it any other value.
     */
    public static String dynamicUid;
    /**
     * Session id returned by openVideoCall. While it is null, closeVideoCall, audioMute and
     * talkSpeakerSetting skip their SDK calls.
     */
    public static String mVideoSessionId;
    /**
     * Opens a call to dynamicUid that renders into surface, and keeps the returned id as the
     * current session, replacing any previous id without closing that session.
     */
    public void openVideoCall(Surface surface) {
        mVideoSessionId = mBrivaroSdkInstance.brivaroOpenCall(dynamicUid,surface);
        Lg.e(TAG," uid = " + dynamicUid + " surface = " + surface );
        Lg.e(TAG, "video id = " + mVideoSessionId);
        if(TextUtils.isEmpty(mVideoSessionId)) {

        }
    }

    /**
     * Closing only when an id is held, then nulling it, means a second call does nothing.
     */
    public void closeVideoCall() {
        Lg.e(TAG,"断开视频通话.");
        if(mVideoSessionId != null) {
            mBrivaroSdkInstance.brivaroCloseCall(mVideoSessionId);
            mVideoSessionId = null;
        }
    }

    /**
     * The file name is appended to a copy of localPath, so each call builds the path from the base
     * folder.
     */
    public void snapCapture() {
        // For device id 12 and a stamp of 0503_140509, the name is 120503_140509.jpeg, with the id
        // and the stamp running together.
        String path = localPath + getBrivaroDevice().getDeviceId()
                + TimeUtil.getFormatString("MMdd_HHmmss")
                + ".jpeg";
        Lg.e(TAG,"localPath = " + path);
        mBrivaroSdkInstance.brivaroSnapCapture(5,path);
    }

    /**
     * Muting turns both playback and recording off for the current session. Unmuting turns
     * playback back on and leaves recording off.
     */
    public void audioMute(boolean isMute) {
        if(mVideoSessionId != null) {
            if(isMute) {//开启静音
                mBrivaroSdkInstance.brivaroAudioPlayEnable(false,mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioRecordEnable(false,mVideoSessionId);
            }else{//关闭静音
                mBrivaroSdkInstance.brivaroAudioPlayEnable(true,mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioRecordEnable(false,mVideoSessionId);
            }
        }
    }

    /**
     * Switches between two one-way modes. Talk enables recording and disables playback; the other
     * mode enables playback and disables recording. Both need an open session.
     */
    public void talkSpeakerSetting(boolean isTalk) {
        if(mVideoSessionId != null) {
            if(isTalk) {//通话
                mBrivaroSdkInstance.brivaroAudioRecordEnable(true,mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioPlayEnable(false,mVideoSessionId);
            }else {//免提
                mBrivaroSdkInstance.brivaroAudioPlayEnable(true,mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioRecordEnable(false,mVideoSessionId);
            }
        }
    }

    /**
     * The list is not returned here. deleteDeviceFromBrivaro sees it only after it is stored
     * through setBrivaroDeviceList.
     */
    public void obtainDeviceList() {
        Lg.e(TAG,"获取猫眼设备列表");
        mBrivaroSdkInstance.brivaroGetDeviceList();
    }

    /**
     * A request is sent only when httpUtil already exists; the first branch just creates a client.
     * On success, onSuccess stores the server and the first eight characters of encryptKey in the
     * static fields and posts an ObtainEncryptKeyEvent with status 1. On failure it posts status
     * 0.
     */
    public void getHostAndKey() {
        if(httpUtil == null) {
            httpUtil = new HttpUtil();
        }else{
            httpUtil.setEntireCallback(this);
            httpUtil.Get("devices/encrypt/" + WIFITYPE, null, RestApiMethodCode.METHODCODE_GETHOSTANDKEY, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Posts the current device's uuid together with the key kept by getHostAndKey; before that
     * request succeeds, encryptKey still holds its initial value. onSuccess posts a
     * RegisterBrivaroEvent with status 1, and onError posts the error code as the status.
     */
    public void addCatEyeToIotp() {
        if(httpUtil == null) {
            httpUtil = new HttpUtil();
        }else{
            httpUtil.setEntireCallback(this);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("deviceUuid",mBrivaroDevice.getDeviceUuid());
            param.put("secretKey",encryptKey);
            httpUtil.Post("devices/cateye", param, RestApiMethodCode.METHODCODE_ADD_DEVICE_CATEYE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Any broadcast already held is closed first, so only one UdpBroadcast is kept. The Wi-Fi
     * password is passed to send once after a successful open; if the open fails, only a log line
     * is written.
     */
    public void scanPlugin(String wifipwd) {
        Lg.e(TAG, "开启插件扫描广播");
        if (udpBroadcast != null) {
            udpBroadcast.close();
            udpBroadcast = null;
        }
        udpBroadcast = new UdpBroadcast();
        if (udpBroadcast.open(SysApp.context)) {
            udpBroadcast.send(wifipwd);
        } else {
            Lg.e(TAG, "open udp broadcast error.");
        }

    }
    /**
     * Can be called when no scan is running; it then does nothing.
     */
    public void stopScanPlugin() {
        Lg.e(TAG, "停止插件扫描广播");
        if (udpBroadcast != null) {
            udpBroadcast.close();
            udpBroadcast = null;
        }
    }

    /**
     * 配置设备加密信息
     */
    public void configureDeviceEncrypt(String ip,String msg) {
        // Same replace-then-open pattern as scanPlugin, but unicast to ip on UDP_CLIENT_PORT. msg
        // is sent as given, and stopConfigureDeviceEncrypt closes the socket.
        Lg.e(TAG, "配置设备加密信息 IP = " + ip);
        if(udpUnicast != null) {
            udpUnicast.close();
            udpUnicast = null;
        }
        udpUnicast = new UdpUnicast(ip,UDP_CLIENT_PORT);
        if(udpUnicast.open()) {
            udpUnicast.send(msg);
        } else{
            Lg.e(TAG,"open udp unicast error." );
        }
    }

    public void stopConfigureDeviceEncrypt() {
        if(udpUnicast != null) {
            udpUnicast.close();
            udpUnicast = null;
        }
    }

    /**
     * Settings changes share one form: a PUT to devices/<id> with a single field and a method
     * code. onSuccess maps the reply's result field to ConfigureDeviceEvent status 0 or 1. Unlike
     * the other setters, the rename event carries no event type.
     */
    public void reName(String alias) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("name",alias);
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_COMMON_NAME, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * isOpen is sent as decimal text, so 1 becomes "1"; no range check is made here.
     */
    public void setDoorBellLight(int isOpen) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("dbLightEnable",Integer.toString(isOpen));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Sent under the doorbellRing field; the reply event's type is the doorbell-ring code.
     */
    public void setDoorBellRing(int isOpen) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doorbellRing",Integer.toString(isOpen));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Does nothing while dynamicUid is null, for example after userLogout.
     */
    public void remoteRestart() {
        if(dynamicUid != null) {
            mBrivaroSdkInstance.brivaroRestartDevice(dynamicUid);
        }
    }

    /**
     * Sends a DELETE for devices/<id> with the token from getToKen. onSuccess posts a
     * DeleteBrivaroDeviceEvent with result 1, and onError posts one with result 0.
     */
    public void deleteDeviceFromIOTP(){
        httpUtil.setEntireCallback(this);
            String urlPart = "devices/" + mBrivaroDevice.getDeviceId() ;
            httpUtil.Del(urlPart,null, RestApiMethodCode.METHODCODE_DELETEDEVICE, MySampleDate.get().getToKen());
    }

    /**
     * Removes the current device through the SDK, checked against the stored list first.
     */
    public void deleteDeviceFromBrivaro() {
        if(brivaroDeviceList == null) {
            DeleteBrivaroCatEyeEvent event = new DeleteBrivaroCatEyeEvent();
            event.setCode(4005);
            EventBus.getDefault().post(event);
            return;
        }
        // A delete is sent once for each listed entry whose bid matches the current UUID; only
        // when none matches (an empty list too) is a 4000 event posted, once, as the intercom has
        // nothing to delete.
        boolean listed = false;
        for(DeviceListEvent.DeviceInfo info:brivaroDeviceList.getBdylist()) {
            if(info.getBid().equals(mBrivaroDevice.getDeviceUuid())) {
                mBrivaroSdkInstance.brivaroDelDevice(mBrivaroDevice.getDeviceUuid());
                listed = true;
            }
        }
        if (!listed) {
            DeleteBrivaroCatEyeEvent event = new DeleteBrivaroCatEyeEvent();
            event.setCode(4000);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Sent under the alarmEnable field, so the server name differs from this method's name.
     */
    public void setPIREnable(int isEnable) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("alarmEnable",Integer.toString(isEnable));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Sent under the senseTime field as given; the reply event's type is the alarm-time code.
     */
    public void setPIRAlarmingTime(int senseTime) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("senseTime",Integer.toString(senseTime));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Sent under the senseSensitivity field; no range is checked before sending.
     */
    public void setPIRSensitivity(int sensit) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("senseSensitivity",Integer.toString(sensit));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Sent under the format field; the reply event's type is the alarming-mode code.
     */
    public void setPIRAlarmingMode(int format) {
            if(httpUtil != null) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("format",Integer.toString(format));
                httpUtil.setEntireCallback(this);
                httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE, MySampleDate.get().getStringValue("ToKen"));
            }
    }

    /**
     * Sent under the captureNum field as decimal text.
     */
    public void setPIRCaptureNum(int captureNum) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("captureNum",Integer.toString(captureNum));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Sent under the ringtone field, so musicId travels as the ringtone value.
     */
    public void setPIRRingTone(int musicId) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("ringtone",Integer.toString(musicId));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * GET with no parameters. On success, the reply is parsed into a SingleDevice and posted; on
     * failure, onError only logs, so no event is posted. onSuccess also calls this after a sync
     * succeeds.
     */
    public void obtainDeviceDetailInfo() {
        if(httpUtil != null) {
            httpUtil.setEntireCallback(this);
            httpUtil.Get("devices/" + mBrivaroDevice.getDeviceId(),null, RestApiMethodCode.METHODCODE_COMMON_GET_DEVICE_DETAILINFO, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Sent under the volume field. The reply event carries the volume code, and onSuccess maps its
     * result to status 0 or 1.
     */
    public void setPIRVolume(int volume) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("volume",Integer.toString(volume));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), param, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME, MySampleDate.get().getStringValue("ToKen"));
        }
    }


    /**
     * The database write runs on the MyExecutors pool, so this returns before the record is
     * updated. The id is stored as its decimal text.
     */
    public void uptadeVisitRecordRead(final int eventRecordId,final boolean isRead) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                BrivaroDb.getInstance(SysApp.context).updateVisitRecord(Integer.toString(eventRecordId),isRead);
            }
        });
    }

    /**
     * Also runs on the pool. records and cal are read later on that thread, so the caller should
     * not change them after this call.
     */
    public void insertVisitRecords(final List<T1Event> records,final Calendar cal) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                BrivaroDb.getInstance(SysApp.context).insertVisitRecord(records,cal);
            }
        });
    }

    /**
     * Unlike the two writes, this reads on the calling thread. The paging values are passed as
     * strings straight to BrivaroDb.
     */
    public List<T1Event> queryLocalVisitRecords(String totalCount,String pageSize,Calendar cal) {
        return BrivaroDb.getInstance(SysApp.context).queryVisitRecordByCalender(totalCount, pageSize,cal);
    }

    /**
     * Static results of getHostAndKey. Each is replaced only when the reply has that field, so a
     * reply missing one keeps the earlier value.
     */
    public static  String encryptHost = "";
    public static String encryptKey = "";
    //猫眼获取信息回调
    @Override
    public void onSuccess(int requestcode, String result,int type) {
        // The type argument, which is the method code given when the request was sent, picks the
        // case. The body is first parsed into a map for the cases that read result, server or
        // encryptKey. A code with no case is only logged.
        Lg.e(TAG, "onSuccess = " + result);
        HashMap<String, String> map = JsonHelper.transHashMap(result);
        switch (type) {
            case RestApiMethodCode.METHODCODE_OBTAIN_ALRAMRECORD :
                Lg.e(TAG, "record = " + result);
                // The alarm-record reply is a JSON array parsed into T1Event objects. State 0
                // marks success here, while onError posts state 1 with no records.
                List<T1Event> e = Arrays.asList(JsonHelper.parseArray(result, T1Event.class));
                VisitorRecordEvent event = new VisitorRecordEvent();
                event.setState(0);
                event.setRecords(e);
                EventBus.getDefault().post(event);
                break;
            case RestApiMethodCode.METHODCODE_GETHOSTANDKEY:
                if(map.get("server") != null) {
                    encryptHost = map.get("server");
                }
                if(map.get("encryptKey") != null) {
                    // Only the first eight characters are kept; for example, a key "abcdefghij"
                    // becomes "abcdefgh".
                    encryptKey = map.get("encryptKey").substring(0,8);
                }
                ObtainEncryptKeyEvent encryptKeyEvent = new ObtainEncryptKeyEvent();
                encryptKeyEvent.setStatus(1);
                encryptKeyEvent.setEncryptKey(encryptKey);
                encryptKeyEvent.setHostAddress(encryptHost);
                EventBus.getDefault().post(encryptKeyEvent);
                Lg.e(TAG," brivaro host = " + encryptHost);
                break;
            case RestApiMethodCode.METHODCODE_ADD_DEVICE_CATEYE:
                RegisterBrivaroEvent registerBrivaroEvent = new RegisterBrivaroEvent();
                registerBrivaroEvent.setStatus(1);
                EventBus.getDefault().post(registerBrivaroEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_COMMON_NAME:
                ConfigureDeviceEvent reNameEvent = new ConfigureDeviceEvent();
                // A result of "0" gives status 0 and "1" gives 1. Any other number leaves the
                // event's status at its default, and the event is still posted.
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        reNameEvent.setStatus(0);
                        break;
                    case 1:
                        reNameEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                EventBus.getDefault().post(reNameEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE:
                ConfigureDeviceEvent enableEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        enableEvent.setStatus(0);
                        break;
                    case 1:
                        enableEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                enableEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE);
                EventBus.getDefault().post(enableEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE:
                ConfigureDeviceEvent lightEnabelEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        lightEnabelEvent.setStatus(0);
                        break;
                    case 1:
                        lightEnabelEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                lightEnabelEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE);
                EventBus.getDefault().post(lightEnabelEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING:
                ConfigureDeviceEvent ringEnableEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        ringEnableEvent.setStatus(0);
                        break;
                    case 1:
                        ringEnableEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                ringEnableEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING);
                EventBus.getDefault().post(ringEnableEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME:
                ConfigureDeviceEvent alarmingTimeEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        alarmingTimeEvent.setStatus(0);
                        break;
                    case 1:
                        alarmingTimeEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                alarmingTimeEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME);
                EventBus.getDefault().post(alarmingTimeEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY:
                ConfigureDeviceEvent TSensitEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        TSensitEvent.setStatus(0);
                        break;
                    case 1:
                        TSensitEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                TSensitEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY);
                EventBus.getDefault().post(TSensitEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE:
                ConfigureDeviceEvent modeEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        modeEvent.setStatus(0);
                        break;
                    case 1:
                        modeEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                modeEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE);
                EventBus.getDefault().post(modeEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM:
                ConfigureDeviceEvent captunEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        captunEvent.setStatus(0);
                        break;
                    case 1:
                        captunEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                captunEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM);
                EventBus.getDefault().post(captunEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE:
                ConfigureDeviceEvent musicIdEvent = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        musicIdEvent.setStatus(0);
                        break;
                    case 1:
                        musicIdEvent.setStatus(1);
                        break;
                    default:
                        break;
                }
                musicIdEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE);
                EventBus.getDefault().post(musicIdEvent);
                break;
            case RestApiMethodCode.METHODCODE_COMMON_GET_DEVICE_DETAILINFO:
                // The device details are posted as a SingleDevice on the bus; mBrivaroDevice itself
                // is not replaced here.
                SingleDevice gMode = new Gson().fromJson(result, SingleDevice.class);
                EventBus.getDefault().post(gMode);
                break;
            case RestApiMethodCode.METHODCODE_DELETEDEVICE://删除设备
                DeleteBrivaroDeviceEvent deleteBrivaroDeviceEvent = new DeleteBrivaroDeviceEvent();
                deleteBrivaroDeviceEvent.setEventResult(1);
                EventBus.getDefault().post(deleteBrivaroDeviceEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME:
                ConfigureDeviceEvent volume = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0://失败
                        volume.setStatus(0);
                        break;
                    case 1://成功
                        volume.setStatus(1);
                        break;
                    default:
                        break;
                }
                volume.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME);
                EventBus.getDefault().post(volume);
                break;
            // After a sync succeeds, the device details are fetched again, so listeners receive a
            // fresh SingleDevice.
            case RestApiMethodCode.METHODCODE_SYNC:
                obtainDeviceDetailInfo();
                break;
            // Success posts a netWorkReturn event with a null old holder, while onError posts one
            // with an empty OldHolder. Listeners can tell the two apart by whether the holder is
            // null.
            case RestApiMethodCode.METHODCODE_REPEAT://检查设备序列号是否重复
                AddRequestEvent addRequestEvent = new AddRequestEvent();
                addRequestEvent.setBdyname("netWorkReturn");
                addRequestEvent.setOldHolder(null);
                EventBus.getDefault().post(addRequestEvent);
                break;
        }
    }

    /**
     * Mirrors onSuccess: most failures post the same event type with a failure status. For the
     * settings codes, only errorcode 2003 and 2007 are copied into the status, and any other code
     * leaves the status at its default.
     */
    @Override
    public void onError(int errorcode, String result,int type) {
        Lg.e(TAG, "【onError】 errorCode " + errorcode + " result = " + result);
        switch (type) {
            case RestApiMethodCode.METHODCODE_OBTAIN_ALRAMRECORD :
                Lg.e(TAG, "result = " + result);
                VisitorRecordEvent event = new VisitorRecordEvent();
                // State 1 tells the listener that the request failed; no records are attached.
                event.setState(1);
                EventBus.getDefault().post(event);
                break;
            case RestApiMethodCode.METHODCODE_GETHOSTANDKEY:
                ObtainEncryptKeyEvent encryptKeyEvent = new ObtainEncryptKeyEvent();
                encryptKeyEvent.setStatus(0);
                // Status 0 is posted with no key or host set, and the stored static values stay as
                // they were.
                EventBus.getDefault().post(encryptKeyEvent);
                break;
            case RestApiMethodCode.METHODCODE_ADD_DEVICE_CATEYE:
                RegisterBrivaroEvent registerBrivaroEvent = new RegisterBrivaroEvent();
                // Both branches post the error code itself as the status, 2001 included.
                if(errorcode == 2001) {//设备序列号重复
                    registerBrivaroEvent.setStatus(2001);
                    EventBus.getDefault().post(registerBrivaroEvent);
                }else {
                    registerBrivaroEvent.setStatus(errorcode);
                    EventBus.getDefault().post(registerBrivaroEvent);
                }
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_COMMON_NAME:
                ConfigureDeviceEvent reNameEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    reNameEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    reNameEvent.setStatus(2007);
                }
                EventBus.getDefault().post(reNameEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE:
                // The local alarm flag was not changed when the request was sent, so on failure
                // it is left as it is.
                ConfigureDeviceEvent enableEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    enableEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    enableEvent.setStatus(2007);
                }
                enableEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE);
                EventBus.getDefault().post(enableEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE:
                // The local light flag is left as it is, like the alarm flag above.
                ConfigureDeviceEvent lightEnabelEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    lightEnabelEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    lightEnabelEvent.setStatus(2007);
                }
                lightEnabelEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE);
                EventBus.getDefault().post(lightEnabelEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING:
                ConfigureDeviceEvent ringEnableEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    ringEnableEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    ringEnableEvent.setStatus(2007);
                }
                ringEnableEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING);
                EventBus.getDefault().post(ringEnableEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME:
                ConfigureDeviceEvent alarmingTimeEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    alarmingTimeEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    alarmingTimeEvent.setStatus(2007);
                }
                alarmingTimeEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME);
                EventBus.getDefault().post(alarmingTimeEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY:
                ConfigureDeviceEvent TSensitEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    TSensitEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    TSensitEvent.setStatus(2007);
                }
                TSensitEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY);
                EventBus.getDefault().post(TSensitEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE:
                ConfigureDeviceEvent modeEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    modeEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    modeEvent.setStatus(2007);
                }
                modeEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE);
                EventBus.getDefault().post(modeEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM:
                ConfigureDeviceEvent captunEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    captunEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    captunEvent.setStatus(2007);
                }
                captunEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM);
                EventBus.getDefault().post(captunEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE:
                ConfigureDeviceEvent musicIdEvent = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    musicIdEvent.setStatus(2003);
                }else if(errorcode == 2007) {
                    musicIdEvent.setStatus(2007);
                }
                musicIdEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE);
                EventBus.getDefault().post(musicIdEvent);
                break;
            // Failure to get details is only logged; no SingleDevice or other event is posted.
            case RestApiMethodCode.METHODCODE_COMMON_GET_DEVICE_DETAILINFO:
                //获取设备基本信息
                Lg.e(TAG, "设备信息 = " + result);
                break;
            case RestApiMethodCode.METHODCODE_DELETEDEVICE://删除设备
                DeleteBrivaroDeviceEvent deleteBrivaroDeviceEvent = new DeleteBrivaroDeviceEvent();
                deleteBrivaroDeviceEvent.setEventResult(0);
                EventBus.getDefault().post(deleteBrivaroDeviceEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME:
                ConfigureDeviceEvent volume = new ConfigureDeviceEvent();
                if(errorcode == 2003) {
                    volume.setStatus(2003);
                }else if(errorcode == 2007) {
                    volume.setStatus(2007);
                }
                volume.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME);
                EventBus.getDefault().post(volume);
                break;
            case RestApiMethodCode.METHODCODE_REPEAT://检查设备序列号是否重复
                AddRequestEvent addRequestEvent = new AddRequestEvent();
                addRequestEvent.setBdyname("netWorkReturn");
                addRequestEvent.setOldHolder(new AddRequestEvent.OldHolder());
                EventBus.getDefault().post(addRequestEvent);
                break;
        }
    }

    /**
     * Returns the list stored by setBrivaroDeviceList, or null if none has been set.
     */
    public DeviceListEvent getBrivaroDeviceList() {
        return brivaroDeviceList;
    }

    /**
     * Setting null puts deleteDeviceFromBrivaro back on its 4005 path.
     */
    public void setBrivaroDeviceList(DeviceListEvent brivaroDeviceList) {
        this.brivaroDeviceList = brivaroDeviceList;
    }

    /**
     * POSTs an empty form to devices/<id>/sync; on success, onSuccess chains
     * obtainDeviceDetailInfo.
     */
    public void sync() {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            httpUtil.setEntireCallback(this);
            httpUtil.Post("devices/" + mBrivaroDevice.getDeviceId() + "/sync",param, RestApiMethodCode.METHODCODE_SYNC, MySampleDate.get().getStringValue("ToKen"));
        }
    }
    
    /**
     * Asks the server whether serial number sn is already in use, with type 2. Both outcomes come
     * back as an AddRequestEvent named netWorkReturn.
     */
    public void checkRepeat(String sn) {
        if(httpUtil != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type","2");
            param.put("sn",sn);
            httpUtil.setEntireCallback(this);
            httpUtil.Get("devices/sn-check",param, RestApiMethodCode.METHODCODE_REPEAT,MySampleDate.get().getStringValue("ToKen"));
        }
    }

    public void deleteDeviceFromBrivaro(String uuid) {
    }
}
