/*
 * Treats a null collection as empty, the same as one of size zero.
 */
package com.tencent.latte.im.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }
}
