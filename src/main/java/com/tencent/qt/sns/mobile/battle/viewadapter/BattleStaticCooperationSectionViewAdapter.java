/*
 * Shows one summary card of cooperation-mode stats read from a Data implementation: title, match
 * count, pass-through count and rate, top score and average score. Three setters change the data,
 * the expanded flag and the show button's visibility, and each calls refresh(); bindHolder then
 * reads all three fields together. When expanded, the show button is disabled and relabelled;
 * otherwise it stays clickable.
 */
package com.tencent.qt.sns.mobile.battle.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

public class BattleStaticCooperationSectionViewAdapter extends ViewAdapter {

    private View.OnClickListener clickListener;
    /**
     * Never null, because setData swaps a null argument for DefaultData, so bindHolder can call
     * the data methods without checks.
     */
    private Data data = new DefaultData();
    private boolean expanded;
    private boolean buttonVisible;

    public BattleStaticCooperationSectionViewAdapter(Context context, View.OnClickListener clickListener) {
        super(context, R.layout.mobile_battle_by_cooperation_static_view);
        this.clickListener = clickListener;
    }

    public void setData(Data data) {
        this.data = data != null ? data : new DefaultData();
        refresh();
    }

    public void setExpanded(boolean value) {
        this.expanded = value;
        refresh();
    }

    public void setButtonVisible(boolean value) {
        this.buttonVisible = value;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean refreshMode) {
        TextView showView = (TextView) holder.findView(R.id.tv_show);
        showView.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);

        // An empty or null title hides the title view instead of showing a blank row.
        if (TextUtils.isEmpty(data.title())) {
            holder.setVisibility(R.id.tv_title, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_title, View.VISIBLE);
            holder.setText(R.id.tv_title, data.title());
        }

        if (expanded) {
            showView.setEnabled(false);
            showView.setText("已展示");
        } else {
            showView.setEnabled(true);
            showView.setText("展示");
        }

        holder.setText(R.id.tv_total_match_num, NumberUtils.integerToString(data.totalMatchNum()) + "场");
        holder.setText(R.id.tv_pass_through_num, NumberUtils.integerToString(data.passThroughNum()));
        // The rate is a fraction scaled to a percent with one decimal, so 0.375f prints as 37.5%.
        holder.setText(R.id.tv_pass_through_rate, String.format("%.1f%%", data.passThroughRate() * 100));
        holder.setText(R.id.tv_top_score, NumberUtils.integerToString(data.topScore()));
        holder.setText(R.id.tv_avg_score, NumberUtils.integerToString(data.avgScore()));

        // The listener goes only on the show button, not on the whole card.
        if (clickListener != null) {
            showView.setOnClickListener(clickListener);
        }
    }

    public interface Data {
        String title();

        int totalMatchNum();

        int passThroughNum();

        float passThroughRate();

        int topScore();

        int avgScore();
    }

    /**
     * Placeholder used when no data is given: an empty title, which hides the title view, and zero
     * for every count, rate and score.
     */
    public static class DefaultData implements Data {

        @Override
        public String title() {
            return "";
        }

        @Override
        public int totalMatchNum() {
            return 0;
        }

        @Override
        public int passThroughNum() {
            return 0;
        }

        @Override
        public float passThroughRate() {
            return 0.0f;
        }

        @Override
        public int topScore() {
            return 0;
        }

        @Override
        public int avgScore() {
            return 0;
        }
    }
}
