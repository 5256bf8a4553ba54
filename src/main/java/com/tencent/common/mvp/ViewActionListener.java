/*
 * Callback for browser actions; returning true marks the action handled, and callers then stop
 * passing it on.
 */
package com.tencent.common.mvp;

import android.view.View;

public interface ViewActionListener {
    boolean onAction(int id, View v, Object param);
}
