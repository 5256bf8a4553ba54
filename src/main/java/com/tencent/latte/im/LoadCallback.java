package com.tencent.latte.im;

/**
 * Receives a contact loaded through {@link IMManager#loadContact}.
 */
public interface LoadCallback<T> extends LMResultCallBack<T> {
}
