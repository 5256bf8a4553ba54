package com.tencent.qt.sns.lottery;

import java.util.List;

/**
 * Draw state: limited-time flag and remaining seconds, single and ten-draw prices, props, and whether
 * more props follow.
 */
public class LotteryInfo {

    /** 是否限时抽奖 */
    public boolean isLimited;

    /** 限时抽奖剩余秒数 */
    public long remainSeconds;

    public float oncePrice;

    public float tenPrice;

    public List<GameProp> props;

    public boolean hasNext;
}
