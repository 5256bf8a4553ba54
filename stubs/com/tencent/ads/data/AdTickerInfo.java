// Stand-in for the ad SDK piece com.tencent.ads.data.AdTickerInfo: one ticker entry of an ad
// response. AdPlayController keeps lists of them in a serialized AdPlayInfo, so it is Serializable.
package com.tencent.ads.data;

import java.io.Serializable;

public class AdTickerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
