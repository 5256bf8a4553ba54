package com.tencent.qt.sns.activity.info.competitions.topic.guess;

/**
 * 兑换信息
 */

public class ExchangeInfo {

    /**
     * All fields are display strings that GuessGoodsView shows without parsing.
     */
    public String goodsName; // 虚拟物品名称
    public String quantity; // 数量
    public String areaName; // 区名
    public String exchangeTime; // 兑换时间
    public String roleName; // 角色名
}
