package com.tencent.qt.sns.activity.info.data;

import com.tencent.qt.sns.activity.info.NewsEntry;

/**
 * A news entry shown as an ad slide, with the recommendation fields its click report sends back.
 */
public class NewsAdsInfo extends NewsEntry {
    public String algoType;
    public String recommendId;
    public String actionId;
    public String posId;
    public String items;
}
