/*
 * Supplies the cache-first read path for loaders. getData returns the instance field when it is
 * set; otherwise it looks in the process-wide MemoryCache under this runtime class and the
 * subclass's cache key, then falls back to loadFromStorage, and keeps whatever it found in the
 * field. Found data goes through transform before it is returned, and a miss returns getEmptyData.
 * setCachedData writes the field and mirrors it into MemoryCache. The three listener fields are
 * only stored here, for subclasses to use.
 */
package com.tencent.qt.sns.datacenter.ex;

import com.tencent.qt.sns.datacenter.MemoryCache;

/*
 * data loader base implementation
 * 限制：暂不支持cache中数据自动过期失效，数据命中缓存后，不会从远程更新。
 */
public abstract class AbstractDataLoader<T> implements DataLoader<T>
{
	/**
	 * The runtime subclass, not this base class, so each concrete loader gets its own MemoryCache
	 * namespace even when two loaders return the same key.
	 */
	private final Class dataClass = getClass();
    private T cachedData;

    protected DataLoader.DataTimeoutListner timeoutListener;
    protected DataLoader.LoadingListener loadingListener;
	protected DataLoader.NetworkExceptionListener networkExceptionListener;
	
	protected abstract T transform(T t);
	
	/*
	 * get cache key, load and save data use this key. if null, no data will be saved or loaded.
	 */
	protected abstract String getCacheKey();
	
	protected abstract T loadFromStorage() ;
	
	protected abstract void onDataReceived(T data);
	
	protected abstract void loadRemote();

    // 保存新数据到内存cache
    protected synchronized void setCachedData(T data) {
        this.cachedData = data;
        // A null value removes the shared MemoryCache entry instead of storing null.
        if(this.cachedData == null) {
            clearCache();
        } else {
            saveToCache(cachedData);
        }
    }

    protected synchronized T getCachedData() {
        return cachedData;
    }

	protected T getEmptyData() {
		return null;
	}

	public T getData() {
		T data = getCachedData();
		if(null != data) {
			return transform(data);
		} else {
			// load data from cache or storage
			data = loadFromCache();
			if(null == data) {
				data = loadFromStorage();
			}
			
			// 缓存数据
			synchronized (this) {
				// Stored only in the field and not pushed to MemoryCache. A null result leaves the
				// field null, so the next call searches the cache and storage again.
				cachedData = data;
			}

            // 返回缓存数据
            T newData = getCachedData();
            if(newData != null) {
                return transform(newData);
            } else {
                return getEmptyData();
            }
		}
	}

	@Override
	public void setTimeoutListener(DataTimeoutListner listener) {
		this.timeoutListener = listener;
	}
	
	@Override
	public void setLoadingListener(DataLoader.LoadingListener listener) {
		this.loadingListener = listener;
	}
	
	@Override
	public void setNetworkExceptionListener(NetworkExceptionListener listener) {
		this.networkExceptionListener = listener;
	}

 /*----------------------------------------------------------------------------*/
/*
 * helpers
 */

    protected synchronized void saveToCache(T value) {
        MemoryCache cache = MemoryCache.getInstance();
        // With a null key nothing is written, so a loader without a key keeps data only in its own
        // field.
        if (getCacheKey() != null) {
            cache.put(dataClass, getCacheKey(), value);
        }
    }

    protected synchronized T loadFromCache() {
        MemoryCache cache = MemoryCache.getInstance();
        // A null key skips the lookup, so getData goes straight to loadFromStorage.
        return getCacheKey() == null? null : (T)cache.get(dataClass, getCacheKey());
    }

    protected synchronized void clearCache() {
        MemoryCache.getInstance().remove(dataClass, getCacheKey());
    }
}
