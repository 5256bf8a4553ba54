package com.tencent.wegame.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for this run, the data of the topics that comments are written on, by app id and
 * topic id.
 */
public class TopicDataUtils {

    private static final TopicDataUtils instance = new TopicDataUtils();

    private final Map<String, Object> topics = new HashMap<>();

    public static TopicDataUtils getInstance() {
        return instance;
    }

    public synchronized void setTopicDataByTopicId(int appId, String topicId, Object data) {
        topics.put(appId + "/" + topicId, data);
    }

    public synchronized Object getTopicDataByTopicId(int appId, String topicId) {
        return topics.get(appId + "/" + topicId);
    }
}
