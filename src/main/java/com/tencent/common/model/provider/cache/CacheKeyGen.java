package com.tencent.common.model.provider.cache;

/**
 * 缓存KEY生成策略
 */

public interface CacheKeyGen<Param> {

}
