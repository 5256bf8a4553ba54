package com.tencent.common.model.observer;

/**
 * Hears the content an {@link EasyObservable} hands out. update and onChanged are two names of
 * the one callback: an observer implements either, and update hands on to onChanged by default.
 */
@Deprecated
public interface Observer<Content> {

    default void update(Content content) {
        onChanged(content);
    }

    default void onChanged(Content content) {
    }
}
