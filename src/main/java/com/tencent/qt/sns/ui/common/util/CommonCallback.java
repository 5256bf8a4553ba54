/*
 * Result callback reporting whether an operation succeeded, along with its data.
 */
package com.tencent.qt.sns.ui.common.util;

public interface CommonCallback<T> {
    void onResult(boolean success, T data);
}
