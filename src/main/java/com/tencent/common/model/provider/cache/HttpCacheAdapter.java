/*
 * Expiring cache adapter for character-sequence keys that holds a model parser. Passing a Class
 * builds a Gson-based parser for it. The protected constructor leaves the parser null for
 * subclasses.
 */
package com.tencent.common.model.provider.cache;

import com.tencent.common.model.cache.ExpireCacheAdapter;
import com.tencent.common.model.protocol.GsonParser;
import com.tencent.common.model.protocol.ModelParser;

/**
 * Http系统缓存
 */

public class HttpCacheAdapter<P extends CharSequence,Content> implements ExpireCacheAdapter<P,Content> {

    private ModelParser parser;

    protected HttpCacheAdapter() {

    }

    public HttpCacheAdapter(Class clz) {
        this(new GsonParser(clz));
    }

    public HttpCacheAdapter(ModelParser parser) {
        this.parser = parser;
    }

}
