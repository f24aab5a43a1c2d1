/*
 * Wraps native Ulink calls for device setup. init registers the app key and secret once.
 * startConfigWifi polls the native PID device list until a device with the given hex code appears.
 * configSecretKey sends a 16-character key for a device ID. startConfigWifi returns 18 unless init
 * has succeeded first.
 */
package com.garrotia.iotp.device;

import android.text.TextUtils;
import android.util.Log;

import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;

import java.util.ArrayList;
import java.util.Iterator;

public class GalleLorDriver {
	public static final int DRIVER_RMODE_T1 = 1;
	public static final int IOTP_ERR_NONE = 0;
	public static final int IOTP_ERR_DEVID_INVILD = 1;
	public static final int IOTP_ERR_DEV_OFFLINE = 2;
	public static final int IOTP_ERR_SERVER_OFFLINE = 3;
	public static final int IOTP_ERR_INIT_TOKEN = 4;
	public static final int IOTP_ERR_CONFIG_HOST = 5;
	public static final int IOTP_ERR_DEV_NOFOUND = 7;
	public static final int IOTP_ERR_PID_INVILD = 8;
	public static final int IOTP_ERR_KEY_INVILD = 9;
	public static final int IOTP_ERR_CODING = 19;
	public static final int IOTP_ERR_INIT_NO = 18;
	/**
	 * Static, so one successful init covers all instances.
	 */
	public static boolean iotpDriverInited = false;

	public int init(String appKey, String appSecret, int read_mode) {

		if (!iotpDriverInited) {
			// The flag is set before the native call and reset on failure, so only a failed init
			// can be retried; later calls return 0 and the new keys are not passed on.
			iotpDriverInited = true;
		} else {
			return 0;
		}
		int ret = 0;
		ret = UlinkNative.ulinkInit(appKey, appSecret);
		if (ret != 0) {
			iotpDriverInited = false;
			return ret;
		}
		return ret;
	}

	public int startConfigWifi(String pid, String pkey, String encode) {
		int ret = IOTP_ERR_NONE;

		if (!iotpDriverInited) {
			return IOTP_ERR_INIT_NO;
		}

		if (TextUtils.isEmpty(encode)) {
			return IOTP_ERR_CODING;
		}

		UlinkNative.readPidListInit(pid, pkey);
		// Up to 10 list reads with a 5-second sleep between them, so the loop gives up after about
		// 45 seconds.
		int sp = 10;
		scan:
		while (sp > 0) {
			ArrayList<UlinkPidDev> pidlist = UlinkNative.readPidList(64);
			Log.e("Ban", "try:" + sp + "..." + pidlist);
			if (pidlist != null) {
				Iterator<UlinkPidDev> iterator = pidlist.iterator();
				while (iterator.hasNext()) {
					UlinkPidDev dev = iterator.next();
					// Each value is written as uppercase hex padded to at least 8 digits; for
					// example, 0x1A2B and 255 give 00001A2B000000FF, and the match ignores case.
					String re_encode = String.format("%08X%08X", dev.getDev0(),
							dev.getDev1());
					Log.e("Ban", "扫描到MAC:" + re_encode);
					if (re_encode.equalsIgnoreCase(encode)) {

						UlinkNative.readPidListFinish();
						break scan;
					}
				}
			}
			sp--;
			if (sp <= 0) {
				// After the tenth read without a match, returns 7 (IOTP_ERR_DEV_NOFOUND).
				return 7;
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		UlinkNative.readPidListFinish();
		return ret;
	}

	public int configSecretKey(String deviceId, String encryptKey) {
		int ret = 0;

		// The key must be exactly 16 characters; null or any other length returns 9.
		if (encryptKey == null || encryptKey.length() != 16) {
			return IOTP_ERR_KEY_INVILD;
		}

		ret = UlinkNative.ulinkOnlyKeyConfig(deviceId, encryptKey);

		return ret;
	}
}
