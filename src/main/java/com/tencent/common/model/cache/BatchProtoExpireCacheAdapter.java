/*
 * Batch-key expiring cache adapter that maps a collection of keys to a map of values and holds the
 * protocol class given to its constructor.
 */
package com.tencent.common.model.cache;

import com.tencent.common.model.protocol.Protocol;

import java.io.Serializable;

/**
 * 批量队列方式
 * proto 方式实现
 */
public class BatchProtoExpireCacheAdapter<KeyItem, ValueItem extends Serializable>
	extends BaseBatchExpireCacheAdapter<KeyItem, ValueItem> {

	private Class<? extends Protocol> protocolClass;

	public BatchProtoExpireCacheAdapter(Class<? extends Protocol> protocolClass) {
		this.protocolClass = protocolClass;
	}

}
