/*
 * Adds a key-based cache to the socket protocols: saveToCache stores the raw reply Message in the
 * shared Pool under getCacheKey(param). loadFromCache reads it back and reparses it with
 * parseResponse. An empty or null key turns caching off for that param in both directions.
 */
package com.tencent.tgp.network;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.cache.Pool;

import java.io.Serializable;

public abstract class  CacheProtocol<Param, Result extends ProtocolResult> extends BaseProtocol<Param, Result> {

    @Override
    protected Result loadFromCache(Param param) {
        String cacheKey = getCacheKey(param);
        if (!TextUtils.isEmpty(cacheKey)) {
            // The stored object is cast back to Message; a cast or parse failure is logged and
            // treated as a cache miss.
            Serializable cache = (Serializable) Pool.Factory.getPool().get(cacheKey);
            if (cache != null) {
                try {
                    Message msg = (Message) cache;
                    return  parseResponse(param, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    TLog.warn("CacheProtocol","decode from cache",e);
                }
            }

        }
        return null;
    }

    @Override
    protected void saveToCache(Param param, Message msg) {
        String cacheKey = getCacheKey(param);
        if (!TextUtils.isEmpty(cacheKey)) {
            Pool.Factory.getPool().put(cacheKey,msg);
        }
    }

    /**
     * Must give equal keys for params whose replies can share a cache entry. Return empty to skip
     * caching.
     */
    protected abstract String getCacheKey(Param param);
}
