package com.tencent.qt.sns.base.push;

/**
 * <pre>
 * 网络连接成功后，立即发此消息。
 * </pre>
 *
 */
public class NetworkDidConnectEvent {
}
