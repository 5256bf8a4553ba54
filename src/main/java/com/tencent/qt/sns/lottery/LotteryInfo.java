package com.tencent.qt.sns.lottery;

import java.util.List;

/**
 * Draw state with its value range, refresh flag and props.
 */
public class LotteryInfo {

    public boolean available;

    public float minValue;

    public float maxValue;

    public long timestamp;

    public boolean refreshing;

    public List<GameProp> gameProps;
}
