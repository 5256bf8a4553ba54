/*
 * Pool that keeps values by string key through weak references, so the garbage collector may
 * reclaim them.
 */
package com.tencent.common.model.cache.impl;

import com.tencent.common.model.cache.Pool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakRefPool implements Pool<Object> {

	private Map<String, WeakReference<Object>> refs = new HashMap<>();

}
