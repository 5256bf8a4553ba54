/*
 * Groups battle record rows by timestamp text. After the base class prepares the items, only the
 * PCShaHaiBattleFlowItem entries are walked in order. Each one is compared with its neighbours to
 * decide whether its timestamp shows and whether it keeps a bottom margin. Only the constructor
 * that receives an item list runs this grouping during construction.
 */
package com.tencent.qt.sns.mobile.v3;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.mobile.v3.item.PCShaHaiBattleFlowItem;

import java.util.List;

public class PCShahaiBattleFlowAdapter extends BaseItemAdapter {
    public PCShahaiBattleFlowAdapter(Context context, List<BaseItem> items, ItemBuilder itemBuilder, Bundle evenBusArgs, BaseItem.Listener listener) {
        super(context, items, itemBuilder, evenBusArgs, listener);
        // Items passed in here are grouped immediately; the other constructor starts without items
        // and does no grouping.
        prepareItems();
    }

    public PCShahaiBattleFlowAdapter(Context context, ItemBuilder itemBuilder, Bundle evenBusArgs, BaseItem.Listener listener) {
        super(context, itemBuilder, evenBusArgs, listener);
    }

    @Override
    protected void prepareItems() {
        super.prepareItems();
        List pcBattleFlowItems = FPUtils.filter(
                items,
                new FPUtils.FilterOp<BaseItem>() {
                    @Override
                    public boolean filter(BaseItem item) {
                        return item instanceof PCShaHaiBattleFlowItem;
                    }
                });
        // Show the timestamp only on the first item of each run of equal timestamps
        String preText = null;
        for (int i = 0; i < pcBattleFlowItems.size(); ++i) {
            PCShaHaiBattleFlowItem item = (PCShaHaiBattleFlowItem) pcBattleFlowItems.get(i);
            String curText = PCShaHaiBattleFlowItem.getTimestampText(item);
            // The first item is compared against null, so its timestamp always shows; for texts A,
            // A, B the result is visible, hidden, visible.
            item.setTimestampVisible(!curText.equals(preText));
            // The margin is on for the last item or when the next item has the same text, so A, A,
            // B gives on, off, on.
            item.setBottomMarginEnabled(
                    i == pcBattleFlowItems.size() - 1 ? true : curText.equals(PCShaHaiBattleFlowItem.getTimestampText((PCShaHaiBattleFlowItem) pcBattleFlowItems.get(i + 1))));
            preText = curText;
        }
    }

}
