// Stand-in for the ad SDK piece com.tencent.ads.utility.QueryEncoder, which turned the joined,
// URL-encoded report query into the SDK's own wire form. That form is not reproduced: the query
// passes as it is (reports are queued and dropped by the stand-in AdManager anyway).
package com.tencent.ads.utility;

public class QueryEncoder {
    public static String encode(String query) {
        return query;
    }
}
