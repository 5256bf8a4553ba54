/*
 * Declares a marker interface that has no methods.
 */
package com.tencent.common.notification;

public interface ProxySubscriber {
}
