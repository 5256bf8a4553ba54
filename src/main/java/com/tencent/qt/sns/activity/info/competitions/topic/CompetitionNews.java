/*
 * Plain data holder for a competition topic: optional match, lists of news items and ads, and a
 * title; the nested items' fields are package-private.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import java.util.List;

public class CompetitionNews {
    public int id;
    public Competition competition;
    public List<news> news;
    public List<ads> ads;
    public String title;


    public static class news {
        String newsId;
        String pubDate;
        String title;
        String subtitle;
        String playCount;
        String imageUrl;
        String source;
        String url;
    }

    public static class ads {
        String adId;
        String adTitle;
        String adUrl;

    }
}
