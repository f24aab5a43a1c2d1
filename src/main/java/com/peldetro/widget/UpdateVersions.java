/*
 * Checks the installed app's version against the server and, when the server reports a newer one,
 * offers to start a background download. The constructor reads the package's versionName.
 * checkVersion then sends a GET, and the response arrives through onSuccess, which parses the JSON
 * body and compares versionName with its appVersion using hasNewVersions. The static remind flag
 * allows the upgrade dialog only once until checkVersionProactive resets it, and the static
 * DOWNLOADING flag stops a second UpdateService start.
 */
package com.peldetro.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.peldetro.R;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.service.UpdateService;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateVersions implements HttpUtil.OnHttpCallback {

    public static boolean DOWNLOADING = false;// 下载标志,同一时间只有下载一次
    private static final String TAG = "UpdateVersions";
    private static UpdateVersions instance;

    /**
     * Returns a new instance on every call, so per-instance settings such as showNewToast never
     * carry over between checks; only the static fields do.
     */
    public static UpdateVersions getI(Context context) {
        return new UpdateVersions(context);
    }

    private Context mContext;
    private String versionInfo;
    private int versionCode;
    private boolean flag;
    /**
     * Static, so all instances share it: once one dialog has been shown, later checks stay silent
     * about new versions until checkVersionProactive sets it back to true.
     */
    private static boolean remind = true;
    private boolean showNewToast = true;

    private UpdateVersions(Context context) {
        this.mContext = context;
        this.flag = true;
        initialize();
    }

    private UpdateVersions(Context context, boolean isBackgroundChecking) {
        this.mContext = context;
        this.flag = isBackgroundChecking;
        initialize();
    }

    /**
     * If the package lookup fails, the exception is only printed and versionInfo stays null, which
     * makes hasNewVersions return false.
     */
    private void initialize() {
        PackageManager pm = mContext.getPackageManager();

        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            versionInfo = pinfo.versionName;
            versionCode = pinfo.versionCode;
            Log.i(TAG, "current APP version:" + versionInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void checkVersion() {
        HttpUtil http = HttpUtil.getI();
        // Registers this object for the response, so onSuccess or onError on this same instance
        // handles it.
        http.setEntireCallback(this);
        String version = MySampleDate.get().getStringValue("AppVersion");
        // A missing or empty stored AppVersion falls back to "1" in the request path.
        if(version == null || version.isEmpty()){
            version = "1";
        }
        http.Get("appversion/"+version, null, HttpUtil.GetAppVersinoEvent);
    }

    public void checkVersionWithoutShowToast(){
        // Set before the request so the response handler sees it; only the "already highest" toast
        // is suppressed, and the upgrade dialog can still appear.
        showNewToast = false;
        checkVersion();
    }

    public void checkVersionProactive(){
        remind = true;
        checkVersion();
    }

    @Override
    public void onSuccess(int code, String result, int eventCode) {
        Lg.i(TAG, "on success result :" + result);
        switch (eventCode) {
            // Only the app-version event is handled; other event codes are ignored.
            case HttpUtil.GetAppVersinoEvent:
                onCompareVersionUpdate(result);
                break;
        }
    }

    @Override
    public void onError(int code, String result, int eventCode) {
        Lg.e(TAG, "on error code:" + code);
        Lg.e(TAG, "on error result :" + result);
        Lg.e(TAG, "on error event Code :" + eventCode);

        ErrorHelper.getE(mContext).showError(code, result, eventCode);
    }

    // 通过服务器上的比较最新版本和当前版本判断是否有新版本产生
    private void onCompareVersionUpdate(String result) {
        HashMap<String, String> datas = JsonHelper.transHashMap(result);
        if (result.isEmpty() || datas == null) {
            Tt.show(mContext, mContext.getString(R.string.ServerNoNewVersion));
        } else {
            String newVersion = datas.get("appVersion");
            String downloadUrl = datas.get("appUrl");

            Log.i(TAG, "obtain new version:" + newVersion);
            Log.i(TAG, "obtain downloadUrl:" + downloadUrl);

            Lg.i(TAG, "has new versions :" + hasNewVersions(versionInfo, newVersion));
            // With showNewToast false and no newer version, neither branch runs and nothing is
            // shown.
            if (!hasNewVersions(versionInfo, newVersion) && showNewToast) {// 手动检查版本,不必每次都显示版本信息
                Tt.show(mContext, mContext.getString(R.string.AlreadyHighestVersion));
            } else if (hasNewVersions(versionInfo, newVersion) && remind) {
                // Cleared before the dialog is built so that later automatic checks do not show it
                // again.
                remind = false;
                // 有新版本更新
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.Hint));
                builder.setMessage(mContext.getString(R.string.whetherOrNotToUpgrade));
                builder.setPositiveButton(mContext.getString(R.string.Sys_Yes), new PositigveClickListener(downloadUrl));
                builder.setNegativeButton(mContext.getString(R.string.sys_next_time_going),
                        new NegativeClickListener());
                builder.show();
            }
        }
    }

    // 取消更新，是否还需要显示为通知提醒？
    private class NegativeClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

    // 得到下载地址DowloadUrl,发送到服务后台下载
    private class PositigveClickListener implements DialogInterface.OnClickListener {
        private String downloadUrl;

        public PositigveClickListener(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // DOWNLOADING is static and this class never sets it back to false, so after the first
            // start a second click only dismisses the dialog.
            if (!DOWNLOADING) {
                Intent intent = new Intent(mContext, UpdateService.class);
                intent.putExtra("downloadUrl", downloadUrl);
                mContext.startService(intent);
                DOWNLOADING = true;
            }
            dialog.dismiss();
        }

    }

    /**
     * Compares numeric parts in order, and the first part that differs decides. For example, "1.2"
     * against "1.10" gives [1,2] and [1,10], and 10 > 2 returns true. When all shared parts match,
     * extra parts in the new version count only if one is above zero: "1.2.0" is not newer than
     * "1.2", but "1.2.1" is. Extra parts in the current version are ignored. Empty or null input
     * returns false.
     */
    public static boolean hasNewVersions(String current1, String new1) {
        if (TextUtils.isEmpty(current1) || TextUtils.isEmpty(new1))
            return false;

        List<Integer> current = parseVersion(current1);
        List<Integer> neww = parseVersion(new1);
        Lg.i(TAG, "current versions :" + current.toString());
        Lg.i(TAG, "new     versions :" + neww.toString());

        for (int i = 0, N = Math.min(current.size(), neww.size()); i < N; i++) {
            if (neww.get(i) == null || current.get(i) == null)
                continue;

            if (neww.get(i) > current.get(i))
                return true;
            else if (neww.get(i) < current.get(i))
                return false;
        }

        // Starts at current.size(), so this loop does not run when current has as many parts as
        // neww or more.
        for (int i = current.size(); i < neww.size(); i++) {
            if (neww.get(i) > 0)
                return true;
        }

        return false;
    }

    /**
     * Collects every run of digits as an int and ignores all other characters, so "v2.3-beta4"
     * gives [2,3,4]. Text without digits gives an empty list, and a digit run too large for int
     * makes parseInt throw NumberFormatException.
     */
    private static List<Integer> parseVersion(String ver) {
        List<Integer> vs = new ArrayList<Integer>();
        Pattern p = Pattern.compile("\\d+");
        Matcher matcher = p.matcher(ver);
        while (matcher.find()) {
            vs.add(Integer.parseInt(matcher.group()));
        }
        return vs;
    }
}
