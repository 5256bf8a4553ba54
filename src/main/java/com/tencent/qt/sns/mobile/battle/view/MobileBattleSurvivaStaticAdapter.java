/*
 * Shows a survival-mode statistics panel: a three-axis radar of win, battle and survival capacity,
 * a grid of stat cells, an optional title, the total match count, the season score with a colored
 * change, and a toggle. setData, setExpanded and setShowToggle each store state and call refresh,
 * and bindHolder rebuilds the whole panel from that state. The stat infos are copied into infos,
 * mapped to grid items through itemBuilder, and given to a new BaseItemAdapter on each bind. A
 * null Data is replaced by DefaultData, whose stats list holds eight zero-valued entries.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.BattleStaticInfo;
import com.tencent.qt.sns.mobile.battle.GridBattleStaticItem;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleSurvivaStaticAdapter extends ViewAdapter {

	/**
	 * Matters only while showToggle is true: when expanded, the toggle shows "已展示" and is
	 * disabled, otherwise it shows "展示" and is enabled. When showToggle is false, the toggle is
	 * hidden whatever this value is.
	 */
	private boolean expanded;
	private boolean showToggle;
	
	/**
	 * Both lists are reused: cleared and refilled on every bind. items is the list passed to the
	 * grid's BaseItemAdapter.
	 */
	private List<BaseItem> items = new ArrayList<BaseItem>();
	private List<BattleStaticInfo> infos = new ArrayList<BattleStaticInfo>();
	private View.OnClickListener toggleClickListener;
	private Data data;
	
	private final ItemBuilder itemBuilder = SimpleItemBuilder.createDefault(R.layout.mobile_battle_static_data_item_view, GridBattleStaticItem.class);
	
	public MobileBattleSurvivaStaticAdapter(Context context, View.OnClickListener toggleClickListener) {
		super(context, R.layout.mobile_battle_detail_surviva_static_view);
		this.toggleClickListener = toggleClickListener;
		this.data = new DefaultData();
	}
	
	public void setData(Data data) {
		// A null argument falls back to DefaultData, so bindHolder can call the getters without
		// null checks.
		this.data = data == null ? new DefaultData() : data;
		refresh();
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		refresh();
	}
	
	public void setShowToggle(boolean showToggle) {
		this.showToggle = showToggle;
		refresh();
	}
	
	@Override
	protected void bindHolder(ViewHolder holder, boolean needRebindHeaderAndFooter) {
		RadarView radarView = (RadarView)holder.findView(R.id.radar_view);
		// The count, the three titles and the three values must line up: index 0 is win, 1 is
		// battle and 2 is survival capacity.
		radarView.setCount(3);
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("获胜能力");
		titles.add("战斗能力");
		titles.add("生存能力");
		radarView.setTitles(titles);
		List<Double> values = new ArrayList<Double>();
		values.add(Double.valueOf(data.getWinCapacity()));
		values.add(Double.valueOf(data.getBattleCapacity()));
		values.add(Double.valueOf(data.getSurvivalCapacity()));
		radarView.setData(values);
		radarView.invalidate();
		
		GridView gridView = (GridView)holder.findView(R.id.grid_static_view);
		
		// Rebuilds items from the current data before a fresh BaseItemAdapter is attached, so the
		// grid never shows cells from an earlier Data.
		setStaticInfos(data.getStaticInfos());
		gridView.setAdapter(new BaseItemAdapter(context, items, itemBuilder, null, null));
		
		if (!TextUtils.isEmpty(data.getTitle())) {
			holder.setVisibility(R.id.tv_title, View.VISIBLE);
			holder.setText(R.id.tv_title, data.getTitle());
		} else {
			holder.setVisibility(R.id.tv_title, View.GONE);
		}
		
		holder.setText(R.id.tv_total_match_num, NumberUtils.integerToString(data.getTotalMatchNum()));
		holder.setText(R.id.tv_season_score, buildScoreText(data.getSeasonScore(), data.getScoreChange()));
		
		TextView tvToggle = (TextView)holder.findView(R.id.tv_show);
		if (!showToggle) {
			tvToggle.setVisibility(View.GONE);
		} else {
			tvToggle.setVisibility(View.VISIBLE);
			if (toggleClickListener != null) {
				tvToggle.setOnClickListener(toggleClickListener);
			}
			
			if (expanded) {
				tvToggle.setText("已展示");
				tvToggle.setEnabled(false);
			} else {
				tvToggle.setText("展示");
				tvToggle.setEnabled(true);
			}
		}
	}
	
	/**
	 * Shows the score as it was before the change, followed by the change in color. Score 1200
	 * with change 50 gives "1150 +50", with " +50" in common_color_7. A negative change gets a
	 * space and the number in common_color_8. A change of 0 adds no suffix and no span.
	 */
	private SpannableStringBuilder buildScoreText(int score, int change) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(NumberUtils.integerToString(score - change));
		
		int start = sb.length();
		if (change != 0) {
			int color = context.getResources().getColor(R.color.common_color_7);
			if (change > 0) {
				sb.append(" +");
			} else {
				sb.append(" ");
				color = context.getResources().getColor(R.color.common_color_8);
			}
			sb.append(NumberUtils.integerToString(change));
			int end = sb.length();
			// The span starts at start, so it also covers the leading space and the "+".
			sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
	
	/**
	 * A null or empty list leaves infos empty, so the grid ends up with no cells; items is rebuilt
	 * in either case.
	 */
	protected void setStaticInfos(List<BattleStaticInfo> list) {
		this.infos.clear();
		if (!CollectionUtils.isEmpty(list)) {
			this.infos.addAll(list);
		}
		rebuildItems();
	}
	
	private void rebuildItems() {
		this.items.clear();
		if (!CollectionUtils.isEmpty(this.infos)) {
			// Maps each info to one item through itemBuilder, keeping the list order.
			this.items.addAll(FPUtils.map(this.infos, new FPUtils.MapOp<BattleStaticInfo, BaseItem>()
			{
				@Override
				public BaseItem apply(BattleStaticInfo input) {
					return itemBuilder.createItem(context, null, input);
				}
			}));
		}
	}
	
	public interface Data {
		String getTitle();
		
		int getTotalMatchNum();
		
		List<BattleStaticInfo> getStaticInfos();
		
		int getScoreChange();
		
		int getBattleCapacity();
		
		int getSurvivalCapacity();
		
		int getWinCapacity();
		
		int getSeasonScore();
	}
	
	/**
	 * getTitle returns null, so tv_title is hidden. getStaticInfos builds a new list on every
	 * call.
	 */
	public static class DefaultData implements Data {

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public int getTotalMatchNum() {
			return 0;
		}

		@Override
		public List<BattleStaticInfo> getStaticInfos() {
			List<BattleStaticInfo> staticInfos = new ArrayList<BattleStaticInfo>();
			staticInfos.add(new BattleStaticInfo("KD值", "0"));
			staticInfos.add(new BattleStaticInfo("暴击率", "0"));
			staticInfos.add(new BattleStaticInfo("场均伤害", "0"));
			staticInfos.add(new BattleStaticInfo("场均存活时间", "0"));
			staticInfos.add(new BattleStaticInfo("场均杀敌数", "0"));
			staticInfos.add(new BattleStaticInfo("获胜率", "0"));
			staticInfos.add(new BattleStaticInfo("前五率", "0"));
			staticInfos.add(new BattleStaticInfo("前十率", "0"));
			return staticInfos;
		}

		@Override
		public int getScoreChange() {
			return 0;
		}

		@Override
		public int getBattleCapacity() {
			return 0;
		}

		@Override
		public int getSurvivalCapacity() {
			return 0;
		}

		@Override
		public int getWinCapacity() {
			return 0;
		}

		@Override
		public int getSeasonScore() {
			return 0;
		}
	}
}
