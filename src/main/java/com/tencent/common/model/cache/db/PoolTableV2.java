package com.tencent.common.model.cache.db;

/**
 * v2 of the pool table; PoolTableV3 builds on it.
 */
public class PoolTableV2 {
}
