package com.tencent.common.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * A page whose content can be scrolled back to its start.
 */
public interface ResetScrollAble {

    void resetScroll();

    class Helper {
        /**
         * Resets the scroll of every added fragment of the manager, and of their child fragments,
         * that is {@link ResetScrollAble}.
         */
        public static void resetScroll(FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                return;
            }
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments == null) {
                return;
            }
            for (Fragment fragment : fragments) {
                if (fragment == null || !fragment.isAdded()) {
                    continue;
                }
                if (fragment instanceof ResetScrollAble) {
                    ((ResetScrollAble) fragment).resetScroll();
                }
                resetScroll(fragment.getChildFragmentManager());
            }
        }
    }
}
