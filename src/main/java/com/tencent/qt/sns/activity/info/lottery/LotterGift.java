/*
 * Plain data holder for a user's lottery state and the list of prize cells parsed from the lottery
 * page, with a factory for placeholder cells.
 */
package com.tencent.qt.sns.activity.info.lottery;

import java.util.List;

public class LotterGift {
    /**
     * 抽奖机会数
     */
    public int lotteryChance = 0;

    /**
     * 用户状态
     */
    public int status = 0;

    /**
     * 已抽奖次数
     */
    public int lotteryNum = 0;

    /**
     * 已邀请人数
     */
    public int inviteNum;

    /**
     * 从邀请里得到的抽奖机会上限
     */
    public int maxInviteLotteryNum;

    /**
     * 每次抽奖机会需要成功邀请的人数（服务端不下发，一次邀请得一次机会）
     */
    public int inviteNeeded = 1;

    /**
     * 奖品信息
     */
    public List<GiftItem> gifts = null;

    public static class GiftItem {
        /**
         * Stays true unless parseGiftItem reads all four required fields, so empty and failed
         * cells remain placeholders.
         */
        public boolean placeholder = true;
        /**
         * 失效日期
         */
        public String deadline;
        /**
         * 奖品图片
         */
        public String image;
        /**
         * 展示用的奖品图，缺省为 image
         */
        public String showImage;
        /**
         * 奖品ID
         */
        public String propId;
        /**
         * 奖品名
         */
        public String name;
    }

    /**
     * Returns a placeholder cell with every string null; used for the fixed empty slot and for any
     * prize that fails to parse.
     */
    public static GiftItem createEmptyItem() {
        GiftItem item = new GiftItem();
        return item;
    }

}
