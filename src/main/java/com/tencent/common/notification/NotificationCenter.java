package com.tencent.common.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {

    private Map<Object, Object> subscribers = new HashMap<>();
    private Map<Object, Object> topicSubscribers = new HashMap<>();
    private Handler handler;
    private final Object lock = new Object();

    protected NotificationCenter() {
        // Handler on the main looper, so anything posted to it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subscribes to events of exactly this class. Subscribing the same subscriber twice has no
     * further effect.
     */
    public <T> void subscribe(Class<T> eventClass, Subscriber<? super T> subscriber) {
        add(subscribers, eventClass, subscriber);
    }

    public <T> void unsubscribe(Class<T> eventClass, Subscriber<? super T> subscriber) {
        remove(subscribers, eventClass, subscriber);
    }

    /**
     * Subscribes to the notifications posted under this topic.
     */
    public void subscribe(String topic, TopicSubscriber<?> subscriber) {
        add(topicSubscribers, topic, subscriber);
    }

    public void unsubscribe(String topic, TopicSubscriber<?> subscriber) {
        remove(topicSubscribers, topic, subscriber);
    }

    /**
     * Hands the event to the subscribers of its class: at once on the main thread, and from any other
     * thread through the main looper, since subscribers update views.
     */
    @SuppressWarnings("unchecked")
    public void publish(Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(event);
            return;
        }
        for (Object subscriber : snapshot(subscribers, event.getClass())) {
            ((Subscriber<Object>) subscriber).onEvent(event);
        }
    }

    /**
     * Hands the event to the subscribers of its class on the main thread.
     */
    public void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                publish(event);
            }
        });
    }

    public void postEvent(Object event) {
        post(event);
    }

    /**
     * Hands the value to the subscribers of the topic on the main thread.
     */
    public void postEvent(String topic, Object value) {
        postNotification(topic, value);
    }

    @SuppressWarnings("unchecked")
    public void postNotification(final String topic, final Object value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object subscriber : snapshot(topicSubscribers, topic)) {
                    ((TopicSubscriber<Object>) subscriber).onEvent(topic, value);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void add(Map<Object, Object> map, Object key, Object subscriber) {
        if (key == null || subscriber == null) {
            return;
        }
        synchronized (lock) {
            List<Object> list = (List<Object>) map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            if (!list.contains(subscriber)) {
                list.add(subscriber);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void remove(Map<Object, Object> map, Object key, Object subscriber) {
        synchronized (lock) {
            List<Object> list = (List<Object>) map.get(key);
            if (list != null) {
                list.remove(subscriber);
                if (list.isEmpty()) {
                    map.remove(key);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> snapshot(Map<Object, Object> map, Object key) {
        synchronized (lock) {
            List<Object> list = (List<Object>) map.get(key);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

}
