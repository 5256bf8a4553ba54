/*
 * Checks, under Robolectric with a plain Application, how IMIdUtils builds and splits chat ids.
 * Pair keys, in underscore and colon form, must not depend on argument order, and each must yield
 * the other member's id for either member. Prefix and suffix are the first two
 * underscore-separated parts of an id.
 */
package com.tencent.sns.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ids of private chats: one key for the pair of users, from which each side finds the other. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMIdUtilsTest {

    @Test
    public void pairKeyIsTheSameFromBothSidesAndGivesEachTheOtherParty() {
        String key = IMIdUtils.joinIdsUnderscore("144115", "2882");
        assertEquals(key, IMIdUtils.joinIdsUnderscore("2882", "144115"));
        assertEquals("2882", IMIdUtils.getOtherIdUnderscore(key, "144115"));
        assertEquals("144115", IMIdUtils.getOtherIdUnderscore(key, "2882"));
        // An id that is not in the key gives the empty string, not either member.
        assertEquals("", IMIdUtils.getOtherIdUnderscore(key, "999"));

        String colonKey = IMIdUtils.joinIdsColon("144115", "2882");
        assertEquals(colonKey, IMIdUtils.joinIdsColon("2882", "144115"));
        assertEquals("2882", IMIdUtils.getOtherIdColon(colonKey, "144115"));
        assertEquals("144115", IMIdUtils.getOtherIdColon(colonKey, "2882"));
    }

    @Test
    public void prefixAndSuffixAreTheFirstTwoPartsOfAnId() {
        assertEquals("group", IMIdUtils.getPrefixId("group_42_x"));
        assertEquals("42", IMIdUtils.getSuffixId("group_42_x"));
        // An id with no underscore is its own prefix and has an empty suffix; a null id gives an
        // empty prefix.
        assertEquals("solo", IMIdUtils.getPrefixId("solo"));
        assertEquals("", IMIdUtils.getSuffixId("solo"));
        assertEquals("", IMIdUtils.getPrefixId(null));
    }
}
