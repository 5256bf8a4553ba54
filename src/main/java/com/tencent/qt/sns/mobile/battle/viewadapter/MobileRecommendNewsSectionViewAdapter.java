/*
 * Shows a list of recommended news items under a divider that appears only when there are items.
 * setItems copies the given items and calls refresh(). Each bind installs a new click handler and
 * a new BaseInfoAdapter sized by the builder's view type count, then hands the adapter the copied
 * items.
 */
package com.tencent.qt.sns.mobile.battle.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;

import java.util.ArrayList;
import java.util.List;

public class MobileRecommendNewsSectionViewAdapter extends ViewAdapter {

    private final List<BaseInfoItem> infoItems = new ArrayList<BaseInfoItem>();
    private final InfoItemBuilder infoItemBuilder;

    public MobileRecommendNewsSectionViewAdapter(Context context, InfoItemBuilder infoItemBuilder) {
        super(context, R.layout.layout_mobile_recommend_news_section);
        this.infoItemBuilder = infoItemBuilder;
    }

    public void setItems(List<BaseInfoItem> items) {
        infoItems.clear();
        // Copies the entries, so the caller's list can change afterwards without affecting this
        // section.
        infoItems.addAll(items);
        refresh();
    }

    public boolean hasItems() {
        return !infoItems.isEmpty();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean refreshMode) {
        holder.findView(R.id.top_divider_bar_view).setVisibility(hasItems() ? View.VISIBLE : View.GONE);

        ListView recommendNewsListView = (ListView) holder.findView(R.id.recommend_news_list_content_view);
        recommendNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition looks up the row's item through the list's adapter; items that
                // are not a BaseInfoItem are ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof BaseInfoItem)
                    ((BaseInfoItem) item).onClick(context);
            }
        });

        final BaseInfoAdapter recommendNewsAdapter = new BaseInfoAdapter(context, infoItemBuilder.getViewTypeCount());
        recommendNewsListView.setAdapter(recommendNewsAdapter);
        // The adapter receives the infoItems field itself rather than a new list made here.
        recommendNewsAdapter.setItems(infoItems);
    }
}
