/*
 * One weapon of a series as parsed from the collector responses: its id, name, type, grade flag,
 * collection amount, quality and whether the user has it. The fields are only read, through the
 * getters.
 */
package com.tencent.qt.sns.activity.collector.pojo;

import com.tencent.common.model.NonProguard;
import com.tencent.qt.base.share.utils.StringUtil;

/**
 * 枪械
 */
public class Weapon implements NonProguard {

    private String id;
    private String goods_id;    //枪械id
    private String goods_name;  //枪械名称
    private int goods_type;    //枪械类型
    private boolean is_hero; //是否荣耀武器
    private int collect_num; //收集额度
    private int goods_quality; //枪械品质
    private boolean is_get; //用户是否获取到

    /**
     * The list proxy passes this id to MobileBattleUtils to build the weapon image URL. The stored
     * id goes through StringUtil.nullToEmpty first.
     */
    public String getWeaponId() {
        return StringUtil.nullToEmpty(goods_id);
    }
    public String getWeaponName() {
        return StringUtil.nullToEmpty(goods_name);
    }
    public int getWeaponType() {return goods_type;}
    public boolean isHeroGrade() {return is_hero;}
    public int getCollectNum() {return collect_num;}
    public int getQualityLevel() {return goods_quality;}
    public boolean isGet() {return is_get;}

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Weapon{" + "id='")
                .append(id).append('\'')
                .append(", goods_id='").append(goods_id).append('\'')
                .append(", goods_name='").append(goods_name).append('\'')
                .append(", goods_type=").append(goods_type)
                .append(", is_hero=").append(is_hero)
                .append(", collect_num=").append(collect_num)
                .append(", goods_quality=").append(goods_quality)
                .append(", is_get=").append(is_get).append('}');
        return sb.toString();
    }
}
