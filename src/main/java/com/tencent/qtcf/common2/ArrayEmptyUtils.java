/*
 * Treats a null or zero-length object array as empty.
 */
package com.tencent.qtcf.common2;

public class ArrayEmptyUtils {
    public static boolean isEmpty(Object array[]) {
        return array == null || array.length == 0;
    }
}
