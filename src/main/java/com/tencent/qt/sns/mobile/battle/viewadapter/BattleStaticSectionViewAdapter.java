/*
 * Shows one summary card of per-type battle stats read from a Data implementation: match count,
 * win and headshot rates, total kills and K/D. Headshot, knife and grenade kill counts are not
 * supplied directly; each is derived by multiplying total kills by the matching rate. setData,
 * setExpanded and setButtonVisible each store a value and call refresh(), and bindHolder reads all
 * of them together to set the texts, the title visibility and the show button's state.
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

public class BattleStaticSectionViewAdapter extends ViewAdapter {

    private View.OnClickListener clickListener;
    /**
     * Never null, since setData replaces a null argument with DefaultData.
     */
    private Data data = new DefaultData();
    private boolean expanded;
    private boolean buttonVisible;

    public BattleStaticSectionViewAdapter(Context context, View.OnClickListener clickListener) {
        super(context, R.layout.mobile_battle_static_by_type_view);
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

        // DefaultData returns a null title, which TextUtils.isEmpty treats as empty, so the title
        // view is hidden.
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

        holder.setText(R.id.tv_total_match_num, NumberUtils.integerToString(data.totalMatches()) + "场");
        // Rates are fractions turned into one-decimal percents; for example, 0.25f prints as
        // 25.0%.
        holder.setText(R.id.tv_head_shoot_rate, String.format("%.1f%%", data.headShotRate() * 100f));
        holder.setText(R.id.tv_win_rate, String.format("%.1f%%", data.winRate() * 100f));
        holder.setText(R.id.tv_totle_kill_num, NumberUtils.integerToString(data.totalKills()));

        // K/D is shown as a plain ratio with two decimals; for example, 1.5f prints as 1.50.
        holder.setText(R.id.tv_kd, String.format("%.2f", data.kd()));
        // These counts are derived and cut toward zero by the int cast: 200 kills at a 0.333 rate
        // gives 66.6, shown as 66.
        holder.setText(R.id.tv_headshot_value, NumberUtils.integerToString((int) (data.totalKills() * data.headShotRate())));
        holder.setText(R.id.tv_knife_kill_value, NumberUtils.integerToString((int) (data.totalKills() * data.knifeKillRate())));
        holder.setText(R.id.tv_grenade_kill_value, NumberUtils.integerToString((int) (data.totalKills() * data.grenadeKillRate())));
        // Only a non-null listener is attached, and only to the show button.
        if (clickListener != null) {
            holder.findView(R.id.tv_show).setOnClickListener(clickListener);
        }
    }

    public interface Data {
        String title();

        int totalMatches();

        int totalKills();

        float kd();

        float headShotRate();

        float winRate();

        float knifeKillRate();

        float grenadeKillRate();
    }

    /**
     * Returns zero values and a null title and is used when setData gets null; every derived count
     * then comes out as 0.
     */
    public static class DefaultData implements Data {

        @Override
        public String title() {
            return null;
        }

        @Override
        public int totalMatches() {
            return 0;
        }

        @Override
        public int totalKills() {
            return 0;
        }

        @Override
        public float kd() {
            return 0;
        }

        @Override
        public float headShotRate() {
            return 0;
        }

        @Override
        public float winRate() {
            return 0;
        }

        @Override
        public float knifeKillRate() {
            return 0;
        }

        @Override
        public float grenadeKillRate() {
            return 0;
        }
    }
}
