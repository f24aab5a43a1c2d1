package com.peldetro.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parsing of the cloud's JSON replies. The map forms keep every value as text: numbers as they
 * were written, nested objects and arrays as their JSON; JSON null values are left out.
 */
public class JsonHelper {

    private static final String TAG = "JsonHelper";
    private static final Gson gson = new Gson();

    /**
     * Gson syntax errors are rethrown as org.json JSONException, so callers catch one type.
     */
    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * null when the text is not a JSON array of that type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> clazz) {
        try {
            // The empty array only supplies the T[] class, so Gson builds an array of the element
            // type.
            return (T[]) gson.fromJson(json, Array.newInstance(clazz, 0).getClass());
        } catch (JsonSyntaxException e) {
            Lg.e(TAG, "parseArray: " + e.getMessage());
            return null;
        }
    }

    /**
     * null when the text is not a JSON array of that type.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        try {
            // The parameterized type makes Gson build clazz instances for the elements instead of
            // its default maps.
            return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        } catch (JsonSyntaxException e) {
            Lg.e(TAG, "parseList: " + e.getMessage());
            return null;
        }
    }

    /**
     * The members of a JSON object; an empty map for null or text that is no object.
     */
    public static HashMap<String, String> transHashMap(String json) {
        JsonElement element = parse(json);
        // Arrays, plain values and unparsable text all give an empty map rather than null.
        return element != null && element.isJsonObject() ? toMap(element.getAsJsonObject()) : new HashMap<String, String>();
    }

    /**
     * One map per object of a JSON array; an empty list for text that is no array.
     */
    public static ArrayList<HashMap<String, String>> transHashMaps(String json) {
        return toMaps(parse(json));
    }

    /**
     * transHashMaps of the array held by the given member of a JSON object.
     */
    public static ArrayList<HashMap<String, String>> obtianFieldMaps(String json, String field) {
        JsonElement element = parse(json);
        // A missing member, or one that is not an array, yields an empty list.
        return toMaps(element != null && element.isJsonObject() ? element.getAsJsonObject().get(field) : null);
    }

    /**
     * The text of one member of a JSON object, or null.
     */
    public static String transValue(String json, String key) {
        // Also null when the key is absent or its value was JSON null.
        return transHashMap(json).get(key);
    }

    @SuppressWarnings("rawtypes")
    public static JSONArray transJsonArray(List<Map> list) {
        return new JSONArray(list);
    }

    /**
     * Null for null or unparsable text; callers treat both like an absent object.
     */
    private static JsonElement parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (JsonSyntaxException e) {
            Lg.e(TAG, "bad json: " + json);
            return null;
        }
    }

    private static ArrayList<HashMap<String, String>> toMaps(JsonElement element) {
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                // Items that are not objects (numbers, strings, nested arrays, nulls) are skipped,
                // so the list can be shorter than the array.
                if (item.isJsonObject()) {
                    maps.add(toMap(item.getAsJsonObject()));
                }
            }
        }
        return maps;
    }

    private static HashMap<String, String> toMap(JsonObject object) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                // Booleans become "true" or "false".
                map.put(entry.getKey(), value.getAsString());
            } else if (!value.isJsonNull()) {
                // Objects and arrays are kept as compact JSON text, e.g. {"a":1}. JSON null is the
                // only value dropped.
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
