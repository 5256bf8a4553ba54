package com.tencent.common.ui;

/**
 * Parts of the floating-header scroll handling shared by its views.
 */
public class FloatingHeaderScrollPriorityHelper {

    /**
     * A scrolling view that tells whether it consumed the last touch event it was given.
     */
    public interface Target {
        boolean hasTouchHandled();

        void resetTouch();
    }
}
