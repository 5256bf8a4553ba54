package com.tencent.tgp.cache.impl;

import com.tencent.tgp.cache.Pool;

/**
 * 可序列化的Pool
 */
public interface SerializablePool<Type> extends Pool<Type> {

}
