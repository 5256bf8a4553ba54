/*
 * Holds the numeric activity id used for the general promotion.
 */
package com.tencent.qtcf.promotion;

public class PromotionIDs {
    public static final long GENERAL_PROMOTION_ID = 32410;
}
