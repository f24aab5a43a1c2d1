/*
 * Sets up the whole process when the application object is created. onCreate stores the
 * application context in a static field, loads saved settings and network and notification state
 * into ComBase, then starts the camera and push SDKs, broadcast receivers, the Cube image and
 * request caches, and the native FosSdkJNI library. It also keeps a stack of live activities,
 * filled and emptied through lifecycle callbacks, so static helpers can query it. When debug is
 * off, an uncaught exception on any thread finishes every tracked activity and kills the process.
 */
package com.peldetro.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fos.sdk.FosSdkJNI;
import com.peldetro.R;
import com.peldetro.broadcast.BanReceiver;
import com.peldetro.broadcast.MyJReceiver;
import com.peldetro.broadcast.MyJumpReceiver;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.LogHelper;
import com.ralsanix.ComBase;
import com.videogo.openapi.EZOpenSDK;

import in.srain.cube.Cube;
import in.srain.cube.cache.CacheManagerFactory;
import in.srain.cube.diskcache.lru.SimpleDiskLruCache;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;
import in.srain.cube.request.RequestCacheManager;
import in.srain.cube.util.CubeDebug;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

/**
 * Acts as the process-wide crash handler as well as the application, so both roles share the
 * activity stack below.
 */
public class SysApp extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    private static SysApp instance;
    private static String TAG = "SysApp";
    /**
     * Read by initFoscam and deInitFoscam; when false, FosSdkJNI is neither initialised nor
     * released.
     */
    public static boolean enableFoscamModel = true;// 开启foscam设备支持

    private static final String AppKey = "YOUR_EZOPEN_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: initData, checkNet, checkLanguage and isNotificationEnabled all read
        // this static context, and would throw NullPointerException if it were still null.
        context = getApplicationContext();

        // Settings are loaded before initialApp because initActivityStack, at its end, reads
        // ComBase.debug to decide whether to install the crash handler.
        initData();

        initialApp();
    }

    //自定义框架 添加其他
    public EzDeviceHelper mEzDeviceHelper;
    /**
     * Each receiver stays null until its register method runs; the null check there keeps a second
     * call from registering a duplicate.
     */
    private MyJReceiver myJReceiver;
    private MyJumpReceiver myJumpReceiver;
    private BanReceiver banReceiver;

    /**
     * Runs the SDK and subsystem setup in a fixed order, ending with initActivityStack, so
     * activities are only tracked once everything else is ready.
     */
    private void initialApp() {
        MyExecutors.getInstace();

        MySampleDate.Init(getApplicationContext(), "userInfo");

        try {
            EzDeviceHelper.Init(getApplicationContext());
            mEzDeviceHelper = EzDeviceHelper.getI();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Cached once from the display metrics at startup; a later rotation does not update these
        // values.
        ComBase.DPI = getResources().getDisplayMetrics().density;
        ComBase.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        ComBase.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        ComBase.PHONE_BRAND = Build.BRAND;
        ComBase.PHONE_TYPE = Build.MODEL;
        ComBase.PHONE_ANDROID = Build.VERSION.RELEASE;
        // Formatted as width*height in pixels, e.g. a 1080 by 1920 portrait screen gives
        // "1080*1920".
        ComBase.PHONE_SIZE = ComBase.SCREEN_WIDTH + "*" + ComBase.SCREEN_HEIGHT;
        Log.i(TAG, "DPi density:" + ComBase.DPI + "\nbrand:" + ComBase.PHONE_BRAND
                + "\nmodel:" + ComBase.PHONE_TYPE + "\nandroid " + ComBase.PHONE_ANDROID + "\nsize:" + ComBase.PHONE_SIZE);

        EZOpenSDK.showSDKLog(true);/** need to showSDKLog true when debug **/
        EZOpenSDK.enableP2P(false);
        EZOpenSDK.initLib(this, AppKey, "");

        try {
            EzDeviceHelper.Init(this);
            Lg.i(TAG, "EZOpenSDK.initLib Success!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //极光推送 自定义模块
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.stopPush(getApplicationContext());

        //错误反馈
        LogHelper.getInstance(getApplicationContext()).start();

        // An UnsatisfiedLinkError here is not caught, so if the library cannot be loaded the rest
        // of initialApp is skipped.
        System.loadLibrary("ulink");

        checkLanguage();
        //系统模块
        com.csst.commbase.ComBase.DPI = getResources().getDisplayMetrics().density;
        Log.d("系统分辨率", com.csst.commbase.ComBase.DPI + "");

        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            // Two different ComBase classes are filled: the version name goes to
            // com.csst.commbase.ComBase, the uid to com.ralsanix.ComBase.
            com.csst.commbase.ComBase.SOFT_VERSION = packageManager.getPackageInfo(getApplicationContext()
                    .getPackageName(), 0).versionName;
            ComBase.UID = packageManager.getApplicationInfo(getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //广播
        startReceiver();
        //cube
        initCube();
        // 设备模块
        initFoscam();

        // 设置图片缓存地址
        ImageLoaderFactory.customizeCache(this, 1024 * 10,
                Environment.getExternalStoragePublicDirectory("/hn//dataCache")
                        .getAbsolutePath(), ImageLoaderFactory.DEFAULT_FILE_CACHE_SIZE_IN_KB);
        // activities stays null until this call, so the static activity queries must not be relied
        // on earlier.
        initActivityStack();

    }

    /**
     * Stops the LogHelper started in initialApp; nothing else is released here.
     */
    public void exit() {
        LogHelper.getInstance(getApplicationContext()).stop();
    }

    /**
     * On first launch each of the five remind settings is absent, so it gets its default (true, or
     * 10 for flowRemindLimit) and that default is saved, making later launches read the stored
     * value.
     */
    private void initData() {
        /*==============加载全局预设值================*/
        // 消息信息
        MySampleDate sampleDate = MySampleDate.getI(context, "set");

        if (sampleDate.exist("flowRemind")) {
            ComBase.flowRemind = sampleDate.getBooleanValue("flowRemind");
        } else {
            ComBase.flowRemind = true;
            sampleDate.saveBooleanValue("flowRemind", ComBase.flowRemind);
        }

        if (sampleDate.exist("flowRemindLimit")) {
            ComBase.flowRemindLimit = sampleDate.getIntValue("flowRemindLimit");
        } else {
            ComBase.flowRemindLimit = 10;
            sampleDate.saveIntValue("flowRemindLimit", ComBase.flowRemindLimit);
        }
        if (sampleDate.exist("pushRemind")) {
            ComBase.pushRemind = sampleDate.getBooleanValue("pushRemind");
        } else {
            ComBase.pushRemind = true;
            sampleDate.saveBooleanValue("pushRemind", ComBase.pushRemind);
        }
        if (sampleDate.exist("pushMessageRemind")) {
            ComBase.pushMessageRemind = sampleDate.getBooleanValue("pushMessageRemind");
        } else {
            ComBase.pushMessageRemind = true;
            sampleDate.saveBooleanValue("pushMessageRemind",
                    ComBase.pushMessageRemind);
        }
        if (sampleDate.exist("pushWindowRemind")) {
            ComBase.pushWindowRemind = sampleDate.getBooleanValue("pushWindowRemind");
        } else {
            ComBase.pushWindowRemind = true;
            sampleDate.saveBooleanValue("pushWindowRemind",
                    ComBase.pushWindowRemind);
        }
        // These three are read without an exist check, so for a missing key the value is whatever
        // getBooleanValue returns by default.
        ComBase.bootAutoAccept = sampleDate.getBooleanValue("bootAutoAccept");
        ComBase.saveDeviceInfo = sampleDate.getBooleanValue("saveDeviceInfo");
        ComBase.debug = sampleDate.getBooleanValue("debug");

        // 网络情形
        checkNet();

        //判断是否开启通知栏
        if (Build.VERSION.SDK_INT >= 19) {
            ComBase.HAS_NOTIFICATIONS = isNotificationEnabled();
        } else {
            ComBase.HAS_NOTIFICATIONS = true;
        }

    }

    /**
     * Scans every network and stops at the first connected one; null entries are skipped and an
     * empty array leaves the state false. For example, [mobile not connected, Wi-Fi connected]
     * ends with HAS_NET true.
     */
    public static void checkNet() {
        // 网络情形
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();
        boolean netState = false;
        for (NetworkInfo tempNi : networkInfos) {
            if (tempNi == null) {
                continue;
            }
            if (tempNi.isConnected()) {
                if (tempNi.getType() == ConnectivityManager.TYPE_MOBILE) {
                    tempNi.getSubtype();
                }
                netState = true;
                break;
            } else {
                netState = false;
            }
        }
        ComBase.HAS_NET = netState;
        if (ComBase.HAS_NET) {
            // The error message shown for a failed request depends on connectivity: a timeout text
            // when a network exists, a no-network text otherwise.
            ComBase.NET_FAIL_REMIND_RES = R.string.fail_timeout;
            Lg.i(TAG, "已经连接上网络");
        } else {
            ComBase.NET_FAIL_REMIND_RES = R.string.Sys_net_fail;
            Lg.i(TAG, "已无网络");
        }
    }

    /**
     * Tests the locale's country code, not its language: zh_CN gives true, while zh_TW gives "TW"
     * and so false. An empty country also gives false.
     */
    public static void checkLanguage() {
        String language = context.getResources().getConfiguration().locale.getCountry();

        if (language.equals("CN")) {
            com.csst.commbase.ComBase.isCN = true;
        } else {
            com.csst.commbase.ComBase.isCN = false;
        }
        Log.d("系统语言", language);
    }

    /**
     * Uses reflection to call AppOpsManager.checkOpNoThrow with the OP_POST_NOTIFICATION op code,
     * since both are looked up by name rather than called directly. The field is static, so the
     * argument passed to get is ignored. The result is true only for MODE_ALLOWED; any of the five
     * caught reflection failures prints the trace and yields false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled() {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)
                    == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void startReceiver() {
        registerJPushReceiver();
        registerMyJumpReceiver();
        registerBanReceiver();
    }

    /**
     * Registers at runtime on the application context for the JPush actions listed, limited to
     * intents carrying the app's package as category.
     */
    private void registerJPushReceiver() {
        if (myJReceiver == null) {
            myJReceiver = new MyJReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.jpush.android.intent.REGISTRATION");
            filter.addAction("cn.jpush.android.intent.UNREGISTRATION");
            filter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
            filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
            filter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
            filter.addAction("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK");
            filter.addAction("cn.jpush.android.intent.CONNECTION");
            filter.addCategory("com.peldetro");
            getApplicationContext().registerReceiver(myJReceiver, filter);
        }
    }

    private void registerMyJumpReceiver() {
        if (myJumpReceiver == null) {
            myJumpReceiver = new MyJumpReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MyJumpReceiver.PUSH_JUMP);
            filter.addAction(MyJumpReceiver.PUSH_JUMP_NOTIFICATION);
            filter.addAction(MyJumpReceiver.PUSH_CLOSE);
            filter.addAction(MyJumpReceiver.PUSH_SHARE);
            filter.addAction(MyJumpReceiver.PUSH_GOTO_BIND);
            filter.addAction(MyJumpReceiver.PUSH_RELOAD);
            filter.addAction(MyJumpReceiver.PUSH_REBOOT);
            getApplicationContext().registerReceiver(myJumpReceiver, filter);
        }
    }

    /**
     * Listens for connectivity and locale changes.
     */
    private void registerBanReceiver() {
        if (banReceiver == null) {
            banReceiver = new BanReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            getApplicationContext().registerReceiver(banReceiver, filter);
        }
    }

    /**
     * Debug flags are set before Cube.onCreate so they are in effect during initialisation.
     */
    private void initCube() {
        SimpleDiskLruCache.DEBUG = true;
        CubeDebug.DEBUG_LIFE_CYCLE = false;
        CubeDebug.DEBUG_CACHE = true;
        CubeDebug.DEBUG_IMAGE = true;
        CubeDebug.DEBUG_REQUEST = true;
        Cube.onCreate(SysApp.this);
        DefaultImageLoadHandler handler = new DefaultImageLoadHandler(SysApp.this);
        // cube-sdk 1.0.44, the one served, has no setErrorColorDrawable: a failed image keeps the handler's default
        ImageLoaderFactory.setDefaultImageLoadHandler(handler);
        // cube-sdk 1.0.44 downloads over HTTP only: the gallery's own pictures (file:// or a path) are read from the file
        ImageLoaderFactory.setDefaultImageDownloader((task, url, out, progress) -> {
            if (!url.startsWith("file://") && !url.startsWith("/"))
                return in.srain.cube.image.impl.SimpleDownloader.getInstance().downloadToStream(task, url, out, progress);
            try (java.io.InputStream in = new java.io.FileInputStream(url.replaceFirst("^file://", ""))) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of file; try-with-resources
                // closes the stream on every path.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return true;
            } catch (java.io.IOException e) {
                // A missing or unreadable file, which surfaces as an IOException, reports a failed
                // download instead of throwing.
                return false;
            }
        });
        RequestCacheManager.init(SysApp.this, "request-cache", 1024 * 10, 1024 * 10);
        CacheManagerFactory.initDefaultCache(SysApp.this, null, -1, -1);
    }

    private void initFoscam() {
        if (enableFoscamModel) {
            FosSdkJNI.Init();
        }
    }

    private void deInitFoscam() {
        if (enableFoscamModel) {
            FosSdkJNI.DeInit();
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on a device this native
     * release may not run.
     */
    @Override
    public void onTerminate() {
        deInitFoscam();
        super.onTerminate();
    }

    /**
     * 存储Activity的任务栈
     */
    private static Stack<Activity> activities;

    /**
     * Compares fully qualified class names. Any exception, including activities still being null
     * before initActivityStack, ends in false.
     */
    public static boolean isActivityLiving(String activityName) {
        try {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).getClass().getName().equals(activityName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when exactly one instance of the class is alive: zero or two instances both give
     * false. Unlike isActivityLiving, nothing here is caught.
     */
    public static boolean isActivityOnlyOneLiving(String activityName) {
        int i1 = 0;
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass().getName().equals(activityName)) {
                i1 += 1;
            }
        }
        return i1 == 1;
    }

    /**
     * 获取当前Activity
     *
     * @return Activity
     */
    public static Activity getTopActivity() {
        // Stack.peek throws EmptyStackException when no activity is tracked.
        Activity act = activities.peek();
        return act;
    }

    private void initActivityStack() {
        if (!ComBase.debug) {
            // With debug on, crashes keep the default handler so they surface normally instead of
            // silently closing the app.
            Thread.setDefaultUncaughtExceptionHandler(this);// 打开自动捕捉全局异常
        }
        activities = new Stack<Activity>();
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Stack.remove drops the first element equal to this activity, wherever it sits,
                // so out-of-order destruction keeps the stack consistent.
                activities.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Lg.e(TAG, "onActivityCreated:" + activity.toString() + "\n" + "sysapp:" + SysApp.this.toString());
                // Pushed on creation, so the stack reflects creation order rather than resume
                // order.
                activities.push(activity);
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        // Every uncaught exception ends the process after printing its trace; no restart is
        // attempted here.
        resetTheApp();
    }

    private void resetTheApp() {
        finishAllActivities();
    }

    /**
     * 结束所有活动
     */
    private void finishAllActivities() {
        // Pops from the top, so activities are finished from newest to oldest before the process
        // is killed.
        while (!activities.empty()) {
            Activity act = activities.pop();
            act.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Assigned in onCreate and read by the static methods; it is null until then.
     */
    public static Context context;
    public static String mSavePath = "";

    public static Boolean CHECK_RESET = true;
    private static Boolean GO_RESTART = false;
}
