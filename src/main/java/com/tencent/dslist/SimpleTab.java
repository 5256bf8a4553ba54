/*
 * A tab that can be marked selected, given a click listener, and asked to create its view.
 */
package com.tencent.dslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface SimpleTab {
    void setSelected(boolean selected);
    void setOnClickListener(final View.OnClickListener listener);
    View createView(final Context context, final ViewGroup parent);
}
