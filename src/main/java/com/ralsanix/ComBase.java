/*
 * Static helpers for an Android app. They check network state through ConnectivityManager and
 * convert between JSON text and String maps. Others handle dates, text encoding and pixel sizes,
 * validate input, size lists, hide the keyboard, build QR bitmaps, and set up the clipboard and
 * image cache. They also post Handler messages or run tasks on one shared pool. Public static
 * settings such as screen size, phone details, reminder flags and UID keep their defaults until
 * other code assigns them. The JSON helpers swallow parse errors and signal them through empty or
 * null results rather than exceptions.
 */
package com.ralsanix;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peldetro.R;
import com.peldetro.helper.FileHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.widget.SysApp;

import in.srain.cube.image.ImageLoaderFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComBase {

    private static String TAG = "ComBase";

    /** 当前系统语言是否为中文 */
    private boolean isCn = false;

    /** 是否Wi-Fi已经连接 */
    private boolean isWifi = false;

    /** 是否新用户（使用APP） */
    private boolean isNew = false;

    /**
     * A fixed pool of 10 threads shared by every runInThead call; when all 10 are busy, further
     * tasks wait in the pool's unbounded queue instead of starting new threads.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(10);

    private ComBase(Context context) {
        // Marks the language as Chinese when the locale's country code contains "CN"; isWifi and
        // isNew keep their false defaults.
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (country.contains("CN")) {
            isCn = true;
        }
        Log.i(TAG, country);
    }

    public enum UseBehave {
        Register, Change, Forget
    }

    /** app版本 **/
    public static int mode = 1;

    /**
     * 判断wifi是否打开
     */
    public static boolean hasWifi(Context context) {
        // True while Wi-Fi is connected or still connecting; a device with no Wi-Fi network type
        // yields null info and therefore false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null){
            return info.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    /**
     * 判断GPRS、WLAN是否有网络
     */
    public static boolean hasNetConnt(Context context) {
        // Looks at whichever network is active, of any type, and unlike hasWifi requires a
        // finished connection, not one in progress.
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null){
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * 判断移动网络是否打开
     */
    public static boolean hasMobileConnt(Context context) {
        // True only for a connected mobile network whose subtype number is above 1, so subtypes 0
        // and 1 count as no connection; the subtype name is logged whenever mobile info exists.
        boolean flag = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (connInfo != null) {
            int networkType = connInfo.getSubtype();
            if (networkType > 1 && connInfo.isConnected()) {
                flag = true;
            }
            Log.i(TAG, "移动网络：" + connInfo.getSubtypeName());
        }
        return flag;
    }

    /**
     * Returns null for null or empty text and also for malformed JSON, after printing the parse
     * error, so callers cannot tell these cases apart.
     */
    private static JSONArray convertJsonArray(String array){
        JSONArray jsonArray = null;
        if (array == null || array.isEmpty()){
            return null;
        }
        try {
            jsonArray = new JSONArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Parses the text and flattens each element object into a map of string values via getString,
     * so numbers and booleans become text. Null, empty or malformed input gives an empty list,
     * never null. Example: [{"a":1},5] yields one map {a="1"}, because 5 is not an object and is
     * skipped.
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList<HashMap<String, String>> transToMapList(String array) {
        JSONArray jsonArray = convertJsonArray(array);
        ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
        if (jsonArray == null){
            return mapList;
        }

        HashMap<String, String> tempMap;
        JSONObject jsonObj;
        for (int i = 0; i < jsonArray.length(); i++) {
            // Reset for each element, so an element whose getJSONObject call fails is left out
            // instead of the previous element's map being added a second time.
            tempMap = null;
            try {
                jsonObj = jsonArray.getJSONObject(i);
                Iterator it = jsonObj.keys();
                tempMap = new HashMap<String, String>();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    tempMap.put(key, jsonObj.getString(key));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tempMap != null) {
                mapList.add(tempMap);
            }
        }
        return mapList;
    }

    /**
     * Same flattening as the String overload but starts from an already parsed array; a null array
     * gives an empty list.
     */
    public static ArrayList<HashMap<String, String>> transToMapList(JSONArray jsonArray) {
        ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
        if (jsonArray == null){
            return mapList;
        }

        HashMap<String, String> tempMap;
        JSONObject jsonObj;
        for (int i = 0; i < jsonArray.length(); i++) {
            tempMap = null;
            try {
                jsonObj = jsonArray.getJSONObject(i);
                Iterator it = jsonObj.keys();
                tempMap = new HashMap<String, String>();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    tempMap.put(key, jsonObj.getString(key));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tempMap != null) {
                mapList.add(tempMap);
            }
        }
        return mapList;
    }

    /**
     *  Map对象转成json string
     */
    @SuppressWarnings("rawtypes")
    public static String tranToJson(HashMap map){
        // Returns "" for a null map, and also when JSONObject.put rejects any entry, for example a
        // non-finite double, so a partial object is never returned. Keys are cast to String, so
        // the map must use String keys.
        String jsonString = "";

        if (map == null) {
            return jsonString;
        }

        Iterator it = map.keySet().iterator();
        JSONObject jsonObj = new JSONObject();
        String keyStr;
        while (it.hasNext()){
            keyStr = (String) it.next();
            try {
                jsonObj.put(keyStr, map.get(keyStr));
            } catch (JSONException e) {
                Lg.e(TAG," Map对像转成Json String 异常");
                e.printStackTrace();
                 return "";
            }
        }
        jsonString = jsonObj.toString();
        return jsonString;
    }


    /**
     * Unlike transToMapList, keeps only boolean, number and string values, and drops nested
     * objects, arrays and JSON null. Null input gives an empty map but malformed JSON gives null,
     * so callers must handle both. Example: {"a":1,"b":{"c":2}} becomes {a="1"}.
     */
    public static HashMap<String, String> transHashMap(String jsonStr) {
        HashMap<String, String> map = null;
        if (jsonStr == null) {
            return new HashMap<String, String>();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            map = new HashMap<String, String>();

            @SuppressWarnings("rawtypes")
            Iterator it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                Class tpClazz = jsonObject.get(key).getClass();
                if (isSingle(tpClazz)) {
                    map.put(key, jsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "transHashMap error!");
            map = null;
        }

        return map;
    }

    public static boolean isSingle(Class<?> clazz) {
        return (isBoolean(clazz) || isNumber(clazz) || isString(clazz));
    }

    public static boolean isBoolean(Class<?> clazz) {
        return clazz != null
                && (boolean.class.isAssignableFrom(clazz) || Boolean.class
                .isAssignableFrom(clazz));
    }

    /**
     * The primitive checks match only primitive class objects such as int.class; the final Number
     * check also accepts any other Number subclass.
     */
    public static boolean isNumber(Class<?> clazz) {
        return clazz != null
                && (byte.class.isAssignableFrom(clazz)
                || Byte.class.isAssignableFrom(clazz)
                || long.class.isAssignableFrom(clazz)
                || Long.class.isAssignableFrom(clazz)
                || float.class.isAssignableFrom(clazz)
                || Float.class.isAssignableFrom(clazz)
                || double.class.isAssignableFrom(clazz)
                || Double.class.isAssignableFrom(clazz)
                || short.class.isAssignableFrom(clazz)
                || Short.class.isAssignableFrom(clazz)
                || int.class.isAssignableFrom(clazz)
                || Integer.class.isAssignableFrom(clazz) || Number.class
                .isAssignableFrom(clazz));
    }

    public static boolean isString(Class<?> clazz) {
        return clazz != null
                && (String.class.isAssignableFrom(clazz)
                || char.class.isAssignableFrom(clazz) || Character.class
                .isAssignableFrom(clazz));
    }

    /**
     * Reads the text as seconds since the epoch and multiplies by 1000 for milliseconds. It
     * formats month, day and 24-hour time in the default time zone, with no year. Any failure,
     * including null or non-numeric text, gives "". Example: "0" in a UTC zone gives "01月01日
     * 00:00:00".
     */
    public static String transDate(String orginStr) {
        String dataStr = "";
        try {
            Long timesamp = Long.parseLong(orginStr) * 1000;
            String format = "MM月dd日 HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            dataStr = sdf.format(new Date(timesamp));
        } catch (Exception e) {
            dataStr = "";
        }
        return dataStr;
    }

    public static void hideInputMethod(Activity context) {

        // Does nothing when no view has focus or the focused view has no window token; flag 0
        // hides the keyboard with no extra conditions.
        if (context.getCurrentFocus() != null
                && context.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public static String transferUTF8(String arg) {
        String jsonText;
        try {
            // Turns each character below 256 back into one byte and decodes those bytes as UTF-8,
            // which recovers UTF-8 text that was read as ISO-8859-1. Example: "Ã©" (bytes C3 A9)
            // becomes "é". Characters above 255 become '?' bytes, and null input throws.
            jsonText = new String(arg.getBytes("iso-8859-1"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            jsonText = "";
            e.printStackTrace();
        }
        return jsonText;
    }

    public static int dip2px(Context context, int dip) {
        // Adds 0.5 before truncating, so positive results round to nearest. Example: density 1.5
        // and 15 dip give 22.5 + 0.5 = 23.
        float v = context.getResources().getDisplayMetrics().density;
        return (int) (v * dip + 0.5);
    }

    /**
     * Must be assigned before dp2pix is used; while it is 0 every result is 0, and results are
     * truncated, not rounded.
     */
    public static float DPI;
    public static int dp2pix(float dp){
        return (int) (dp * DPI);
    }

    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    /**
     * Sizes the list so all rows show at once. It sums each row's natural height, adds one divider
     * between each pair of rows, and adds the top and bottom padding. Example: 3 rows of 40 px,
     * divider 1 and padding 0 give 122. The list must already have layout params. With an empty
     * adapter the divider term is -1 times the divider height.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // A measure spec of 1 has UNSPECIFIED mode bits, so each row reports the height it
            // wants without a parent limit.
            listItem.measure(1, 1);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();

        listView.setLayoutParams(params);
    }

    /**
     * 判断是否有网络链接
     */
    public static boolean isConn(Context context) {
        // Uses isAvailable rather than isConnected, so it can return true before a connection is
        // established; no active network gives false.
        boolean flag;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        flag = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false;

        return flag;
    }

    public static String PHONE_BRAND = "";//手机品牌：Lenovo,Xiaomi,...
    public static String PHONE_TYPE = "";//手机型号：V980,S2,...
    public static String PHONE_SIZE = "";//手机尺寸：NORMAL,XLARGE,...
    public static String PHONE_ANDROID = "";//安卓系统版本：4.x,5.x,6.x

    public static boolean HAS_NOTIFICATIONS = false;//是否有通知栏

    public static boolean EZ_ENABLE = false;

    public static final String PACKAGE_NAME = "com.peldetro";
    /**
     * The same "/hn/" segment that getFilePath writes inline in its path.
     */
    public static final String CHECK_POINT = "/hn/";
    public static int UID = 0;
    /**
     * A string resource id, not text; it has to be resolved through Resources before display.
     */
    public static int NET_FAIL_REMIND_RES = R.string.Sys_net_fail;//网络故障提示

    /**
     * 判断手机号码是否正确
     */
    public static boolean isMobileNO(String pn){
        // Accepts exactly 11 ASCII digits and nothing else, so "12345678901" passes while
        // "+1234567890" or a 10-digit value fails.
        if(pn == null || pn.isEmpty()){
            return false;
        }
        String pattern = "^\\d{11}$";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(pn);
        return m.matches();
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String email) {
        if(email == null || email.isEmpty()){
            return false;
        }
        String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        return Pattern.compile(pattern).matcher(email)
                .matches();
    }

    public static boolean isHex(String str){
        // Needs at least one hex digit, so "" gives false; null input throws.
        return str.matches("^[0-9a-fA-F]+$");
    }

    /***
     * cube图片缓存路径
     */
    public static void setCubeCachePath(String path){
        // Uses SysApp.context, so that must already be set; passes 10 * 1024 (10240) as the first
        // size and the library default as the file cache size.
        ImageLoaderFactory.customizeCache(SysApp.context, 10 * 1024, path, ImageLoaderFactory.DEFAULT_FILE_CACHE_SIZE_IN_KB);
    }

    public static void setSysClipboardText(String text)
    {
        // Replaces the current primary clip with plain text under the fixed label "Label";
        // SysApp.context must be set.
        ClipboardManager c = (ClipboardManager) SysApp.context.getSystemService(Context.CLIPBOARD_SERVICE);
        c.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    /**
     * x and y are in dip and go through dip2px before encoding; width and height are then read
     * back from the matrix rather than reused. Dark modules become opaque black and the rest
     * opaque white; an encoding failure returns null.
     */
    public static Bitmap createQRCode(String st, int x,int y){
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = writer.encode(st, BarcodeFormat.QR_CODE, dip2px(SysApp.context,x), dip2px(SysApp.context, y));
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];

            for (int i = 0; i < height; i++) {
                // Pixels are stored row by row at index i * width + j, while matrix.get takes
                // column j first and row i second.
                for (int j = 0; j < width; j++)
                    if (matrix.get(j, i))
                        pixels[i * width + j] = 0xff000000;
                    else
                        pixels[i * width + j] = 0xffffffff;
            }
            bitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds <external card path>/hn/userDate/<user id>/ and creates the folder when missing. A
     * newly created folder is returned as an absolute path without a trailing separator. An
     * existing folder, or one that could not be created, is returned as built, with the separator.
     */
    public static String getFilePath(Context context) {
        String path = "/hn/userDate/" + UserManageHelper.getUserId();
        String folder = FileHelper.getExternalSdCardPath() + path + File.separator;
        File file = new File(folder);

        String filePath = "";

        if (!file.exists() && file.mkdirs()) {
            filePath = file.getAbsolutePath();
        } else {
            filePath = folder;
        }
        return filePath;
    }

    /**
     * 推送提醒设置
     */
    public static boolean pushRemind = false;

    /**
     * 推送提醒-声音设置
     */
    public static boolean pushMessageRemind = false;

    /**
     * 推送提醒-窗口弹出设置
     */
    public static boolean pushWindowRemind = false;

    /**
     * 流量提醒
     */
    public static boolean flowRemind =false;

    /**
     * 开机是否自启动流量
     */
    public static boolean bootAutoAccept = false;

    /**
     * 是否保存Push设备信息
     */
    public static boolean saveDeviceInfo;

    /**
     * 流量提醒上限
     */
    public static int flowRemindLimit;

    /**
     *  发送空的Message消息
     */
    public static void sendMsg(int code, Handler handler){
        // A null handler drops the message silently; Message.obtain reuses a pooled message, and
        // only what is set.
        if (handler == null){
            return;
        }

        Message message = Message.obtain();
        message.what = code;
        handler.sendMessage(message);
    }

    /**
     * 发送Message分该携带Object对象
     */
    public static void sendMsg(int code, Object object, Handler handler){
        // Same as the two-argument form but also attaches object as obj for the handler to cast.
        if (handler == null){
            return;
        }

        Message message = Message.obtain();
        message.what = code;
        message.obj = object;
        handler.sendMessage(message);
    }

    /**
     * 采用线程池的方式启动线程
     */
    public static void runInThead(Runnable runnable){
        // Returns at once; the runnable later runs on one of the 10 pool threads, never on the
        // caller's thread.
        executorService.execute(runnable);
    }

    public static boolean debug = false; //是否是debug
    public static boolean HAS_NET = false; //是否有网络
}
