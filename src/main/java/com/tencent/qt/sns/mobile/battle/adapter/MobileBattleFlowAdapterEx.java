/*
 * List adapter for mobile match-history rows. After building its items, it marks each battle-flow
 * item as first and/or last in its run of equal dates, so the row can show a date header and a
 * bottom gap. The constructor taking an item list calls prepareItems right after super.
 */
package com.tencent.qt.sns.mobile.battle.adapter;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.mobile.battle.item.MobileBattleFlowItem;

import java.util.List;

public class MobileBattleFlowAdapterEx extends BaseItemAdapter {

    public MobileBattleFlowAdapterEx(Context context, List<BaseItem> itemList, ItemBuilder itemBuilder, Bundle args, BaseItem.Listener listener) {
        super(context, itemList, itemBuilder, args, listener);
        this.prepareItems();
    }

    public MobileBattleFlowAdapterEx(Context context, ItemBuilder mItemItemBuilder, Bundle args, BaseItem.Listener listener) {
        super(context, mItemItemBuilder, args, listener);
    }

    @Override
    protected void prepareItems() {
        super.prepareItems();

        // Items of other types are dropped before grouping, so neighbours are compared only among
        // flow items, and a different item between two same-date flow items does not split their
        // group.
        List<BaseItem> itemList = FPUtils.filter(this.items, new FPUtils.FilterOp<BaseItem>() {
            @Override
            public boolean filter(BaseItem item) {
                return item instanceof MobileBattleFlowItem;
            }
        });

        // Group items by date: a header on the first of each date, margin after the last item of each date
        String lastKey = null;
        for (int i = 0; i < itemList.size(); i++) {
            MobileBattleFlowItem flowItem = (MobileBattleFlowItem) itemList.get(i);
            String key = MobileBattleFlowItem.getDateKey(flowItem);
            // First when the key differs from the previous one; the first item is always first
            // because lastKey starts null. Last when it is the final item or the next key differs.
            // Dates A, A, B give first flags true, false, true and last flags false, true, true.
            flowItem.setFirstInGroup(!key.equals(lastKey));
            flowItem.setLastInGroup(i == itemList.size() - 1 || !key.equals(MobileBattleFlowItem.getDateKey((MobileBattleFlowItem) itemList.get(i + 1))));
            lastKey = key;
        }
    }
}
