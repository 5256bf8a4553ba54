package com.tencent.uicomponent;

import android.view.View;

/**
 * Holds the views of one row of an {@link ItemViewAdapter}; subclasses name their layout with
 * {@link com.tencent.common.util.inject.BindLayout} and their views with
 * {@link com.tencent.common.util.inject.BindView}.
 */
public class ItemViewHolder {

    /** The row's root view. */
    public View itemView;
}
