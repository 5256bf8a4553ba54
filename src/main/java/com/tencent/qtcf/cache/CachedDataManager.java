/*
 * Keeps one static HashMap from string keys to arbitrary objects, shared by all uses of the class.
 */
package com.tencent.qtcf.cache;

import java.util.HashMap;
import java.util.Map;

public class CachedDataManager {
    private static Map<String, Object> cache = new HashMap<>();
}
