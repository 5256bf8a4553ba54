package com.tencent.common.model.cache.impl;

import com.tencent.common.model.cache.Pool;

/**
 * 下面的实现模型有存储Serializable
 */
public interface SerializablePool<Type> extends Pool<Type> {
}
