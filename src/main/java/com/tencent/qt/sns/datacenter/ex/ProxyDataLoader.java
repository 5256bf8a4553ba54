/*
 * Adds network loading to the cache-first base. load picks a path by LoadType: it reads the cache
 * on the TaskConsumer worker and posts results to the main thread. Requests go through
 * sendRequestRaw, which records each request id with a caller-chosen type; the loading flag stays
 * true while any request is pending, and each change is posted to the loading listener.
 * ResponseHandler lets the subclass parse each reply, untracks the request and reports the cached
 * data to the pending listener. A LOAD_SUCCESS result also persists the data and records when it
 * was saved.
 */
package com.tencent.qt.sns.datacenter.ex;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.sns.db.user.KeyValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ProxyDataLoader<T> extends AbstractDataLoader<T>
{
	/**
	 * Maps request id to request type. An empty map turns the loading flag off.
	 */
	private Map<Integer, Integer> pendingRequests = new HashMap<Integer, Integer>();
	private boolean loading = false;
	/**
	 * Set only by a startLoad made while no request is pending. A load issued during an
	 * outstanding request keeps the earlier listener and starts nothing.
	 */
	private DataListner<T> pendingListener = null;
	
	private final Handler mainHandler = new Handler(Looper.getMainLooper()); 
	private final ResponseHandler responseHandler = new ResponseHandler();

// abstract methods
	
	// 解析网络回包
	protected abstract ResultType parseResponse(Message response, int requestType);
	
	/*
	 * 请求拉去下一页
	 */
	protected void onLoadMore() {
	}
	
	protected void onRequestTimeout(Request request, int reqId) {
	}

    /**
     * 加载数据，结果在主线程回调
     */
 	public synchronized void load(final LoadType type, final DataListner<T> listner)
	{
		// 优先使用内存缓存
		if(type == LoadType.LOCAL) {
			// The listener always gets LOCAL here, even when getData found nothing and data is
			// null.
			execute(new Runnable() {
				@Override
				public void run() {
					final T data = getData();
					if(null != listner) { 
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listner.onResult(ResultType.LOCAL, data);
							}
						});
					}
				}});
		} else if(type == LoadType.HYBRID) {
			execute(new Runnable() {
				@Override
				public void run() {
					final T data = getData();
					// A cache or storage hit ends the load here. Only a miss goes to the network.
					if(null != data) {
						if(null != listner) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listner.onResult(ResultType.LOCAL, data);
								}
							});
						}
					} else {
						startLoad(type, listner);
					}
				}});
			
		} else if(type == LoadType.LOCAL_AND_ROMOTE) {
			execute(new Runnable() {
				@Override
				public void run() {
					final T data = getData();
					
					// Null local data is not reported. The network result follows either way, so
					// the listener can be called twice.
					if(null != data && null != listner) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listner.onResult(ResultType.LOCAL, data);
							}
						});
					}
					
					startLoad(type, listner);
				}});
		} else {
			// REMOTE and LOAD_MORE skip the cache and start at once, on the caller's thread.
			startLoad(type, listner);
		}
	}
	
	private void startLoad(LoadType type, DataListner<T> listner) {
		// Does nothing while a request is pending, so overlapping loads are dropped, not queued.
		if(!isLoading()) {
			pendingListener = listner;
			if(type == LoadType.LOAD_MORE) {
				onLoadMore();
			} else {
				loadRemote();
			}
		}
	}
	
	private void execute(Runnable task) {
		TaskConsumer.getInstance().execute(task);
	}
	
	public synchronized boolean isLoading() {
		return loading;
	}
	
	/*
	 * send request helper
	 */
	protected void sendRequest(int cmd, int _subCmd, byte[] body) {
		// Request type 0 and service id 4, with no key or extra cookies.
		sendRequestRaw(0, 4, cmd, _subCmd, body, null, null);
	}
	
	protected void sendRequestWithType(int reqType, int cmd, int _subCmd, byte[] body) {
		sendRequestRaw(reqType, 4, cmd, _subCmd, body, null, null);
	}
	
	protected synchronized void sendRequestRaw(int reqType, int serviceId, int cmd, int subCmd, 
			byte[] body, byte[] key, byte[] extraCookies) 
	{
		int reqId = NetworkEngine.shareEngine().sendRequest(serviceId, cmd, subCmd, body, key, extraCookies, responseHandler);
		// A negative id is not tracked, so the loading flag keeps its value and only the
		// network-error listener is told.
		if(reqId >= 0) {
			// record it
			trackRequest(reqId, reqType);
		} else {
			final NetworkExceptionListener listener = networkExceptionListener;
			if(null != listener) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkError();
					}});
			}
		}
	}
	
	private synchronized void trackRequest(int reqId, int reqType) {
		pendingRequests.put(reqId, reqType);
		setLoading(true);
	}
	
	/*
	 * request returned or timed out
	 */
	private synchronized int untrackRequest(int reqId) {
		Integer reqType = pendingRequests.remove(reqId);
		// Loading turns off only when the last request is removed. For example, with ids 5 and 6
		// pending, removing 5 keeps loading true and removing 6 clears it.
		if(pendingRequests.isEmpty()) {
			setLoading(false);
		}
		
		// -1 means the id was not tracked.
		return reqType == null? -1 : reqType;
	}
	
	private synchronized int getRequestType(int reqId) {
		Integer reqType = pendingRequests.get(reqId);
		
		return reqType == null? -1 : reqType;
	}
	
	private void saveCacheTime() {
		String key = getCacheKey();
		if(key != null)
		{
			// The timestamp key joins the runtime class name and the cache key, so it stays apart
			// from the data stored under the cache key itself.
			KeyValue kv = new KeyValue(getClass().getName() + "-" + key);
			kv.setDateValue(new Date());
			KeyValue.save(kv);
		}
	}
	
	// save received data
	protected void saveData(T data, byte[] extraData) {
		onDataReceived(data);
	}
	
	protected void notifyListener(final DataListner listner, final ResultType type, 
			final T data, final byte[] extraData, final boolean save) 
	{
		// With a null listener the data is not saved either, because the save task is built and
		// run only inside this branch.
		if(null != listner) { 
			Runnable saveTask = null;
			if(save) {
				if(data != null) {
					saveTask = new Runnable() {
						@Override
						public void run() {
							// 保存数据并记录缓存时间
							saveData(data, extraData);
							saveCacheTime();
						}
					};
				}
			}
			// On the main thread the listener runs first and saving moves to the worker. On other
			// threads the listener is posted and saving runs right here, so the disk write never
			// runs on the main thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				listner.onResult(type, data);
				if (saveTask != null) {
					TaskConsumer.getInstance().execute(saveTask);
				}
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listner.onResult(type, data);
					}
				});

				if (saveTask != null) {
					saveTask.run();
				}
			}
		}
	}
	
	protected void notifyResult(DataListner listner, ResultType result, T data, boolean save) {
		notifyListener(listner, result, data, null, save);
	}
	
	protected void dispatchResult(ResultType result, T data, boolean save) {
		DataListner<T> listener = pendingListener;
		if(null != listener) {
			notifyResult(listener, result, data, save);
		}
	}
	
	@Override 
	protected final void setCachedData(T data) {
		super.setCachedData(data);
	}
	
	private synchronized void setLoading(boolean isLoading)
	{
		if(loading != isLoading) {
			loading = isLoading;
			
			// Loading ends and the timeout listener is dropped, so it must be set again before the
			// next load for timeouts to be reported.
			if(false == loading) {
				timeoutListener = null;
			}
			
			final LoadingListener listener = loadingListener;
			if(null != listener) {
				final boolean value = isLoading;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLoadingChanged(value);
					}});
			}
		}
	}
	
	private class ResponseHandler implements MessageHandler 
	{
		@Override
		public boolean match(int serviceId, int commandId, int subCmd) {
			return false;
		}

		@Override
		public void onMessage(Request request, Message response) 
		{
			int reqId = request.sequenceNumber;
			// Read before untrackRequest removes the entry. It is -1 for an unknown id.
			int reqType = getRequestType(reqId);

			final DataListner listner;
			synchronized (ProxyDataLoader.this) {
				listner = pendingListener;
			}
			
			// Parsed before untracking, so isLoading still returns true while the subclass handles
			// the reply.
			ResultType resultType = parseResponse(response, reqType);
			untrackRequest(reqId);
			
			if(resultType == ResultType.LOCAL) {
				throw new IllegalStateException("parseFromNetwork() can not return result type = " + ResultType.LOCAL);
			}
			boolean save = resultType == ResultType.LOAD_SUCCESS;
			if(null != listner) {
				// The listener gets the cached data rather than anything parseResponse returns, so
				// data reaches it only through setCachedData.
				notifyResult(listner, resultType, getCachedData(), save);
			}

		}

		@Override
		public void onTimeout(Request request) {
			int reqId = request.sequenceNumber;
			// Read before untrackRequest: if this was the last pending request, setLoading(false)
			// sets the field to null.
			DataTimeoutListner listener = timeoutListener;
			int reqType = untrackRequest(reqId);
			
			// reqType is -1 when the id was not tracked.
			onRequestTimeout(request, reqType);
			
			if(null != listener){
				listener.onTimeout();
			}
		}}
}
