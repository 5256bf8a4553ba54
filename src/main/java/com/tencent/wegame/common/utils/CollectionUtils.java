/*
 * A null collection or map counts as empty, so callers cover both cases with one call; each
 * overload only adds the null check before isEmpty.
 */
package com.tencent.wegame.common.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness tests of the common module.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
