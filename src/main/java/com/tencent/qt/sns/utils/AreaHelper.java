/*
 * Reads the area JSON array from the assets once and keeps it in a static field, then getChildren
 * walks it one level per call. Each country object holds its provinces under "children", and each
 * province holds its cities the same way. The parent's type picks the lookup: a country is
 * searched among the top-level entries, and any other type is searched for as a province code
 * inside every country. When the asset cannot be read or parsed, an empty array is returned but
 * not kept, so the next call tries the file again.
 */
package com.tencent.qt.sns.utils;

import android.content.Context;

import com.tencent.common.log.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The areas a user can set in the profile: countries, and for China its provinces and their
 * cities, read once from assets/data/area.json.
 */
public class AreaHelper {
    private static final String TAG = "AreaHelper";
    private static final String AREA_FILE = "data/area.json";

    public static class AreaItem implements Serializable {
        private static final long serialVersionUID = 1L;
        /** 1 city, 2 country, 3 province */
        public int type;
        public String name;
        public String code;
    }

    private static JSONArray countries;

    /**
     * The countries for a null parent, a country's provinces, or a province's cities; empty when
     * the parent has none.
     */
    public static List<AreaItem> getChildren(Context context, AreaItem parent) {
        List<AreaItem> items = new ArrayList<AreaItem>();
        JSONArray level = load(context);
        if (parent != null) {
            // Any type other than 2, including a city, has its code looked up as a province code
            // across all countries.
            level = parent.type == 2 ? childrenOf(level, parent.code) : provinceCities(level, parent.code);
        }
        // The children's type follows the parent's: none gives countries (2), a country gives
        // provinces (3), anything else gives cities (1).
        int type = parent == null ? 2 : (parent.type == 2 ? 3 : 1);
        // level is null when the parent code is not found or has no "children", which yields an
        // empty list.
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject area = level.optJSONObject(i);
            AreaItem item = new AreaItem();
            item.type = type;
            item.name = area.optString("name");
            item.code = area.optString("code");
            items.add(item);
        }
        return items;
    }

    private static JSONArray childrenOf(JSONArray areas, String code) {
        for (int i = 0; areas != null && i < areas.length(); i++) {
            JSONObject area = areas.optJSONObject(i);
            // The first entry with an equal code wins; optString gives "" for an entry without
            // one.
            if (area.optString("code").equals(code)) {
                return area.optJSONArray("children");
            }
        }
        return null;
    }

    private static JSONArray provinceCities(JSONArray countries, String provinceCode) {
        for (int i = 0; i < countries.length(); i++) {
            // A country without "children" passes null, which childrenOf treats as no match.
            JSONArray cities = childrenOf(countries.optJSONObject(i).optJSONArray("children"), provinceCode);
            if (cities != null) {
                return cities;
            }
        }
        return null;
    }

    private static synchronized JSONArray load(Context context) {
        if (countries == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(AREA_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                countries = new JSONArray(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                TLog.e(TAG, "cannot read " + AREA_FILE + ": " + e);
                // countries stays null here, so the next call reads the asset again.
                return new JSONArray();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return countries;
    }
}
