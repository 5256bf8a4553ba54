/*
 * Detail result for one series: the weapon items from the base class, plus the series totals,
 * gifts, comment id and title that the detail proxy copies from the first Series.
 */
package com.tencent.qt.sns.activity.collector.pojo;

import com.tencent.dslist.ItemListResult;

import java.util.List;

/**
 *
 * collector zone weapon list
 */

public class SeriesItemListResult extends ItemListResult {

    public List<SeriesGift> giftList;
    public int collectTypeNum;
    public int collectTypeTotalNum;
    public int collectWeaponNum;
    public int totalCollectPointNum;
    public String commentId;
    public String title;

    public SeriesItemListResult() {
    }
}
