package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.db.user.BattleFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Battle flow rows of the battle page. A row carries a date header when its day differs from the
 * row above it.
 */
public class BattleAdapter extends BattleFlowAdapter {
    private List<BattleFlow> data;

    public static class BattleItem extends BattleFlowWrapper {
        /**
         * Battle flows carry no recorded video, so a row is never sized for one.
         */
        public final boolean hasVideo;

        public BattleItem(BattleFlow flow) {
            super(flow);
            this.hasVideo = false;
        }
    }

    @SuppressWarnings("unchecked")
    public void setData(List<BattleFlow> battles) {
        data = battles;
        ArrayList<BattleItem> rows = new ArrayList<BattleItem>();
        if (battles != null) {
            String previousDate = null;
            for (BattleFlow flow : battles) {
                BattleItem item = new BattleItem(flow);
                String date = flow.getDateText();
                item.showDate = !date.equals(previousDate);
                previousDate = date;
                rows.add(item);
            }
        }
        items = rows;
        notifyDataSetChanged();
    }

    public List<BattleFlow> getData() {
        return data;
    }

    public boolean shouldShowDate(int position) {
        Object item = getItem(position);
        return item instanceof BattleFlowWrapper && ((BattleFlowWrapper) item).showDate;
    }
}
