/*
 * Wraps one wiki entry's field map and its position, reading each value by key through JsonUtil on
 * every call instead of caching it. setData must run before any getter, because fields starts
 * unset. The int getters read the value as a string first and convert it with
 * NumberUtils.parseIntSafe.
 */
package com.tencent.qt.sns.mobile.wiki;

import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;

import java.util.List;
import java.util.Map;

public class WikiNormalItem {
    Map<String, Object> fields;
    int index;
    /**
     * Keeps the caller's map reference itself, so later changes to that map show through the
     * getters.
     */
    public void setData(Map<String, Object> fields, int index){
        this.fields = fields;
        this.index = index;

    }


    public String getGoodsId(){
        return JsonUtil.getString(fields, "goods_id");
    }

    public int getIndex(){
        return this.index;
    }

    public String getGoodsName(){
        return JsonUtil.getString(fields, "goods_name");
    }

    public String getType(){
        return JsonUtil.getString(fields, "type");
    }

    public String getDesc(){
        return JsonUtil.getString(fields, "desc");
    }

    public String getTimes(){
        return JsonUtil.getString(fields, "times");
    }

    /**
     * Price and image values come back as lists through JsonUtil.getList, unlike the single-string
     * fields.
     */
    public List<String> getPrices(){
        return JsonUtil.getList(fields, "price");
    }

    public List<String> getImages(){
        return JsonUtil.getList(fields, "image");
    }

    public int getHeroId(){
        String heroIdStr = JsonUtil.getString(fields, "hero");
        return NumberUtils.parseIntSafe(heroIdStr);
    }

    public int getLevel(){
        String levelStr = JsonUtil.getString(fields, "level");
        return NumberUtils.parseIntSafe(levelStr);
    }

    public int getCollectPoint(){
        String collectPointStr = JsonUtil.getString(fields, "collect_point");
        return NumberUtils.parseIntSafe(collectPointStr);
    }


}
