package com.tencent.qt.sns;

/**
 * 一些Service 需要通过广播消息跟UI交互，提供接口定义， 以及内容的定义
 */
public interface ServiceEvent {
	/**
	 * Declares no members; it only names a nested type.
	 */
	class Intent {
	}
}
