/*
 * Renders the header of a survival match result: the placing over the team count, the season score
 * with its change, a description line, and a medal for placings up to 20. DefaultData holds these
 * values, built either from raw numbers or from a group member. setData swaps in all-zero data for
 * null and calls refresh. bindHolder rebuilds every text and the medal from the current data each
 * time.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;
import com.tencent.qt.sns.R;

public class MobileBattleSurvivalHeaderViewAdapter extends ViewAdapter {

    public static class DefaultData {
        public DefaultData(int rank, int total, String desc, int seasonScore, int changedScore) {
            this.rank = rank;
            this.total = total;
            this.desc = desc;
            this.seasonScore = seasonScore;
            this.changedScore = changedScore;
        }

        /**
         * Reads the member's fields directly, so member must not be null.
         */
        public DefaultData(GroupInfo.MemberInfo member) {
            this.rank = NumberUtils.getIntValue(member.rank_in_ds);
            this.total = NumberUtils.getIntValue(member.teamnum);
            this.desc = ByteStringUtils.utf8OrEmpty(member.rank_recomment);
            this.seasonScore = NumberUtils.getIntValue(member.season_score);
            this.changedScore = NumberUtils.getIntValue(member.changed_season_score);
        }

        public int rank, total;
        public String desc = "";
        public int seasonScore;
        public int changedScore;
    }

    /**
     * All-zero data lets bindHolder run before setData: it shows "0 /0" and the score "0", and
     * hides the medal.
     */
    private DefaultData data = new DefaultData(0, 0, "", 0, 0);

    public MobileBattleSurvivalHeaderViewAdapter(Context context) {
        super(context, R.layout.layout_mobile_battle_survival_header);
    }

    public void setData(DefaultData data) {
        this.data = (null == data) ? new DefaultData(0, 0, "", 0, 0) : data;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean init) {
        holder.setText(R.id.tv_rank, buildRankText());
        holder.setText(R.id.tv_season_score, buildScoreText(data.seasonScore, data.changedScore));
        holder.setText(R.id.tv_desc, data.desc + " ");
        bindMedal(holder);
    }

    private void bindMedal(ViewHolder holder) {

        // The medal is visible only for placings 1 through 20. For 0 or a negative placing, the
        // chain below still sets the top-five image, but the view is hidden.
        holder.setVisibility(R.id.iv_icon, data.rank >= 1 && data.rank <= 20 ? View.VISIBLE : View.GONE);
        if (data.rank == 1) {
            holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_champion);
        } else if (data.rank == 2) {
            holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_second);
        } else if (data.rank <= 5) {
            holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_top5);
        } else if (data.rank <= 10) {
            holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_top10);
        } else if (data.rank <= 20) {
            holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_top20);
        }
    }

    private SpannableStringBuilder buildRankText() {
        // For rank 3 of 25 teams the text is "3 /25": "3" is coloured and " /25", including its
        // leading space, is drawn at half size.
        String rank = NumberUtils.integerToString(data.rank);
        String total = " /" + NumberUtils.integerToString(data.total);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(rank);
        ssb.append(total);

        // 小字号
        RelativeSizeSpan smallFontSpan = new RelativeSizeSpan(0.5f);
        ssb.setSpan(smallFontSpan,
                rank.length(),
                rank.length() + total.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 颜色
        int color = getContext().getResources().getColor(R.color.common_color_25);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        ssb.setSpan(colorSpan, 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    private SpannableStringBuilder buildScoreText(int seasonScore, int changedScore) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // 修正前的赛季分
        ssb.append(NumberUtils.integerToString(seasonScore - changedScore));
        int start = ssb.length();
        // A zero change adds nothing, so only the base score appears without any spans.
        if (changedScore != 0) {
            int color = context.getResources().getColor(R.color.common_color_25);
            if (changedScore > 0) {
                // 大于0颜色不变，添加 +
                ssb.append(" +");
            } else {
                // A negative change gets only a space, since the formatted number supplies its own
                // sign. For example, 1200 with -20 shows base "1220" followed by the change in
                // common_color_8.
                ssb.append(" ");
                color = context.getResources().getColor(R.color.common_color_8);
            }
            ssb.append(NumberUtils.integerToString(changedScore));

            // 小字号
            RelativeSizeSpan smallFontSpan = new RelativeSizeSpan(0.5f);
            // The spans start after the base score, so only the change text is shrunk and
            // coloured.
            ssb.setSpan(smallFontSpan, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // 颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(colorSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }
}
