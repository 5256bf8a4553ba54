// Stand-in for the ad SDK piece com.tencent.ads.data.AdType: constants of ad requests. SOURCE names
// the sender in reports; DEFAULT_BASE_URL is the platform base a request starts with, empty here
// since the stand-in contacts no ad server.
package com.tencent.ads.data;

public class AdType {
    public static final String SOURCE = "sdk";
    public static final String DEFAULT_BASE_URL = "";
}
