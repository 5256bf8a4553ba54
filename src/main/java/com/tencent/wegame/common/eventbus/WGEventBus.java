/*
 * Singleton that sends string topics to public methods marked with TopicSubscribe and passes
 * object events on to greenrobot EventBus. register finds methods by reflection, adds a handler
 * for each TopicSubscribe method whose topic is not empty, and registers with EventBus only when a
 * Subscribe method exists; unregister undoes both. post calls each handler of a topic on the
 * calling thread under the instance lock. postObject and postObjectSticky go straight to EventBus.
 */
package com.tencent.wegame.common.eventbus;

import android.text.TextUtils;

import com.tencent.common.log.TLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WGEventBus {

  /**
   * Maps each topic to its handlers in registration order; register, unregister and post all touch
   * it under the instance lock.
   */
  private Map<String, List<TopicSubscribeHandler>> topicHandler =
      new HashMap<String, List<TopicSubscribeHandler>>();

  public static WGEventBus getDefault() {
    return WGEventBusHolder.HOLDER;
  }

  private WGEventBus() {
  }

  public synchronized void register(Object subscriber) {

    // gather & init method info
    Class<?> subscriberClass = subscriber.getClass();
    // getMethods gives public methods only, inherited ones included, so annotated non-public
    // methods are never found.
    Method[] methods = subscriberClass.getMethods();

    // mark whether the subscriber has any @Subscribe method
    boolean isEventInject = false;

    for (Method method : methods) {
      // handle TopicSubscribe

      TopicSubscribe topicSubscribe = method.getAnnotation(TopicSubscribe.class);
      if (topicSubscribe != null && !TextUtils.isEmpty(topicSubscribe.topic())) {

        TopicSubscribeHandler topicInfo = new TopicSubscribeHandler();

        topicInfo.subscriber = subscriber;
        topicInfo.method = method;

        List<TopicSubscribeHandler> list = topicHandler.get(topicSubscribe.topic());
        if (list == null) {
          list = new ArrayList<TopicSubscribeHandler>();
          topicHandler.put(topicSubscribe.topic(), list);
        }

        // Duplicates are not checked: registering the same subscriber twice adds its handlers
        // twice, and each post then calls it twice.
        list.add(topicInfo);
      }

      // find event subscribe

      if (!isEventInject) {
        Subscribe subscribe = method.getAnnotation(Subscribe.class);
        if (subscribe != null) {
          isEventInject = true;
        }
      }
    }

    // register with EventBus only if @Subscribe methods exist
    if (isEventInject) {
      // EventBus throws for a subscriber with no Subscribe methods, which is why the flag gates
      // this call.
      EventBus.getDefault().register(subscriber);
    }
  }

  public synchronized  void unregister(Object subscriber) {

    // gather & init method info
    Class<?> subscriberClass = subscriber.getClass();
    Method[] methods = subscriberClass.getMethods();

    boolean isEventInject = false;

    // unregister
    for (Method method : methods) {
      // handle TopicSubscribe

      TopicSubscribe topicSubscribe = method.getAnnotation(TopicSubscribe.class);
      if (topicSubscribe != null && !TextUtils.isEmpty(topicSubscribe.topic())) {
        List<TopicSubscribeHandler> list = topicHandler.get(topicSubscribe.topic());

        if (list != null) {

          List<TopicSubscribeHandler> toRemove = new ArrayList<TopicSubscribeHandler>();

          for (TopicSubscribeHandler topicSubscribeHandler : list) {
            // Identity match, so every entry of this instance goes, duplicates included; the
            // emptied list stays in the map.
            if (topicSubscribeHandler.subscriber == subscriber) {
              toRemove.add(topicSubscribeHandler);
            }
          }

          // Removal happens after the loop because removing during iteration would throw
          // ConcurrentModificationException.
          list.removeAll(toRemove);
        }
      }

      // process Unsubscribe

      if (!isEventInject) {
        Subscribe subscribe = method.getAnnotation(Subscribe.class);
        if (subscribe != null) {

          isEventInject = true;
        }
      }
    }

    if (isEventInject) {
      EventBus.getDefault().unregister(subscriber);
    }
  }

  /**
   * 向订阅者同步发消息通知，在调用线程执行
   *
   */
  public void post(String topic) {
    post(topic, null);
  }

  public synchronized void post(String topic, Object object) {
    List<TopicSubscribeHandler> list = topicHandler.get(topic);

    if (list != null) {
      // A copy is iterated because a handler on this thread may call register or unregister, which
      // change the live list.
      for (TopicSubscribeHandler topicSubscribeHandler : new ArrayList<TopicSubscribeHandler>(list)) {
        try {
          // The method gets exactly one argument; one with another parameter count throws, and the
          // error is logged while the other handlers still run.
          topicSubscribeHandler.method.invoke(topicSubscribeHandler.subscriber, object);
        } catch (Exception e) {
          TLog.printStackTrace(e);
        }
      }
    }
  }

  public void postObject(Object object) {
    EventBus.getDefault().post(object);
  }

  public void postObjectSticky(Object object) {
    EventBus.getDefault().postSticky(object);
  }

  private static class TopicSubscribeHandler {
    public Object subscriber;
    public Method method;
  }

  private static class WGEventBusHolder {
    /**
     * Built on the first getDefault call, when the holder class loads.
     */
    private static WGEventBus HOLDER = new WGEventBus();
  }
}
