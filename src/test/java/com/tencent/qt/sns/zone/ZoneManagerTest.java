/*
 * Checks that the zone saved for an account survives a second pool initialisation, which stands
 * for the next start. Each of two accounts keeps its own zone, and an account with nothing saved
 * reads zone 0.
 */
package com.tencent.qt.sns.zone;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.tgp.cache.PoolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The zone a user chose last is opened again at the next start, per account, with its tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoneManagerTest {

    @Test
    public void lastChosenZoneIsRememberedPerAccountAcrossStarts() {
        PoolManager.init(RuntimeEnvironment.getApplication(), null, false);
        ZoneManager.saveChosenZone(2, "10001");
        ZoneManager.saveChosenZone(3, "10002");

        // Initialised again over the same application. The reads after this come from what the two
        // saves left, not from the earlier run's state.
        PoolManager.init(RuntimeEnvironment.getApplication(), null, false); // the next start
        assertEquals(2, ZoneManager.readLastZone("10001"));
        assertEquals(3, ZoneManager.readLastZone("10002"));
        assertEquals(0, ZoneManager.readLastZone("10003"));
        // Zone 2 maps to tab 22, and the unsaved account's zone 0 maps to tab 21.
        assertEquals(22, ZoneManager.getTabIdForZone(ZoneManager.readLastZone("10001")));
        assertEquals(21, ZoneManager.getTabIdForZone(ZoneManager.readLastZone("10003")));
    }
}
