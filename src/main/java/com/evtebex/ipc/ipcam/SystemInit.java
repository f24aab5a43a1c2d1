/*
 * Loads the two native libraries once per process and caches success; a failed load leaves the
 * flag false, so the next call tries every library again.
 */
package com.evtebex.ipc.ipcam;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class SystemInit {
	private final static String LIBS[] = { "AVAPIs", "playerjni" };
	private static boolean isloadLibrary = false;
	static boolean loadLibs() {
		if (isloadLibrary) {
			return true;
		}
		boolean loadSuc = true;
		// Each library is attempted even after an earlier one fails, so every link error is
		// logged.
		for (int i = 0; i < LIBS.length; i++) {
			try {
				System.loadLibrary(LIBS[i]);
			} catch (UnsatisfiedLinkError e) {
				LogUtil.e("Couldn't load lib: " +
						LIBS[i] + " - " + e.getMessage());
				loadSuc = false;
			}	
		}
		if (loadSuc) {
			LogUtil.i("load lib successful!!");
			isloadLibrary = loadSuc;
		}
		LogUtil.i("IPcam sdk Version :1.1.26");
		return isloadLibrary;
	}
}
