/*
 * Compact "related activities" section inside VoucherActivity: a title with the server's total, a
 * "view all" link that opens VoucherEventActivity, and rows for at most the first two items.
 * setData replaces the item list and rebuilds the rows. refreshItemViews, called from
 * VoucherActivity.onResume, rebinds each existing row to its item so that changed item state shows
 * without rebuilding. Rows are built and rebound through createItemView with a ViewHolder.
 */
package com.tencent.qt.sns.cfvoucher;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;

import java.util.ArrayList;
import java.util.List;

public class VoucherEventView extends LinearLayout{
    @InjectView(id = R.id.tv_event)
    private TextView titleView;
    @InjectView(id = R.id.tv_view_all)
    private TextView viewAllView;
    @InjectView(id = R.id.ll_container)
    private LinearLayout itemContainer;

    /**
     * items and itemViews are filled together by setData; refreshItemViews pairs them by index.
     */
    private List<CFNewsInfoItemActivity> items = new ArrayList<CFNewsInfoItemActivity>();
    private List<View> itemViews = new ArrayList<View>();
    Context context;

    /**
     * Inflates and injects right away, so the injected views exist before setData is called.
     */
    public VoucherEventView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void setData(List<CFNewsInfoItemActivity> data, int total){
        items.clear();
        items.addAll(data);
        // Only the rows this view added are removed, so the inflated header stays.
        for (View oldView : itemViews) {
            itemContainer.removeView(oldView);
        }
        itemViews.clear();
        int size = items.size();
        titleView.setText("相关活动("+total+")");
        // The link is shown only when the server total is more than the two rows: total 5 shows
        // it, total 2 hides it. Its listener replaces the one set in initView and also records an
        // analytics event.
        if (total > 2){
            viewAllView.setVisibility(VISIBLE);
            viewAllView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClicked(View view) {
                    VoucherEventActivity.start(context);
                    MtaHelper.traceEvent("火线币_全部活动访问");
                }
            });
        }else{
            viewAllView.setVisibility(GONE);
        }
        // Limited to two rows: with total 10 and three parsed items, two rows are built.
        for(int position = 0; position < 2 && position < size; position++){
            final CFNewsInfoItemActivity item = items.get(position);
            if (item != null){
                final int pos = position;
                final View itemView = createItemView(item, position, null);
                if (itemView != null){
                    itemView.setOnClickListener(new SafeClickListener() {
                        @Override
                        protected void onClicked(View view) {
                            item.onClick(getContext());
                            // Rebinds the same row after the click so that item state changed by
                            // onClick, such as read status, shows.
                            createItemView(item, pos, itemView);
                            MtaHelper.traceEvent("火线币_相关活动点击");
                        }
                    });
                    itemViews.add(itemView);
                    itemContainer.addView(itemView);
                }
            }
        }
    }

    public void refreshItemViews(){
        if (itemViews == null || items == null){
            return;
        }

        // Bounded by both list sizes, so a mismatch between them cannot index past either list.
        for (int i = 0; i < itemViews.size() && i < items.size(); i++) {
            View itemView = itemViews.get(i);
            CFNewsInfoItemActivity item = items.get(i);
            createItemView(item, i, itemView);
        }
    }

    private void initView(){
        View.inflate(context, R.layout.layout_voucher_event, this);
        InjectUtil.inject(this, this);
        // Default listener opens the full list without analytics; setData replaces it when the
        // link is shown.
        viewAllView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                VoucherEventActivity.start(context);
            }
        });
    }

    /**
     * Returns null for a null item or when no ViewHolder is obtained. The first build passes null
     * as convertView; rebinds pass the existing row so it is bound again.
     */
    private View createItemView(CFNewsInfoItemActivity item, int position, View convertView) {
        View view = null;
        if(item != null) {
            ViewHolder viewHolder = ViewHolder.obtainDefault(getContext(), convertView, this, R.layout.list_news_item_activity_nomargin, position);
            if (viewHolder != null) {
                item.bindView(viewHolder, position, 0, false);
                view = viewHolder.getItemView();
            }
        }
        return view;
    }
}
