/*
 * toMap and toList recurse through fromJson: each nested object becomes a HashMap and each array
 * an ArrayList. toJson walks back the other way, also recursively. A null argument gives an empty
 * map or list, not null. A JSONObject.NULL value turns into null and back into JSONObject.NULL.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns json objects and arrays into plain maps and lists (nested ones too) and back.
 * JSONObject.NULL becomes null.
 */
public class JsonHelper {

    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (object == null) {
            return map;
        }
        // Keys go into a HashMap, so their order in the JSON is not kept.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.opt(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.opt(i)));
        }
        return list;
    }

    /**
     * Does the same as toMap.
     */
    public static Map<String, Object> parse(JSONObject object) {
        return toMap(object);
    }

    /**
     * A map becomes a JSONObject, a collection or array a JSONArray, null JSONObject.NULL;
     * other values stay as they are.
     */
    @SuppressWarnings("unchecked")
    public static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                try {
                    json.put(entry.getKey(), toJson(entry.getValue()));
                } catch (JSONException e) {
                    // a null key or a NaN number is left out
                }
            }
            return json;
        }
        // Any Iterable, not only a List, becomes an array.
        if (value instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object item : (Iterable<Object>) value) {
                json.put(toJson(item));
            }
            return json;
        }
        // Primitive arrays such as int[] are not Object[], so they fall through and come back
        // unchanged.
        if (value instanceof Object[]) {
            JSONArray json = new JSONArray();
            for (Object item : (Object[]) value) {
                json.put(toJson(item));
            }
            return json;
        }
        // Strings, numbers, booleans and json values pass through as they are.
        return value;
    }

    private static Object fromJson(Object json) {
        // Both a missing value and JSONObject.NULL give null, so the map keeps the key with a null
        // value.
        if (json == null || json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        }
        return json;
    }
}
