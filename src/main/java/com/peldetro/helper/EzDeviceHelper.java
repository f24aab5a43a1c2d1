/*
 * Wraps EZOpenSDK camera operations for the app: listing, probing, adding, renaming and deleting
 * devices, Wi-Fi provisioning, and parsing device QR text. Most device calls run on background
 * threads (a raw Thread or the MyExecutors pool) and report back by posting Messages to a Handler
 * the caller supplies, whose what field is an EnumEvent code or, on some failures, an SDK error
 * code. Access tokens come from the app's own server through HttpUtil: the token reply's onSuccess
 * parses it and installs the accessToken into the SDK, while other results reach the
 * OnEzDeviceHelperListener. Wi-Fi credentials must be stored with setWifi before configWifi, and
 * the instance is a lazily built singleton sharing a static Context.
 */
package com.peldetro.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.EzDevInfo;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Lazily built singleton that also registers itself as HttpUtil's callback whenever it sends a
 * server request, so server replies land in onSuccess and onError below.
 */
public class EzDeviceHelper implements HttpUtil.OnHttpCallback {

    /**
     * Static so Init can supply it before the singleton exists; the no-argument getI builds the
     * instance with whatever is stored here.
     */
    private static Context mContext;
    private static EzDeviceHelper instance;
    private EZProbeDeviceInfo mEZProbeDeviceInfo;
    /**
     * Written by the background thread in obtainEZCameraInfo; stays null until that request has
     * completed successfully at least once.
     */
    private List<EZDeviceInfo> mEzCameraInfos;
    private static String TAG = "EzDeviceHelper";
    /**
     * Receives SDK error codes from obtainEZCameraInfo and Normal events from MyHandler; when it
     * is unset, those reports are dropped.
     */
    private EzStateListing mEzStateListing;
    private MyHandler myHandler;
    private OnEzDeviceHelperListener ezListener;

    /**
     * Set only through setWifi and read by configWifi when its task runs on the executor, not at
     * the moment the task is submitted.
     */
    private static String mWiFiId;
    private static String mWiFiPassword;
    /**
     * Shared SDK singleton; onOpenLoginPage and getEZProbeDeviceInfo call through it, while the
     * other methods fetch EZOpenSDK.getInstance() themselves.
     */
    protected static final EZOpenSDK mEZOpen = EZOpenSDK.getInstance();

    public  static void onOpenLoginPage() {
        mEZOpen.openLoginPage();
    }

    public static String mEvzivToken;
    public static String mEzvivUserId;

    //保存萤石Token
    public void saveEzToken(EZAccessToken token){
        // Stored under the "EzvizTokey" key of the app's preference wrapper; token must not be
        // null, since getAccessToken is called on it directly.
        MySampleDate.get().saveStringValue("EzvizTokey",token.getAccessToken());
        Lg.i(TAG,"saveEzToken end");
    }

    private String getEzToken(){
        String ezToken = MySampleDate.get().getStringValue("EzvizTokey");
        Lg.i(TAG, "getEzToken Tokey :" + (ezToken == null || ezToken.isEmpty() ? "empty" : "***"));
        return MySampleDate.get().getStringValue("Tokey");
    }


    /**
     * Creating MyHandler here binds it to the Looper of whichever thread first builds the
     * singleton, so that thread needs a Looper, as the main thread has.
     */
    private EzDeviceHelper(Context mContext) {
        this.mContext = mContext;
        myHandler = new MyHandler(this);
    }


    /**
     * The context is used only on first creation; later calls return the existing instance and
     * ignore the argument.
     */
    public static EzDeviceHelper getI(Context mContext) {
        if (instance == null)
            instance = new EzDeviceHelper(mContext);

        return instance;
    }
    public static EzDeviceHelper getI() {
        if (instance == null)
            instance = new EzDeviceHelper(mContext);

        return instance;
    }

    /**
     * Only stores the context; the instance is still built lazily by getI. A null context is
     * rejected with an Exception.
     */
    public static void Init(Context context) throws Exception {
        if (context == null)
            throw new Exception("Context is null");
        mContext = context;
    }

    /**
     * The request runs on a new background thread, so the caller is not blocked. Only the first
     * page of up to 10 devices is requested.
     */
    public void obtainEZCameraInfo() {
       // A new thread is started per call, so repeated calls can overlap and whichever finishes
       // last decides mEzCameraInfos.
       new Thread(){
          @Override
          public void run() {
             try {
                 mEzCameraInfos = EZOpenSDK.getInstance().getDeviceList(0, 10);
                 if (mEzCameraInfos != null) {
                     Lg.i(TAG,"obtainEZCameraInfo :" + mEzCameraInfos.toString());
                 }
             } catch (BaseException e) {
               Lg.i(TAG,"obtainEZCameraInfo exception :" + e.getMessage());
                // Failure is reported through setEzState with the SDK error code and an empty
                // message; mEzCameraInfos keeps its previous value.
                setEzState(e.getErrorCode(),"");
                e.printStackTrace();
             }
          }
       }.start();
    }

    public List<EZDeviceInfo> getEzCameraInfos() {
        return mEzCameraInfos;
    }

    /**
     * Polls probeDeviceInfo on the executor until the device is found or a terminal error arrives,
     * then stops Wi-Fi provisioning. Each attempt sleeps 20 s first, so the first probe happens 20
     * s after the call, the second at 40 s, and so on, with no upper limit on attempts.
     */
    public void  InquiryEZCameraInfo(final String deviceSerial, final Handler handler) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                EZProbeDeviceInfo CameraInfo = null;
                boolean isLoop=true;

                do {
                    try {
                        // An interrupt is caught and printed here, so it cuts the wait short but
                        // does not end the loop.
                        Thread.sleep(20 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        EZOpenSDK mEZOpen = EZOpenSDK.getInstance();
                        CameraInfo = mEZOpen.probeDeviceInfo(deviceSerial);
                        // A null result without an exception counts as neither success nor
                        // failure; the loop simply goes around again.
                        if (CameraInfo != null) {
                            Lg.i(TAG, "查询设备状态成功");
                            Lg.i(TAG,"obtain EZ Camera Info :" + CameraInfo.toString());
                            // Success posts InquiryEZCameraInfoSuccess with fixed text in obj; the
                            // probe result itself is only logged, not handed to the Handler.
                            sendMsg(EnumEvent.InquiryEZCameraInfoSuccess.getEventCode(),"obtainEZCameraInfo success!",handler);
                            isLoop = false;
                            Lg.i(TAG, "停止查询");
                        }

                    } catch (BaseException e) {
                        int status = e.getErrorCode();
                        // Every failure, retried or not, posts InquiryEZCameraInfoFail with the
                        // error code as a decimal string in obj, so the Handler may get many of
                        // these before polling ends.
                        sendMsg(EnumEvent.InquiryEZCameraInfoFail.getEventCode(),e.getErrorCode() + "",handler);
                        Lg.e(TAG,"obtainEZCameraInfo getErrorCode:" + e.getErrorCode());
                        // 以下错误码不再重试查询
                        if (status != 10000 && status != 120002 && status != 120020
                                && status != 120029 && status != 120022 && status != 120023 && status != 120024) {
                            // In a do-while, continue jumps to the condition, where CameraInfo is
                            // still null and isLoop still true, so any code not in the list leads
                            // to another 20 s round.
                            continue;
                        }
                        isLoop = false;
                    }
                }while (CameraInfo == null && isLoop);

                // Reached after both success and terminal errors, so provisioning is stopped
                // either way; exceptions from stopConfigWiFi are swallowed there.
                stopEzvizConfigWifi();
            }
        });

    }

    /**
     * Adds the device with its verification code on the executor and reports the outcome only
     * through the Handler.
     */
    public void addEzvizDevice(final String deviceSerial, final String deviceVerif, final Handler handler){
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {

                EZOpenSDK openSDK = EZOpenSDK.getInstance();
                Lg.i(TAG, "开始添加设备");

                try {
                    boolean isRet = openSDK.addDevice(deviceSerial, deviceVerif);
                    // When addDevice returns false without throwing, AddEzDeviceFail is sent.
                    if (isRet) {
                        Lg.i(TAG, "添加设备成功");
                        sendMsg(EnumEvent.AddEzDeviceSuccess.getEventCode(),"",handler);
                    } else {
                        sendMsg(EnumEvent.AddEzDeviceFail.getEventCode(),"",handler);
                    }
                } catch (BaseException e) {
                    Lg.i(TAG,"添加设备失败 ：" + e.getErrorCode());
                    // Here msg.what is the raw SDK error code rather than an EnumEvent code, with
                    // the localized message in obj, so the Handler must tell these apart from the
                    // event codes it expects.
                    sendMsg(e.getErrorCode(),e.getLocalizedMessage(),handler);
                }

            }
        });
    }


    /**
     * The four instance sendMsg overloads differ only in where the payload goes: nowhere, obj for
     * a String or Object, or arg2 for an int. All take messages from Message.obtain's pool, and
     * all require a non-null handler.
     */
    private void sendMsg(int Type, Handler handler) {
        Message msg = Message.obtain();
        msg.what = Type;
        handler.sendMessage(msg);
    }

    private void sendMsg(int type, String strValue, Handler handler) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = strValue;
        handler.sendMessage(msg);
    }

    /**
     * The int goes into arg2, not arg1; onDelDevice's error path depends on this.
     */
    private void sendMsg(int type, int iValue, Handler handler) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg2 = iValue;
        handler.sendMessage(msg);
    }

    private void sendMsg(int type, Object objValue, Handler handler) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = objValue;
        handler.sendMessage(msg);
    }

    /**
     * Does nothing when no EzStateListing has been registered.
     */
    private void setEzState(int state, String stateMsg) {
        if (mEzStateListing != null)
            mEzStateListing.onState(state, stateMsg);
    }

    public interface EzStateListing {
        void onState(int state, String stateMsg);
    }

    public void setOnEzStateListing(EzStateListing ezStateListing) {
        mEzStateListing = ezStateListing;
    }


    /**
     * Must be called before configWifi, which returns without doing anything if the SSID is null
     * or empty or the password is empty.
     */
    public static void setWifi(String wifiId,String wifiPassword){
        mWiFiId = wifiId;
        mWiFiPassword = wifiPassword;
    }

    //启动配网服务
    public static void configWifi(final Context c, final DeviceDiscoveryListener mdListener) {

        // The early return gives mdListener no callback at all, so the caller gets no signal that
        // provisioning never started.
        if (mWiFiId == null || mWiFiId.isEmpty() || mWiFiPassword.isEmpty()) {
            return;
        }

        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {

                // Any session already running is stopped first, so only one provisioning session
                // runs at a time.
                EZOpenSDK.getInstance().stopConfigWiFi();
                // Discovery progress is reported to mdListener by the SDK, not through a Handler.
                EZOpenSDK.getInstance().startConfigWifi(c, mWiFiId,
                        mWiFiPassword, mdListener);
            }
        });
    }
    //停止萤石配网
    public static  void stopEzvizConfigWifi(){
        // Exceptions are caught and only printed, so callers such as InquiryEZCameraInfo's task
        // continue normally.
        try{
           EZOpenSDK.getInstance().stopConfigWiFi();
        }catch (Exception e){
          e.printStackTrace();
        }
    }


    //停止配网后轮询获取设备信息
    public void getEZProbeDeviceInfo(final String devSenCode) {
        // Provisioning is stopped synchronously on the caller's thread before polling starts on
        // the executor.
        EZOpenSDK.getInstance().stopConfigWiFi();
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {

                int loop = 0;
                EZProbeDeviceInfo devInfo = null;
                // Up to 11 probes: loop counts 0 to 10, and the condition fails only after the
                // 11th increment makes it 11. Each probe is followed by a 7 s sleep, even after a
                // success, so the task spends about 77 s sleeping when the device never answers.
                do {
                    try {

                        // A thrown BaseException leaves devInfo at its previous value, null here,
                        // so a failure uses up an attempt and is retried.
                        devInfo = mEZOpen.probeDeviceInfo(devSenCode);
                        if (devInfo != null) {
                            // The result is only logged; nothing is returned or posted to the
                            // caller.
                            Log.i(TAG, "getDevInfo :" + devInfo.toString());
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                        Log.e(TAG, "getDevInfo in :" + e.getLocalizedMessage());
                    }
                    loop++;
                    try {
                        Thread.sleep(7 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } while (devInfo == null && loop <= 10);

            }
        });

    }

    //判断这个二维码是不是萤石设备二维码

    public static boolean isEzDevice(String str) {
        // Reads QR text as up to four line-separated fields: type, serial, verification code,
        // model. Returns true only when a non-empty serial is found, and stores that serial in
        // mDevSenCode. Example: "A\r\nB\r\nC\r\nD\r\n" gives type A, serial B, verification C,
        // model D, and returns true.
        boolean isOk = false;
        String sEzviz = "";
        String codeStr = str;
        String devcode = "";
        // Two-character breaks are tried before single ones, so a "\r\n" line end is removed whole
        // instead of leaving a stray "\n" at the start of the next field.
        String [] separators = {
                "\n\r",
                "\r\n",
                "\r",
                "\n"};

        String splite = "";

        for(int i=0;i <  separators.length; i ++) {
            splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            // The first field counts only if its break lies before the last three characters;
            // otherwise the next separator is tried, and if none qualifies codeStr keeps the whole
            // text. For "AB\n" the break is at index 2, not below 3 - 3 = 0, so nothing is split
            // off here.
            if ( str.indexOf(splite) < (str.length() -3 ))  {
                sEzviz = str.substring(0, str.indexOf(splite));
                codeStr = str.substring(str.indexOf(splite) + splite.length());
                isOk =true;
                Log.i(TAG,"Ezviz Device Type: " + sEzviz);

                break;
            }

        }

        for(int i=0;i <  separators.length; i ++) {
            splite = separators[i];
            if ( codeStr.indexOf(splite) == -1 )
                continue;

            isOk =true;
            devcode = codeStr.substring(0, codeStr.indexOf(splite));
            codeStr = codeStr.substring(codeStr.indexOf(splite) + splite.length());
            Log.i(TAG,"Ezviz Device SenCode: " + devcode);
            break;
        }

        // isOk is true if either of the first two splits succeeded, but it only gates this early
        // exit; the final answer depends on the serial alone.
        if (! isOk)
            return false;

        // The verification code and model are only logged and do not affect the result.
        for(int i=0;i <  separators.length; i ++) {
            splite  = separators[i];
            if (codeStr.indexOf(splite)  == -1 )
                continue;
            String devVerifCode = codeStr.substring(0, codeStr.indexOf(splite));
            codeStr = codeStr.substring(codeStr.indexOf(splite) + splite.length());
            Log.i(TAG,"Ezviz Device verificationCode: " + devVerifCode);
            break;
        }

        for(int i=0;i <  separators.length; i ++) {
            splite = separators[i];
            if ( codeStr.indexOf(splite) == -1 )
                continue;

            String devModel = codeStr.substring(0, codeStr.indexOf(splite));
            Log.i(TAG,"Ezviz Device devModel : " + devModel);
            break;
        }
        // Written on every call that gets past the isOk check, with an empty string when no serial
        // was found.
        mDevSenCode = devcode;
        return !devcode.isEmpty();

    }
    private static String mDevSenCode;

    //获取萤石设备的序列号
    public static String getEzvizDeviceSerial(String str){
        // Same field walk as isEzDevice, but returns the second field, the serial, or an empty
        // string when that field has no line break after it. Example: "A\r\nB\r\nC\r\nD\r\n"
        // returns "B"; "A\r\nBCDE" returns "" because BCDE is not followed by a separator.
        String sDevType = "";
        String sDevSerial="";
        String [] separators = {
                "\n\r",
                "\r\n",
                "\r",
                "\n"};

        String splite = "";

        for(int i=0;i <  separators.length; i ++) {
            splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            if ( str.indexOf(splite) < (str.length() -3 ))  {
                sDevType = str.substring(0, str.indexOf(splite));
                str = str.substring(str.indexOf(splite) + splite.length());

                Log.i(TAG,"Ezviz Device devType: " + sDevType);

                break;
            }

        }

        for(int i=0;i <  separators.length; i ++) {
            splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            sDevSerial = str.substring(0, str.indexOf(splite));
            str = str.substring(str.indexOf(splite) + splite.length());
            Log.i(TAG,"is Ezviz Device devSenCode: " + sDevSerial);
            break;
        }



        for(int i=0;i <  separators.length; i ++) {
            splite  = separators[i];
            if (str.indexOf(splite)  == -1 )
                continue;
            String devVerifCode = str.substring(0, str.indexOf(splite));
            str = str.substring(str.indexOf(splite) + splite.length());
            Log.i(TAG,"is Ezviz Device verificationCode: " + devVerifCode);
            break;
        }

        String devModle = "";
        for(int i=0;i <  separators.length; i ++) {
            splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            devModle = str.substring(0, str.indexOf(splite));
            Log.i(TAG,"Ezviz Device devModel : " + devModle);
            break;
        }

        return sDevSerial;
    }

    /**
     * Runs the same four-step walk and returns the fourth field, the model, which needs its own
     * trailing break: "A\r\nB\r\nC\r\nD\r\n" gives "D", while the same text without the final
     * "\r\n" gives "".
     */
    public static String getEzvizDeviceModel(String str){
        String sDevType = "";
        String sDevSerial="";
        String [] separators = {
                "\n\r",
                "\r\n",
                "\r",
                "\n"};

        for(int i=0;i <  separators.length; i ++) {
            String splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            if ( str.indexOf(splite) < (str.length() -3 ))  {
                sDevType = str.substring(0, str.indexOf(splite));
                str = str.substring(str.indexOf(splite) + splite.length());

                Log.i(TAG,"Ezviz Device devType: " + sDevType);

                break;
            }

        }

        for(int i=0;i <  separators.length; i ++) {
            String splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            sDevSerial = str.substring(0, str.indexOf(splite));
            str = str.substring(str.indexOf(splite) + splite.length());

            Log.i(TAG,"is Ezviz Device devSenCode: " + sDevSerial);
            break;
        }


        for(int i=0;i <  separators.length; i ++) {
            String splite  = separators[i];
            if (str.indexOf(splite)  == -1 )
                continue;
            String devVerifCode = str.substring(0, str.indexOf(splite));
            str = str.substring(str.indexOf(splite) + splite.length());

            Log.i(TAG,"is Ezviz Device verificationCode: " + devVerifCode);
            break;
        }

        String devModle = "";
        for(int i=0;i <  separators.length; i ++) {
            String splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            devModle = str.substring(0, str.indexOf(splite));
            Log.i(TAG,"Ezviz Device devModel : " + devModle);
            break;
        }

        return devModle;

    }

    /**
     * Returns the third field, the verification code; the second field is skipped here instead of
     * being treated as a serial. For "A\r\nB\r\nC\r\nD" the result is "C".
     */
    public static String getEzvizDeviceVerificatin(String str){
        String sDevType = "";
        String [] separators = {
                "\n\r",
                "\r\n",
                "\r",
                "\n"};

        for(int i=0;i <  separators.length; i ++) {
            String splite = separators[i];
            if ( str.indexOf(splite) == -1 )
                continue;

            if ( str.indexOf(splite) < (str.length() -3 ))  {
                sDevType = str.substring(0, str.indexOf(splite));
                str = str.substring(str.indexOf(splite) + splite.length());

                Log.i(TAG,"Ezviz Device devType: " + sDevType);

                break;
            }

        }


        for(int i=0;i <  separators.length; i ++) {
            String devSeqNo ="";
            String splite = separators[i];
            if ( str.indexOf(splite) == -1)
                continue;
            devSeqNo = str.substring(0, str.indexOf(splite));
            str = str.substring(str.indexOf(splite) + splite.length());
            Log.i(TAG,"Ezviz Device 序号: " + devSeqNo);
            break;
        }
        String sVerifCode = "";
        for(int i=0;i < separators.length; i ++){
            String splite = separators[i];
            if (str.indexOf(splite) == -1 )
                continue;

            sVerifCode = str.substring(0, str.indexOf(splite));
            str = str.substring(str.indexOf(splite) + splite.length());

            Log.i(TAG,"Ezviz Device 验证码: " + sVerifCode);
            break;
        }

        return sVerifCode;
    }


    /**
     * Unlike most calls here, this runs on the caller's thread and returns the SDK result
     * directly; an exception is logged and yields false.
     */
    public boolean onSetDeviceName(String deviceSerial , String deviceName){
        boolean isOk =false;
        try {
            EZOpenSDK openSDK = EZOpenSDK.getInstance();
            isOk = EZOpenSDK.getInstance().setDeviceName(deviceSerial, deviceName);
        }catch (BaseException e){
            Lg.e(TAG,"Set Device Name exception :" + e.getMessage());
        }
        return isOk;
    }

    /**
     * Success and plain failure post messages with no payload; an exception posts DelDeviceFail
     * with the SDK error code in arg2, so arg2 stays at its default 0 for the failure that did not
     * throw.
     */
    public void onDelDevice(final String deviceSerial, final Handler handler){
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean bStatus = EZOpenSDK.getInstance().deleteDevice(deviceSerial);
                    if (bStatus)
                        sendMsg(EnumEvent.DelDeviceSuccess.getEventCode(),handler);
                    else
                        sendMsg(EnumEvent.DelDeviceFail.getEventCode(),handler);
                    Lg.i(TAG," 设备删除是否成功 :" + bStatus);
                }catch (BaseException e){
                    Lg.e(TAG,"on del device exception :" + e.getMessage());
                    Lg.e(TAG,"on del device ErrorCode :" + e.getErrorCode());
                    sendMsg(EnumEvent.DelDeviceFail.getEventCode(),e.getErrorCode(),handler);
                }

            }
        });
    }

    /**
     * Posts an EzDevInfo that always carries the serial; on success it also gets online status and
     * PTZ support, while on failure the BaseException event carries the same object with only the
     * serial set.
     */
    public void obtainEzDeviceInfo(final String deviceSerial, final Handler handler){
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                EzDevInfo ezDevInfo = new EzDevInfo();
                ezDevInfo.setDeviceSerial(deviceSerial);
                Lg.i(TAG," 设备序列:" + deviceSerial);
                try {
                      EZOpenSDK openSDK = EZOpenSDK.getInstance();
                      EZDeviceInfo devInfo = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial);
                      ezDevInfo.setIsOnline(devInfo.getStatus());
                      ezDevInfo.setSupportPTZ(devInfo.isSupportPTZ());
                      sendMsg(EnumEvent.GetEzDeviceInfo.getEventCode(),ezDevInfo,handler);
                      Lg.i(TAG,"获取Ez设备信息成功！" );
                }catch (BaseException e){
                    sendMsg(EnumEvent.BaseException.getEventCode(),ezDevInfo,handler);
                    Lg.e(TAG,"获取Ez设备信息异常: " + e.getMessage());
                }

            }
        });
    }

    //从平台上获取萤石TOKEN
    public void obtainPlantEzvivTokey(){
        Lg.i(TAG,"从平台获取萤石的TOKEN !");
        String loginActount = MySampleDate.get().getStringValue("LoginAccount");
        String toKen = MySampleDate.get().getStringValue("ToKen");
        // Skips the request only when both the login account and the server token are empty; if
        // either is present the request still goes out.
        if (loginActount.isEmpty() && toKen.isEmpty())
            return;
        // The login account is appended to the path, and the reply returns through onSuccess as
        // GetPlantEzvizTokeyEvent, which installs the token into the SDK.
        String url = "ysyun/" + loginActount;
        HttpUtil httpUtil = HttpUtil.getI();
        // HttpUtil is shared through getI, so this replaces whatever callback was registered
        // before.
        httpUtil.setEntireCallback(this);
        httpUtil.Get(url,null,EnumEvent.GetPlantEzvizTokeyEvent.getEventCode(),MySampleDate.get().getToKen());
    }

    public void obtainPlantEzvizDevList (final Context context){
        Lg.i(TAG,"from plant get Ezviz Device list");
        String toKen = MySampleDate.get().getStringValue("ToKen");
        String ezvizToken = MySampleDate.get().getEzToKen();
        Lg.i(TAG,"in obtainPlantEzvizDevList param ezTokey : " + (ezvizToken == null || ezvizToken.isEmpty() ? "empty" : "***"));
        // Same rule as the token request: the call is skipped only when both values are empty.
        if (ezvizToken.isEmpty() && toKen.isEmpty())
            return ;
        String url =  "ysyun/getcameralist";
        HttpUtil httpUtil = HttpUtil.getI();
        // The query asks for the first page of ten cameras using the SDK token, while the server
        // token is passed as a separate argument; the raw JSON reply is forwarded unparsed to the
        // listener in onSuccess.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("accessToken", ezvizToken);
        map.put("pageStart", "0");
        map.put("pageSize","10");
        httpUtil.setEntireCallback(this);
        httpUtil.Get(url,map, EnumEvent.GetPlantEzvizDevListEvent.getEventCode(),toKen);
    }

   public static void setEzSdkToken(String token){
        Lg.i(TAG," 设置萤石SDK token ：" + (token == null || token.isEmpty() ? "empty" : "***"));
       // A null or empty token is ignored, leaving any token the SDK already holds in place.
       if (token == null || token.isEmpty())
           return;
      EZOpenSDK.getInstance().setAccessToken(token);
   }

    /**
     * Static variant with the handler first; that parameter order is what separates it from the
     * instance overload taking (int, String, Handler).
     */
    private static void sendMsg(Handler handler, int type, String strValue) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = strValue;
        handler.sendMessage(msg);
    }

    public static interface OnEzDeviceHelperListener {
        /**
         * state carries the result code from HttpUtil, event an EnumEvent code, and params the raw
         * JSON reply or an empty string.
         */
        void onEzDeviceHelperListener(int state, int event, String params);
    }
    public void setEzDeviceHelperListener(OnEzDeviceHelperListener ezListener){
        this.ezListener = ezListener;
    }


    /**
     * Holds the helper through a WeakReference and ignores messages once it is gone. Only Normal
     * is acted on, by forwarding its code to the EzStateListing; every other event is dropped.
     */
    private class MyHandler extends Handler {
        WeakReference<EzDeviceHelper> weakReference;

        public MyHandler(EzDeviceHelper ezDeviceHelper) {
            weakReference = new WeakReference<EzDeviceHelper>(ezDeviceHelper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (weakReference.get() == null)
                return;

            EnumEvent event = EnumEvent.intMapValue(msg.what);

            switch (event) {
                case Normal:
                    setEzState(msg.what, "");
                    break;
            }
        }
    }

    /**
     * Called by HttpUtil for the requests sent by obtainPlantEzvivTokey and
     * obtainPlantEzvizDevList; events not listed in the switch are only logged.
     */
    @Override
    public void onSuccess(int errorCode, String json, int event) {

        EnumEvent enumEvent = EnumEvent.intMapValue(event);

        Lg.i(TAG,"onSuccess :" + enumEvent);

        switch (enumEvent){
            case GetPlantEzvizTokeyEvent:
                 // The reply is parsed before the listener is notified; the listener gets the raw
                 // JSON, and the parsed accessToken then goes to setEzSdkToken, which ignores it
                 // if it is missing.
                 HashMap<String ,String > pEzToken = JsonHelper.transHashMap(json);
                 if (ezListener != null)
                     ezListener.onEzDeviceHelperListener(errorCode,EnumEvent.GetPlantEzTokeySuccess.getEventCode(),json);
                  setEzSdkToken(pEzToken.get("accessToken"));
                break;
            case GetPlantEzvizDevListEvent:
                if (ezListener != null)
                    ezListener.onEzDeviceHelperListener(errorCode,EnumEvent.GetPlantEzDevListSuccess.getEventCode(),json);
                break;
            case GetNewEzCameraIdInfo:
                Lg.i(TAG,"从服务端获取cameraId");
                break;
        }
    }

    @Override
    public void onError(int errorCode, String json, int event) {
      EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.e(TAG,"onError :" + enumEvent);
      Lg.e(TAG,"errorCode:" + errorCode + "  result:" + ComBase.transferUTF8(json));

      // Only error code 4002 reaches the listener, with the original event code and empty params;
      // every other error is just logged.
      if (errorCode == 4002 && ezListener != null){
           ezListener.onEzDeviceHelperListener(errorCode,event,"");
      }
    }

    public boolean isEzvizDevice(String param){
        return true;
    }
}
