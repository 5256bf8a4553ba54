/*
 * Context whose parameters live in a mutable string-keyed HashMap; getParams hands out that live
 * map, so callers change the context in place.
 */
package com.tencent.common.model.provider.base;

import com.tencent.common.model.provider.IContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供调度器上下文信息
 */

public class DefaultContext implements IContext {


    private Map<String,Object> map = new HashMap<>();

    public DefaultContext() {
    }

    /**
     * Copies the other context's parameters into a new map, so later puts on either context do not
     * appear in the other; the values themselves are shared.
     */
    public DefaultContext(IContext context) {
        this.map = new HashMap<String,Object> (context.getParams());
    }

    @Override
    public Map<String, Object> getParams() {
        return map;
    }

    @Override
    public String toString() {
        return "DefaultContext{" +
                "map=" + map +
                '}';
    }
}
