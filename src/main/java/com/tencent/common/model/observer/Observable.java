/*
 * Deprecated generic observable interface; it declares no methods.
 */
package com.tencent.common.model.observer;

@Deprecated
public interface Observable<Content> {
}
