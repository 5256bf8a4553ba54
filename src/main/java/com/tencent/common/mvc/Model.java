/*
 * Deprecated model contract: an observable of arbitrary objects, with an empty nested observer
 * type.
 */
package com.tencent.common.mvc;

import com.tencent.common.model.observer.Observable;

@Deprecated
public interface Model extends Observable<Object> {
    public interface StateObserver {

    }
}
