/*
 * Sets up a vertical-list section of MobileSurvivalSingleRankItem rows by passing the title, body
 * and item layouts, the empty-list text and the footer text and listener to the base class.
 * bindHolder lets the base class bind first and then adjusts its layout: it hides the line above
 * the body and the footer, strips the title's compound drawables, and gives the list a thin
 * coloured divider.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.dslist.ViewHolder;
import com.tencent.dslist.WrapContentListView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalSingleRankItem;

public class MobileSurvivalSingleRankSectionViewAdapter extends VertListSectionViewAdapter {

	public MobileSurvivalSingleRankSectionViewAdapter(Context context, Bundle extras, View.OnClickListener footerClickListener) {
		super(context, "队友表现", R.layout.layout_mobile_survival_single_rank_section_body,
				R.layout.layout_mobile_survival_single_rank_item,
				MobileSurvivalSingleRankItem.class, extras, "暂无数据，敬请期待", footerClickListener, "查看全部排行", null);
	}

	@Override
	protected void bindHolder(ViewHolder holder, boolean changed) {
		super.bindHolder(holder, changed);

		holder.setVisibility(R.id.body_above_line_view, View.GONE);
		((TextView)holder.findView(R.id.section_title_view)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// The footer stays hidden on every bind, even though footer text and a footer listener are
		// handed to the base constructor.
		holder.setVisibility(getFooterContainerId(), View.GONE);

		WrapContentListView listView = (WrapContentListView) holder.findView(getListViewId());
		listView.setDivider(context.getResources().getDrawable(R.color.common_color_6));
		// dpToPx turns 0.5 dp into pixels for the current screen density, so the divider height
		// scales with the device.
		listView.setDividerHeight(DeviceManager.dpToPx(context, 0.5f));
	}
}
