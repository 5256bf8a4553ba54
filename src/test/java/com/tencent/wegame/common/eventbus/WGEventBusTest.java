/*
 * Registers objects with @TopicSubscribe methods on the bus from WGEventBus.getDefault(), posts
 * values under topics, and checks which values each subscriber recorded. Each round unregisters
 * its subscribers in a finally block, so they are removed even when a post throws, and later posts
 * no longer reach them.
 */
package com.tencent.wegame.common.eventbus;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Topic events of the wegame modules: posted values reach the annotated methods of registered objects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WGEventBusTest {

    public static class Screen {
        final List<Object> got = new ArrayList<>();

        @TopicSubscribe(topic = "comment_posted")
        public void onCommentPosted(Object value) {
            got.add(value);
        }
    }

    public static class BrokenScreen {
        @TopicSubscribe(topic = "comment_posted")
        public void onCommentPosted(Object value) {
            // Throws on every delivery, yet the test expects Screen to record both values, so a
            // subscriber that throws must not stop the bus from serving the others.
            throw new IllegalStateException("broken subscriber");
        }
    }

    public static class OneShotScreen {
        final List<Object> got = new ArrayList<>();

        @TopicSubscribe(topic = "comment_posted")
        public void onCommentPosted(Object value) {
            got.add(value);
            // Unregisters itself from inside a delivery; the test expects it to record only "c2"
            // while the other subscriber still gets both values.
            WGEventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void topicValueReachesEachRegisteredSubscriberDespiteAFailingOneUntilUnregistered() {
        WGEventBus bus = WGEventBus.getDefault();
        BrokenScreen broken = new BrokenScreen();
        Screen screen = new Screen();
        bus.register(broken);
        bus.register(screen);
        try {
            bus.post("comment_posted", "c1");
            // Screen subscribes only to "comment_posted", so "x" must not appear in its list.
            bus.post("other_topic", "x");
            // A post with no value reaches the subscriber as null, as the expected list ["c1",
            // null] shows.
            bus.post("comment_posted");
        } finally {
            bus.unregister(broken);
            bus.unregister(screen);
        }
        // Both subscribers are unregistered by now, so "after" must reach neither.
        bus.post("comment_posted", "after");

        assertEquals(Arrays.asList("c1", null), screen.got);

        // A subscriber that unregisters itself while handling the value leaves the others served.
        OneShotScreen oneShot = new OneShotScreen();
        Screen other = new Screen();
        bus.register(oneShot);
        bus.register(other);
        try {
            bus.post("comment_posted", "c2");
            bus.post("comment_posted", "c3");
        } finally {
            // oneShot is not unregistered here because it removes itself during the first post.
            bus.unregister(other);
        }
        assertEquals(Arrays.asList("c2"), oneShot.got);
        assertEquals(Arrays.asList("c2", "c3"), other.got);
    }
}
