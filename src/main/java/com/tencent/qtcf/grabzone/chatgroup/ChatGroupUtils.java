/*
 * Builds a JSON string with the uuid and the distance divided by 1000, formatted to two decimals
 * with a dot, e.g. 1234 becomes "1.23"; returns null if JSON building fails.
 */
package com.tencent.qtcf.grabzone.chatgroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ChatGroupUtils {

    public static String buildChatGroupParams(String uuid, double distance) {
        String params = null;
        JSONObject json = null;
        try {
            double dis = distance;
            if (distance != 0) {
                dis = distance / 1000;
            }
            json = new JSONObject();
            json.put("distance", String.format(Locale.US, "%.2f", dis));
            json.put("uuid", uuid);
            params = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
