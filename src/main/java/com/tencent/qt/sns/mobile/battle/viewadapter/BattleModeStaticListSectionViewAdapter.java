/*
 * Shows a section listing escape sub-modes. setSubModeItems copies the caller's EscapeSubModeItem
 * data, builds one BaseItem per entry with a fixed survival-list item builder, and then calls
 * refresh(). On binding, the built items feed a WrapContentListView through a new BaseItemAdapter.
 * An EmptyView with a fixed hint is shown only when no sub-mode data is held.
 */
package com.tencent.qt.sns.mobile.battle.viewadapter;

import android.content.Context;
import android.view.View;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dslist.WrapContentListView;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeSubModeItem;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.mobile.battle.view.BattleStaticModeSurvivalItem;

import java.util.ArrayList;
import java.util.List;

public class BattleModeStaticListSectionViewAdapter extends ViewAdapter {

    private final ItemBuilder itemBuilder = SimpleItemBuilder.createDefault(R.layout.mobile_battle_game_mode_survival_list_item, BattleStaticModeSurvivalItem.class);
    /**
     * Holds the adapter's own copy of the entries, so later changes to the list the caller passed
     * do not reach this adapter.
     */
    private List<EscapeSubModeItem> subModeItems = new ArrayList<EscapeSubModeItem>();
    private List<BaseItem> items = new ArrayList<BaseItem>();

    public BattleModeStaticListSectionViewAdapter(Context context) {
        super(context, R.layout.layout_battle_mode_static_list_section);
    }

    public void setSubModeItems(List<EscapeSubModeItem> datas) {
        subModeItems.clear();
        // A null or empty argument leaves this list cleared, which makes isEmpty() true and shows
        // the empty view on the next bind.
        if (!CollectionUtils.isEmpty(datas))
        	subModeItems.addAll(datas);
        rebuildItems();
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(subModeItems);
    }

    private void rebuildItems() {
        items.clear();
        if (!CollectionUtils.isEmpty(subModeItems))
            items.addAll(FPUtils.map(subModeItems, new FPUtils.MapOp<EscapeSubModeItem, BaseItem>() {
                @Override
                public BaseItem apply(EscapeSubModeItem item) {
                    // No extras bundle is passed; the sub-mode entry itself is the item's data.
                    return itemBuilder.createItem(context, null, item);
                }
            }));
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean refreshMode) {
        WrapContentListView listContentView = (WrapContentListView) holder.findView(R.id.section_content_container_view);
        // Each bind builds a fresh adapter over the shared items list that rebuildItems refills.
        listContentView.setAdapter(new BaseItemAdapter(context, items, itemBuilder, null, null));

        EmptyView emptyView = (EmptyView) holder.findView(R.id.empty_view);
        emptyView.setHint("没有相关模式数据！");
        emptyView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
    }
}
