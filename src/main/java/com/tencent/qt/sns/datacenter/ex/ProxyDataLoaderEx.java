/*
 * Persists loader data as a byte array in KeyValue storage under the subclass's storage key, which
 * also serves as the memory cache key. Saving serialises through toBytes, loading parses through
 * parseData, and transform passes data through unchanged.
 */
package com.tencent.qt.sns.datacenter.ex;

import android.text.TextUtils;

import com.tencent.qt.sns.db.user.KeyValue;

public abstract class ProxyDataLoaderEx<T> extends ProxyDataLoader<T>
{
	protected abstract byte[] toBytes(T data, byte[] extraData);
	protected abstract T parseData(byte[] buf);
	protected abstract String getStorageKey();
	
	@Override
	protected void saveData(T data, byte[] extraData) {
		if(data != null || extraData != null) {
			String key = getStorageKey();
			// An empty or null key skips the save.
			if(!TextUtils.isEmpty(key)) {
				byte[] buf = toBytes(data, extraData);
				if(buf != null) {
					KeyValue kv = new KeyValue(key);
					kv.setByteArrayValue(buf);
					KeyValue.save(kv);
				}
			}
		}
	}
	
	@Override
	protected final void onDataReceived(T data) {
	}
	
	@Override
	protected final T loadFromStorage() {
		T data = null;
		String key = getStorageKey();
		if(!TextUtils.isEmpty(key)) {
			// 直接读取本地计算解析
			KeyValue kv = KeyValue.getByKey(key);
			if(kv != null && kv.getByteArrayValue() != null) {
				try {
					data = parseData(kv.getByteArrayValue());
				} catch (Exception e) {
				}
			}
		}
		
		return data;
	}
	
	@Override
	protected T transform(T data) {
		return data;
	}

	@Override
	protected final String getCacheKey() {
		return getStorageKey();
	}
}
