/*
 * Shows a user's overall battle statistics for one game area: K/D, win rate, kills, account age,
 * today's experience, best gun rank and a list of recent battles. loadBattle creates the
 * battle-flow, gun-rank and today-record loaders for a card and starts them. Their results are
 * held in the todayExp and gunRank fields and in the battle adapter. onHide runs at setup and on
 * resume, reads the history record from dataView and redraws every section. The battle list gets
 * an explicit height summed from its items, and each adapter change re-runs that sizing through
 * the needsRefresh flag.
 */
package com.tencent.qt.sns.activity.user.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.base.BaseApp;
import com.tencent.common.util.DeviceUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTime;
import com.tencent.qt.sns.activity.user.UserGameFragment;
import com.tencent.qt.sns.activity.user.gun.GunKingActivity;
import com.tencent.qt.sns.activity.user.gun.GunProgressView;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.LoaderManager;
import com.tencent.qt.sns.datacenter.ex.loader.BattleFlowDataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.TodayBattleRecordLoader;
import com.tencent.qt.sns.datacenter.ex.loader.GunRankDataLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.db.user.BattleFlow;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.utils.DimensionUtils;
import com.tencent.qtcf.step.CFContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TotalBattleFragment extends UserGameFragment
{

	@InjectView(R.id.tv_gun_rank_desc)
	private TextView rankDescText;
	
	@InjectView(R.id.gunPrgoressView)
	private GunProgressView gunProgressView;

	@InjectView(R.id.divide1)
	private View divider;
	
	@InjectView(R.id.junxian)
	private ViewGroup rankContainer;
	
	@InjectView(R.id.content_container)
	private ViewGroup contentContainer;
	
	@InjectView(R.id.tv_kd_value)
	private TextView kdText;
	
	@InjectView(R.id.tv_win_rate)
	private TextView winRateText;

	@InjectView(R.id.tv_killEnemyNumber)
	private TextView killText;

	@InjectView(R.id.tv_age_value)
	private TextView ageText;
	
	@InjectView(R.id.battleListView)
	private ListView battleListView;

	@InjectView(R.id.empty_battle_flow_layout)
	private EmptyView emptyView;
	
	@InjectView(R.id.layout_gunk_rank)
	private View gunRankLayout;
	
	@InjectView(R.id.icon_battle_flow_win)
    private ImageView winStreakIcon;
	
	/**
	 * Card the loaders were built for; loadBattle compares it by reference.
	 */
	GameAreaEx currentCard;
	
	 /**
	  * Cleared in onShow. While it is null, refreshRank hides the rank block and openGunKing does
	  * nothing.
	  */
	 GunRank gunRank;
	 
	private BattleFlowDataLoader battleLoader;
	
	private GunRankDataLoader rankLoader;
	
	/**
	 * Created alongside the other loaders but not registered with the LoaderManager. It is always
	 * loaded from the remote source.
	 */
	private TodayBattleRecordLoader dailyExpLoader;
	
	/**
	 * While this is null or below 1, refreshExp hides the exp labels.
	 */
	TodayBattleRecord todayExp;
	
	@InjectView(R.id.tv_toady_exp_name)
	private TextView todayExpName;
	
	@InjectView(R.id.tv_toady_exp_value)
	private TextView todayExpValue;
	
    @InjectView(R.id.imageView_gun_rank)
    private ImageView gunRankIcon;
    
    @InjectView(R.id.tv_gun_rank_level)
    private TextView gunRankLevelText;
    
    /**
     * Every data change marks the list for resizing and tries the resize at once. If the list view
     * or dataView is not ready yet, the flag stays set and a later onHide finishes the resize.
     */
    private class BattleListAdapter extends BattleAdapter
    {
    	
    	@Override
    	public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			needsRefresh = true;
			refreshAdapterIfNeeded();
		}
    }
    private BattleAdapter battleAdapter = new BattleListAdapter();
    
    //记录是否需要刷新列表，当数据发生变化时，需要刷新列表
     
    private boolean needsRefresh = true;

	
	@Override
	protected void onContentViewCreated(View view) {
		InjectUtil.injectViews(this, view);
		setupViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_total_battle;
	}

	protected void setupViews() {
		emptyView.setHint("您今天还没玩过游戏哦，\n赶紧去玩一把吧！");
		battleListView.setEmptyView(emptyView);
		battleListView.setAdapter(battleAdapter);
		
		gunRankLayout.setOnClickListener(new GunRankClickListener(TotalBattleFragment.this));
		rankContainer.setOnClickListener(new ExpandClickListener(this));
		
		// Fires the resize path once. It takes effect only when dataView is already set; otherwise
		// needsRefresh stays true for onHide.
		battleAdapter.notifyDataSetChanged();
		onHide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Returns 0.0 for a zero denominator instead of dividing; 7 over 2 gives 3.5.
	 */
	static private double safeRate(int molecular, int denominator)
	{
		if (denominator == 0)
			return 0.0;
		else return molecular / (double) denominator; 
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Returns false only when openid or cardInfo is null. Otherwise it starts all three loads and
	 * returns true at once, before any data arrives.
	 */
	public boolean loadBattle(String openid,long zoneid, GameAreaEx cardInfo, LoaderManager dataCenter,
			boolean forceRemote) {
		if (openid == null || cardInfo == null) {
			return false;
		}
		// The stat texts show 0 until onHide fills them from the history record.
		resetStats();
		
	
		// The today-record loader captures the current date when it is created, so a reused loader
		// keeps that date.
		if (currentCard == null || battleLoader == null || currentCard != cardInfo) {
			battleLoader = new BattleFlowDataLoader(CFContext.getContext(), openid, cardInfo.areaId);
			rankLoader = new GunRankDataLoader(CFContext.getContext(), openid,cardInfo.areaId);
			dailyExpLoader = new TodayBattleRecordLoader(CFContext.getContext(), openid,cardInfo.areaId, new Date());
			dataCenter.addLoader(battleLoader);
			dataCenter.addLoader(rankLoader);
		}
		currentCard = cardInfo;
		// forceRemote selects REMOTE; otherwise LOCAL_AND_ROMOTE is used. Today's record below
		// ignores this and always loads remotely.
		DataLoader.LoadType loadType = forceRemote ? DataLoader.LoadType.REMOTE : DataLoader.LoadType.LOCAL_AND_ROMOTE;
		rankLoader.load(loadType, new BattleRecordCallback(this));
		dailyExpLoader.load(DataLoader.LoadType.REMOTE, new RankLoadCallback(this));
		battleLoader.load(loadType, new BattleLoadCallback(this));

		return true;
	}
	
	public void resetStats()
	{
		// If this runs before view injection, the text views are null and the resulting
		// NullPointerException is caught and printed.
		try
		{
			kdText.setText("0");
			winRateText.setText("0");
			killText.setText("0");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Fetches the next page of battles. Returns false when the view is gone, the fragment is
	 * hidden or detached, or loadBattle has not yet created a battle loader.
	 */
	public boolean loadMore() {
		if (getView() == null || isHidden() || isDetached()) {
			return false;
		}
		if (this.battleLoader != null) {
			battleLoader.load(DataLoader.LoadType.LOAD_MORE, new LoadMoreCallback(this));
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onShow() {
		
		// Clearing both makes refreshExp and refreshRank hide their sections until new values are
		// assigned.
		todayExp = null;
		
		gunRank = null;

	}
	
	/**
	 * The content-loaded flag is only ever set to true here, and only when the pager is on its
	 * first page and the list is non-empty. An empty or null list leaves the flag as it was.
	 */
	public void setBattleRecords(List<BattleFlow> battles) {
		battleAdapter.setData(battles);
		if (dataView != null && dataView.viewPager != null && dataView.viewPager.getCurrentItem() == 0) {
			if (battles != null && battles.size() > 0) {
				dataView.setContentLoaded(true);
			} 
		}
	}
	
	
	/**
	 * The flag is cleared before resizing, so repeated calls do nothing until the next
	 * notifyDataSetChanged.
	 */
	private void refreshAdapterIfNeeded() {
		if (needsRefresh && battleListView != null && dataView != null) {
			needsRefresh = false;
			resizeListView(battleListView);
			dataView.postLayoutRefresh();
		}
	}
	
	@Override
	public int getTabTitleRes()
	{
		// Returns 0 before views are injected. Otherwise it measures the content with the width
		// fixed to the screen width and the height unbounded, and returns the resulting height in
		// pixels.
		if (contentContainer == null)
			return 0;
		int width = DeviceUtils.getScreenWidth(BaseApp.getInstance());
		int maxHeight = 0;
		int maxWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int maxHeightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.UNSPECIFIED);
		contentContainer.measure(maxWidth, maxHeightSpec);
		return contentContainer.getMeasuredHeight();
	}
	
	/**
	 * Adapters of other types leave the height unchanged. Each row is 53dp, plus 65dp when the
	 * adapter shows a date header above it, plus 26dp for a video row or 13dp + 1dp for any other
	 * row. Example: a dated video row (144dp) followed by a plain row (67dp) gives 211dp,
	 * converted to pixels.
	 */
	public void resizeListView(ListView listView) {
		int totalHeight = 0;
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof BattleAdapter) {
			BattleAdapter myAdapter = (BattleAdapter) adapter;
			
			int videoHeight = DimensionUtils.dpToPx(26);
			int timeHeight = DimensionUtils.dpToPx(13);
			int lineHeight = DimensionUtils.dpToPx(1);
			int heightBase = DimensionUtils.dpToPx(53);
			int dateHeight = DimensionUtils.dpToPx(65);
			
			for (int i = 0; i < myAdapter.getCount(); i++) {
				BattleAdapter.BattleItem item = (BattleAdapter.BattleItem)myAdapter.getItem(i);
				int base = heightBase;
				if (myAdapter.shouldShowDate(i)) {
					base += dateHeight;
				}
				if (item.hasVideo) { // 视频的高度
					totalHeight += base + videoHeight;
				} else {
					totalHeight += base + timeHeight + lineHeight;
				}
			}

			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			lp.height = totalHeight;
			listView.setLayoutParams(lp);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onHide();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Picks the highest tier reached: 10 or more, 5 to 9, or 3 to 4. Below 3 the icon stays
	 * hidden, and a streak of 7 shows the 5-win icon.
	 */
	public void setWinStreakIcon(int winStreak) {
		if (winStreakIcon == null) {
			return;
		}
		winStreakIcon.setVisibility(View.GONE);
		if (winStreak >= 10) {
			winStreakIcon.setVisibility(View.VISIBLE);
			winStreakIcon.setImageResource(R.drawable.icon_battle_flow_win_10);
			return;
		}
		if (winStreak >= 5) {
			winStreakIcon.setVisibility(View.VISIBLE);
			winStreakIcon.setImageResource(R.drawable.icon_battle_flow_win_5);
			return;
		}
		if (winStreak >= 3) {
			winStreakIcon.setVisibility(View.VISIBLE);
			winStreakIcon.setImageResource(R.drawable.icon_battle_flow_win_3);
			return;
		}
	}

	@Override
	public void onHide() {
	
		// Nothing is redrawn until dataView is set.
		if ( dataView != null) {
			HistoryBattleRecord battleRecord = dataView.getHistoryBattleRecord();
			if ( winRateText != null && battleRecord != null) {
				// Zero deaths count as one, so kd becomes the kill count. 25 kills and 10 deaths
				// show "2.50"; 25 kills and 0 deaths show "25.00".
				double kd = safeRate(battleRecord.enemyKillCnt, battleRecord.deathCnt == 0? 1 : battleRecord.deathCnt);
				kdText.setText(String.format("%.2f", kd));
				
				killText.setText(battleRecord.enemyKillCnt+"");
				
				// 30 wins in 48 games gives 0.625, shown as "62.50%". With no games played it
				// shows "0.00%".
				double winRate = safeRate(battleRecord.winCnt,battleRecord.playCnt);
				winRateText.setText(String.format("%.2f%%", winRate * 100));
				
				long now = ServerTime.getCurrentTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Account age in milliseconds since the registration date, with a future date
					// clamped to 1ms. A missing or malformed regDate throws, is caught, and leaves
					// the age view unchanged.
					long time = now - sdf.parse(battleRecord.regDate).getTime();
					time = time < 0 ? 1 : time;
					// Years are 365-day years. The day length in ms (86,400,000) fits an int
					// before the multiply by 365f switches to float. Example: 2,000 days is about
					// 5.5 years, which picks the middle style and shows "5.5".
					float years = (float)time / (1000 * 60 * 60 * 24 * 365f);
					if (years >= 7) {
						ageText.setTextColor(Color.parseColor("#FFFFFF"));
						ageText.setBackgroundResource(R.drawable.gun_age_01);
					}else if (years >= 4 && years < 7) {
						ageText.setTextColor(Color.parseColor("#FFFFFF"));
						ageText.setBackgroundResource(R.drawable.gun_age_02);
					}else {
						ageText.setPadding(0, 0, 0, 0);
						ageText.setTextColor(Color.parseColor("#F2683F"));
						ageText.setBackgroundResource(R.drawable.gun_age_03);
						ageText.setGravity(Gravity.CENTER);
					}
					ageText.setText(String.format("%.1f", years));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Runs even when the history record is absent, so exp, rank and list stay in sync with
			// their own data.
			refreshExp();
			refreshRank();
			refreshAdapterIfNeeded();
			// Re-applies the current list so the content-loaded flag is checked again against the
			// current pager page.
			setBattleRecords(battleAdapter.getData());
		}
	}

	final void refreshExp() {
		if (todayExpName == null) {
			return;
		}
		// INVISIBLE rather than GONE keeps the labels' space reserved.
		if (todayExp == null || todayExp.todayExp < 1) {
			todayExpName.setVisibility(View.INVISIBLE);
			todayExpValue.setVisibility(View.INVISIBLE);
		}else{
			todayExpName.setVisibility(View.VISIBLE);
			todayExpValue.setVisibility(View.VISIBLE);
			todayExpName.setText("Exp");
			todayExpValue.setText("+"+ todayExp.todayExp );
		}

	}
	
	final void refreshRank() {
		if (gunRankLayout == null) {
			return;
		}
		// With no rank data or no best item, the rank block and its divider are hidden.
		GunRank.GunRankItem item = gunRank != null ? gunRank.getBestItem() : null;
		if (item == null) {
			gunRankLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
			gunRankLayout.setVisibility(View.VISIBLE);

        	ImageLoader.getInstance().displayImage(item.getNormalRankIconResouces(), gunRankIcon);
        	gunRankLevelText.setText(item.getLevelName());
        	
        	rankDescText.setText(item.getDescription());
        	
        	gunProgressView.setVisibility(View.VISIBLE);
        	// A zero medal hides the progress view; the level count of 6, the level and the colour
        	// are set either way.
        	if (item.medal == 0) {
        		gunProgressView.setVisibility(View.GONE);
        	} 
        	gunProgressView.setLevelCount(6);
        	gunProgressView.setLevel(item.medal);
        	gunProgressView.setLevelColor(item.getLevelColor());
		}
	}

	/**
	 * Opens only when the fragment is attached to an activity and rank data is loaded, passing
	 * whether this is the viewer's own profile.
	 */
	public void openGunKing() {
		
		FragmentActivity activity = this.getActivity();
		if( activity != null && gunRank != null)
		{
			GunKingActivity.start(activity, gunRank, dataView.isSelfUser());
		}
		
	}
}
