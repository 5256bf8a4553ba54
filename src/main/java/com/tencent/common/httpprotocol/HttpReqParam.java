/*
 * Describes one request for BaseJsonHttpProtocol: target URL, optional cache key and extra
 * headers.
 */
package com.tencent.common.httpprotocol;

import java.util.Map;

public interface HttpReqParam {

    /**
     * 获取请求链接地址
     */
    String getUrl();

    /**
     * 获取缓存的key<br>
     * null - 不使用缓存
     */
    String getCacheKey();

    /**
     * 获取当前http请求需要设置的HTTP头
     */
    Map<String, String> getHeaders();

}
