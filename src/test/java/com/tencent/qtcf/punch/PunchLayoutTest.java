/*
 * Adds one rectangular hole with a click listener to a PunchLayout and sets an outside-click
 * listener. It then sends three taps straight to onTouchEvent, one inside the hole and two just
 * beside it. The listeners append to one shared buffer, so a single assertion checks both which
 * listener fired and how many times.
 */
package com.tencent.qtcf.punch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mission guide's hole: a tap inside it fires its listener, a tap beside it is an outside click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PunchLayoutTest {

    /**
     * The buffer records the order of the listener calls; it is per instance, so each test starts
     * empty.
     */
    private final StringBuilder fired = new StringBuilder();

    @Test
    public void aRectHoleTakesOnlyTapsWithinItsBounds() {
        PunchLayout layout = new PunchLayout(RuntimeEnvironment.getApplication());
        // Judging by the taps below, the hole spans x 500 to 700 and y 800 to 900.
        layout.addRect(500, 800, 700, 900, new PunchLayout.OnPunchClickListener() {
            @Override
            public void onClick() {
                fired.append("hole ");
            }
        });
        layout.setOnPunchOutSideClickListener(new PunchLayout.OnPunchOutSideClickListener() {
            @Override
            public void onOutsideClick() {
                fired.append("outside ");
            }
        });

        // This tap is at the middle of the hole, so the hole's listener fires.
        tap(layout, 600, 850);
        tap(layout, 600, 1000); // below the hole
        tap(layout, 900, 850); // right of the hole

        // Each tap fires exactly one listener: the hole's for the inside tap and the outside
        // listener for each of the other two.
        assertEquals("hole outside outside ", fired.toString());
    }

    /**
     * A tap is a down event followed by an up event at the same point and time, with no meta
     * state.
     */
    private static void tap(PunchLayout layout, float x, float y) {
        long now = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
