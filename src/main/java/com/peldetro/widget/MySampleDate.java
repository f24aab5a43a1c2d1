/*
 * Wraps SharedPreferences for app settings through typed getters and savers on one static
 * preferences file, opened by the first instance. A separate "reminds" file holds boolean marks
 * reached through static methods. Init must run before get, since get builds the instance from the
 * context and file name stored there; getI takes them directly instead. Whichever of get and getI
 * runs first fixes the file for the whole process. Missing keys read back as "", false or 0.
 */
package com.peldetro.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class MySampleDate {
    /**
     * Set only by the constructor, so the static deleteInfo and getInstance see null until get or
     * getI has run.
     */
    private static SharedPreferences instance = null;
    /**
     * Opened lazily by getSingleMark or setSingleMark with whichever context is passed first.
     */
    private static SharedPreferences remindSharedPreferences = null;
    private static MySampleDate mySampleDate = null;
    private static Context mContext = null;
    private static String mFileName;
    //常量区
    private static final String EzvizTokey = "EzvizTokey";

    private MySampleDate(Context ctx, String name) {
        instance = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void Init(Context ctx, String name) {
        mContext = ctx;
        mFileName = name;
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing instance,
     * even for another file name.
     */
    public static MySampleDate getI(Context ctx, String name) {
        if (mySampleDate == null) {
            mySampleDate = new MySampleDate(ctx, name);
        }
        return mySampleDate;
    }

    public static MySampleDate get() {
        if (mySampleDate == null) {
            mySampleDate = new MySampleDate(mContext, mFileName);
        }
        return mySampleDate;
    }

    public String getStringValue(String key) {
        // Returns an empty string for a missing key; getToKen and getEzToKen follow the same rule.
        return instance.getString(key, "");
    }

    /**
     * 删除一个信息
     */
    public void deleteStringValue(String key) {
        SharedPreferences.Editor editor = instance.edit();
        editor.remove(key);
        // commit writes synchronously and reports success, unlike the apply used by the savers
        // below, which queues the write in the background.
        editor.commit();
    }

    public String getToKen() {
        return instance.getString("ToKen", "");
    }

    /**
     * 获取 萤石云token
     */
    public String getEzToKen() {
        return instance.getString(EzvizTokey, "");
    }

    /**
     * 保存 萤石云 token
     */
    public void saveEzToKen(String token) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putString(EzvizTokey, token);
        editor.apply();
    }

    public static SharedPreferences getInstance() {
        return instance;
    }

    public boolean getBooleanValue(String key) {
        return instance.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return instance.getBoolean(key, defValue);
    }

    public int getIntValue(String key) {
        return instance.getInt(key, 0);
    }

    public void saveStringValue(String key, String value) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void saveBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveIntValue(String key, int value) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * These clear methods store an empty string or false rather than removing the key, so exist
     * still returns true for it afterwards.
     */
    public void clearPasswrdValue() {
        saveStringValue("Password", "");
    }

    public void clearIsRememberPassword() {
        saveBooleanValue("RememberPassword", false);
    }

    public void clearTokenValue() {
        saveStringValue("ToKen", "");
    }

    public void clearValue(String strkey) {
        saveStringValue(strkey, "");
    }

    /**
     * Chooses the typed put by the object's simple class name. A value of any other type is
     * skipped while commit still runs, and a null obj throws NullPointerException at getClass.
     */
    public void saveInfo(String key, Object obj) {
        SharedPreferences.Editor editor = instance.edit();
        String className = obj.getClass().getSimpleName();
        if (className.equals("String"))
            editor.putString(key, obj.toString());
        else if (className.equals("Boolean"))
            editor.putBoolean(key, (Boolean) obj);
        else if (className.equals("Integer")) {
            editor.putInt(key, (Integer) obj);
        }
        editor.commit();
    }

    public boolean exist(String key) {
        return instance.contains(key);
    }

    public static void deleteInfo(String key) {
        SharedPreferences.Editor editor = instance.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 从SharedPreference中获取存储的布尔值
     *
     * @param context 上下文
     * @param label  键
     * @param defval 默认值
     * @return 存储的布尔值
     */
    public static boolean getSingleMark(Context context, String label, boolean defval) {
        // Both mark methods share the same lazily opened "reminds" file, so only the first context
        // passed is used to open it. Later contexts are ignored.
        if (remindSharedPreferences == null) {
            // 创建SharedPreference对象
            remindSharedPreferences = context.getSharedPreferences("reminds", Context.MODE_PRIVATE);

        }
        return remindSharedPreferences.getBoolean(label, defval);
    }

    /**
     * 向SharedPreference中存储布尔值
     *
     * @param context 上下文
     * @param label 键
     * @param val  值
     */
    public static void setSingleMark(Context context, String label, boolean val) {
        if (remindSharedPreferences == null) {
            // 创建SharedPreference对象
            remindSharedPreferences = context.getSharedPreferences("reminds", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = remindSharedPreferences.edit();
        editor.putBoolean(label, val);
        editor.commit();
    }

}
