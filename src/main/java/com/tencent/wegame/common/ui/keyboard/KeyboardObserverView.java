package com.tencent.wegame.common.ui.keyboard;

/**
 * A layout that notices the soft keyboard opening and closing (by its own height shrinking and
 * growing back) and tells an {@link Observer}.
 */
public interface KeyboardObserverView {

    interface Observer {
        /** keyboardHeight is in px. */
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide();
    }

    void setKeyboardObserver(Observer observer);
}
