package com.tencent.wegame.common.fragment;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the common module; it tells whether it was destroyed, so callbacks that
 * arrive later can be dropped.
 */
public class FragmentEx extends Fragment {

    private boolean destroyed;

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public boolean isDestroyed_() {
        return destroyed;
    }
}
