/*
 * Holds one promotion entry: id, status, control word, extra JSON.
 */
package com.tencent.qtcf.promotion;

import org.json.JSONObject;

public class Promotion {
    public long activityId;
    public long status;
    public String control;

    public JSONObject extend;
}
