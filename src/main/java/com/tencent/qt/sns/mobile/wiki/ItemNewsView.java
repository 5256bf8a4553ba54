/*
 * Shows up to two related news rows for a wiki item and a "view all" link. setData copies the
 * list, shows the link only when there are more than two items, and appends a row view for each of
 * the first two non-null items. Each row opens its item on click and records a tracking event. The
 * link opens the news activity for the given key.
 */
package com.tencent.qt.sns.mobile.wiki;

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
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;

import java.util.ArrayList;
import java.util.List;

public class ItemNewsView extends LinearLayout {
    private List<CFNewsInfoItemOld> newsList = new ArrayList<>();
    @InjectView(value = R.id.ll_container)
    private LinearLayout container;
    @InjectView(value = R.id.tv_view_all)
    private TextView viewAllView;
    Context context;

    public ItemNewsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View.inflate(context, R.layout.view_weapon_news, this);
        InjectUtil.injectViews(this, this);
    }

    /**
     * list must not be null, because addAll on it would throw. key is only used by the "view all"
     * click.
     */
    public void setData(List<CFNewsInfoItemOld> list, final String key) {
        newsList.clear();
        newsList.addAll(list);

        int count = newsList.size();
        // The link appears only with three or more items, since two rows are always shown inline.
        if (list.size() > 2) {
            viewAllView.setVisibility(VISIBLE);
            viewAllView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClicked(View v) {
                    MobileWikiNewsActivity.start(context, key);
                    MtaHelper.traceEvent("火线百科_全部资讯点击");
                }
            });
        } else {
            viewAllView.setVisibility(GONE);
        }

        // Only indexes 0 and 1 are tried. A null item uses up its slot, so [null, a, b] shows only
        // a.
        for (int i = 0; i < 2 && i < count; i++) {
            final CFNewsInfoItemOld item = newsList.get(i);
            if (item != null) {
                View itemView = createNewsView(item, i, null);
                if (itemView != null) {
                    itemView.setOnClickListener(new SafeClickListener() {
                        @Override
                        protected void onClicked(View v) {
                            item.onClick(getContext());
                            MtaHelper.traceEvent("火线百科_相关资讯点击");
                        }
                    });
                    container.addView(itemView);
                }
            }

        }
    }

    private View createNewsView(CFNewsInfoItemOld item, int position, View view) {
        View contentView = null;
        if (item != null) {
            // A null convertView is passed, so each row is a newly inflated view from the black
            // news layout.
            ViewHolder holder = ViewHolder.obtainDefault(getContext(), view, this, R.layout.listitem_cf_info_news_type_black, position);
            if (holder != null) {
                item.bindView(holder, position, 0, false);
                contentView = holder.getItemView();
            }

        }
        return contentView;
    }

}
