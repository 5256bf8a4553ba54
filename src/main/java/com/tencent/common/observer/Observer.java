/*
 * Callback that receives the observable, an integer code and optional arguments.
 */
package com.tencent.common.observer;

import android.support.annotation.Nullable;

public interface Observer<E extends Observable> {
	void update(E observable, int data, @Nullable Object args);
}
