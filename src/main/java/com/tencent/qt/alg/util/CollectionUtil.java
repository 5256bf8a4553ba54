/*
 * Treats a null collection the same as an empty one when testing for elements.
 */
package com.tencent.qt.alg.util;

import java.util.Collection;

/**
 * Null-safe collection tests.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
