/*
 * Binds rank rows to list items. The list is padded with placeholder rows up to three entries so
 * the top three slots always show. Each real row asks DataCenter for the user's avatar and
 * registers this adapter as the listener. Later user-data updates are merged into one delayed
 * notifyDataSetChanged on the main thread. Two flags set by the hosting page pick which columns
 * show: the reward line, and the prize name versus the ticket count.
 */
package com.tencent.qt.sns.lottery.rank;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RankDataAdapter extends ListAdapter<RankDataAdapter.DataViewHolder, RankItem>
		implements DataCenter.DataListener {
	@ContentView(layoutId = R.layout.listitem_lottery_rank)
	public static class DataViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.head_icon)
		RoundedImageView headIcon;

		@InjectView(viewId = R.id.city_range_num)
		TextView rankText;

		@InjectView(viewId = R.id.tv_user_name)
		TextView nameText;

		@InjectView(viewId = R.id.tv_user_area)
		TextView areaText;

		@InjectView(viewId = R.id.tv_lottory_desc)
		TextView descText;
		
		@InjectView(viewId = R.id.tv_cf_award)
		TextView awardText;
		
		@InjectView(viewId = R.id.linearLayout1)
		LinearLayout infoLayout;

		@InjectView(viewId = R.id.tv_lottory_desc_empty)
		private View emptyText;

	}

	/**
	 * While null, tapping an avatar does nothing.
	 */
	private Activity activity;
	/**
	 * When true, each row shows the prize won; otherwise it shows remaining tickets.
	 */
	private boolean showWinning = false;
	private boolean showReward = false;

	public void setShowWinning(boolean show) {
		showWinning = show;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setShowReward(boolean show) {
		showReward = show;
	}

	/**
	 * Appends placeholders to the list it receives, up to three entries, each with a fixed rank
	 * and reward. For example, one real row gains placeholders for ranks 2 and 3; a null or empty
	 * list becomes three placeholders.
	 */
	@Override
	public void setData(List<RankItem> l) {
		if (l == null) {
			l = new ArrayList<RankItem>();
		}

		if (l.size() == 0) {
			RankItem rankItem = new RankItem();
			rankItem.reward = 48800;
			rankItem.rank = 1;
			rankItem.isPlaceholder = true;
			l.add(rankItem);
		}
		if (l.size() == 1) {
            RankItem rankItem = new RankItem();
            rankItem.reward = 40800;
            rankItem.rank = 2;
            rankItem.isPlaceholder = true;
            l.add(rankItem);
        }
		if (l.size() == 2) {
            RankItem rankItem = new RankItem();
            rankItem.reward = 35800;
            rankItem.rank = 3;
            rankItem.isPlaceholder = true;
            l.add(rankItem);
        }
		super.setData(l);
	}

	@Override
	public void bindView(DataViewHolder holder, final RankItem item, int position) {
		// Views are reused, so the default icon is set first to keep a previous row's avatar from
		// showing before the new one loads.
		holder.headIcon.setImageResource(R.drawable.image_default_icon_black);
		bindRewardView(holder, item, position);
		// Applied after bindRewardView, so reward text is set for every row but shown only when
		// showReward is on.
		holder.awardText.setVisibility(showReward?View.VISIBLE:View.GONE);
		// Placeholders hide the user info but keep rank and reward visible, and drop any click
		// handler left on a reused view.
		if (item.isPlaceholder) {
			// 该项为空
			holder.emptyText.setVisibility(View.VISIBLE);
			holder.infoLayout.setVisibility(View.INVISIBLE);
			holder.descText.setVisibility(View.INVISIBLE);
			holder.headIcon.setOnClickListener(null);
		} else {
			holder.emptyText.setVisibility(View.INVISIBLE);
			holder.infoLayout.setVisibility(View.VISIBLE);
			holder.descText.setVisibility(View.VISIBLE);

			// A cache miss returns null here; once the user loads, onDataStateChanged triggers a
			// refresh that rebinds the row, which is then a hit.
			final User user = DataCenter.getInstance().getUser(item.uuid, this, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
			if (user != null && user.getHeadUrl(0) != null
					&& !user.getHeadUrl(0).equals("")) {
				TGPImageLoader.displayImage(user.getHeadUrl(0), holder.headIcon, R.drawable.image_default_icon);
			}

			holder.headIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RankDataAdapter.this.activity != null) {
						UserInfoActivity.startUserInfoByUuidAndSource(RankDataAdapter.this.activity, item.uuid, "宝箱抽奖排名页面");
					}
				}
			});

			holder.nameText.setText(item.nickName);
			holder.areaText.setText(StringUtil.isEmpty(item.area) ? "" : "(" + item.area + ")");
			holder.nameText.requestLayout();
			holder.infoLayout.requestLayout();
			if (showWinning) {
				holder.descText.setText(Html.fromHtml(String.format("本周抽奖：<font color=\"#D95A32\">%d</font>次  抽中：<font color=\"#D95A32\">%s</font>",
						item.lotteryNum, item.prizeName)));
			} else {
				holder.descText.setText(Html.fromHtml(String.format("本周抽奖：<font color=\"#D95A32\">%d</font>次  剩余兑换券：<font color=\"#D95A32\">%d</font>张",
						item.lotteryNum, item.ticketNum)));
			}
		}
	}

	/**
	 * Only valid User updates trigger a refresh; errors and other data types are ignored.
	 */
	@Override
	public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
		// 有数据变更
		if (data != null && data instanceof User && data.isDataValid()) {
			scheduleRefresh();
		}
	}

	/**
	 * Posting to the main looper keeps notifyDataSetChanged on the UI thread whichever thread
	 * DataCenter calls back on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			RankDataAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * Debounces refreshes: each update cancels the pending one and restarts the 500 ms wait.
	 * Updates at 0, 300 and 600 ms give a single refresh at 1100 ms.
	 */
	private void scheduleRefresh() {
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 500);
	}

	@Override
	public void onError(int i) {
	}

	/**
	 * Picks medal art and reward color by list position, not by the item's rank field; positions 3
	 * and later share the plain style.
	 */
	private void bindRewardView(DataViewHolder holder, RankItem item, int position) {
		if (position == 0) {
			holder.rankText.setBackgroundResource(R.drawable.lottery_rank_1);
			holder.awardText.setText(Html.fromHtml(String.format("奖励：<font color=\"#F73D1B\">%d</font><font color=\"#898989\">CF点</font>", item.reward)));
		} else if (position == 1) {
			holder.rankText.setBackgroundResource(R.drawable.lottery_rank_2);
			holder.awardText.setText(Html.fromHtml(String.format("奖励：<font color=\"#F17112\">%d</font><font color=\"#898989\">CF点</font>", item.reward)));
		} else if (position == 2) {
			holder.rankText.setBackgroundResource(R.drawable.lottery_rank_3);
			holder.awardText.setText(Html.fromHtml(String.format("奖励：<font color=\"#D9901D\">%d</font><font color=\"#898989\">CF点</font>", item.reward)));
		} else {
			holder.rankText.setBackgroundResource(R.drawable.lottery_rank_0);
			holder.awardText.setText(Html.fromHtml(String.format("奖励：%d<font color=\"#898989\">CF点</font>", item.reward)));
		}
		// The number shown is the item's own rank, even on the medal positions.
		holder.rankText.setText("" + item.rank);
	}
}
