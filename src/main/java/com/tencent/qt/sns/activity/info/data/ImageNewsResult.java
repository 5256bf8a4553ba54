package com.tencent.qt.sns.activity.info.data;

import com.tencent.qt.sns.activity.info.NewsEntry;

import java.util.List;

/**
 * A parsed gallery list page. hasMore decides whether the loader advances its page.
 */
public class ImageNewsResult {

    public boolean hasMore;
    public List<NewsEntry> newsList;
    public List<ImageChannelInfo> channels;
}
