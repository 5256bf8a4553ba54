// Stand-in for the ad SDK piece com.tencent.ads.service.AdRequestListener: how an ad load ends, with
// a response or an error code.
package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

public interface AdRequestListener {
    void onResponse(AdResponse response);

    void onError(ErrorCode errorCode);
}
