package com.tencent.qt.sns.activity.info.competitions.topic;

import com.tencent.qt.sns.utils.UrlUtil;

/**
 * Builds the full url of a topic or comment cgi path on the news server.
 */
public class TopicUrlUtil {

    public static String buildUrl(String path) {
        return UrlUtil.resolveUrl(path);
    }
}
