/*
 * Receives a request's result: a JSON object as a map, a JSON array as a list, or an error code
 * and message.
 */
package com.tencent.wegame.common.protocol.commonhttp;

import java.util.List;
import java.util.Map;

public interface CommonHttpProtocolCallback {

    void onSucceeded(Map<String, Object> stringObjectMap, boolean isFromCache);

    void onSucceeded(List list, boolean isFromCache);

    void onFailed(int errCode, String errMsg);
}
