/*
 * Row holder for the area list. Its layout comes from the ContentView annotation, and each field
 * is filled from the view with its InjectView id.
 */
package com.tencent.qt.sns.activity.editinfo;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;

/**
 * 省市自治区
 *
 */
@ContentView(layoutId = R.layout.listitem_select_area)
public class AreaViewHolder extends BaseViewHolder {
	@InjectView(viewId = R.id.tv_content)
	TextView content;     // 城市
	@InjectView(viewId = R.id.iv_arrow_right)
	ImageView arrowRight;
}
