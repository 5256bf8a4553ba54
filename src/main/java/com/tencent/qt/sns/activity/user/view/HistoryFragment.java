/*
 * Shows a user's hero-time video grid and, for the logged-in QQ account, a glory screenshot grid
 * inside a profile tab. loadHistory builds a video loader per game card, plus a glory loader when
 * allowed, and starts loading. showHeroVideos trims the result and feeds it to the hero-time
 * adapter. Both grids get explicit pixel heights computed from their item counts. onHide runs at
 * setup and on resume and syncs the enter icons, glory grid visibility and heights with what the
 * adapters currently hold.
 */
package com.tencent.qt.sns.activity.user.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.qt.alg.util.DensityUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.UserGameFragment;
import com.tencent.qt.sns.activity.user.glory.GloryListLoader;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.LoaderManager;
import com.tencent.qt.sns.datacenter.ex.loader.VideoHeroDataLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.utils.DimensionUtils;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;

public class HistoryFragment extends com.tencent.qt.sns.activity.user.UserGameFragment {

	@InjectView(R.id.layout_heortime)
	private ViewGroup heroTimeLayout;
	
	@InjectView(R.id.gridview_herotime)
	private GridView heroTimeGridView;
	
	@InjectView(R.id.layout_glory)
	private ViewGroup gloryLayout;
	
	@InjectView(R.id.gridview_glory)
	private GridView gloryGridView;
	@InjectView(R.id.tv_glory_empty)
	private TextView gloryEmptyText;
	
	@InjectView(R.id.enter_glory)
	private ImageView gloryEnterIcon;
	
	@InjectView(R.id.empty_herotime_layout)
	private View heroTimeEmptyLayout;
	
	@InjectView(R.id.tv_herotime_empty)
	private TextView heroTimeEmptyText;
	@InjectView(R.id.btn_herotime_empty)
	private View heroTimeEmptyButton;
	@InjectView(R.id.empty_glory_layout)
	private View gloryEmptyLayout;
	@InjectView(R.id.tv_heortime_title)
	private TextView heroTimeTitle;
	@InjectView(R.id.enter_hero)
	private ImageView heroEnterIcon;

	/**
	 * Card the loaders were built for; loadHistory compares it by reference to decide whether to
	 * rebuild them.
	 */
	GameAreaEx currentCard;
	MyHeroVideoItemAdapter heroTimeAdapter = new MyHeroVideoItemAdapter();
	GloryListAdapter gloryAdapter = new GloryListAdapter();
	
	private VideoHeroDataLoader heroVideoLoader = null;
	/**
	 * Stays null unless the account and zoneid checks in loadHistory pass; loadHistory and
	 * onResume refresh glory data only when it is non-null.
	 */
	private GloryListLoader gloryHelper = null;
	
	Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	protected void onContentViewCreated(View view) {
		InjectUtil.injectViews(this, view);
		setupViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_userinfo_history;
	}

	protected void setupViews() {
		heroTimeAdapter.setShowLabel(true);
		heroTimeAdapter.setFragment(this);
		heroTimeAdapter.setLabel("记录");
		gloryAdapter.setFragment(this);
		heroTimeGridView.setAdapter(heroTimeAdapter);
		gloryGridView.setAdapter(gloryAdapter);
		heroTimeLayout.setOnClickListener(new HeroTimeClickListener(this));
		gloryLayout.setOnClickListener(new GloryClickListener(this));
		// Empty views take over automatically when an adapter reports zero items, so the empty
		// state needs no manual toggling.
		heroTimeGridView.setEmptyView(heroTimeEmptyLayout);
		gloryGridView.setEmptyView(gloryEmptyLayout);
		// The enter icon starts hidden; onHide shows it once the glory adapter has items.
		gloryEnterIcon.setVisibility(View.GONE);
		
		heroTimeEmptyButton.setOnClickListener(new EmptyButtonClickListener(this));
		// A missing dataView is treated as the viewer's own profile, so the self-user branch runs.
		if (dataView != null ? dataView.isSelfUser() : true) {
			// Non-QQ logins keep the glory block visible but replace its empty text with an
			// explanatory hint.
			if (!AuthorizeSession.getInstance().isQQAccount()) {
				gloryLayout.setVisibility(View.VISIBLE);
				gloryEmptyText.setText("微信登录状态下，无法查看荣誉截图");			
				heroTimeTitle.setText("我的火线时刻");
				gloryEnterIcon.setVisibility(View.GONE);
			}else{
				heroTimeEmptyText.setText("您还没有录制火线时刻视频");	
				gloryLayout.setVisibility(View.VISIBLE);
				heroTimeTitle.setText("我的火线时刻");
			}
			
		} else {
			// Other users' profiles hide the glory block entirely and show only hero-time videos.
			heroTimeEmptyText.setText("ta还没有录制火线时刻视频");	
			gloryLayout.setVisibility(View.GONE);
			heroTimeTitle.setText("Ta的火线时刻");
		}

		// Applies icon visibility and grid sizing for whatever the adapters hold at setup.
		onHide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void onShow() {
		
	}
	
	/**
	 * Returns false without loading when openid, cardInfo or dataView is null. Otherwise it starts
	 * the loads and returns true before any data arrives.
	 */
	public boolean loadHistory(String openid,long zoneid, GameAreaEx cardInfo, LoaderManager dataCenter, boolean forceRemote)
	{
		if (openid == null || cardInfo == null || dataView == null)
			return false;
		// forceRemote selects REMOTE; otherwise LOCAL_AND_ROMOTE is used.
		DataLoader.LoadType loadType = forceRemote ? DataLoader.LoadType.REMOTE : DataLoader.LoadType.LOCAL_AND_ROMOTE;
		// Loaders are rebuilt only when the card object changes. The check compares references, so
		// an equal but different GameAreaEx instance still gets a new loader.
		if (currentCard == null || heroVideoLoader == null || currentCard != cardInfo) {
			heroVideoLoader = new VideoHeroDataLoader(CFContext.getContext(), zoneid ,cardInfo.areaId);
			dataCenter.addLoader(heroVideoLoader);
			
			// Cleared on every rebuild so a glory loader from the previous card is never refreshed
			// for the new one.
			gloryHelper = null;
			long uid = AuthorizeSession.getInstance().getUin();
			// glory screenshots are only available for the logged-in QQ user
			if(zoneid == uid && AuthorizeSession.getInstance().isQQAccount())
			{
				gloryHelper = new GloryListLoader();
				gloryHelper.setLoadCallback(new GloryCallback(this));
			}
			
		}
		
		// Recorded after the check so a later call with the same instance reuses both loaders.
		currentCard = cardInfo;
		
		// The video load runs on every call, including when the loaders were reused.
		heroVideoLoader.load(loadType, new HeroLoadCallback(this));

		if( gloryHelper != null)
		{
			gloryHelper.refresh(currentCard.areaId);
		}

		return true;
	}
	
	/**
	 * Does nothing when dataView is null. A null or empty list still goes through setData, which
	 * clears the grid. The own profile shows at most 2 videos and other users at most 4: with 5
	 * items from another user, the loop stops after adding the fourth.
	 */
	void showHeroVideos(ArrayList<HeroVideo.Item> items) {
		if (dataView == null) {
			return;
		}
		ArrayList<HeroVideo.Item> resultItems = new ArrayList<HeroVideo.Item>();
		if (items != null && items.size() > 0) {
			int maxItemCount = dataView.isSelfUser() ? 2 : 4;
			for (HeroVideo.Item it : items) {
				resultItems.add(it);
				if (resultItems.size() >= maxItemCount) {
					break;
				}
			}
		}
		// Re-arms resizeGridView, which otherwise runs only once per data set.
		layoutPending = true;
		heroTimeAdapter.setData(resultItems);
		resizeGridView(heroTimeGridView);
	}

	/**
	 * Lets repeated onHide calls skip re-setting the height until showHeroVideos delivers new
	 * data.
	 */
	private boolean layoutPending = true;
	
	/**
	 * The height uses the hero-time adapter's extra height whichever grid is passed. Example: 3
	 * items give (3+1)/2 = 2 rows, so the height is 2 × (69dp + extra + 13dp) in pixels.
	 */
	public void resizeGridView(GridView gridView) {
		if (gridView == null || !layoutPending) {
			return;
		}
		layoutPending = false;
		ListAdapter adapter = gridView.getAdapter();
		if (adapter != null) {
			int padding = DensityUtils.dp2px(CFContext.getContext(), 13.f);
			int itemHeight = DimensionUtils.dpToPx(69) + heroTimeAdapter.getExtraHeight() + padding;
			// two items per row
			int totalHeight = itemHeight * ((adapter.getCount() + 1) / 2);
			ViewGroup.LayoutParams lp = gridView.getLayoutParams();
			lp.height = totalHeight;
			gridView.setLayoutParams(lp);
		} 
	}
	
	/**
	 * The glory grid is sized as a single row of 34dp plus the adapter's extra height. With no
	 * items it keeps its current height.
	 */
	private void resizeGloryGrid() {
		if (gloryGridView == null || gloryAdapter == null || gloryAdapter.getCount() == 0) {
			return;
		}
		
		int itemHeight = DimensionUtils.dpToPx(34) +  gloryAdapter.getExtraHeight();
		ViewGroup.LayoutParams lp = gloryGridView.getLayoutParams();
		lp.height = itemHeight;
		gloryGridView.setLayoutParams(lp);
	}
	
	@Override
	public int getTabTitleRes()
	{
		// Returns the measured height of the hero-time layout's parent, or 0 before views are
		// injected. Passing 0 for both specs means the width and height are unspecified.
		if (heroTimeLayout == null)
			return 0;
		ViewGroup parent = (ViewGroup) heroTimeLayout.getParent();
		parent.measure(0, 0);
		return parent.getMeasuredHeight();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Glory data is refreshed on resume only for the own profile and only if a glory loader
		// exists. currentCard is always set whenever gloryHelper is.
		if (dataView != null && dataView.isSelfUser() && gloryHelper != null) {
			gloryHelper.refresh(currentCard.areaId);
		}
		onHide();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHide() {
		// Does nothing until views are injected and dataView is set.
		if (heroTimeLayout == null || dataView == null) {
			return;
		}
		
		// The enter arrow appears only when there are hero-time items to open.
		if (heroTimeAdapter.getCount() == 0) {
			heroEnterIcon.setVisibility(View.GONE);
		} else {
			heroEnterIcon.setVisibility(View.VISIBLE);
		}
		
		// When glory is not enabled, the glory grid and icon keep whatever visibility they already
		// had.
		if (dataView.isGloryEnabled()) {
			if (gloryAdapter.getCount() == 0) {
				gloryGridView.setVisibility(View.GONE);
				gloryEnterIcon.setVisibility(View.GONE);
			} else {
				gloryGridView.setVisibility(View.VISIBLE);
				gloryEnterIcon.setVisibility(View.VISIBLE);
				resizeGloryGrid();
			}
		}
		
		// Takes effect only while layoutPending is still true.
		resizeGridView(heroTimeGridView);
	}

}
