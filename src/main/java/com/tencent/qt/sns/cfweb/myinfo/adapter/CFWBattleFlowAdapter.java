/*
 * Adapter over a battle list that, after the base class prepares its items, marks which battle
 * rows show a date header. It walks only the CFWBattleFlowItem entries in list order. For each one
 * it formats the battle's timestamp as a date and compares it with the previous row's date, so
 * that only the first row of each run of same-day battles shows its date.
 */
package com.tencent.qt.sns.cfweb.myinfo.adapter;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.cfweb.protocol.bean.BattleInfo;
import com.tencent.qt.sns.mobile.battle.BattleCommon;

import java.util.Iterator;
import java.util.List;

public class CFWBattleFlowAdapter extends BaseItemAdapter {
    public CFWBattleFlowAdapter(Context context, List<BaseItem>
            items, ItemBuilder itemBuilder, Bundle extras, BaseItem.Listener itemListener) {
        super(context, items, itemBuilder, extras, itemListener);
        prepareItems();
    }

    public CFWBattleFlowAdapter(Context context, ItemBuilder itemBuilder, Bundle extras, BaseItem.Listener itemListener) {
        super(context, itemBuilder, extras, itemListener);
    }

    @Override
    protected void prepareItems() {
        super.prepareItems();

        // 每天只显示第一条记录的时间, 其它时间显示为空
        String lastTimestamp = null;
        Iterator<BaseItem> iterator = FPUtils.filter(this.items, new FPUtils.FilterOp<BaseItem>() {
            @Override
            public boolean filter(BaseItem element) {
                return element instanceof CFWBattleFlowItem;
            }
        }).iterator();

        while(iterator.hasNext()) {
            BaseItem baseItem = iterator.next();
            CFWBattleFlowItem flowItem = (CFWBattleFlowItem) baseItem;
            String timestamp = BattleCommon.formatDate(((BattleInfo)flowItem.getData()).timestamp);
            // The comparison is with the previous flow row only, not with all earlier rows. Dates
            // D1, D1, D2, D1 give shown, hidden, shown, shown. The first row is always shown
            // because lastTimestamp starts as null.
            flowItem.setShowTimestamp(!timestamp.equals(lastTimestamp));
            lastTimestamp = timestamp;
        }
    }
}
