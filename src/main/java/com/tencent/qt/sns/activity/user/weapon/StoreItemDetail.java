/*
 * Extends a StoreItem with weapon stat indices, a description, feature image URLs and a list of
 * prices. It turns these into display values. The constructor copies the listing fields, and
 * StoreItemProfile.parseDetail fills the rest from JSON.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.text.TextUtils;

import com.tencent.qt.base.share.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreItemDetail extends StoreItem {
    public String description;
    public int equip_power_index;
    public int equip_accurate_index;
    public int equip_recoil_index;
    public int equip_speed_index;
    public int equip_weight_index;
    public int equip_distance_index;
    public int equip_range_index;
    public String equip_capacity;
    public String equip_magazine;

    public ArrayList<Price> priceList; // 多价格列表

    public String featureDesc;

    /**
     * Copies the listing fields, but leaves id and tag at their defaults.
     */
    public StoreItemDetail(StoreItem item) {
        this.uuid = item.uuid;
        this.areaId = item.areaId;
        this.name = item.name;
        this.mType = item.mType;
        this.category = item.category;
        this.price = item.price;
        this.mType = item.mType;
        this.cointype = item.cointype;
        this.expire = item.expire;
        this.code = item.code;
        this.power = item.power;
    }

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Derives a 0 to 100 speed from weight over a 150 scale. For example, weight 30 gives (150 -
	 * 30) * 100 / 150 = 80, and weights above 150 give negative values.
	 */
	public int getSpeedOfHoldGun() {
        return (int)((150 - equip_weight_index) * 100.f / 150);
    }

	/**
	 * Uses the first price entry when one exists and falls back to this item's own price. Both
	 * give "cointype-price-expire". The result is "暂无" when the coin type or both prices are
	 * missing.
	 */
	@Override
	public String getPriceDescription() {
		if (!StringUtil.isEmpty(this.cointype)) {
            if (priceList != null && !priceList.isEmpty()) {
                return this.cointype + "-" + priceList.get(0).price + "-" + priceList.get(0).expire;
            } else if(!StringUtil.isEmpty(this.price)) {
                return this.cointype + "-" + this.price + "-" + this.expire;
            }
		}
		return "暂无";
	}

	/**
	 * Joins the price entries from the second one onward as space-separated "price-expire" pairs.
	 * For example, three entries give "p1-e1 p2-e2". Returns null with fewer than two entries or
	 * no coin type.
	 */
	public String getOtherPriceDescription() {
		if (!StringUtil.isEmpty(this.cointype) && priceList != null && priceList.size() >= 2) {
            StringBuffer result = new StringBuffer(priceList.get(1).price + "-" + priceList.get(1).expire);
            for (int i = 2; i < priceList.size(); i++){
                Price p = priceList.get(i);
                result.append(" " + p.price + "-" + p.expire);
            }
            return result.toString();
		}
		return null;
	}

	/**
	 * Splits the comma-separated URL list and returns null for the whole list if any trimmed part
	 * does not start with "http". The first check runs on the untrimmed string.
	 */
	public List<String> getFeatuerPictureUrl() {
		if (TextUtils.isEmpty(this.featureDesc))
			return null;
        String featureUrls = this.featureDesc;
        if (!featureUrls.startsWith("http"))
            return null;
		String[] urls = featureUrls.split(",");
		if (urls == null || urls.length <= 0)
			return null;
		List<String> featureUrlList = new ArrayList<String>(urls.length);
		for (String url : urls) {
            String trimedUrl = url.trim();
            if(!trimedUrl.startsWith("http"))
                return  null;
            featureUrlList.add(trimedUrl);
		}

		return featureUrlList;
	}

	public static class Price implements Serializable{
		public String price;
		public String expire;
	}

    /**
     * Formats as magazine/capacity, such as "30/90". When both are missing from the JSON the
     * parser's defaults give "0/".
     */
    public String getCapacityDescription() {
		return equip_magazine + "/" + equip_capacity;
    }

    /**
     * Stability is 100 minus recoil; recoil 25 gives 75.
     */
    public int getStability() {

        return 100 - equip_recoil_index;
    }
}
