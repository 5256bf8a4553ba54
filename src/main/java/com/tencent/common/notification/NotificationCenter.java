package com.tencent.common.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class NotificationCenter {

    private Map<Object, Object> subscribers = new HashMap<>();
    private Map<Object, Object> topicSubscribers = new HashMap<>();
    private Handler handler;
    private final Object lock = new Object();

    private NotificationCenter() {
        // Handler on the main looper, so anything posted to it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

}
