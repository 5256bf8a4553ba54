/*
 * Holds one owned prop as a serializable value built from either of two server response types. The
 * warehouse PropsInfo fills id, code, subType, name, hero flag, expiry, icon id and jump type. The
 * wealth PropsInfo fills only id, code, name, expiry and extra_info, which leaves the other fields
 * at null, false or 0 and count at 1. equals and hashCode use code, name and expiry only, while
 * getUniqueId uses id and expiry, so two items can be equal yet have different unique ids.
 */
package com.tencent.qt.sns.mobile.v3.item;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.QueryCfWarehouseRsp;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMyShowWealthRes;
import com.tencent.qt.sns.mobile.v3.BattleUtils;

import java.io.Serializable;

public class PCWeaponItem implements Serializable {
    private String id;            // 物品id
    private String code;          // 配置id
    private String subType;
    private String name;          // 物品名称
    private boolean isHero;       // 是否英雄武器
    private long expireTime;      // 过期时间
    private String iconId;        // 贴图id
    /**
     * Starts at 1 in both constructors; only setCount changes it.
     */
    private int count = 1;        // 拥有数量
    private int jump_type;        // 打开状态

    private String extra_info;

    public PCWeaponItem(QueryCfWarehouseRsp.PropsInfo property) {
        id = property.item_id;
        code = property.item_code;
        subType = ByteStringUtils.utf8OrEmpty(property.sub_type);
        name = property.props_name;
        // The hero flag is true only when is_hero_type equals 1. Any other value, including 0,
        // gives false.
        isHero = isHero(NumberUtils.getIntValue(property.is_hero_type));
        expireTime = NumberUtils.getLongValue(property.props_expire_time);
        iconId = property.item_icon_id;
        jump_type = NumberUtils.getIntValue(property.jump_type);
    }

    public PCWeaponItem(QueryMyShowWealthRes.PropsInfo propsInfo) {
        id = propsInfo.item_id;
        code = propsInfo.item_code;
        name = propsInfo.props_name;
        // props_expire_time is parsed with NumberUtils.parseLongSafe here, where the warehouse
        // constructor uses getLongValue.
        expireTime = NumberUtils.parseLongSafe(propsInfo.props_expire_time);
        extra_info = propsInfo.extra_info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // plain PCWeaponItem.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PCWeaponItem that = (PCWeaponItem) o;
        // id, subType, isHero, iconId, count, jump_type and extra_info are ignored, so items that
        // differ only in those fields compare equal.
        if (expireTime != that.expireTime) {
            return false;
        }
        if (code != null ? !code.equals(that.code) : that.code != null) {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Folds the 64-bit expiry into an int by XORing its high and low halves. The hash uses the
        // same three fields as equals, so equal items hash alike.
        result = 31 * result + (int) (expireTime ^ (expireTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // extra_info is not part of this text.
        return "PCWeaponItem{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", subType='" + subType + '\'' +
                ", name='" + name + '\'' +
                ", isHero=" + isHero +
                ", expireTime=" + expireTime +
                ", iconId='" + iconId + '\'' +
                ", count=" + count +
                ", jump_type=" + jump_type +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHero() {
        return isHero;
    }

    private boolean isHero(int heroType) {
        return heroType == 1;
    }

    public void setHero(boolean isHero) {
        this.isHero = isHero;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getUniqueId() {
        // Joins id and expiry with a dash, so id "a" and expiry 90 give "a-90", and a null id
        // gives "null-90".
        return id + "-" + Long.toString(expireTime);
    }

    public String getImageUrl(int itemType) {
        // itemType is passed through to BattleUtils together with iconId. iconId stays null for
        // items built from the wealth response.
        String url = BattleUtils.getImageUrl(itemType, iconId);
        return url;
    }

	public String getExtra_info() {
		return extra_info;
	}

	public void setExtra_info(String extra_info) {
		this.extra_info = extra_info;
	}

}
