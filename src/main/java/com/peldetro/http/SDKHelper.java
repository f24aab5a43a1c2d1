/*
 * Reads one meta-data value from the application's own manifest entry through PackageManager and
 * returns it as a string.
 */
package com.peldetro.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 功能描述： SDK 助理
 */
public class SDKHelper {

    /**
     * 功能描述： 获取 Manifest 里面metadata数据
     *
     * @param context
     * @param name
     * @return
     */
    public static String getMetaData(Context context, String name) {
        // Stays null when the package is not found, when the manifest has no meta-data, when the
        // name is empty or when the key is absent.
        String msgRtn = null;
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                if (!TextUtils.isEmpty(name)) {
                    Object value = metaData.get(name);
                    // Values that are not strings are converted with toString, so an integer entry
                    // 5 comes back as "5".
                    msgRtn = value != null ? value.toString() : null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msgRtn;
    }
}
