/*
 * Deprecated browser contract: an observer of arbitrary objects, with an empty nested listener
 * type.
 */
package com.tencent.common.mvc;

import com.tencent.common.model.observer.Observer;

@Deprecated
public interface Browser extends Observer<Object> {
    interface UiActionListener {
    }
}
