/*
 * Holds one weapon or item record that Gson fills from JSON, and turns its raw string fields into
 * values for display. Every price text requires a non-empty cointype. The price comes either from
 * the "reattr" list or from the flat price and expire fields, and getOtherPriceDescription covers
 * the list entries past the first. The numeric helpers parse weight and recoil as integers into
 * scores, feature_desc is split into picture URLs, and the image URL is built from type1 and code
 * through the shared battle utilities.
 */
package com.tencent.qt.sns.mobile.v3.item;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tencent.common.model.NonProguard;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * cf 在线道具对象
 */
public class PCWeaponWikiItem implements NonProguard {

    /**
     * Parsed as an integer by getStability.
     */
    private String recoil;

    private String accuracy;

    private String speed;
    private String power;
    /**
     * Parsed as an integer by getSpeedOfHoldGun.
     */
    private String weight;
    private String distance;
    private String field;
    private String hurt_desc;
    /**
     * Expected by getFeatuerPictureUrl to be a comma-separated list of http URLs; any other
     * content yields no picture list.
     */
    private String feature_desc;
    /**
     * Filled from the JSON key "reattr". getPriceDescription reads only entry 0, and
     * getOtherPriceDescription reads entry 1 onward.
     */
    @SerializedName(value = "reattr")
    private List<Price> priceList;
    //请不要修改以下任何的字段名称
    private String id;
    private String type1;
    private String type2;
    private String goods_url;
    private String bullet_num;
    private String goods_desc;
    private String name;
    /**
     * Gate for both price descriptions: when it is empty, getPriceDescription returns the fixed
     * fallback text and getOtherPriceDescription returns null.
     */
    private String cointype;
    private String code;
    private String magazine;
    private String tag;
    /**
     * Used together with price only when the "reattr" list is null or empty.
     */
    private String expire;
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getGoods_url() {
        return goods_url;
    }

    public void setGoods_url(String goods_url) {
        this.goods_url = goods_url;
    }

    public String getBullet_num() {
        return bullet_num;
    }

    public void setBullet_num(String bullet_num) {
        this.bullet_num = bullet_num;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getRecoil() {
        return recoil;
    }

    public void setRecoil(String recoil) {
        this.recoil = recoil;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getHurt_desc() {
        return hurt_desc;
    }

    public void setHurt_desc(String hurt_desc) {
        this.hurt_desc = hurt_desc;
    }

    public String getFeature_desc() {
        return feature_desc;
    }

    public void setFeature_desc(String feature_desc) {
        this.feature_desc = feature_desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCointype() {
        return cointype;
    }

    public void setCointype(String cointype) {
        this.cointype = cointype;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMagazine() {
        return magazine;
    }

    public void setMagazine(String magazine) {
        this.magazine = magazine;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public List<Price> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<Price> priceList) {
        this.priceList = priceList;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Builds "cointype-price-expire", taking the first list entry when the list has one and
     * otherwise the flat fields, which need a non-empty price. For example, cointype "X" with a
     * first entry of price "100" and expire "7" gives "X-100-7". Every other case gives the fixed
     * fallback text.
     */
    public String getPriceDescription() {
        if (!StringUtil.isEmpty(cointype)) {
            if (priceList != null && !priceList.isEmpty()) {
                return cointype + "-" + priceList.get(0).price + "-" + priceList.get(0).expire;
            } else if (!StringUtil.isEmpty(price)) {
                return cointype + "-" + price + "-" + expire;
            }
        }

        return "暂无";
    }

    /**
     * Joins list entries from index 1 onward as "price-expire" pairs separated by single spaces.
     * For example, entries (10,1), (20,7), (30,30) give "20-7 30-30". Returns null when cointype
     * is empty or the list has fewer than two entries.
     */
    public String getOtherPriceDescription() {
        if (!StringUtil.isEmpty(cointype) && priceList != null && priceList.size() >= 2) {
            StringBuffer sb = new StringBuffer(priceList.get(1).price + "-" + priceList.get(1).expire);
            for (int i = 2; i < priceList.size(); i++) {
                Price p = priceList.get(i);
                sb.append(" " + p.price + "-" + p.expire);
            }

            return sb.toString();
        }

        return null;
    }

    /**
     * Gson fills these private fields by reflection, and the enclosing class reads them directly,
     * which Java allows for a nested class.
     */
    public static class Price {
        private String price;
        private String expire;
    }

    /**
     * Maps weight onto a percentage: weight 30 gives (150-30)*100/150 = 80. Weights above 150 give
     * negative values, and the float result is truncated toward zero.
     */
    public int getSpeedOfHoldGun() {
        return (int) ((150f - NumberUtils.parseIntSafe(getWeight())) * 100 / 150f);
    }

    /**
     * Example: recoil 25 gives 75. A recoil above 100 gives a negative value.
     */
    public int getStability() {
        return 100 - NumberUtils.parseIntSafe(recoil);
    }

    /**
     * Returns null unless feature_desc starts with "http" and every comma-separated piece, once
     * trimmed, also starts with "http". A single piece that fails the check discards the whole
     * list. When every piece passes, the trimmed pieces are returned in their original order.
     */
    public List<String> getFeatuerPictureUrl() {
        List<String> featurePictureList = null;
        if (!TextUtils.isEmpty(feature_desc)) {
            String feature = this.feature_desc;
            if (feature.startsWith("http")) {
                String[] array = feature.split(",");
                if (array != null && array.length > 0) {
                    featurePictureList = new ArrayList<String>(array.length);
                    for (String str : array) {
                        if (str.trim().startsWith("http")) {
                            featurePictureList.add(str.trim());
                        } else {
                            featurePictureList = null;
                            break;
                        }
                    }
                }
            }
        }

        return featurePictureList;
    }

    /**
     * Turns the type1 name into a wealth type, then combines it with code to form the URL.
     */
    public String getImageUrl() {

        int wealthType = PCBattleCommon.getWealthTypeByName(type1);
        return BattleUtils.getImageUrl(wealthType, code);
    }
}
