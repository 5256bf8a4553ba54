package com.tencent.common.model.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * 超时缓存实现 批量key
 */
public abstract class BaseBatchExpireCacheAdapter<KeyItem, ValueItem extends Serializable>
	implements ExpireCacheAdapter<Collection<KeyItem>, Map<KeyItem, ValueItem>> { }
