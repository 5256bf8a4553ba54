/*
 * Wraps one camp's JSON map and reads its fields by key; getNum parses the "num" string into an
 * int.
 */
package com.tencent.qt.sns.chatroom.competition;

import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;

import java.util.Map;

public class CampInfo {
    /**
     * Must be set before any getter is called.
     */
    Map<String, Object> data;

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public String getId() {
        return JsonUtil.getString(data, "id");
    }

    public String getName() {
        return JsonUtil.getString(data, "name");
    }

    public String getImageUrl() {
        return JsonUtil.getString(data, "image_url");
    }

    public int getNum() {
        // Parsing goes through parseIntSafe, so a missing or non-numeric count yields that
        // helper's fallback.
        return NumberUtils.parseIntSafe(JsonUtil.getString(data, "num"));
    }
}
