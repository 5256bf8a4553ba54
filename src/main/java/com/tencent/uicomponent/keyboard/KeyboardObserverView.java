/*
 * Callback contract the observing layouts use to report a keyboard show with its height, and a
 * hide.
 */
package com.tencent.uicomponent.keyboard;

public interface KeyboardObserverView {

    public interface Observer {

        public void onKeyboardShown(int keyboardHeight);

        public void onKeyboardHidden();
    }
}
