/*
 * Converts an org.json tree recursively. jsonObjToMap and jsonArrayToList convert each direct
 * entry through plain, and plain calls back into them for nested objects and arrays. The result
 * therefore holds only HashMaps, ArrayLists, nulls and the leaf values org.json stored, and the
 * recursion is as deep as the nesting. Key order is not kept, since the maps are HashMaps.
 */
package com.tencent.wegame.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns org.json values into plain maps and lists, all the way down; JSON null becomes null.
 */
public class JsonUtils {

    public static Map<String, Object> jsonObjToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, plain(object.get(key)));
        }
        return map;
    }

    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(plain(array.get(i)));
        }
        return list;
    }

    private static Object plain(Object value) throws JSONException {
        // JSONObject.NULL is a single sentinel object, so it is compared by identity; a map then
        // keeps the key with a null value.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return jsonObjToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return jsonArrayToList((JSONArray) value);
        }
        return value;
    }
}
