/*
 * Sends the server requests for a T1 and its T1Fitting entries, and runs the native scan and key
 * setup calls, all through one shared instance. Each request method builds a parameter map, hands
 * httpCallback to the shared HttpUtil and sends with a request code. The response returns to
 * httpCallback, which branches on that code, updates static state (t1, t1Fittings, the HOST/KEY
 * fields and the update-info map) and forwards a result to the single listener set by
 * setmCallBack. getPidList and configT1 instead run native calls on MyExecutors and call that
 * listener directly from the worker thread. Some calls read state that an earlier response fills:
 * addDevice needs getKeyAndHost, addDeviceNew needs getKeyAndHostNew, and sync needs getT1Info.
 */
package com.peldetro.control;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.T1WenShiDu;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.T1;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class T1Manage {

    /**
     * Request codes travel with each HttpUtil call and come back in httpCallback, where they pick
     * the parsing branch. GET_PID_LIST and CONFIG_T1 are never sent over HTTP: getPidList and
     * configT1 report with the literal values 0 and 1.
     */
    public static final int GET_PID_LIST = 0;
    public static final int CONFIG_T1 = 1;
    public static final int ADD_T1 = 2;
    public static final int GET_T1_INFO = 3;
    public static final int GET_T1_FITTING_LIST = 4;
    public static final int OPERATING = 5;
    /**
     * These three are arm modes for doArmOperating, not request codes. Their values 0, 1 and 2
     * overlap GET_PID_LIST, CONFIG_T1 and ADD_T1, so they must never be used as a requestCode.
     */
    public static final int OPERATING_STAY = 0;
    public static final int OPERATING_DISARM = 1;
    public static final int OPERATING_AWAY = 2;
    public static final int EDIT_DELAY = 6;
    public static final int EDIT_SIREN = 7;
    public static final int EDIT_NAME = 8;
    public static final int GET_DEVICES_LIST = 9;
    public static final int ADD_T1_FITTING = 10;
    public static final int DELETE_T1 = 11;
    public static final int GET_EVENT = 12;
    public static final int EDIT_TIMING = 13;
    public static final int GET_KEY_HOST = 14;
    // 恢复zigbee组网
    public final static int RESET_ZIGBEE = 15;
    // 子设备全同步
    public final static int SYNC = 16;
    /**
     * A successful response fills HOST_OTHER and KEY_OTHER rather than HOST and KEY. addDeviceNew
     * sends KEY_OTHER as its encryptKey.
     */
    public final static int GET_KEY_HOST_NEW = 17;
    //    获取固件订单新版本
    public static final int GET_DEVICE_NEW_VERSION = 18;
    //    设备更新
    public static final int UPDATE_DEVICE = 19;
    //    更新检查
    public static final int UPDATE_CHECK = 20;
    //    消音请求
    public static final int SILENCE = 21;
    //    zigbee入网
    public static final int INTONET_ZIGBEE = 22;
    //   删除设备
    public static final int DELETE_FITTING = 23;
    //   查看二维码是否重复
    public static final int CHECK_DEVICE_REPEAT = 24;
    //   查看二维码开关
    public static final int LOOK_CODE = 26;
    //   获取查看二维码发送的码
    public static final int LOOK_CODE_GET = 27;


    private String TAG = T1Manage.class.getSimpleName();
    /**
     * Token sent with every request. getInstance re-reads it from MySampleDate under "ToKen" on
     * each call, so a newly stored token takes effect on the next getInstance.
     */
    protected String tokey;
    protected HttpUtil util;
    /**
     * The only listener. Every HTTP result and both native scan results go to it, and it is read
     * when a response arrives, not when the request is sent.
     */
    private HttpUtil.OnManageCallBack mCallBack;
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static T1Manage mUserManage;
    /**
     * Last T1 parsed from a GET_T1_INFO response. It is shared by all callers, and sync reads its
     * device id.
     */
    public static T1 t1;
    /**
     * Current fitting list. After the first fill it is cleared and refilled in place, so a list
     * reference handed to a listener earlier sees the new contents.
     */
    public static ArrayList<T1Fitting> t1Fittings;
    /**
     * Server address and key from GET_KEY_HOST. Each field is replaced only when the response
     * holds a non-null value, so an earlier value survives a response that lacks the entry.
     */
    public static String HOST;
    public static String KEY;
    /**
     * Same pair as HOST and KEY, but filled by GET_KEY_HOST_NEW.
     */
    public static String HOST_OTHER;
    public static String KEY_OTHER;
    // 存储设备更新信息
    public static HashMap<String, DeviceUpdateInfo> allDeviceUpdateInfoHashMap = new HashMap<>();

    /**
     * Leaves util null. Only the private constructor takes HttpUtil.getI().
     */
    protected T1Manage() {
    }

    private T1Manage(Context context) {
        util = HttpUtil.getI();
    }

    /**
     * Builds the instance on first use, then refreshes tokey on every call before returning it.
     */
    public static T1Manage getInstance(Context context) {
        if (null == mUserManage)
            mUserManage = new T1Manage(context);
        mUserManage.tokey = MySampleDate.get().getStringValue("ToKen");
        return mUserManage;
    }

    /**
     * Replaces any earlier listener. Responses to requests already in flight then go to the new
     * one.
     */
    public void setmCallBack(HttpUtil.OnManageCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Shared by every request method. Each of them passes it to util just before sending, and
     * requestCode tells the branches apart.
     */
    protected HttpUtil.OnHttpCallback httpCallback = new HttpUtil.OnHttpCallback() {

        @Override
        public void onSuccess(int code, String result, int requestCode) {
            // This first switch stores the server address and key before the listener check below.
            // A response to GET_KEY_HOST or GET_KEY_HOST_NEW updates the static fields even when
            // no listener is set.
            switch (requestCode) {
                case GET_KEY_HOST:
                    HashMap<String, String> getKeyAndHostMap = JsonHelper.transHashMap(result);
                    if (getKeyAndHostMap.get("server") != null) {
                        HOST = getKeyAndHostMap.get("server");
                    }
                    if (getKeyAndHostMap.get("encryptKey") != null) {
                        KEY = getKeyAndHostMap.get("encryptKey");
                    }
                    break;
                case GET_KEY_HOST_NEW:
                    HashMap<String, String> getKeyAndHostMapNew = JsonHelper.transHashMap(result);
                    if (getKeyAndHostMapNew.get("server") != null) {
                        HOST_OTHER = getKeyAndHostMapNew.get("server");
                    }
                    if (getKeyAndHostMapNew.get("encryptKey") != null) {
                        KEY_OTHER = getKeyAndHostMapNew.get("encryptKey");
                    }
                    break;
            }
            // With no listener, every other response is dropped after the key fields are stored,
            // and the log line below is skipped too.
            if (null == mCallBack) return;
            // 密钥响应不写入日志
            boolean hasKey = requestCode == GET_KEY_HOST || requestCode == GET_KEY_HOST_NEW;
            Lg.i(TAG, " onSuccess result:" + (hasKey ? "<hidden>" : result));
            switch (requestCode) {
                case GET_DEVICES_LIST:
                    // Each map's "deviceId" string is parsed with Integer.parseInt. For example,
                    // [{"deviceId":"12"},{"deviceId":"40"}] reaches the listener as [12, 40].
                    ArrayList<HashMap<String, String>> deviceIdList = JsonHelper.transHashMaps(result);
                    ArrayList<Integer> deviceIdArray = new ArrayList<>();
                    for (HashMap<String, String> h : deviceIdList) {
                        deviceIdArray.add(Integer.parseInt(h.get("deviceId")));
                    }
                    mCallBack.onManageListener(code, GET_DEVICES_LIST, deviceIdArray);
                    break;

                case ADD_T1:
                    mCallBack.onManageListener(code, ADD_T1, result);
                    break;
                case GET_T1_INFO:

                    try {
                        Gson gson = new Gson();
                        // If parsing throws, t1 keeps its earlier value. If the siren-duration put
                        // throws, t1 already holds the new object. In both cases the exception is
                        // only printed and the listener is still called with whatever t1 now
                        // holds.
                        t1 = gson.fromJson(result, T1.class);
                        PushInfoManage.DEVICE_ALARM_TIME.put(t1.getDeviceId(), t1.getSirenDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mCallBack.onManageListener(code, GET_T1_INFO, t1);
                    // The same response body is read again for its "children" array. The listener
                    // therefore gets two callbacks in order: GET_T1_INFO with t1, then
                    // GET_T1_FITTING_LIST with the list.
                    ArrayList<T1Fitting> fittingLists = getFittingListFromResult(result);
                    if (t1Fittings == null) {
                        t1Fittings = fittingLists;
                    } else {
                        t1Fittings.clear();
                        t1Fittings.addAll(fittingLists);
                    }
                    mCallBack.onManageListener(code, GET_T1_FITTING_LIST, t1Fittings);
                    break;
                case GET_T1_FITTING_LIST:
                    ArrayList<T1Fitting> fittingList1 = getFittingListFromResult(result);
                    if (t1Fittings == null) {
                        t1Fittings = fittingList1;
                    } else {
                        t1Fittings.clear();
                        t1Fittings.addAll(fittingList1);
                    }
                    mCallBack.onManageListener(code, GET_T1_FITTING_LIST, t1Fittings);
                    break;
                case OPERATING:
                    mCallBack.onManageListener(code, OPERATING, null);
                    break;
                case EDIT_DELAY:
                    mCallBack.onManageListener(code, EDIT_DELAY, null);
                    break;
                case EDIT_SIREN:
                    mCallBack.onManageListener(code, EDIT_SIREN, null);
                    break;
                case EDIT_NAME:
                    mCallBack.onManageListener(code, EDIT_NAME, null);
                    break;
                case DELETE_T1:
                    // Counts as success when ":1" appears anywhere in the body, for example
                    // {"result":1}.
                    boolean deleteT1Success = result.contains(":1");
                    mCallBack.onManageListener(code, DELETE_T1, deleteT1Success);
                    break;
                case ADD_T1_FITTING:
                    // The listener receives R.string.t1_add_fitting_success, an int, rather than
                    // the response body.
                    mCallBack.onManageListener(code, ADD_T1_FITTING, R.string.t1_add_fitting_success);
                    break;
                case GET_EVENT:
                    // Events are mapped by JsonHelper.parseList here, not by
                    // getEventListFromResult.
                    ArrayList<T1Event> t1EventList = JsonHelper.parseList(result, T1Event.class);
                    mCallBack.onManageListener(code, GET_EVENT, t1EventList);
                    break;
                case EDIT_TIMING:
                    mCallBack.onManageListener(code, EDIT_TIMING, null);
                    break;
                case GET_KEY_HOST:
                    // Reports success with the fixed values 1 and true. The key itself is read
                    // from the static fields filled above.
                    mCallBack.onManageListener(1, GET_KEY_HOST, true);
                    break;
                case RESET_ZIGBEE:
                    if (null != mCallBack) {
                        // Success means the body contains the exact text "result":1 with no space.
                        // This same test is used for SILENCE, DELETE_FITTING, CHECK_DEVICE_REPEAT
                        // and LOOK_CODE.
                        boolean success = result.contains("\"result\":1");
                        mCallBack.onManageListener(0, RESET_ZIGBEE, success);
                    }
                    break;
                case GET_KEY_HOST_NEW:
                    mCallBack.onManageListener(0, GET_KEY_HOST_NEW, true);
                    break;
                case GET_DEVICE_NEW_VERSION:
                    try {
                        DeviceUpdateInfo deviceUpdateInfo = JsonHelper.parseObject(result, DeviceUpdateInfo.class);
                        // Entries are keyed by device classification, so a later check for the
                        // same classification replaces the earlier entry. If parsing throws, the
                        // listener is not called at all.
                        allDeviceUpdateInfoHashMap.put(deviceUpdateInfo.getDeviceClassification(), deviceUpdateInfo);
                        mCallBack.onManageListener(0, GET_DEVICE_NEW_VERSION, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_DEVICE:
                    mCallBack.onManageListener(0, UPDATE_DEVICE, true);
                    break;
                case UPDATE_CHECK:
                    mCallBack.onManageListener(0, UPDATE_CHECK, result);
                    break;
                case SILENCE:
                    if (null != mCallBack) {
                        boolean success = result.contains("\"result\":1");
                        mCallBack.onManageListener(0, SILENCE, success);
                    }
                    break;
                case DELETE_FITTING:
                    if (null != mCallBack) {
                        boolean success = result.contains("\"result\":1");
                        mCallBack.onManageListener(0, DELETE_FITTING, success);
                    }
                    break;
                case CHECK_DEVICE_REPEAT:
                    if (null != mCallBack) {
                        boolean success = result.contains("\"result\":1");
                        mCallBack.onManageListener(0, CHECK_DEVICE_REPEAT, success);
                    }
                    break;
                case LOOK_CODE:
                    if (null != mCallBack) {
                        boolean success = result.contains("\"result\":1");
                        mCallBack.onManageListener(0, LOOK_CODE, success);
                    }
                    break;
                case LOOK_CODE_GET:
                    if (null != mCallBack) {
                        // Turns the body's "parts" array into a String[]. For example,
                        // {"parts":["A1","B2"]} becomes {"A1","B2"}.
                        JsonParser jsonParser = new JsonParser();
                        String[] keyArray = null;
                        try {
                            JsonObject jsonObject = (JsonObject) jsonParser.parse(result);
                            JsonArray jsonArray = jsonObject.getAsJsonArray("parts");
                            // When "parts" is absent, this returns from onSuccess without calling
                            // the listener.
                            if (null == jsonArray) return;
                            keyArray = new String[jsonArray.size()];
                            for (int i = 0; i < jsonArray.size(); i++) {
                                keyArray[i] = jsonArray.get(i).getAsString();
                            }
                        } catch (JsonIOException e) {
                            e.printStackTrace();
                        }
                        // If a JsonIOException was caught, keyArray is still null and is passed as
                        // null. Only that exception type is caught here.
                        mCallBack.onManageListener(0, LOOK_CODE_GET, keyArray);
                    }
                    break;
                default:
                    // Reached by request codes with no case of their own: SYNC, INTONET_ZIGBEE, -1
                    // from singleFittingReconnect and 713 from getT1FittingsInfo. The listener
                    // gets what = -1 and the value 0.
                    mCallBack.onManageListener(code, -1, 0);
                    break;
            }
        }

        @Override
        public void onError(int code, String result, int requestCode) {
            // The logged body goes through ComBase.transferUTF8, while the listener still receives
            // the raw text.
            Lg.e(TAG, "onError \n code :" + code + "  result:" + ComBase.transferUTF8(result));
            if (null == mCallBack) return;
            // A code of -4 reaches the listener under request code 0, the value of GET_PID_LIST,
            // with the raw body, for every request except UPDATE_CHECK. UPDATE_CHECK gets no
            // callback in that case.
            if (code == -4) {
                switch (requestCode) {
                    case UPDATE_CHECK:

                        break;
                    default:
                        mCallBack.onManageListener(code, 0, result);
                        break;
                }
                return;
            }
            switch (requestCode) {
                case ADD_T1:

                    // Error results reach the listener as R.string ids. Code 2001 selects
                    // add_fail_added, and any other code selects t1_fitting_position_unknown.
                    int resultKey2 = R.string.t1_fitting_position_unknown;
                    if (code == 2001) {
                        resultKey2 = R.string.add_fail_added;
                    }
                    mCallBack.onManageListener(code, ADD_T1, resultKey2);
                    break;
                case GET_T1_INFO:
                    mCallBack.onManageListener(0, GET_T1_INFO, R.string.t1_fitting_position_unknown);
                    break;
                case ADD_T1_FITTING:
                    // Codes 2001 and 2028 both map to t1_add_fitting_repeat, and 2002 and 1009
                    // both map to t1_add_fitting_unknown. Any code not listed keeps
                    // t1_fitting_position_unknown, and the original code is passed along as well.
                    int resultKey = R.string.t1_fitting_position_unknown;
                    if (code == 2001) {
                        resultKey = R.string.t1_add_fitting_repeat;
                    } else if (code == 2028) {
                        resultKey = R.string.t1_add_fitting_repeat;
                    } else if (code == 2031) {
                        resultKey = R.string.t1_add_fitting_full;
                    } else if (code == 2034) {
                        resultKey = R.string.t1_add_fitting_siren_full;
                    } else if (code == 2007) {
                        resultKey = R.string.t1_add_fitting_fail_offline;
                    } else if (code == 2002) {
                        resultKey = R.string.t1_add_fitting_unknown;
                    } else if (code == 1009) {
                        resultKey = R.string.t1_add_fitting_unknown;
                    }
                    mCallBack.onManageListener(code, ADD_T1_FITTING, resultKey);
                    break;
                case GET_KEY_HOST:
                    mCallBack.onManageListener(0, GET_KEY_HOST, null);
                    break;
                case RESET_ZIGBEE:
                    if (null != mCallBack) {
                        mCallBack.onManageListener(0, RESET_ZIGBEE, false);
                    }
                    break;
                case GET_KEY_HOST_NEW:
                    mCallBack.onManageListener(0, GET_KEY_HOST_NEW, null);
                    break;
                case GET_DEVICE_NEW_VERSION:
                    mCallBack.onManageListener(0, GET_DEVICE_NEW_VERSION, false);
                    break;
                case UPDATE_DEVICE:
                    mCallBack.onManageListener(0, UPDATE_DEVICE, false);
                    break;
                case UPDATE_CHECK:
                    mCallBack.onManageListener(0, UPDATE_CHECK, null);
                    break;
                case SILENCE:
                    mCallBack.onManageListener(0, SILENCE, false);
                    break;
                case DELETE_FITTING:
                    mCallBack.onManageListener(0, DELETE_FITTING, false);
                    break;
                case CHECK_DEVICE_REPEAT:
                    if (null != mCallBack) {
                        mCallBack.onManageListener(0, CHECK_DEVICE_REPEAT, false);
                    }
                    break;
                case LOOK_CODE:
                    if (null != mCallBack) {
                        mCallBack.onManageListener(0, LOOK_CODE, false);
                    }
                    break;
                default:
                    mCallBack.onManageListener(code, -1, R.string.t1_fitting_position_unknown);
                    break;
            }
        }
    };

    /**
     * 根据二维码请求设备信息
     *
     * @param mDeviceMac
     */
    public void getPidList(final String ssid, final String password, final String mDeviceMac) {
        // Runs on a MyExecutors worker, so the listener is called off the caller's thread. It is
        // called with (1, 0, list) on a match or (0, 0, null) after the last try.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                UlinkNative.readPidListInit(ssid, password);
                System.out.println("execute!");
                // Tries 5 times, counting down from i = 5 to i = 1. The read list is scanned after
                // each try.
                for (int i = 5; i > 0; i--) {
                    ArrayList<UlinkPidDev> tempPidList = UlinkNative.readPidList(0x40);
                    Log.d("Ban", "try:" + i + "..." + tempPidList);
                    // mac地址和虚拟的前四位
                    if (tempPidList != null) {
                        for (UlinkPidDev ulinkPidDev : tempPidList) {
                            // Joins the two 32-bit values as 16 upper-case hex digits. For
                            // example, dev0 0x12AB and dev1 0x34 give "000012AB00000034", which is
                            // compared with mDeviceMac ignoring case.
                            String mMac = String.format("%08X%08X", ulinkPidDev.getDev0(), ulinkPidDev.getDev1());
                            Log.d("Ban", "扫描到MAC:" + mMac);
                            if (mMac.equalsIgnoreCase(mDeviceMac)) {
                                mCallBack.onManageListener(1, 0, tempPidList);
                                UlinkNative.readPidListFinish();
                                return;
                            }
                        }
                    }
                    // Sleeps 5 s after each of the first four misses, so a scan that never matches
                    // takes about 20 s of sleep in all.
                    if (i > 1) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached only when i is 1, so the failure is reported once. The loop then
                        // ends and readPidListFinish below runs.
                        mCallBack.onManageListener(0, 0, null);
                    }
                }
                // Runs on the no-match path. The match path calls readPidListFinish itself before
                // returning.
                UlinkNative.readPidListFinish();
            }
        });
    }


    /**
     * 1.配置设备接口 成功 回调当前接口
     */
    public void configT1(final String mac, final String key) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                byte[] binkey = null;
                // Only a key exactly 16 characters long is accepted, otherwise the method returns
                // with no callback. Result codes 0 and 4 end the attempt; any other code is tried
                // again up to 5 times in all, 5 s apart as in getPidList, and the last one is
                // then reported.
                if (key.length() == 16) binkey = key.getBytes();
                if (binkey == null) return;
                int queryCode = UlinkNative.ulinkOnlyKeyConfig(mac, key);
                for (int i = 4; i > 0 && queryCode != 0 && queryCode != 4; i--) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    queryCode = UlinkNative.ulinkOnlyKeyConfig(mac, key);
                }
                // The second argument, 1, is the value of CONFIG_T1. The third is the last code
                // from ulinkOnlyKeyConfig, so a result other than 0 or 4 means every try returned
                // that kind of code.
                mCallBack.onManageListener(1, 1, queryCode);
            }
        });

    }

    /**
     * 获取服务器地址与key
     */
    public void getKeyAndHost() {
        util.setEntireCallback(httpCallback);
        // The response sets HOST and KEY, which addDevice needs.
        util.Get("devices/encrypt", null, GET_KEY_HOST, tokey);
    }

    /**
     * 获取服务器地址与key (新version)
     */
    public void getKeyAndHostNew(int type) {
        util.setEntireCallback(httpCallback);
        util.Get("devices/encrypt/" + type, null, GET_KEY_HOST_NEW, tokey);
    }

    /**
     * 开始添加新设备(新version)
     */
    public void addDeviceNew(String mac) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> map = new HashMap<>();
        // Only the barcode and KEY_OTHER are sent. KEY_OTHER must already be set by a
        // getKeyAndHostNew response.
        map.put("barcode", mac.toUpperCase());
        map.put("encryptKey", KEY_OTHER);
        util.Post("devices/new", map, ADD_T1, tokey);
    }

    /**
     * 2.添加新设备
     */
    public void addDevice(String mac) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> map = new HashMap<>();
        map.put("macAddress", mac.toUpperCase());
        // The mac is read as hex. Non-hex text, or a value above 7FFFFFFFFFFFFFFF, makes
        // Long.parseLong throw NumberFormatException before any request is sent.
        long longValue = Long.parseLong(mac, 16);
        // Left-pads to 16 hex digits. For example, "1a2b" gives 6699 and then "0000000000001A2B",
        // while macAddress keeps "1A2B".
        String barcode = String.format("%016X", longValue);
        map.put("barcode", barcode.toUpperCase());
        map.put("encryptKey", KEY);
        map.put("type", "1");
        util.Post("devices", map, ADD_T1, tokey);
    }

    /**
     * 3. 获取设备列表
     */
    public void getDeviceList() {
        util.setEntireCallback(httpCallback);
        util.Get("devices", null, GET_DEVICES_LIST, tokey);
    }

    /**
     * 4. T1获取信息接口
     */
    public void getT1Info(String deviceId) {
        util.setEntireCallback(httpCallback);
        util.Get("devices/" + deviceId, null, GET_T1_INFO, tokey);
    }

    /**
     * 获取T1配件
     */
    public void getT1FittingsInfo(T1 t) {
        HashMap<String, String> map = new HashMap<>();
        // Asks for the first 10 entries only, with start 0 and limit 10.
        map.put("start", "0");
        map.put("limit", "10");
        map.put("type", "" + t.getType());
        map.put("deviceId", "" + t.getDeviceId());
        util.setEntireCallback(httpCallback);
        // Request code 713 has no case in httpCallback. The response takes the default branch, and
        // t1Fittings is not refreshed.
        util.Get("parts", map, 713, tokey);
    }


    protected ArrayList<T1Fitting> getFittingListFromResult(String result) {
        ArrayList<T1Fitting> fittingArrayList = new ArrayList<>();
        // Only the "children" array of the body is read. Each map in it becomes one T1Fitting.
        ArrayList<HashMap<String, String>> hashMapList = JsonHelper.obtianFieldMaps(result, "children");
        for (HashMap<String, String> h : hashMapList) {
            T1Fitting t1Fitting = new T1Fitting();
            T1WenShiDu wenShiDu = new T1WenShiDu();
            t1Fitting.setUserId(h.get("userId"));
            t1Fitting.setDeviceId(h.get("deviceId"));
            t1Fitting.setDevicePartId(h.get("devicePartId"));
            t1Fitting.setBarCode(h.get("barcode"));
            // type and manufacturerCode are parsed without a null check, so a child missing either
            // one throws NumberFormatException and aborts the whole list. Every field after them
            // is set only when present.
            t1Fitting.setType(Integer.parseInt(h.get("type")));
            t1Fitting.setManufacturerCode(Integer.parseInt(h.get("manufacturerCode")));
            if (h.get("partCode") != null) {
                t1Fitting.setPartCode(Integer.parseInt(h.get("partCode")));
            }
            if (h.get("name") != null) {
                t1Fitting.setName(h.get("name"));
            }
            if (h.get("location") != null) {
                t1Fitting.setPosition(h.get("location"));
            }
            if (h.get("masterUnDefend") != null) {
                // Boolean.parseBoolean returns true only for "true" in any case. Any other text
                // gives false.
                t1Fitting.setMasterUnDefend(Boolean.parseBoolean(h.get("masterUnDefend")));
            }
            if (h.get("masterAwayDefend") != null) {
                t1Fitting.setMasterAwayDefend(Boolean.parseBoolean(h.get("masterAwayDefend")));
            }
            if (h.get("masterHomeDefend") != null) {
                t1Fitting.setMasterHomeDefend(Boolean.parseBoolean(h.get("masterHomeDefend")));
            }
            if (h.get("state") != null) {
                t1Fitting.setState(Integer.parseInt(h.get("state")));
            }
            if (h.get("dataState") != null) {
                t1Fitting.setDataState(Integer.parseInt(h.get("dataState")));
            }
            if (h.get("lowVoltage") != null) {
                t1Fitting.setLowVoltage(Boolean.parseBoolean(h.get("lowVoltage")));
            }
            if (h.get("zigbeeMacAddress") != null) {
                t1Fitting.setZigbeeMacAddress(h.get("zigbeeMacAddress"));
            }
            if (h.get("deleteOn") != null) {
                t1Fitting.setDeleteOn(Long.parseLong(h.get("deleteOn")));
            }
            if (h.get("addOn") != null) {
                t1Fitting.setAddOn(Long.parseLong(h.get("addOn")));
            }
            if (h.get("sirenDuration") != null) {
                t1Fitting.setSirenDuration(Integer.parseInt(h.get("sirenDuration")));
            }
            if (h.get("sirenVolume") != null) {
                t1Fitting.setSirenVolume(Integer.parseInt(h.get("sirenVolume")));
            }
            if (h.get("lightSwitch") != null) {
                t1Fitting.setLightSwitch(Boolean.parseBoolean(h.get("lightSwitch")));
            }
            if (h.get("sirenSwitch") != null) {
                t1Fitting.setSirenSwitch(Boolean.parseBoolean(h.get("sirenSwitch")));
            }

            if (h.get("offNet") != null) {
                t1Fitting.setOffNet(Boolean.parseBoolean(h.get("offNet")));
            }
            if (h.get("productVersion") != null) {
                t1Fitting.setProductVersion(h.get("productVersion"));
            }
            if (h.get("description") != null) {
                t1Fitting.setDescription(h.get("description"));
            }
            if (h.get("warningDirection") != null) {
                t1Fitting.setWarningDirection(Integer.parseInt(h.get("warningDirection")));
            }
            if (h.get("temperature") != null) {
                t1Fitting.setTemperature(Float.parseFloat(h.get("temperature")));
            }
            if (h.get("maxTemperature") != null) {
                t1Fitting.setMaxTemperature(Float.parseFloat(h.get("maxTemperature")));
            }
            if (h.get("minTemperature") != null) {
                t1Fitting.setMinTemperature(Float.parseFloat(h.get("minTemperature")));
            }
            if (h.get("humidness") != null) {
                t1Fitting.setHumidness(Float.parseFloat(h.get("humidness")));
            }
            if (h.get("maxHumidness") != null) {
                t1Fitting.setMaxHumidness(Float.parseFloat(h.get("maxHumidness")));
            }
            if (h.get("minHumidness") != null) {
                t1Fitting.setMinHumidness(Float.parseFloat(h.get("minHumidness")));
            }

            fittingArrayList.add(t1Fitting);
        }
        return fittingArrayList;
    }

    /**
     * @param result
     * @return
     */
    public static ArrayList<T1Event> getEventListFromResult(String result) {
        // Each event must have eventRecordId, userId, companyCode, type, deviceId and alarmTime as
        // numbers, or the parse throws. The other fields are optional.
        ArrayList<T1Event> t1EventArrayList = new ArrayList<>();
        ArrayList<HashMap<String, String>> hashMapList = JsonHelper.transHashMaps(result);
        for (HashMap<String, String> h : hashMapList) {
            T1Event t1Event = new T1Event();
            t1Event.setEventRecordId(Integer.parseInt(h.get("eventRecordId")));
            t1Event.setUserId(Integer.parseInt(h.get("userId")));
            t1Event.setCompanyCode(Integer.parseInt(h.get("companyCode")));
            t1Event.setType(Integer.parseInt(h.get("type")));
            t1Event.setDeviceId(Integer.parseInt(h.get("deviceId")));
            t1Event.setDeviceName(h.get("deviceName"));
            t1Event.setMacAddress(h.get("macAddress"));
            t1Event.setAlarmTime(Long.parseLong(h.get("alarmTime")));
            // The "attributes" value is itself JSON and is parsed into a second map.
            HashMap<String, String> attabutesMap = JsonHelper.transHashMap(h.get("attributes"));
            if (attabutesMap.get("humidness") != null) {
                String temStr1 = String.valueOf(attabutesMap.get("humidness"));
                // Keeps one digit after the point. For example, "55.678" has its point at index 2,
                // so substring(0, 4) gives "55.6", which is stored as "55.6%".
                temStr1 = temStr1.substring(0, temStr1.indexOf(".") + 2);
                t1Event.setAttributes(temStr1 + "%");
            }
            if (attabutesMap.get("temperature") != null) {
                // When both humidness and temperature are present, this later setAttributes call
                // wins and the value ends in "℃".
                String temStr2 = String.valueOf(attabutesMap.get("temperature"));
                temStr2 = temStr2.substring(0, temStr2.indexOf(".") + 2);
                t1Event.setAttributes(temStr2 + "℃");
            }

            if (h.get("devicePartId") != null) {
                t1Event.setDevicePartId(Integer.parseInt(h.get("devicePartId")));
            }
            if (h.get("partName") != null) {
                t1Event.setPartName(h.get("partName"));
            }
            if (h.get("partBarcode") != null) {
                t1Event.setPartBarcode(h.get("partBarcode"));
            }
            if (h.get("partLocation") != null) {
                t1Event.setPartLocation(h.get("partLocation"));
            }
            if (h.get("alarmType") != null) {
                // Byte.parseByte only accepts -128 to 127.
                t1Event.setAlarmType(Byte.parseByte(h.get("alarmType")));
            }
            if (h.get("partType") != null) {
                t1Event.setPartType(Integer.parseInt(h.get("partType")));
            }
            if (h.get("triggerType") != null) {
                t1Event.setTriggerType(Integer.parseInt(h.get("triggerType")));
            }
            if (h.get("hasImage") != null) {
                t1Event.setHasImage(Boolean.valueOf(h.get("hasImage")));
            }
            if (h.get("imagePath") != null) {
                t1Event.setImagePath(h.get("imagePath"));
            }
            if (h.get("deviceType") != null) {
                t1Event.setDeviceType(Integer.parseInt(h.get("deviceType")));
            }
            if (h.get("hasVideo") != null) {
                t1Event.setHasVideo(Boolean.valueOf(h.get("hasVideo")));
            }
            if (h.get("videoPath") != null) {
                t1Event.setVideoPath(h.get("videoPath"));
            }

            t1EventArrayList.add(t1Event);
        }
        return t1EventArrayList;
    }

    /**
     * 5. 布防 撤防 回家布防
     */
    public void doArmOperating(int deviceId, int type) {
        HashMap<String, String> map = new HashMap<>();
        // An unknown type puts nothing in the map, and the PUT is still sent with an empty body.
        switch (type) {
            case OPERATING_AWAY:
                // 1：外出布防
                map.put("defendState", "1");
                break;
            case OPERATING_DISARM:
                // 3：撤防
                map.put("defendState", "3");
                break;
            case OPERATING_STAY:
                // 2 ：在家布防
                map.put("defendState", "2");
                break;
        }
        util.setEntireCallback(httpCallback);
        // All arm modes go to the same devices/{id} endpoint, and the response is reported under
        // OPERATING.
        util.Put("devices/" + deviceId, map, OPERATING, tokey);
    }

    /**
     * 6.修改防区延迟接口
     */
    public void editDelay(int deviceId, String action, int delay) {
        HashMap<String, String> map = new HashMap<>();
        // An action other than "alarmDelay" or "dependDelay" leaves the map empty, and the PUT is
        // still sent.
        if (action.equals("alarmDelay")) {
            map.put("alarmDelay", String.valueOf(delay));
        } else if (action.equals("dependDelay")) {
            map.put("dependDelay", String.valueOf(delay));
        }
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId, map, EDIT_DELAY, tokey);
    }

    /**
     * 6.修改防区延迟使能
     */
    public void editDelayEnable(int deviceId, boolean enable) {
        HashMap<String, String> map = new HashMap<>();
        // Sent as "true" or "false". The response shares the EDIT_DELAY request code with
        // editDelay.
        map.put("delayEnable", String.valueOf(enable));
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId, map, EDIT_DELAY, tokey);
    }

    /**
     * 7.修改防区警号
     */
    public void editSiren(int deviceId, String action, int value) {
        HashMap<String, String> map = new HashMap<>();
        // An action other than "sirenVolume" or "sirenDuration" leaves the map empty, and the PUT
        // is still sent.
        if (action.equals("sirenVolume")) {
            map.put("sirenVolume", String.valueOf(value));
        } else if (action.equals("sirenDuration")) {
            map.put("sirenDuration", String.valueOf(value));
        }
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + deviceId, map, EDIT_SIREN, tokey);
    }

    /**
     * 8.修改设备名字接口
     */
    public void editName(T1 t) {
        HashMap<String, String> map = new HashMap<>();
        // The request only carries the name already set on t, and uses t's device id in the path.
        map.put("name", String.valueOf(t.getName()));
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + t.getDeviceId(), map, EDIT_NAME, tokey);
    }

    /**
     * 11.删除设备
     */
    public void deleteT1(T1 t) {
        util.setEntireCallback(httpCallback);
        // No body is sent. The result becomes a boolean through the ":1" test in onSuccess.
        util.Del("devices/" + t.getDeviceId(), null, DELETE_T1, tokey);
    }

    /**
     * 添加单个T1 配件
     */
    public void addFitting(T1 t, String barcode) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> map = new HashMap<>();
        // The barcode is upper-cased here. addFittingT1_3 sends its barcode unchanged.
        map.put("barcode", barcode.toUpperCase());
        map.put("deviceId", String.valueOf(t.getDeviceId()));
        util.Post("parts", map, ADD_T1_FITTING, tokey);
    }

    /**
     * 添加单个T1 配件 (新version)
     */
    public void addFittingNew(int deviceId, String barcode) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> map = new HashMap<>();
        map.put("barcode", barcode.toUpperCase());
        map.put("deviceId", String.valueOf(deviceId));
        util.Post("parts/new", map, ADD_T1_FITTING, tokey);
    }


    public void addFittingT1_3(T1 t, String barcode, String zigbeeMac) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> map = new HashMap<>();
        // Unlike addFitting, the barcode is not upper-cased and the zigbee mac is added. The
        // response shares the ADD_T1_FITTING handling.
        map.put("barcode", barcode);
        map.put("deviceId", String.valueOf(t.getDeviceId()));
        map.put("zigbeeMacAddress", zigbeeMac);
        util.Post("parts", map, ADD_T1_FITTING, tokey);
    }

    /**
     * 分页获取全部事件
     *
     * @param page
     */
    public void getAllT1AlarmEvent(int page) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> map = new HashMap<>();
        // Pages are 1-based with 10 per page. Page 1 gives start 0, and page 3 gives start 20.
        map.put("start", String.valueOf((page - 1) * 10));
        map.put("limit", "10");
        map.put("triggerType", "4");
        util.Get("events", map, GET_EVENT, tokey);
    }

    /**
     * 根据不同条件获取事件
     *
     * @param page
     * @param startTime
     * @param endTime
     * @param type      0：显示全部事件  1：显示告警 2：显示布撤防 3：显示图片  4：显示视频
     * @param pModel    设备类型
     */
    public void getEventByCondition(int page, int startTime, int endTime, int type, int pModel) {
        util.setEntireCallback(httpCallback);
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf((page - 1) * 10));
        map.put("limit", "10");
        // The time range is sent only when both bounds are non-zero. A single bound is ignored.
        if (startTime != 0 && endTime != 0) {
            map.put("alarmTimeStart", String.valueOf(startTime));
            map.put("alarmTimeEnd", String.valueOf(endTime));
        }
        // Type 1 sends alarmType 3, 2 sends isDefend, 3 sends hasImage and 4 sends hasVideo. Zero
        // or any other value adds no filter.
        if (type != 0) {
            switch (type) {
                case 1:
                    map.put("alarmType", String.valueOf(3));
                    break;

                case 2:
                    map.put("isDefend", String.valueOf(true));
                    break;
                case 3:
                    map.put("hasImage", String.valueOf(true));
                    break;
                case 4:
                    map.put("hasVideo", String.valueOf(true));
                    break;
            }
        }
        // triggerType 4 is always sent, as in getAllT1AlarmEvent.
        map.put("triggerType", "4");
        if (pModel != 0) {
            map.put("deviceType", String.valueOf(pModel));
        }
        util.Get("events", map, GET_EVENT, tokey);
    }

    /**
     * 13.编辑定时设置
     */
    public void editTiming(T1 t, boolean timeEnable, Date... dates) {
        HashMap<String, String> map = new HashMap<>();
        // Always sent, even when timeEnable is false. In that case it is the only field in the
        // request.
        map.put("regularDefendEnable", String.valueOf(t.isRegularDefendEnable()));

        // When true, dates must hold at least two entries: dates[0] is the defend time and
        // dates[1] the un-defend time.
        if (timeEnable) {
            Calendar LocalTime = Calendar.getInstance();
            LocalTime.setTime(dates[0]);
            Calendar LocalTime1 = Calendar.getInstance();
            LocalTime1.setTime(dates[1]);
            // Each time is turned into the GMT+08:00 wall clock. When that moves it to another
            // day, the weekly repeat mask on t is rotated by one day, and t itself is changed.
            Calendar defendTime = getChinaStandarTime(dates[0]);
            Calendar unDefendTime = getChinaStandarTime(dates[1]);
            // For example, on a device in UTC, 20:00 on day 10 becomes 04:00 on day 11. The later
            // day rotates the mask with changeSelect(mask, false).
            if (defendTime.get(Calendar.DAY_OF_YEAR) > LocalTime.get(Calendar.DAY_OF_YEAR)) {
//                安防时间转换成地区时为第二天 第一天应没有安防周期
                t.setRegularDefendRepeat(changeSelect(t.getRegularDefendRepeat(), false));
            } else if (defendTime.get(Calendar.DAY_OF_YEAR) < LocalTime.get(Calendar.DAY_OF_YEAR)) {
                t.setRegularDefendRepeat(changeSelect(t.getRegularDefendRepeat(), true));
            }
            if (unDefendTime.get(Calendar.DAY_OF_YEAR) > LocalTime1.get(Calendar.DAY_OF_YEAR)) {
                // The un-defend repeat mask is rotated from its own current value.
                t.setRegularUnDefendRepeat(changeSelect(t.getRegularUnDefendRepeat(), false));
            } else if (unDefendTime.get(Calendar.DAY_OF_YEAR) < LocalTime1.get(Calendar.DAY_OF_YEAR)) {
                t.setRegularUnDefendRepeat(changeSelect(t.getRegularUnDefendRepeat(), true));
            }
            // Seconds since midnight on the GMT+08:00 clock, with seconds dropped. For example,
            // 04:00 gives 14400, and 23:30 gives 84600.
            int defend = defendTime.get(Calendar.HOUR_OF_DAY) * 3600 + defendTime.get(Calendar.MINUTE) * 60;
            int unDefend = unDefendTime.get(Calendar.HOUR_OF_DAY) * 3600 + unDefendTime.get(Calendar.MINUTE) * 60;
            map.put("regularDefendTime", String.valueOf(defend));
            map.put("regularUnDefendTime", String.valueOf(unDefend));
            map.put("regularDefendRepeat", String.valueOf(t.getRegularDefendRepeat()));
            map.put("regularUnDefendRepeat", String.valueOf(t.getRegularUnDefendRepeat()));
        }
        util.setEntireCallback(httpCallback);
        util.Put("devices/" + t.getDeviceId(), map, EDIT_TIMING, tokey);
    }

    /**
     * 获取地区时
     *
     * @param date
     * @return
     */
    public static Calendar getChinaStandarTime(Date date) {
        // Reads the date's fields as the GMT+08:00 clock shows them.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        currentTime.setTime(date);
        Calendar calendar = Calendar.getInstance();
        // Writes those fields into a calendar in the default zone. The result shows the GMT+08:00
        // wall time on local fields but stands for a different instant. For example, 20:00 UTC on
        // day 10 gives a calendar reading 04:00 on day 11.
        calendar.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH),
                currentTime.get(Calendar.DAY_OF_MONTH), currentTime.get(Calendar.HOUR_OF_DAY),
                currentTime.get(Calendar.MINUTE), currentTime.get(Calendar.SECOND));
        return calendar;
    }

    /**
     * 获取本地时
     *
     * @param change
     * @return
     */
    public static Date getLocalTime(int change) {
        Date date = null;
        Calendar currentTime = Calendar.getInstance();
        //中国标准时
        int hour = change / 3600;
        int minute = (change % 3600) / 60;
        //北京时
        currentTime.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        currentTime.set(Calendar.HOUR_OF_DAY, hour);
        currentTime.set(Calendar.MINUTE, minute);
        // The instant is unchanged. For example, on a device in UTC, 30600 gives a Date of 00:30
        // local.
        Calendar localTime = Calendar.getInstance();
        localTime.setTimeZone(TimeZone.getDefault());
        localTime.setTime(currentTime.getTime());
        date = localTime.getTime();
        return date;
    }

    /**
     * 恢复zigbee组网
     *
     * @param deviceId
     */
    public void resetZigbee(int deviceId) {
        HashMap<String, String> map = new HashMap<>();
        util.setEntireCallback(httpCallback);
        // The PUT carries an empty map, and the result is read with the "result":1 text test.
        util.Put("devices/" + deviceId + "/resetzb", map, RESET_ZIGBEE, tokey);
    }

    /**
     * 子设备全同步
     */
    public void sync() {
        HashMap<String, String> map = new HashMap<>();
        util.setEntireCallback(httpCallback);
        // Reads the static t1, so a GET_T1_INFO response must have set it first. SYNC has no
        // success case, so the listener gets the default (code, -1, 0).
        util.Post("devices/" + t1.getDeviceId() + "/sync", map, SYNC, tokey);
    }

    /**
     * 单个zigbee重连
     */
    public void singleFittingReconnect(String devicePartId) {
        HashMap<String, String> map = new HashMap<>();
        util.setEntireCallback(httpCallback);
        // Request code -1 has no case, so both success and error take the default branches.
        util.Post("parts/" + devicePartId + "/conn", map, -1, tokey);
    }

    /**
     * 消音功能
     */
    public void silence() {
        HashMap<String, String> map = new HashMap<>();
        util.setEntireCallback(httpCallback);
        // The device id is copied into the path before the fields are cleared below, so the
        // request still targets the alarming device.
        util.Post("devices/" + PushInfoManage.ALARM_DEVICE_ID + "/mute", map, SILENCE, tokey);
        // Both values are reset right away, without waiting for the response.
        PushInfoManage.ALARM_DEVICE_ID = 0;
        PushInfoManage.ALARM_TIME = 0;
    }

    /**
     * 更新检查接口
     *
     * @param deviceClassification
     */
    public void checkUpdateInfo(String deviceClassification) {
        HashMap<String, String> map = new HashMap<>();
        util.setEntireCallback(httpCallback);
        // A successful response is stored in allDeviceUpdateInfoHashMap under the response's
        // device classification.
        util.Get("devices/version2/" + deviceClassification, map, GET_DEVICE_NEW_VERSION, tokey);
    }

    /**
     * 设备更新接口
     *
     * @param deviceId
     * @param productVersion
     */
    public void deviceUpdate(int deviceId, String productVersion) {
        HashMap<String, String> map = new HashMap<>();
        map.put("productVersion", productVersion);
        util.setEntireCallback(httpCallback);
        // The listener gets only true or false. Progress is read separately through
        // getUpdateProgress.
        util.Post("devices/" + deviceId + "/upgrade" , map, UPDATE_DEVICE, tokey);
    }

    /**
     * 获取升级进度
     *
     * @param deviceId
     */
    public void getUpdateProgress(int deviceId) {
        HashMap<String, String> map = new HashMap<>();
        util.setEntireCallback(httpCallback);
        // The raw body is passed to the listener. Errors give null, and code -4 gives no callback.
        util.Get("devices/" + deviceId + "/upgrade" , map, UPDATE_CHECK, tokey);
    }

    /**
     * zigbee入网
     *
     * @param deviceId
     * @param allowTime
     */
    public void intonetZigbee(int deviceId, int allowTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("allowTime", String.valueOf(allowTime));
        util.setEntireCallback(httpCallback);
        // INTONET_ZIGBEE has no case in either switch, so results arrive through the default
        // branches.
        util.Put("devices/" + deviceId + "/intonet" , map, INTONET_ZIGBEE, tokey);
    }

    /**
     * 删除配件
     *
     * @param devicePartId
     */
    public void deleteFitting(String devicePartId) {
        util.setEntireCallback(httpCallback);
        // No body is sent. Success uses the "result":1 text test.
        util.Del("parts/" + devicePartId, null, DELETE_FITTING, tokey);
    }

    /**
     * 查看二维码是否重复
     *
     * @param barcode
     */
    public void checkDeviceRepeat(String barcode) {
        util.setEntireCallback(httpCallback);
        // The barcode goes into the path as given, with no case change.
        util.Get("devices/barcode/" + barcode, null, CHECK_DEVICE_REPEAT, tokey);
    }

    /**
     * 查看二维码开关
     *
     * @param deviceId
     */
    public void lookCodeOpen(int deviceId, boolean open) {
        HashMap<String, String> map = new HashMap<>();
        // Sent as "true" or "false", and the result uses the "result":1 text test.
        map.put("switchState", String.valueOf(open));
        util.setEntireCallback(httpCallback);
        util.POST("devices/" + deviceId + "/lookcode" , map, LOOK_CODE, tokey);
    }

    /**
     * 获取查看二维码发送的码
     *
     * @param deviceId
     */
    public void lookCodeGet(int deviceId) {
        util.setEntireCallback(httpCallback);
        // The response's "parts" array comes back to the listener as a String[].
        util.Get("devices/" + deviceId + "/lookcode" , null, LOOK_CODE_GET, tokey);
    }


    /**
     * 改变多选框
     */
    public static int changeSelect(int select, boolean move) {
        // Rotates a 7-bit mask, bits 0 to 6, by one place: move true rotates right and false
        // rotates left. editTiming uses it to shift a weekly repeat by one day.
        int repeat = 0;
        if (move) {
//             右移
            repeat = select >> 1;
            // Bit 0 would be lost by the shift, so it wraps to bit 6. For example, 0b0000011 (3)
            // becomes 1 | 0b1000000, which is 65.
            int lowBit = select & 0x01;
            if (lowBit == 1) {
                repeat = repeat | 0b01_000_000;
            }
        } else {
//             左移
            repeat = select << 1 & 0x7f;
            int highBit = select & 0x40;
            if (highBit != 0) {
                repeat = repeat | 0b00_000_001;
            }
        }
        return repeat;
    }

}
