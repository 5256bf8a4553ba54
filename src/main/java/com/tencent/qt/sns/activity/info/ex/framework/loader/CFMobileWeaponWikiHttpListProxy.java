/*
 * Loads the mobile weapon wiki list. buildUrl asks for entries newer than the timestamp the parent
 * class keeps in ACache. The parent's download step picks either the fresh body or the cached one,
 * and parseRawJson turns that JSON into items on the Param. Parsing also replaces the process-wide
 * name tables in MobileWikiCommon whenever the response carries non-empty "weapon_types" or
 * "currency_types" objects, so later readers of those tables see the names from the latest load.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.mobile.wiki.MobileWikiCommon;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CFMobileWeaponWikiHttpListProxy<T extends GetInfoItemListProxy.Param> extends CFMobileWikiItemListProxy<T> {

    /**
     * Key of the item array that parseRawJson reads; the parent's download step checks the literal
     * "list" on its own, so the two must agree.
     */
    protected String getListKey() {
        return "list";
    }

    /**
     * Key parseRawJson reads for nextCursor; when it is absent, nextCursor defaults to 0.
     */
    protected String getTimestampKey() {
        return "last_timestamp";
    }

    /**
     * A null object gives an empty map, and pairs with an empty key or value are dropped. An
     * exception during iteration keeps the pairs collected so far.
     */
    private HashMap<String, String> parseStringMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (object != null) {
            try {
                Iterator<String> iterator = object.keys();
                while (iterator != null && iterator.hasNext()) {
                    String key = iterator.next();
                    String value = object.getString(key);
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        map.put(key, value);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * param.result is set to 0 only as the last step. Any exception, for instance getString
     * throwing on a missing "svr_time", leaves result at its earlier value (ProtocolResult starts
     * it at -1), so onRawJsonGot reports failure.
     */
    @Override
    protected void parseRawJson(T param, String body, InfoItemBuilder itemBuilder) {
        try {
            JSONObject json = new JSONObject(body);
            Map<String, Object> jsonMap = JsonHelper.toMap(json);
            List<Map<String, Object>> list = JsonUtil.getMapList(jsonMap, getListKey(), null);
            List<BaseInfoItem> items = buildItems(NumberUtils.parseLongSafe(json.getString("svr_time")), itemBuilder, list, new ArrayList<BaseInfoItem>());
            param.itemList = items;
            HashMap<String, String>weaponNames = parseStringMap(json.optJSONObject("weapon_types"));
            HashMap<String, String> currencyNames = parseStringMap(json.optJSONObject("currency_types"));
            // Only a non-empty table replaces the shared one, so a response without these objects
            // keeps the names from an earlier load.
            if(weaponNames != null && weaponNames.size() > 0) {
                MobileWikiCommon.weaponNames = weaponNames;
            }
            if(currencyNames != null && currencyNames.size() > 0) {
                MobileWikiCommon.currencyNames = currencyNames;
            }
            HashMap<String, Object> serverInfo = new HashMap<>();
            serverInfo.put("svr_time", json.getString("svr_time"));
            param.serverInfo = serverInfo;
            param.nextCursor = JsonUtil.getInteger(jsonMap, getTimestampKey(), 0);
            param.result = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected List<BaseInfoItem> buildItems(long svr_time, InfoItemBuilder itemBuilder, List<Map<String, Object>> jsonMaps, List<BaseInfoItem> dest) {
        List<BaseInfoItem> items = new ArrayList<BaseInfoItem>();
        if(jsonMaps != null) {
            try {
                for(Map<String, Object>map:jsonMaps) {
                    // Each entry map is changed in place so that itemBuilder.createItem sees the
                    // zone, the builder type and the server time next to the server's own fields.
                    map.put("NEWS_CONST_APP_ZONE_KEY", 2);
                    map.put("itembuilder_type", "cf_mobile_weapon_wiki");
                    map.put("svr_time", svr_time);
                    BaseInfoItem item = itemBuilder.createItem(map);
                    if (item != null) {
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, and the items built before it are still returned.
                TLog.e("CFMobileWeaponWikiHttpListProxy", e.getMessage());
            }
        }
        return items;
    }

    /**
     * Unlike the base class, this sends neither version nor cursor: the only query added is
     * "last_time" from the cached timestamp ("0" when none), and the result goes through
     * UrlUtil.resolveUrl. Any exception leaves url null, which request turns into a failure
     * callback.
     */
    @Override
    protected String buildUrl(T param) {
        String url = null;
        if (param != null) {
            try {
                Uri.Builder builder = Uri.parse(GetInfoItemListProxy.UrlBuilder.getUrl(param.extra, null)).buildUpon()
                        .appendQueryParameter("last_time", loadLastTimestamp());
                url = UrlUtil.resolveUrl(builder.build().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
}
