/*
 * Implements every callback method as a no-op, so callers override only the result shapes they
 * expect, and any other result is silently ignored.
 */
package com.tencent.wegame.common.protocol.commonhttp;

import java.util.List;
import java.util.Map;

public class CommonHttpProtocolCallbackAdapter implements CommonHttpProtocolCallback {

    public void onSucceeded(Map<String, Object> stringObjectMap, boolean isFromCache) {

    }

    public void onSucceeded(List list, boolean isFromCache) {

    }

    public void onFailed(int errCode, String errMsg) {

    }
}
