/*
 * Starts a device scan through UlinkHelper with Wi-Fi credentials and forwards each result to one
 * registered OnDeviceListing. It also extracts a serial from scanned code text. Credentials come
 * either from the static values set by setInfo or from the arguments of the three-argument
 * startDevice.
 */
package com.peldetro.control;

import android.content.Context;
import android.util.Base64;

import com.peldetro.helper.Lg;
import com.peldetro.helper.UlinkHelper;

import java.util.HashMap;

public class DeviceControl {

    private static String TAG = "DeviceControl";

    /**
     * Static, so setInfo must run before the one-argument startDevice, or that call passes nulls.
     */
    private static String mWifiID, mWifiPassword, mDerviceSerial;

    private OnDeviceListing mDeviceListing;

    private UlinkHelper helper;

    private DeviceControl() {
    }

    public static DeviceControl Maker() {
        return new DeviceControl();
    }

    public static void setInfo(String wifiID, String wifiPassword, String derviceSerial) {
        mWifiID = wifiID;
        mWifiPassword = wifiPassword;
        mDerviceSerial = derviceSerial;
    }

    public void startDevice(Context context) {
        UlinkHelper instance = UlinkHelper.getInstance(context);
        instance.onSetWifiInfo(mWifiID, mWifiPassword);
        instance.onScanDevList();
        // The scan is started before the listener is attached.
        instance.setOnDeviceScanListing(listing);
    }

    public void startDevice(Context context,String Wifi,String password) {
        helper = UlinkHelper.getInstance(context);
        helper.onSetWifiInfo(Wifi, password);
        helper.onScanDevList();
        helper.setOnDeviceScanListing(listing);
    }

    private UlinkHelper.DeviceScanListing listing = new UlinkHelper.DeviceScanListing() {
        @Override
        public void onSuccess(HashMap<String, String> devID) {
            if(mDeviceListing!=null){
                // Results are always reported with code 0; without a registered listener they are
                // dropped.
                mDeviceListing.onResult(0,devID);
            }
        }
    };

    public void setOnDeviceListing(OnDeviceListing listing) {
        mDeviceListing = listing;
    }


    /**
     * Returns an empty string for any input that fails a step; otherwise it returns the decoded
     * text from its first LH onward.
     */
    public String parseJDSerial(String jdCodeContent) {

        String[] regular = new String[]{"www", "jd.com", "http"};

        boolean isLegal = false;
        for (String check : regular) {
            // The assignment keeps the result of the latest contains check, so isLegal ends true
            // only if one of the three markers matched.
            if (isLegal = jdCodeContent.contains(check)) break;
        }

        if (!isLegal) return "";

        // When there is no =, indexOf gives -1, and the whole content is then decoded.
        int deCodeStart = jdCodeContent.indexOf("=");


        if (deCodeStart == 0 || deCodeStart == jdCodeContent.length()) {
            return "";
        }

        String DeCode = jdCodeContent.substring(deCodeStart + 1);

        Lg.i(TAG, "parseJDSerial Base64 Code:" + DeCode);

        byte[] bytesDe;

        try {
            bytesDe = Base64.decode(DeCode, Base64.DEFAULT);

        } catch (Exception e) {
            Lg.e(TAG, "Base64.decode exception:" + e.getMessage());
            return "";
        }

        if (bytesDe == null) return "";

        String jdResult = "";

        // Each byte is cast to a char on its own, so only ASCII text comes through unchanged.
        for (byte bt : bytesDe) {
            jdResult += (char) bt;
        }

        Lg.i(TAG, "parseJDSerial Base64 DECode:" + jdResult);

        deCodeStart = jdResult.indexOf("LH");

        // no "LH" marker: nothing to extract
        if (deCodeStart < 0) return "";

        // For example, a decoded text of sn:LH12 yields LH12.
        jdResult = jdResult.substring(deCodeStart);

        Lg.i(TAG, "parseJDSerial DECode result last filter:" + jdResult);

        return jdResult;

    }

    public interface OnDeviceListing {
        void onResult(int code, HashMap<String, String> devID);
    }
}
