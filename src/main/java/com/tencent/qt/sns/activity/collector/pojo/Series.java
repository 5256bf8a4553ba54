/*
 * Holds the data for one badge series as parsed from the collector HTTP responses: id, name, gift
 * flag, weapons, gifts, collection counts and a comment id. getId and getTitle are annotated
 * non-null and pass their fields through StringUtil.nullToEmpty. The list getters return new lists
 * with null entries removed, so callers can change those lists without touching the series.
 */
package com.tencent.qt.sns.activity.collector.pojo;

import android.support.annotation.NonNull;

import com.tencent.common.model.NonProguard;
import com.tencent.qt.base.share.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 徽章系列
 */
public class Series implements NonProguard {


    private String id; //系列id
    private String title; //系列名称
    private boolean gift; //是否有礼包
    private List<Weapon> goods;
    private List<SeriesGift> gifts;
    private int collect_type_num;
    private int collect_type_total_num;
    private int collect_weapon_num;
    /**
     * Exposed through getTotalCollectPointNum.
     */
    private int total_collect_num;
    private String comment_info;

    @NonNull
    public String getId() {
        return StringUtil.nullToEmpty(id);
    }

    @NonNull
    public String getTitle() {
        return StringUtil.nullToEmpty(title);
    }

    public boolean hasReward() {
        return gift;
    }

    @NonNull
    public List<Weapon> getWeaponList() {
        List<Weapon> result = new ArrayList<>();
        if (goods != null) {
            result.addAll(goods);
            result.removeAll(Collections.singleton(null));
        }
        return result;
    }

    @NonNull
    public List<SeriesGift> getGiftList() {
        List<SeriesGift> result = new ArrayList<>();
        if (gifts != null) {
            result.addAll(gifts);
            result.removeAll(Collections.singleton(null));
        }
        return result;
    }

    public int getCollectTypeNum() {
        return this.collect_type_num;
    }
    public int getCollectTypeTotalNum() {
        return this.collect_type_total_num;
    }
    public int getCollectWeaponNum(){
        return this.collect_weapon_num;
    }
    public int getTotalCollectPointNum(){
        return  this.total_collect_num;
    }
    /**
     * Returns comment_info as stored, which may be null.
     */
    public String getCommentId(){
        return comment_info;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Series{" + "id='")
                .append(id).append('\'')
                .append(", title='").append(title).append('\'')
                .append(", gift=").append(gift)
                .append(", goods=").append(goods)
                .append(", gifts=").append(gifts)
                .append(", collect_type_num=").append(collect_type_num)
                .append(", collect_type_total_num=").append(collect_type_total_num)
                .append(", collect_weapon_num=").append(collect_weapon_num)
                .append(", total_collect_num=").append(total_collect_num).append('}');
        return sb.toString();
    }
}
