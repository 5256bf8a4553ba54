/*
 * Observable model that says whether its data is valid, can report being empty, and tells whether
 * it is loading.
 */
package com.tencent.common.mvp;

import com.tencent.common.observer.Observable;

public interface Model extends Observable {
    boolean isDataValid();

    void reportEmpty();

    boolean isLoading();
}
