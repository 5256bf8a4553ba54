/*
 * Holds the views of one discover list row, each field bound to a view id in the layout named by
 * ContentView. DiscoverAdapter.bindView fills icon, title, desc and tag, and toggles spaceView and
 * divider to mark where a new section begins.
 */
package com.tencent.qt.sns.mobile.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

@ContentView(layoutId = R.layout.mobile_discover_item_view_new)
public class MobileDiscoverViewHolder extends BaseViewHolder {
    @InjectView(R.id.iv_icon)
    public RoundedImageView icon;
    @InjectView(R.id.tv_title)
    public TextView title;
    @InjectView(R.id.tv_desc)
    public TextView desc;
    @InjectView(R.id.iv_tag)
    public ImageView tag;
    @InjectView(R.id.space_view)
    public LinearLayout spaceView;
    @InjectView(R.id.divider)
    public View divider;
}
