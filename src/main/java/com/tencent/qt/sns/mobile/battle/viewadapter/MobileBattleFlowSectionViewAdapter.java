/*
 * Builds the battle-record section: a header that names the record as the viewer's own or another
 * player's, a list of battle-flow items, and an empty state. The constructor creates one Bundle
 * holding the user's zone context. The header's click handler and the list adapter both read that
 * same Bundle, so every part of the section refers to the same user. setItems replaces the items
 * and calls refresh(); bindHolder rebuilds the header adapter, the list adapter and the
 * empty-state helper on each bind.
 */
package com.tencent.qt.sns.mobile.battle.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.base.EmptyStateView;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleFlowActivity;
import com.tencent.qt.sns.mobile.battle.adapter.MobileBattleFlowAdapterEx;
import com.tencent.qt.sns.mobile.battle.item.MobileBattleFlowItem;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleFlowSectionViewAdapter extends ViewAdapter {

    private final ItemBuilder itemBuilder = SimpleItemBuilder.createDefault(R.layout.layout_mobile_battle_flow_item, MobileBattleFlowItem.class);

    private final List<BaseItem> items = new ArrayList<BaseItem>();
    /**
     * Filled in the constructor with the zone context that bindHolder, the click handler and the
     * list adapter read back.
     */
    private final Bundle contextBundle = new Bundle();

    private boolean seeAllVisible = false;

    public MobileBattleFlowSectionViewAdapter(Context context, UserMobileZoneContext zoneContext) {
        super(context, R.layout.layout_mobile_battle_flow_section);
        // A null zone context is replaced by a fresh one, so bindHolder can read its uuid without
        // a null check.
        BattleCommon.putUserMobileZoneContext(contextBundle, zoneContext != null ? zoneContext : new UserMobileZoneContext());
    }

    public MobileBattleFlowSectionViewAdapter(Context context) {
        this(context, null);
    }

    public void setItems(List<BaseItem> items) {
        this.items.clear();
        this.items.addAll(items);
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean refreshMode) {
        final UserMobileZoneContext zoneContext = BattleCommon.getUserMobileZoneContext(contextBundle);

        // The header reads as the viewer's own record when the logged-in session id equals the
        // zone context's uuid, and as another player's record otherwise.
        BattleSectionTitleViewAdapter titleViewAdapter = new BattleSectionTitleViewAdapter(context,
                AuthorizeSession.getInstance().getSessionId().equals(zoneContext.uuid) ? "我的战绩" : "TA的战绩",
                new SafeClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        MobileBattleFlowActivity.launch(context, BattleCommon.getUserMobileZoneContextEx(contextBundle), 0);
                    }
                });
        // seeAllVisible starts false, and the header forwards clicks only while it is true, so
        // opening the full record page depends on this flag.
        titleViewAdapter.setSeeAllVisible(seeAllVisible);
        titleViewAdapter.attach(holder.findView(R.id.battle_flow_section_title_view));

        ListView listContentView = (ListView) holder.findView(R.id.battle_flow_list_content_view);
        listContentView.setAdapter(new MobileBattleFlowAdapterEx(context, items, itemBuilder, contextBundle, null));

        View emptyContainer = holder.findView(R.id.battle_flow_empty_container_view);
        emptyContainer.findViewById(R.id.empty_container_view).setBackgroundResource(android.R.color.white);
        // The empty container is visible only when there are no items, but the helper below fills
        // it on every bind.
        emptyContainer.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        new CFPageHelper(emptyContainer) {
            @Override
            protected EmptyStateView.Data buildEmptyData(int dataType, String hint) {
                // Data type 0, the type passed to showEmptyStateWithAction below, gets a custom
                // hint; other types keep the helper's default.
                return dataType == 0 ?
                        new EmptyStateView.Data.Builder()
                                .setHint("那么久没玩过一把游戏，我都不能忍了你还能忍？")
                                .build() :
                        super.buildEmptyData(dataType, hint);
            }
        }.showEmptyStateWithAction(0, null, null);
    }
}
