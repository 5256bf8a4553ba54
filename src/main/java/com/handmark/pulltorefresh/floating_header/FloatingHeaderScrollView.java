/*
 * Describes a scroll container that can host a floating header and turn its scrolling on or off.
 * It also declares a listener for header scroll progress and a Helper that toggles scrolling on
 * any object that implements this interface.
 */
package com.handmark.pulltorefresh.floating_header;

import android.support.annotation.NonNull;

/**
 * 可设置浮动头部，可下拉刷新
 */
@SuppressWarnings("all")
public interface FloatingHeaderScrollView {
    /**
     * setup float layout for this scrollview
     * @param floatingHeader
     */
    void setupFloatHeader(@NonNull FloatingHeader floatingHeader);

    /**
     * set enable scroll for the inner scrollview
     * @param enable
     */
    void setEnableFloatingHeaderScroll(boolean enable);

    interface FloatHeaderScrollListener
    {
        void onFloatHeaderScrolled(FloatingHeader floatingHeader, float percent);
    }

    class Helper {
        /**
         * Returns true only when the object implements this interface, after passing the flag to
         * setEnableFloatingHeaderScroll; null or any other type returns false and has no effect.
         * The flag is passed straight through as the enable argument, so true turns scrolling on.
         */
        public static boolean setEnabledIfScrollView(Object scrollView, boolean disable) {
            boolean result = false;
            if(scrollView != null && scrollView instanceof FloatingHeaderScrollView){
                FloatingHeaderScrollView scrollView1 = (FloatingHeaderScrollView) scrollView;
                scrollView1.setEnableFloatingHeaderScroll(disable);
                result = true;
            }
            return result;
        }
    }
}
