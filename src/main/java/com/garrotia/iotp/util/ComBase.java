/*
 * Stateless singleton of JSON and text helpers built on org.json. tranToJson turns a flat map into
 * a JSON string. transHashMap turns a JSON object string into a map of string values. transferUTF8
 * reads a string's Latin-1 bytes back as UTF-8.
 */
package com.garrotia.iotp.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共类
 */
public class ComBase {

    private static ComBase instance = new ComBase();

    private ComBase(){

    }

    public static ComBase getInstance(){
        return instance;
    }

    private static String TAG = "ComBase";
    /**
     * Map String 转换为JSONString
     * @param map Map格式数据
     * @return JSONString
     */
    public String tranToJson(HashMap map) {
        String jsonString = "";
        // A null map and a failed put both return an empty string, so the result does not show
        // which case occurred.
        if (null == map) {
            return jsonString;
        }
        Iterator iterator = map.keySet().iterator();
        String key;
        Object value;
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            // Keys are cast to String, so a map with keys of another type throws
            // ClassCastException.
            key = (String) iterator.next();
            value = map.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException exception) {
                Log.e(TAG, " Map对像转成Json String 异常");
                exception.printStackTrace();
                return "";
            }
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * JSONString 转换为HashMap
     * @param jsonString String,一级
     * @return Map<String,String>
     */
    public HashMap transHashMap(String jsonString) {
        // Null input gives an empty map, but malformed JSON gives null.
        if (null == jsonString) {
            return new HashMap();
        }
        HashMap map = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            String key;
            String value;
            Class keyType;
            boolean flag;
            while (iterator.hasNext()) {
                key = iterator.next();
                keyType = jsonObject.get(key).getClass();
                flag = false;

                // Only Boolean, Number, String or Character values are kept, each stored as its
                // string form; nested objects, arrays and JSON null are skipped, e.g.
                // {"a":1,"b":true,"c":{}} gives {a="1", b="true"}.
                flag = flag || (null != keyType && (boolean.class.isAssignableFrom(keyType) || Boolean.class.isAssignableFrom(keyType)));
                flag = flag || (null != keyType && (byte.class.isAssignableFrom(keyType) || Byte.class.isAssignableFrom(keyType)
                        || long.class.isAssignableFrom(keyType) || Long.class.isAssignableFrom(keyType)
                        || float.class.isAssignableFrom(keyType) || Float.class.isAssignableFrom(keyType)
                        || double.class.isAssignableFrom(keyType) || Double.class.isAssignableFrom(keyType)
                        || short.class.isAssignableFrom(keyType) || Short.class.isAssignableFrom(keyType)
                        || int.class.isAssignableFrom(keyType) || Integer.class.isAssignableFrom(keyType)
                        || Number.class.isAssignableFrom(keyType)));
                flag = flag || (null != keyType && (String.class.isAssignableFrom(keyType)
                        || char.class.isAssignableFrom(keyType) || Character.class.isAssignableFrom(keyType)));
                if (flag) {
                    value = jsonObject.getString(key);
                    map.put(key,value);
                }

            }
        } catch (JSONException exception) {
            Log.e(TAG, "transHashMap error!");
            return null;
        }
        return map;
    }



    /**
     * 转换到utf-8
     */
    public String transferUTF8(String srcString){
        try {
            // Recovers UTF-8 text that was decoded as Latin-1: each char becomes one byte, and the
            // bytes are decoded as UTF-8, e.g. Ã© (bytes C3 A9) becomes é.
            String str = new String(srcString.getBytes("iso-8859-1"),"utf-8");
            return str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Both charsets are required on every Java platform, so this empty-string return is
            // reached only if the encoding lookup fails.
            return "";
        }
    }
}
