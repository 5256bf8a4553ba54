/*
 * One parsed page of game news: entries, ad items, and whether further pages exist.
 */
package com.tencent.qt.sns.activity.info.data;

import com.tencent.qt.sns.activity.info.NewsEntry;

import java.util.List;

public class NewsResult {
    public boolean hasMore;
    public List<NewsAdsInfo> adsList;
    public List<NewsEntry> newsList;
}
