/*
 * Abstract model base whose notifyObservers sends code -1, which BasePresenter treats as an
 * ordinary update rather than the -2 modification event.
 */
package com.tencent.common.mvp.base;

import com.tencent.common.mvp.Model;
import com.tencent.common.mvp.Releaseable;
import com.tencent.common.observer.BaseObservable;

public abstract class BaseModel
        extends BaseObservable
        implements Model, Releaseable {
    @Override
    public void notifyObservers() {
        notifyWithCode(-1);
    }
}
