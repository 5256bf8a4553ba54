// Stand-in for the ad SDK piece com.tencent.ads.service.AdException: an ad load that ends with an
// ErrorCode; AdService hands the code to the request's listener.
package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

public class AdException extends RuntimeException {
    private final ErrorCode errorCode;

    public AdException(ErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
