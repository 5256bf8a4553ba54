/*
 * Runs a PageCounter with a page size of 10 against a total of 25 and records each page request as
 * "start+number". The order of calls is request, then set the total, then count the received
 * items, then ask for the next page. The start follows the received count, the number stays at the
 * page size, and reset brings the start back to 0.
 */
package com.tencent.qtcf.protomessager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paging of the proto lists: the next page starts after the items received, until the total. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageCounterTest {

    @Test
    public void pagesFollowTheReceivedItemsUntilTheTotalAndStartOverOnReset() {
        final List<String> requested = new ArrayList<>();
        // The constructor argument is the page size that every request below carries, even the
        // last one, when only 5 items remain.
        PageCounter counter = new PageCounter(10) {
            @Override
            protected void requestPage(int start, int number) {
                requested.add(start + "+" + number);
            }
        };

        assertFalse(counter.requestNextPage()); // no total known before the first page
        // The first request starts at 0, before any total is known.
        counter.performRequest();
        counter.setTotalNumber(25);
        counter.increaseIndex(10);
        // Ten received out of 25, so a next page is asked for starting at 10.
        assertTrue(counter.requestNextPage());
        counter.increaseIndex(10);
        assertTrue(counter.requestNextPage());
        counter.increaseIndex(5);
        // Twenty-five received equals the total, so there is no next page and nothing is recorded.
        assertFalse(counter.requestNextPage());
        counter.reset();
        // After the reset the request starts again at 0, not at 25.
        counter.performRequest();

        assertEquals(Arrays.asList("0+10", "10+10", "20+10", "0+10"), requested);
    }
}
