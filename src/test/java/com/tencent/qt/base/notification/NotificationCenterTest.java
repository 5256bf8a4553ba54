/*
 * Checks NotificationCenter, a process-wide singleton: publish delivers at once to subscribers of
 * the event's exact class, while post and postEvent queue delivery on the main looper. Each test
 * removes its subscribers in a finally block, so a failed assertion does not leave listeners on
 * the shared instance for later tests.
 */
package com.tencent.qt.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.common.notification.Subscriber;
import com.tencent.common.notification.TopicSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's event bus: events go to the subscribers of their exact class, or of their topic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationCenterTest {

    static class ZoneChanged {
    }

    static class SpecialZoneChanged extends ZoneChanged {
    }

    @Test
    public void publishReachesEachSubscriberOfTheExactClassOnceUntilUnsubscribed() {
        NotificationCenter center = NotificationCenter.getInstance();
        List<Object> got = new ArrayList<>();
        Subscriber<ZoneChanged> subscriber = got::add;
        center.subscribe(ZoneChanged.class, subscriber);
        // Subscribing the same subscriber twice must still deliver each event once; the assertion
        // below expects one entry, not two.
        center.subscribe(ZoneChanged.class, subscriber);
        try {
            ZoneChanged event = new ZoneChanged();
            center.publish(event);
            // A subclass event does not reach subscribers of its superclass, so got keeps only the
            // first event.
            center.publish(new SpecialZoneChanged());
            assertEquals(Arrays.asList(event), got);
        } finally {
            center.unsubscribe(ZoneChanged.class, subscriber);
        }
        // After unsubscribe, a further publish adds nothing: got stays at size 1.
        center.publish(new ZoneChanged());
        assertEquals(1, got.size());
    }

    @Test
    public void postedEventsAndTopicsArriveLaterOnTheMainThread() {
        NotificationCenter center = NotificationCenter.getInstance();
        List<String> got = new ArrayList<>();
        Subscriber<ZoneChanged> subscriber = e -> got.add("event on " + Thread.currentThread().getName());
        TopicSubscriber<Integer> topicSubscriber = (topic, value) -> got.add(topic + "=" + value);
        center.subscribe(ZoneChanged.class, subscriber);
        center.subscribe("zone", topicSubscriber);
        try {
            center.post(new ZoneChanged());
            center.postEvent("zone", 12);
            center.postEvent("other", 13);
            // post and postEvent only queue work: nothing arrives until the main looper runs.
            assertTrue(got.isEmpty());

            // Running the queued tasks delivers the class event on the main looper's thread and
            // the "zone" topic value; the "other" topic has no subscriber and adds nothing.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("event on " + Looper.getMainLooper().getThread().getName(), "zone=12"), got);
        } finally {
            center.unsubscribe(ZoneChanged.class, subscriber);
            center.unsubscribe("zone", topicSubscriber);
        }
    }
}
