/*
 * Builds a game-mode section of the PC battle page: a vertical list of per-match flow items, an
 * expandable card of season statistics and a footer. The constructor hands the title, layouts,
 * item class, a Bundle carrying the GameRole, an empty-state message and click listeners up to
 * VertListSectionViewAdapter. createItemAdapter supplies the list adapter over the inherited
 * items. setStaticInfo and setShowAll each store a value and call refresh, after which bindHolder
 * redraws statistics, toggle state and footer. The expanded flag lives on the adapter rather than
 * on the views, so it survives rebinds.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.ShaHaiBattleStaticInfo;
import com.tencent.qt.sns.mobile.v3.PCShahaiBattleFlowAdapter;
import com.tencent.qt.sns.mobile.v3.item.PCShaHaiBattleFlowItem;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.wegame.common.utils.CollectionUtils;

public class PCShahaiBattleFlowSectionViewAdapter extends VertListSectionViewAdapter {
	public PCShahaiBattleFlowSectionViewAdapter(Context context, GameRole role, OnClickListener titleClickListener, OnClickListener itemClickListener) {
		// putGameRole stores the role in a new Bundle that becomes the extras handed to the item
		// builder for every list item.
		super(context, "沙海模式", R.layout.layout_pc_shahai_battle_flow_section_title_extra, R.layout.layout_pc_shahai_battle_flow_section_body, R.layout.layout_mobile_battle_flow_item_v2, PCShaHaiBattleFlowItem.class, BattleCommon.putGameRole(new Bundle(), role), "那么久没玩过一把游戏，我都不能忍了你还能忍？", titleClickListener, "查看全部战绩", itemClickListener);
	}
	
	/**
	 * Never null, because setStaticInfo replaces null with an empty instance, so bindHolder reads
	 * its fields without checks.
	 */
	private ShaHaiBattleStaticInfo staticInfo = new ShaHaiBattleStaticInfo();

	/**
	 * Chooses the footer state: false shows a disabled, grey message with no arrow, and true shows
	 * a clickable see-all link with an arrow.
	 */
	private boolean showAll = false;

	@Override
	protected BaseItemAdapter createItemAdapter() {
		// Passes the inherited items, builder and extras, so the list adapter works on the same
		// data as the section; the last argument is null.
		return new PCShahaiBattleFlowAdapter(context, items, itemBuilder, extras, null);
	}

	public void setStaticInfo(ShaHaiBattleStaticInfo staticInfo) {
		this.staticInfo = staticInfo == null ? new ShaHaiBattleStaticInfo() : staticInfo;
		refresh();
	}

	@Override
	protected void bindHolder(ViewHolder holder, boolean first) {
		// The base binding runs before this class sets the toggle, footer, divider and statistics
		// views.
		super.bindHolder(holder, first);

		bindCardToggle(holder, first);
		bindFooter(holder);

		// The divider shows only when the list is empty, the reverse of the footer, which
		// bindFooter hides for an empty list.
		holder.setVisibility(R.id.divider, items.isEmpty() ? View.VISIBLE : View.GONE);

		holder.setText(R.id.tv_total_match_num_view, NumberUtils.integerToString(staticInfo.total_match_num));
		holder.setText(R.id.tv_win_num, NumberUtils.integerToString(staticInfo.win_num));
		holder.setText(R.id.tv_rank_score, NumberUtils.integerToString(staticInfo.rank_score));
		holder.setText(R.id.tv_kill_num, NumberUtils.integerToString(staticInfo.kill_num));
		holder.setText(R.id.tv_avg_kill_num, NumberUtils.integerToString(staticInfo.avg_kill_num));
		holder.setText(R.id.tv_avg_hurt, NumberUtils.integerToString(staticInfo.avg_hurt));
		holder.setText(R.id.tv_avg_survival_time, BattleCommon.formatDuration(NumberUtils.getIntValue(staticInfo.avg_survival_time)));
		// Rates arrive as integers in hundredths of a percent, so a survival_rate of 4567 becomes
		// 45.67 and is shown as 45.7%.
		holder.setText(R.id.tv_survival_rate, String.format("%.1f%%", NumberUtils.getIntValue(staticInfo.survival_rate) / 100.0f));
		holder.setText(R.id.tv_win_rate, String.format("%.1f%%", NumberUtils.getIntValue(staticInfo.win_rate) / 100.0f));
		holder.setText(R.id.tv_top5_rate, String.format("%.1f%%", NumberUtils.getIntValue(staticInfo.top5_rate) / 100.0f));
	}

	/**
	 * Expansion state of the statistics card, kept on the adapter so a rebind restores the state
	 * the user last chose.
	 */
	private boolean expanded;

	/**
	 * Applies the current state to the views, then installs a listener that flips the flag and
	 * updates the same views directly without a refresh. Each bind replaces the listener, so it
	 * captures the current holder's views.
	 */
	private void bindCardToggle(ViewHolder holder, boolean first) {
		final View rightArrowIconView = holder.findView(R.id.right_arrow_icon_view);
		final View basicPart = holder.findView(R.id.basic_part_container_view);
		final View expandPart1 = holder.findView(R.id.expand_part_container_view_1);
		final View expandPart2 = holder.findView(R.id.expand_part_container_view_2);
		final View expandDivider = holder.findView(R.id.expand_divider);

		rightArrowIconView.setSelected(expanded);
		expandPart1.setVisibility(expanded ? View.VISIBLE : View.GONE);
		expandPart2.setVisibility(expanded ? View.VISIBLE : View.GONE);
		expandDivider.setVisibility(expanded ? View.VISIBLE : View.GONE);

		basicPart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An analytics event is reported on every tap, whether the card is expanding or
				// collapsing.
				CFMTAHelper.reportEvent("pc_battle_shahai_card_click");
				expanded = !expanded;
				rightArrowIconView.setSelected(expanded);
				expandPart1.setVisibility(expanded ? View.VISIBLE : View.GONE);
				expandPart2.setVisibility(expanded ? View.VISIBLE : View.GONE);
				expandDivider.setVisibility(expanded ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
		refresh();
	}

	private boolean isListEmpty() {
		return CollectionUtils.isEmpty(items);
	}

	private void bindFooter(ViewHolder holder) {
		// The footer is hidden when the item list is null or empty.
		holder.setVisibility(getFooterContainerId(), isListEmpty() ? View.GONE : View.VISIBLE);

		TextView seeAllView = (TextView) holder.findView(R.id.see_all_text_view);
		// The footer container is disabled in this branch, so it does not deliver clicks; the
		// arrow drawable is cleared and the grey color is applied.
		if (!showAll) {
			seeAllView.setText("没有更多的战绩流水");
			seeAllView.setTextColor(getContext().getResources().getColor(R.color.common_color_2));
			seeAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			holder.findView(R.id.section_footer_container_view).setEnabled(false);
		} else {
			seeAllView.setText("查看全部战绩");
			holder.findView(R.id.section_footer_container_view).setEnabled(true);
			seeAllView.setTextColor(getContext().getResources().getColor(R.color.common_color_4));
			seeAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.double_arrow_orange), null);
		}
	}
}
