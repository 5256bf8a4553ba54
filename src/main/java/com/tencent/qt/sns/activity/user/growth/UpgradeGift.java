/*
 * Describes one level-up gift: its display data, a status from the GIFT_STATUS constants, and
 * optional reward parts. The gift and each nested reward class implement Serializable, so a whole
 * gift and whichever parts are set can be written out with Java serialization. Every class has a
 * toString for debug output, and the gift's toString nests the text of each part.
 */
package com.tencent.qt.sns.activity.user.growth;

import java.io.Serializable;

public class UpgradeGift implements Serializable {

    /**
     * Values for status below, with 1 meaning already claimed, 2 available and 3 locked.
     */
    public static final int GIFT_STATUS_ALREADY_GOT = 1;
    public static final int GIFT_STATUS_AVAILABLE = 2;
    public static final int GIFT_STATUS_LOCKED = 3;
    public static final int GIFT_STATUS_UN_REALEASE = 4;

    public String imgUrl;
    public String name;
    /**
     * A new gift starts as GIFT_STATUS_UN_REALEASE (4) until a status is assigned.
     */
    public int status = 4;
    public int id;
    public int level;
    public boolean needSelectArea = false;//是否需要选择区

    /**
     * Each reward part stays null unless set, and toString then prints "null" for it.
     */
    public Weapon weapon;
    public Integration integration;
    public LotteryAction action;
    public Coupon coupon;

    /**
     * Navigation target for a lottery gift, as a URL, a page name, or both left null.
     */
    public static class LotteryAction implements Serializable {
        public String gotoUrl = null;
        public String gotoPage = null;

        @Override
        public String toString() {
            return "LotteryAction{" +
                    "gotoUrl='" + gotoUrl + '\'' +
                    ", gotoPage='" + gotoPage + '\'' +
                    '}';
        }
    }

    public static class Weapon implements Serializable {
        public int id;
        public String name;

        @Override
        public String toString() {
            return "Weapon{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class Integration implements Serializable {
        /**
         * Both counts default to 0 when a reward is created without values.
         */
        public int count = 0;
        public int number = 0;

        @Override
        public String toString() {
            return "Integration{" +
                    "count=" + count +
                    ", number=" + number +
                    '}';
        }
    }

    public static class Coupon implements Serializable {
        public String code;
        public int number = 0;

        @Override
        public String toString() {
            return "Coupon{" +
                    "code='" + code + '\'' +
                    ", number=" + number +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Calls the nested parts' toString, so a set part appears as its own braced text, for
        // example Weapon{id=3, name='x'}.
        return "UpgradeGift{" +
                "imgUrl='" + imgUrl + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", id=" + id +
                ", level=" + level +
                ", needSelectArea=" + needSelectArea +
                ", weapon=" + weapon +
                ", integration=" + integration +
                ", action=" + action +
                ", coupon=" + coupon +
                '}';
    }
}
