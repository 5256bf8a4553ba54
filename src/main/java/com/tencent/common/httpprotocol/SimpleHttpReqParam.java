/*
 * Keeps the three values in final fields and returns them unchanged from the HttpReqParam getters.
 */
package com.tencent.common.httpprotocol;

import java.util.Map;

public class SimpleHttpReqParam implements HttpReqParam {

    public final String url;
    public final String cacheKey;
    public final Map<String, String> headers;

    public SimpleHttpReqParam(String url, String cacheKey, Map<String, String> headers) {
        this.url = url;
        this.cacheKey = cacheKey;
        this.headers = headers;
    }

    public SimpleHttpReqParam(String url, String cacheKey) {
        // Headers default to null, and postRequest passes that null to the downloader as it is.
        this(url, cacheKey, null);
    }

    public SimpleHttpReqParam(String url) {
        // The URL also serves as the cache key, so this constructor turns caching on whenever the
        // URL is non-empty.
        this(url, url, null);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
