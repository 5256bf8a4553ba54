/*
 * Shows a survival-mode friend ranking capped at five rows, with a footer that opens the full
 * ranking when more rows exist. setRanks builds items from the rank data using the shared builder
 * and the constructor's extras, trims them, sets hasMore and calls refresh(). setExpanded shows or
 * hides the header, the dividers, the list title and the body. Each bind creates a new header
 * adapter, list adapter and empty-state helper from the current items and flags.
 */
package com.tencent.qt.sns.mobile.battle.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.CommonExAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.mobile.battle.MobileSurvivalRankActivity;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalRankItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileSurvivalRankSectionViewAdapter extends ViewAdapter {

    private final ItemBuilder itemBuilder = SimpleItemBuilder.createDefault(R.layout.layout_mobile_survival_rank_item, MobileSurvivalRankItem.class);

    /**
     * Passed to every item built in setRanks; it is null if the caller passed null.
     */
    private Bundle extras = null;
    private final List<BaseItem> items = new ArrayList<BaseItem>();

    /**
     * True only when more than five items were built; it controls whether the footer is visible.
     */
    private boolean hasMore = false;

    private boolean expanded =false;

    public MobileSurvivalRankSectionViewAdapter(Context context, Bundle extras) {
        super(context, R.layout.layout_mobile_survival_rank_section);
        this.extras = extras;
    }

    /**
     * The type parameter lets callers pass a list of any MobileSurvivalRankItem.Data subtype
     * without casting.
     */
    public <T extends MobileSurvivalRankItem.Data> void setRanks(List<T> datas) {
        List<BaseItem> items = FPUtils.map(datas, new FPUtils.MapOp<T, BaseItem>() {
            @Override
            public BaseItem apply(T data) {
                return itemBuilder.createItem(context, extras, data);
            }
        });
        
        this.items.clear();
    	this.hasMore = false;
    	
        // A null result from the mapping leaves the list empty and hasMore false, which shows the
        // empty state.
        if (items != null) {
        	// show at most the first five ranks, dropping items that could not be built
        	this.items.addAll(items);
        	this.items.removeAll(Collections.singleton(null));
        	
        	// Compares the built items with the five kept. For example, 8 items keep 5, so
        	// hasMore is true. With 3 items of which one is null, 2 are kept and hasMore is
        	// false.
        	this.hasMore = this.items.size() > 5;
        	if (this.hasMore) this.items.subList(5, this.items.size()).clear();
        }
        refresh();
    }

    public void setExpanded(boolean isExpand) {
        this.expanded = isExpand;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean refreshMode) {
        BattleSectionTitleViewAdapter titleViewAdapter = new BattleSectionTitleViewAdapter(context, "荒岛好友排行", new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                MobileSurvivalRankActivity.start(context);
            }
        });
        // With see-all off, the header does not forward clicks, so the footer below is the way to
        // the full ranking.
        titleViewAdapter.setSeeAllVisible(false);

        View titleView = holder.findView(R.id.survival_rank_section_title_view);
        // The header's visibility follows expanded, while the title adapter is attached either
        // way.
        titleView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        titleViewAdapter.attach(titleView);

        holder.setVisibility(R.id.section_footer_container_view, hasMore ? View.VISIBLE : View.GONE);
        holder.findView(R.id.section_footer_container_view).setOnClickListener(new SafeClickListener() {
            @Override
            public void onClicked(View v) {
                MobileSurvivalRankActivity.start(context);
            }
        });

        final ListView survivalRankListView = (ListView) holder.findView(R.id.survival_rank_list_content_view);
        final CommonExAdapter survivalRankListAdapter = new CommonExAdapter(context, items, itemBuilder.size());
        survivalRankListView.setAdapter(survivalRankListAdapter);

        View emptyContainer = holder.findView(R.id.survival_rank_empty_container_view);
        emptyContainer.setBackgroundResource(android.R.color.white);
        // The empty container depends only on whether items is empty, not on the expanded flag.
        emptyContainer.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        new CFPageHelper(emptyContainer).showEmptyStateWithAction(0, null, null);

        // Like the header, these four views appear only in the expanded state.
        holder.findView(R.id.survival_rank_top_divider_bar_view).setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.findView(R.id.survival_rank_split_line_view).setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.findView(R.id.survival_rank_list_title_view).setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.findView(R.id.survival_rank_body_view).setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
