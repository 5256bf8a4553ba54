/*
 * Lists ladder ranks in a ListView. setRanks stores a list and pushes it to the adapter only once
 * setupContent has created the adapter. onResume pushes it again, so ranks set before the view
 * exists appear when the page resumes. A null item renders as a header row with fixed column
 * titles and no icon; other items show a name, a description and an icon loaded from a URL.
 */
package com.tencent.qt.sns.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.db.card.LadderRank;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class LadderRankPageFragment extends CFFragment {

    @InjectView(viewId = R.id.listview)
    private ListView listView;
    private LadderRankItemAdapter adapter;
    /**
     * May be set before the adapter exists; it is kept here until updateList can deliver it.
     */
    private List<LadderRank> ranks = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_army_rank;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);
    }

    @Override
    protected void setupContent() {
        adapter = new LadderRankItemAdapter();
        listView.setAdapter(adapter);
    }

    public void setRanks(List<LadderRank> ranks) {
        this.ranks = ranks;
        updateList();
    }

    private void updateList() {
        // Without an adapter the list just waits; null ranks become an empty list, so the adapter
        // is never handed null.
        if (adapter != null) {
            if (ranks == null) {
                ranks = new ArrayList<LadderRank>(0);
            }
            adapter.setData(ranks);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @ContentView(layoutId = R.layout.list_item_army_rank)
    public static class LadderRankItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.textView2)
        public TextView nameText;
        @InjectView(viewId = R.id.textView1)
        public TextView titleText;
        @InjectView(viewId = R.id.textView3)
        public TextView valueText;
        @InjectView(viewId = R.id.content)
        public RoundedImageView iconView;
    }

    static class LadderRankItemAdapter extends ListAdapter<LadderRankItemViewHolder, LadderRank> {
        @Override
        public void bindView(LadderRankItemViewHolder holder, LadderRank item, int index) {
            // The null entry placed first by the loader becomes the header: the title text is
            // shown and the icon is hidden.
            if (item == null) {
                holder.titleText.setText("段位徽章");
                holder.nameText.setText("等级");
                holder.valueText.setText("经验值");
                holder.iconView.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setText(item.getName());
                holder.valueText.setText(item.getDescription());
                // Rows are reused for header and data, so each branch sets both visibilities
                // instead of relying on the previous state.
                holder.iconView.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.GONE);
                // Icons load by URL through TGPImageLoader, with the default icon drawable passed
                // alongside.
                TGPImageLoader.displayImage(item.getIconUrl(), holder.iconView, R.drawable.image_default_icon);
            }
        }
    }
}
