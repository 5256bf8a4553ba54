package com.tencent.ads.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ad-type tag that the ad reports carry. */
public class Utils3Test {

    @Test
    public void typeTwoIsTaggedWithTheBaseTag() {
        assertEquals("video_part", Utils3.getTypeTag(1, false));
        assertEquals("video", Utils3.getTypeTag(2, false));
    }
}
