/*
 * Renders the header of the battle page: a rank shown as "rank /total" with the total at half
 * size, a description line, a season score and a medal icon chosen by rank. setData and
 * setSeasonScore each store their value and call refresh, and bindHolder reads both.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

public class PCShahaiBattleHeaderViewAdapter extends ViewAdapter {
	/**
	 * Holds rank, description and total; the field default of 30 for total is always overwritten
	 * by the only constructor.
	 */
	public static class DefaultData {
		// 名次
		public int rank;
		// 描述
		public String desc = "";
		public int total = 30;

		public DefaultData(int rank, String desc, int total) {
			this.rank = rank;
			this.desc = desc;
			this.total = total;
		}
	}

	/**
	 * Placeholder with rank 0 and total 0 until setData is called; setData falls back to the same
	 * values on null, so bindHolder never sees a null.
	 */
	private DefaultData data = new DefaultData(0, "", 0);
	public int seasonScore;

	public PCShahaiBattleHeaderViewAdapter(Context context) {
		super(context, R.layout.layout_pc_shahai_battle_header);
	}

	public void setData(DefaultData data) {
		this.data = data == null ? new DefaultData(0, "", 0) : data;
		refresh();
	}

	public void setSeasonScore(int seasonScore) {
		this.seasonScore = seasonScore;
		refresh();
	}

	@Override
	protected void bindHolder(ViewHolder holder, boolean first) {
		holder.setText(R.id.tv_desc, data.desc + " ");
		holder.setText(R.id.tv_rank, buildRankText());
		holder.setText(R.id.tv_season_score, NumberUtils.integerToString(seasonScore));
		bindIcon(holder);
	}

	private void bindIcon(ViewHolder holder) {
		// The icon shows for any rank up to 30: rank 1 gets one medal, ranks up to 5 a second, up
		// to 25 a third and up to 30 a fourth. A rank of 0, as in the placeholder, takes the <= 5
		// branch.
		holder.setVisibility(R.id.iv_icon, data.rank <= 30 ? View.VISIBLE : View.GONE);
		if (data.rank == 1) {
			holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_ha);
		} else if (data.rank <= 5) {
			holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_xi);
		} else if (data.rank <= 25) {
			holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_hei);
		} else if (data.rank <= 30) {
			holder.setImageResource(R.id.iv_icon, R.drawable.survival_medal_he);
		}
	}

	/**
	 * For rank 3 and total 30 the text is "3 /30": the half-size span covers " /30" (characters 1
	 * to 5, end exclusive) and the color span tints only "3".
	 */
	private SpannableStringBuilder buildRankText() {
		String rank = NumberUtils.integerToString(data.rank);
		String total = " /" + NumberUtils.integerToString(data.total);
		SpannableStringBuilder result = new SpannableStringBuilder();
		result.append(rank).append(total);

		RelativeSizeSpan rss = new RelativeSizeSpan(0.5f);
		result.setSpan(rss, rank.length(), rank.length() + total.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan fcs = new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_25));
		result.setSpan(fcs, 0, rank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return result;
	}
}
