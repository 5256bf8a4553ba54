/*
 * Merges loading changes from any number of bound loaders into one count kept on the main thread.
 * onLoadingChanged posts a message; the handler calls onLoadingState(true) when the count leaves
 * zero and onLoadingState(false) when it returns to zero. bindLoader registers one instance as all
 * three listeners of a loader. Subclasses override the hooks, which do nothing here.
 */
package com.tencent.qt.sns.datacenter.ex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.ui.common.util.CommonCallback;

import java.util.concurrent.atomic.AtomicInteger;

// 合并多个DataLoader的loading状态：第一次开始加载时回调true，全部结束时回调false（主线程）

public class ShareDataListner implements DataLoader.DataTimeoutListner, DataLoader.LoadingListener, 
	DataLoader.NetworkExceptionListener 
{
	private boolean timeoutEnabled = false;
	/**
	 * Counts loads in progress across all bound loaders. Only the main-thread handler changes it.
	 */
	private AtomicInteger activeCount = new AtomicInteger(0);
	
	private Handler handler;
	public ShareDataListner() {
		handler = new StateHandler();
	}

    public void bindLoader(DataLoader<?> loader) {
        // ProxyDataLoader clears its timeout listener when its loading ends, so the loader must be
        // bound again to report timeouts for a later load.
        loader.setTimeoutListener(this);
        loader.setLoadingListener(this);
        loader.setNetworkExceptionListener(this);
    }
	
	@Override
	public void onTimeout() {
	}

	private void postLoadingState(boolean loading) {
		Message msg = Message.obtain();
		msg.what = HandlerMessage.LOADING_CHANGED;
		// Boxed Boolean that the handler reads back and compares.
		msg.obj = loading;
		this.handler.sendMessage(msg);
	}
	
	@Override
	public final void onLoadingChanged(boolean loading) {
		if(loading) {
			postLoadingState(true);
		} else {
			postLoadingState(false);
		}
	}
	

	public void onLoadingState(boolean loading) {
	}
	
	@Override
	public void onNetworkError() {
	}

	/*----------------------------------------------------------------------------*/
	
	private static class HandlerMessage {
		public static final int LOADING_CHANGED = 1;
		public static final int TIMEOUT = 3;
		public static final int LOADING_CHANGED_TIMEOUT = 4;
	}
	
	private class StateHandler extends Handler {
		
		public StateHandler() {
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			// While ConnectorService reports no proxy connection, every message except a loading
			// end is dropped, so the active count is only ever decreased then.
			if(! ConnectorService.getDefault().isProxySuccess()
					&& !(msg.what == HandlerMessage.LOADING_CHANGED && Boolean.FALSE.equals(msg.obj))) {
				return ;
			}
			switch (msg.what) {
			
			case HandlerMessage.LOADING_CHANGED:
			{
				Boolean isLoading = (Boolean)msg.obj;
				// Any loading change cancels a pending timeout or callback message.
				removeMessages(HandlerMessage.TIMEOUT);
				removeMessages(HandlerMessage.LOADING_CHANGED_TIMEOUT);
				
				if(timeoutEnabled) {
					sendEmptyMessageDelayed(HandlerMessage.TIMEOUT, 15*1000);
				}
				
				if(isLoading) {
					// For example, when two loaders start, 0→1 calls onLoadingState(true) and 1→2
					// calls nothing.
					if(activeCount.getAndIncrement() == 0) {
						onLoadingState(true);
					}
					break;
				}
				
				// A stop with the count already at zero is ignored, so the count never goes
				// negative.
				if(activeCount.get() < 1) {
					break;
				}
				
				// Continuing the example, the first stop takes 2→1 and calls nothing, and the
				// second takes 1→0 and reports false.
				if(activeCount.decrementAndGet() == 0) {
					onLoadingState(false);
					removeMessages(HandlerMessage.TIMEOUT);
				}
				break;
			}
			
			case HandlerMessage.TIMEOUT:
        	{
        		onTimeout();
        		break;
        	}
			
			case HandlerMessage.LOADING_CHANGED_TIMEOUT: {
				// Runs the callback only if nothing is loading when the message arrives.
				if(activeCount.get() == 0 && (msg.obj instanceof CommonCallback)) {
					CommonCallback callback = (CommonCallback)msg.obj;
					callback.onResult(true, null);
				}
				break;
			}
			
			default:
				break;
			}
		}
	}
}
