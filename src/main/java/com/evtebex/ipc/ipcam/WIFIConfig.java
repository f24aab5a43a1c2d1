/*
 * Runs a smart-connection Wi-Fi setup session through native calls, then waits for the device
 * being set up to come online. StartSmartConnection initializes the native layer once and checks
 * the mode and custom string. It then passes the settings in a WiFiConfigInfo and starts a
 * DeviceCheck that uses the custom string as the device ID. DeviceCheck reports back through
 * updateResult, which notifies the registered listener. StopSmartConnection halts the native
 * session and the check, then uninitializes.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class WIFIConfig implements DeviceCheck.OnCheckDeviceListener{

    // Security Type

    public static final int WIFI_ENCRYPTION_OPEN_MODE = 1;
    public static final int WIFI_ENCRYPTION_WEP_MODE = 2;
    public static final int WIFI_ENCRYPTION_WPAPSK_MODE = 3;

    /**
     * Static, so the initialized state is shared by every WIFIConfig instance; InitSmartConnection
     * sets it and UnInitSmartConnection clears it.
     */
    private static boolean bInit = false;
    private int protoVersion = 0;
    private int libVersion = 0;
    /**
     * True from a successful StartSmartConnection until the next StopSmartConnection; it blocks a
     * second start while a session runs.
     */
    private boolean mbConfiging = false;
    private int mNativeContext;
    private String mdeviceID = null;
    private OnCheckDeviceListener mCheckDeviceListener;

    DeviceCheck mdeviceCheck;

    public WIFIConfig(Context context) {

        // When the libraries fail to load, mdeviceCheck stays null and this object is not
        // registered as the check listener.
        if(!SystemInit.loadLibs())
            return;

        mdeviceCheck = new DeviceCheck(context);
        mdeviceCheck.setCheckDeviceListener(this);
    }

    //jni lib function
    private native int native_InitSmartConnection();
    private native int native_UninitSmartConnection();
    private native int native_StartSmartConnection(WiFiConfigInfo stWiFiConfigInfo);
    private native int native_StopSmartConnection();



    //interface function
    public int GetprotoVersion(){
        return protoVersion;
    }

    public int GetlibVersion(){
        return libVersion;
    }


    private int InitSmartConnection(){


        // Repeated calls skip the native init; on native failure the flag stays false, so the next
        // start tries again.
        if(bInit)
            return 0;

        int ret = native_InitSmartConnection();

        if (ret != 0) {
            LogUtil.e("Init SmartConfig Error!");
            return ret;
        }

        mdeviceID = null;
        bInit = true;
        return 0;
    }

    public int StartSmartConnection(int dwAuthMode, String sSSID, String sPassWord, String sCustomInfo){

        if (mbConfiging) {
            LogUtil.e( "SmartConfig is started!");
            // 10 means a session is already running and must be stopped first.
            return 10;
        }
        //init first
        int result = InitSmartConnection();
        // Init runs before the argument checks, so a call rejected below with 4 still leaves the
        // native layer initialized.
        if(result != 0){
            LogUtil.e( "InitSmartConnection  ret = "+result);
            return result;
        }

        WiFiConfigInfo wifiConfig = new WiFiConfigInfo();

        // Only modes 1 to 3 pass; for example, 0 or 4 returns 4.
        if ((dwAuthMode < WIFI_ENCRYPTION_OPEN_MODE) || (dwAuthMode > WIFI_ENCRYPTION_WPAPSK_MODE)) {
            LogUtil.e("Wrong encryption mode "+dwAuthMode);
            return 4;
        }

        // An empty custom string also returns 4; this string becomes the device ID the online
        // check waits for.
        if(sCustomInfo.toString().isEmpty()){
            LogUtil.e("coustom data must never be null,and need set to the deviceID(19char long) ");
            return 4;
        }

        wifiConfig.dwAuthMode=dwAuthMode;
        wifiConfig.sSSID=sSSID;
        wifiConfig.sPassWord=sPassWord;
        wifiConfig.sCustomInfo=sCustomInfo;

        int ret = native_StartSmartConnection(wifiConfig);

        if(ret!=0){
            LogUtil.e( "StartSmartConnection error ret = "+ret+
                    "authmode = "+dwAuthMode+
                    "ssid = "+sSSID+
                    "deviceID = "+sCustomInfo);

            return ret;
        }

        // State is set only after the native start succeeds, so a failed start leaves mbConfiging
        // false and can be retried.
        mdeviceID = sCustomInfo;
        mbConfiging = true;

        //开始设备上线查询
        mdeviceCheck.StartCheck(mdeviceID);
        return 0;
    }


    public int StopSmartConnection()
    {
        // Stopping while idle does nothing and returns 0.
        if (!mbConfiging)		return 0;

        int ret = native_StopSmartConnection();

        mbConfiging = false;

        mdeviceCheck.StopCheck();
        // The returned value comes from UnInitSmartConnection, which always returns 0.
        ret = UnInitSmartConnection();
        return ret;
    }

    private int UnInitSmartConnection()
    {
        int ret = native_UninitSmartConnection();

        bInit = false;

        return 0;
    }

    @Override
    public void updateResult(String strDeviceID) {
        // Only the device whose ID matches the custom string of the last successful start is
        // reported; other IDs are ignored.
        if(strDeviceID.equals(mdeviceID)){

            if(mCheckDeviceListener!=null)
                mCheckDeviceListener.DeviceOnline(strDeviceID);
        }

    }

    public interface OnCheckDeviceListener{
        void DeviceOnline(String strDeviceID);
    }

    public void setCheckDeviceListener(OnCheckDeviceListener checkDeviceListener){
        mCheckDeviceListener = checkDeviceListener;
    }

}
