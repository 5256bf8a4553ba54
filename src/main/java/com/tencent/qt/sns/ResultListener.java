/*
 * ErroType distinguishes timeouts and network errors from UNDEFINED failures; onError receives one
 * alongside caller-typed error details.
 */
package com.tencent.qt.sns;

/**
 * 异步执行结果的回调
 * 
 * 分为成功回调和失败回调两种，失败回调会带一个失败的提示消息
 */
public interface ResultListener<RESULT, ERROR> {
	public enum ErroType {
		UNDEFINED,
		TIME_OUT,
		NET_WORK_ERROR
	}
	
	public void onSuccess(RESULT result);
	public void onError(ErroType errType, ERROR errorInfo);

}
