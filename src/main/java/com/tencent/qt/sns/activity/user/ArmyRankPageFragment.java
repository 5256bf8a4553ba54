/*
 * One page of the rank table: the activity pushes a rank list with setRankList, and
 * RankListAdapter binds it to the ListView. The list may arrive before setupContent has created
 * the adapter, so it is stored and applied once the adapter exists, and onResume applies it again.
 * A null entry is drawn as the column-header row, and every other entry as a rank row with its
 * icon.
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
import com.tencent.qt.sns.db.card.ArmyRank;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ArmyRankPageFragment extends CFFragment {
    @InjectView(viewId = R.id.listview)
    private ListView listView;

    private RankListAdapter adapter;
    /**
     * Stays null until the activity pushes a list; refreshAdapter replaces null with an empty
     * list.
     */
    private List<ArmyRank> rankList = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_army_rank;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // Binds listView from the inflated content, which setupContent needs before it can attach
        // the adapter.
        InjectUtil.injectViews(this, contentView);
    }


    @Override
    protected void setupContent() {
        adapter = new RankListAdapter();
        listView.setAdapter(adapter);

    }

    public void setRankList(List<ArmyRank> rankList) {
        this.rankList = rankList;
        refreshAdapter();
    }

    private void refreshAdapter() {
        // Before setupContent the adapter is null, so the list is only stored here and applied
        // later by onResume.
        if (adapter != null) {
            if (rankList == null)
                rankList = new ArrayList<ArmyRank>(0);
            adapter.setData(rankList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored list, which covers a list pushed before the adapter existed.
        refreshAdapter();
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
    public static class ArmyRankItemViewHolder extends BaseViewHolder {

        /**
         * levelText shows the rank name on data rows, and titleText is visible only on the header
         * row.
         */
        @InjectView(viewId = R.id.textView2)
        public TextView levelText;
        @InjectView(viewId = R.id.textView1)
        public TextView titleText;
        @InjectView(viewId = R.id.textView3)
        public TextView expText;
        @InjectView(viewId = R.id.content)
        public RoundedImageView iconView;
    }


    static class RankListAdapter extends ListAdapter<ArmyRankItemViewHolder, ArmyRank> {
        @Override
        public void bindView(ArmyRankItemViewHolder holder, ArmyRank card, int pos) {
            // A null item is the header sentinel that ArmyRankActivity puts first in each list;
            // each branch sets both visibilities, so the result does not depend on what the holder
            // last showed.
            if (card == null) {
                // 表头行
                holder.levelText.setText("等级");
                holder.titleText.setText("军衔徽章");
                holder.expText.setText("经验值");

                holder.iconView.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.levelText.setText( card.getName());
                holder.expText.setText(card.getDescription());

                holder.iconView.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.GONE);
                // Loads the rank badge into the rounded view, with image_default_icon passed as
                // the fallback drawable.
                TGPImageLoader.displayImage(card.getImageUrl(), holder.iconView, R.drawable.image_default_icon);
            }
        }
    }

}
