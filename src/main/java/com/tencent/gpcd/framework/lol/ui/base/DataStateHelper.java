/*
 * Looks up the empty-state text view, loading container and loading animation image inside the
 * given root view once at construction and keeps them for subclasses; errorTryColor holds a color
 * resource id, not a resolved color.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gpcd.framework.lol.R;

public class DataStateHelper {
    protected final View rootView;
    protected ImageView loadingAnimView;
    protected TextView emptyView;
    protected ViewGroup loadingContainer;

    private static final int errorTryColor;

    static {
        errorTryColor = R.color.error_try_color;
    }


    public DataStateHelper(View rootView) {
        this.rootView = rootView;
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        loadingContainer = (ViewGroup) rootView.findViewById(R.id.loading_state_container_view);
        loadingAnimView = (ImageView) rootView.findViewById(R.id.loading_anim_view);
    }
}
