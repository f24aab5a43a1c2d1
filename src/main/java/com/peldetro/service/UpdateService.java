/*
 * Downloads an APK from the URL in the start intent and shows its progress in one notification.
 * onStartCommand builds the notification at 0%, deletes any file left at the fixed cache path, and
 * passes the URL and path to MyApkDownloadInstallUtil with this service as listener. The callbacks
 * then update that same notification: a percentage while downloading, a tap-to-install intent when
 * done, and a message chosen by error code on failure. mBuilder, notificationManager,
 * pendingIntent and apkFileName are set in onStartCommand and read by every callback, so those
 * callbacks rely on a start with a non-null intent. onDestroy removes the notification.
 */
package com.peldetro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.peldetro.R;
import com.peldetro.helper.FileHelper;
import com.peldetro.helper.Lg;
import com.peldetro.widget.MyApkDownloadInstallUtil;
import com.peldetro.widget.SysApp;
import com.peldetro.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.io.File;

public class UpdateService extends Service implements MyApkDownloadInstallUtil.OnDownLoadListener {

    private static String TAG = UpdateService.class.getSimpleName();

    /**
     * Every notify and cancel uses this one id, so each update replaces the single notification
     * instead of adding another.
     */
    protected static final int NotificationID = 100;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private String apkFileName;


    public UpdateService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With a null intent nothing is set up and no download starts, so the fields keep their
        // earlier values or stay null.
        if (intent != null) {
            //1、初始化
            String downloadUrl = intent.getStringExtra("downloadUrl");

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.setClass(getApplicationContext(), UpdateService.class);
            pendingIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder = new NotificationCompat.Builder(this);
            Notification notification;
            mBuilder.setContentTitle(getString(R.string.update_app))
                    .setContentText("0%")
                    .setSmallIcon(R.mipmap.ic_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(SysApp.context.getResources(), R.mipmap.ic_garrotia))
                    .setColor(Color.TRANSPARENT)
                    .setAutoCancel(false);
            notification = mBuilder.build();
            // Cancelling before notifying clears any notification left from an earlier start, such
            // as a finished or error one, so the new one starts fresh at 0%.
            notificationManager.cancel(NotificationID);
            notificationManager.notify(NotificationID, notification);

            //下载路径
            File dir = new File(FileHelper.getExternalSdCardPath() + "/hn/dataCache/app.apk");

            // Kept in a field because onDownLoaded builds the install intent from this same path.
            apkFileName = dir.getAbsolutePath();

            // Any existing file is deleted so the download begins at an empty path; the result of
            // delete is not checked.
            if (dir.exists()) {
                dir.delete();
                Lg.i(TAG, "老应用包已删除");
            }
            //2、开始请求
            MyApkDownloadInstallUtil maker = MyApkDownloadInstallUtil
                    .Maker(getApplication(), downloadUrl, apkFileName);
            maker.setOnDownLoadListener(this);
            maker.GetFile();
        }


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDownLoading(int progress) {
        // Reuses the shared builder, so the title and icons set at start are kept; for example,
        // progress 42 shows "42%".
        mBuilder.setContentText(progress + "%");
        notificationManager.notify(NotificationID, mBuilder.build());
    }

    @Override
    public void onDownLoaded(int downLoadProgress) {
        //设置通知声音为默认
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setContentText(getResources().getString(R.string.EndDownload));

        Intent notificationIntent = MyApkDownloadInstallUtil.installIntent(this, apkFileName);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later completion reuses the same
        // PendingIntent and replaces its extras.
        PendingIntent pi = PendingIntent.getActivity(SysApp.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pi);

        notificationManager.notify(NotificationID, mBuilder.build());
    }

    @Override
    public void onDownLoadError(int code) {

        /**
         3004 文件下载过程中异常【网络连接错误】
         3005 应用安装错误
         3006 非法应用程序
         3007 网络错误
         */
        UpdateVersions.DOWNLOADING = false;
        // Codes outside the switch leave msg empty and show no toast, but the notification is
        // still updated with empty text.
        String msg = "";
        Lg.e(TAG,"on DownLoad error code:" + code);
        switch (code){
            case 3004:
                msg = getResources().getString(R.string.download_fail);
                Tt.show(getApplication(), getResources().getString(R.string.DownloadException));
                break;

            case 3005:
                msg = getResources().getString(R.string.InstallException);
                Tt.show(getApplication(), getResources().getString(R.string.InstallException));
                break;

            case 3006:
                msg = getResources().getString(R.string.download_fail);
                Tt.show(getApplication(), getResources().getString(R.string.IllegalApk));
                break;
            case 3007:
                msg = getResources().getString(ComBase.NET_FAIL_REMIND_RES);
                Tt.show(getApplication(), getResources().getString(ComBase.NET_FAIL_REMIND_RES));
                break;
            default:
                break;
        }
        // The builder keeps its earlier settings, and setContentText replaces the progress text;
        // for example, code 3007 shows the network-failure string under the Hint title.
        mBuilder
                .setContentTitle(getString(R.string.Hint))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setFullScreenIntent(pendingIntent, false)
                .setContentText(msg);
        notificationManager.notify(NotificationID, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        // notificationManager is assigned only when the service was started with a non-null
        // intent, hence the null check.
        if (notificationManager != null) {
            notificationManager.cancel(NotificationID);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind to this service; it works only when started.
        return null;
    }
}
