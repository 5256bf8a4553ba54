// Stand-in for the ad SDK piece com.tencent.ads.data.AdTagConstants: the ad-type tag sent in reports
// (Utils3.getTypeTag): TAG_BASE for a full ad, TAG_BASE_TAG_SUFFIX for a part of one.
package com.tencent.ads.data;

public class AdTagConstants {
    public static final String TAG_BASE = "video";
    public static final String TAG_SUFFIX = "part";
}
