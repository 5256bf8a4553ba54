/*
 * Declares the load modes, result kinds and callback interfaces for data loaders, plus the setters
 * every loader offers for timeout, loading-state and network-error listeners.
 */
package com.tencent.qt.sns.datacenter.ex;

public interface DataLoader<T> 
{
	public static enum LoadType {
		// 仅从缓存或存储中加载数据
		LOCAL,
		/*
		 * 仅从网络加载数据：
		 * 此方式仅提示数据加载，不保证一定进行真实网络数据加载请求。
		 * 数据异步返回，可在回调中区分识别。
		 */
		REMOTE,
		/*
		 * 先从缓存加载，同时发起网络请求。
		 * 注意：会执行多次回调。第一次回调缓存结果，后面回调从网络返回的数据
		 */
		LOCAL_AND_ROMOTE,
		/*
		 * 若缓存命中则用缓存，否则请求网络
		 */
		HYBRID, 
		// 加载网络数据
		LOAD_MORE
	}
	
	public static enum ResultType {
		/**
		 * Marks data read from memory or storage. ProxyDataLoader throws if a network parse
		 * returns this value.
		 */
		LOCAL,
		LOAD_SUCCESS,
		INTERMEDIATE,
		LOAD_MORE,
		LOAD_ERROR
	};
	
	public static interface DataListner<D> {
		/*
		 * result: LOCAL, LOAD_SUCCESS, LOAD_ERROR, LOAD_MORE
		 */
		void onResult(ResultType type, D data);
	}
	
	public interface DataTimeoutListner {
		void onTimeout();
	}
	
	public interface LoadingListener {
		void onLoadingChanged(boolean isLoading);
	}
	
	public interface NetworkExceptionListener {
		void onNetworkError();
	}
	
	void setTimeoutListener(DataTimeoutListner listener);
	void setLoadingListener(LoadingListener listener);
	void setNetworkExceptionListener(NetworkExceptionListener listener);
}
