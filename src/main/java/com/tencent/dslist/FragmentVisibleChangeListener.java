/*
 * Callbacks marking when a support Fragment starts and stops being visible.
 */
package com.tencent.dslist;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public interface FragmentVisibleChangeListener {
    void onVisibleBegin(@NonNull final Fragment fragment);
    void onVisibleEnd(@NonNull final Fragment fragment);
}
