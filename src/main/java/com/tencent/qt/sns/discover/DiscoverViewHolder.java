/*
 * Holds the views of one discover list row, which come from the discover_item_view_new layout
 * through the ContentView and InjectView annotations.
 */
package com.tencent.qt.sns.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

/**
 * Each public field is filled with the view whose id its InjectView annotation names, so every one
 * of those ids must exist in that layout.
 */
@ContentView(layoutId = R.layout.discover_item_view_new)
public class DiscoverViewHolder extends BaseViewHolder {

    @InjectView(viewId = R.id.iv_icon)
    public RoundedImageView icon;

    @InjectView(viewId = R.id.tv_title)
    public TextView title;

    @InjectView(viewId = R.id.tv_desc)
    public TextView desc;

    @InjectView(viewId = R.id.iv_tag)
    public ImageView tag;

    @InjectView(viewId = R.id.space_view)
    public LinearLayout spaceView;


    @InjectView(viewId = R.id.divider)
    public View divider;
}
