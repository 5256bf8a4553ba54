package com.tencent.common.base;

/**
 * A part of a screen that is told when it gains the user's focus (activate) and loses it
 * (deactivate), e.g. a page of a pager being shown or left.
 */
public interface FocusObserver {

    void activate();

    void deactivate();
}
