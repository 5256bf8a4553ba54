/*
 * Shows the signed-in user's bet records as a list inside a pull-to-refresh scroll view, under a
 * header with the user's name, head image, remaining score and bet counts. setupContent uses the
 * views found in onContentViewCreated, so that call must come first; it then sets up the refresh
 * labels, reads the local user and creates a GuessLoader for the header score and a
 * BetRecordLoader whose callback, BetDataListener, posts a ResultRunnable through uiHandler after
 * 300 ms. onResume schedules message 2 for the first network load, pull-down calls reload, and
 * failed loads send message 3 to show the empty view. The shared needReload flag decides whether
 * the next page replaces the list or is appended to it. Because the ListView sits inside a scroll
 * view, adjustListHeight sets its height from the item count.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.common.downloader.Downloader;
import com.tencent.component.base.CFFragment;
import com.tencent.component.views.AsyncRoundedImageView;
import com.tencent.qt.alg.display.DisplayUtil;
import com.tencent.qt.alg.log.ExceptionLogger;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qtcf.step.CFContext;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MineBetsFragment extends CFFragment {
	protected ListView listView;
	BetsAdapter betsAdapter;
	View emptyView;
	TextView emptyHintView;
	TextView emptyActionView;

	/**
	 * Taken from the "id" argument in setupContent and written back under the same key in
	 * onSaveInstanceState.
	 */
	private String topicId;
	/**
	 * Used only by loadBets, which fills the header score and counts.
	 */
	private GuessLoader listLoader;
	/**
	 * Loads pages of bet records; its results reach dataListener, which is registered in
	 * setupContent before any load starts.
	 */
	private BetRecordLoader dataManager;
	private BetRecordLoader.LoadCallback dataListener;

	private com.handmark.pulltorefresh.library.ILoadingLayout headerLayout;

	PullToRefreshScrollView pullToRefresh;

	private TextView userNameView;
	private AsyncRoundedImageView headIcon;
	TextView betResultView;
	TextView scoreView;

	long lastTime = 0L;
	
	/**
	 * Holds the fragment only through a WeakReference, so delayed messages 2 (network refresh) and
	 * 3 (empty view) do not keep it reachable.
	 */
	private final Handler uiHandler = new UiHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine_bet;
	}

	@Override
	protected void onContentViewCreated(View contentView) {
		this.listView = (ListView)contentView.findViewById(R.id.xListView);
		this.emptyView = contentView.findViewById(R.id.empty_view);
		this.emptyHintView = ((TextView)contentView.findViewById(R.id.tv_empty_hint));
		this.emptyActionView = ((TextView)contentView.findViewById(R.id.tv_empty_action));
		this.emptyView.setVisibility(View.GONE);
		
		pullToRefresh = (PullToRefreshScrollView) contentView.findViewById(R.id.mine_bets_view);
		
		initHeaderViews(contentView);
	}
	
	private void initHeaderViews(View contentView){
		scoreView = (TextView)contentView.findViewById(R.id.tv_score);
		betResultView = (TextView)contentView.findViewById(R.id.tv_bet_result);
		headIcon = (AsyncRoundedImageView)contentView.findViewById(R.id.head_icon);
		userNameView = (TextView)contentView.findViewById(R.id.tv_user_name);
	}

	@Override
	protected void setupContent() {
		headerLayout = pullToRefresh.getLoadingLayoutProxy(true, false);
		headerLayout.setRefreshingLabel("加载");
		headerLayout.setPullLabel("向下拉刷新");
		headerLayout.setReleaseLabel("释放刷新");
		
		com.handmark.pulltorefresh.library.ILoadingLayout footerLayout = pullToRefresh.getLoadingLayoutProxy(false, true);
		footerLayout.setRefreshingLabel("加载");
		footerLayout.setPullLabel("上拉加载更多");
		footerLayout.setReleaseLabel("释放加载");
		
		// Only pulling from the start is enabled, so the footer labels above take effect only if
		// the mode later allows pulling from the end.
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		updateLastUpdatedLabel(System.currentTimeMillis());
		pullToRefresh.setOnRefreshListener(new RefreshListener(this));
		
		// The user is read from the local store only; if it is not there, the name, head image and
		// head click listener are all left unset.
		User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getUserId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
		if(user != null){
			userNameView.setText(user.getShowName());
			if(user.getHeadUrl(0) != null){
				headIcon.loadImage(user.getHeadUrl(0));
			}
			
			headIcon.setOnClickListener(new HeadClickListener(this));
		}

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.topicId = bundle.getString("id");
		}

		// The adapter starts with no data, so adjustListHeight sizes the list to its padding plus
		// 5 px until the first page arrives.
		betsAdapter = new BetsAdapter(null);
		this.listView.setAdapter(betsAdapter);
		adjustListHeight(this.listView);

		this.listLoader = new GuessLoader();
		this.dataManager = new BetRecordLoader();
		this.dataListener = new BetDataListener();
		this.dataManager.setCallback(this.dataListener);
		// Only the header score is requested here; the first bet page is requested by the delayed
		// message 2 sent from onResume.
		loadBets();
	}
	
	public void updateLastUpdatedLabel(long time) {
		// Formats month-day and hour:minute in the default time zone; a new formatter is built on
		// each call.
		String dateStr = new SimpleDateFormat("MM-dd  HH:mm").format(new Date(time));
		if (headerLayout != null) {
			headerLayout.setLastUpdatedLabel("上次更新：" + dateStr);
		}
	}

	private void loadBets() {
		this.listLoader.queryUserScore(AuthorizeSession.getInstance().getUuid(), new LoadCallback(this));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (this.topicId != null) {
			outState.putString("id", this.topicId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing the pending message first means repeated resumes within 300 ms leave a single
		// scheduled refresh.
		uiHandler.removeMessages(2);
		uiHandler.sendEmptyMessageDelayed(2, 300);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stops the progress dialog and pull indicator; the empty view appears only when there are no
	 * rows, so a failed refresh leaves an existing list on screen.
	 */
	protected void showEmptyView() {
		stopRefresh();
		if ((betsAdapter == null) || (betsAdapter.getCount() == 0))
			this.emptyView.setVisibility(View.VISIBLE);
	}

	
	/**
	 * True means the next page to arrive replaces the adapter data; ResultRunnable clears it after
	 * a network success so later pages are appended.
	 */
	boolean needReload = true;
	/**
	 * Runs on pull-down: it refreshes the header score, closes the pull indicator at once rather
	 * than waiting for data, and restarts paging at page 1 with needReload set so the new page
	 * replaces the old list. The hint text is set now so it is in place if the load ends with the
	 * empty view. Nothing happens before the list view has been found, and exceptions from the
	 * loader are logged, not thrown.
	 */
	protected void reload() {
		if (this.listView != null) {
			loadBets();
			stopRefresh();
			this.emptyView.setVisibility(View.GONE);
			try {
				if (this.dataManager != null) {
					needReload = true;
					this.dataManager.setPage(1);
					this.emptyHintView.setText("您的网络不太给力，换个地方试试吧");
					this.emptyActionView.setVisibility(View.GONE);
					this.dataManager.loadBetRecords(false, AuthorizeSession.getInstance().getUuid());
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
	}

	/**
	 * Requests records again without resetting the page or needReload, so the result is appended
	 * unless needReload is still true.
	 */
	protected void onLoadFinished() {
		if (this.listView != null) {
			stopRefresh();
			try {
				if (this.dataManager != null) {
					this.dataManager.loadBetRecords(false, AuthorizeSession.getInstance().getUuid());
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
	}

	/**
	 * Every row is counted as 160 dp: with dp2px returning 320, three items and zero padding, the
	 * height is 3 * 320 + 5 = 965 px. An adapter with no items gets just padding plus 5. After
	 * resizing, the outer scroll view is moved back to the top, and any exception is printed and
	 * ignored.
	 */
	public void adjustListHeight(ListView listView) {
		try {
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null) {
				int height = 0;
				if (adapter.getCount() > 0)
					height = DisplayUtil.dp2px(CFContext.getContext(), 160.0F) * adapter.getCount();
				height += this.listView.getPaddingBottom() + this.listView.getPaddingTop() + 5;
				ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
				layoutParams.height = height;
				listView.setLayoutParams(layoutParams);
				
				pullToRefresh.scrollTo(0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void stopRefresh() {
		dismissProgressDialog();
		// The null check covers calls made before onContentViewCreated has found the view.
		if(pullToRefresh != null){
			pullToRefresh.onRefreshComplete();
		}
	}

	/**
	 * Runs from message 2 on resume; it returns at once when the list already has rows, so coming
	 * back to the screen does not reload data already shown. Otherwise it shows a progress dialog,
	 * sets needReload so the page replaces the list, and passes true to loadBetRecords, unlike
	 * reload and onLoadFinished which pass false.
	 */
	private void refreshFromNetwork() {
		if ((this.betsAdapter != null) && (this.betsAdapter.getCount() > 0))
			return;
		this.emptyView.setVisibility(View.GONE);
		this.emptyHintView.setText("您的网络不太给力，换个地方试试吧");
		this.emptyActionView.setVisibility(View.GONE);
		try {
			showProgressDialog();
			this.needReload = true;
			this.dataManager.loadBetRecords(true, AuthorizeSession.getInstance().getUuid());
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	static class UiHandler extends Handler {
		private WeakReference<MineBetsFragment> fragmentRef;

		UiHandler(MineBetsFragment fragment) {
			this.fragmentRef = new WeakReference<MineBetsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MineBetsFragment fragment = this.fragmentRef.get();
			// Messages that arrive after the fragment has been collected are dropped.
			if (fragment != null)
				switch (msg.what) {
				case 2:
					fragment.refreshFromNetwork();
					break;
				case 3:
					fragment.showEmptyView();
				default:
					break;
				}
		}
	}

	/**
	 * The annotations name the row layout and the view ids bound into each field.
	 */
	@ContentView(value = R.layout.my_bet_item)
	public static class BetViewHolder extends BaseViewHolder {
		@InjectView(value = R.id.tv_title)
		TextView titleView;
		@InjectView(value = R.id.tv_time)
		TextView timeView;
		@InjectView(value = R.id.tv_tag)
		TextView tagView;
		@InjectView(value = R.id.tv_guess_title)
		TextView guessTitleView;
		@InjectView(value = R.id.tv_bet_result)
		TextView resultView;
	};

	class BetDataListener implements BetRecordLoader.LoadCallback {
		private BetDataListener() {
		}

		@Override
		public void onResult(Downloader.ResultCode resultCode, MyBetsResult betResult) {
			// Any result other than a cached or network success goes to message 3, which shows the
			// empty view only if no rows are shown.
			if ((Downloader.ResultCode.FROM_LOCAL != resultCode) && (Downloader.ResultCode.SUCCESS != resultCode)) {
				MineBetsFragment.this.uiHandler.sendEmptyMessage(3);
				return;
			}
			// A cached (FROM_LOCAL) page is shown but not counted as success, so needReload stays
			// set and the network page that follows replaces it rather than being appended.
			boolean isSuccess = Downloader.ResultCode.SUCCESS == resultCode;
			// Posted to uiHandler, so the page is rendered 300 ms later on the looper of the
			// thread that created the fragment.
			MineBetsFragment.this.uiHandler.postDelayed(new ResultRunnable(this, betResult, isSuccess), 300L);
		}
	}
	
	class BetsAdapter extends com.tencent.qt.sns.ui.common.util.ListAdapter<MineBetsFragment.BetViewHolder, BetRecordInfo> {
		BetsAdapter(List<BetRecordInfo> list) {
			setData(list);
		}

		@Override
		public void bindView(BetViewHolder viewHolder, BetRecordInfo betItem, int position) {
			if ((betItem == null) || (viewHolder == null)) {
				return;
			}
			viewHolder.titleView.setText(betItem.competitionName);
			viewHolder.guessTitleView.setText(betItem.title);
			
			// Bet content, odds and stake are each wrapped in a colored font tag for
			// Html.fromHtml; a null value is printed by %s as "null".
			String text = String.format("投给<font color=\"#e96639\">%s</font>，赔率 <font color=\"#e96639\">%s</font>，投注积分<font color=\"#ea643a\">%s</font>", new Object[] {
					betItem.betContent, betItem.odds, betItem.betScore });
			viewHolder.resultView.setText(Html.fromHtml(text));
			
			// Rows are reused, so the tag is hidden first and shown again only when a profit value
			// is present.
			viewHolder.tagView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(betItem.profitScore)) {
				
				// A non-numeric profitScore throws NumberFormatException out of bindView. Zero
				// shows the pending tag in gray on white, a positive value shows the win tag with
				// the profit, and a negative value shows the loss tag with the stake: profitScore
				// "-50" with betScore "50" shows a loss of 50.
				int earnScore = Integer.valueOf(betItem.profitScore);
				
				viewHolder.tagView.setVisibility(View.VISIBLE);
				if(earnScore == 0){
					viewHolder.tagView.setText("等待开奖");
					viewHolder.tagView.setBackgroundColor(Color.WHITE);
					viewHolder.tagView.setTextColor(getResources().getColor(R.color.text_normal_gray));
				}else if(earnScore > 0){
					viewHolder.tagView.setText(String.format("  赢%s  ", betItem.profitScore));
					viewHolder.tagView.setBackgroundResource(R.drawable.bet_win_tag_bg);
					viewHolder.tagView.setTextColor(Color.WHITE);
				}else{
					viewHolder.tagView.setText(String.format("  赔%s  ", betItem.betScore));
					viewHolder.tagView.setBackgroundResource(R.drawable.bet_loss_tag_bg);
					viewHolder.tagView.setTextColor(Color.WHITE);
				}
			}

			viewHolder.timeView.setText(betItem.betTime);
		}
	}

	/**
	 * Pull-down reloads the bets from page 1.
	 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<android.widget.ScrollView> {
		private final MineBetsFragment fragment;

		RefreshListener(MineBetsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh(PullToRefreshBase<android.widget.ScrollView> refreshView) {
			fragment.reload();
		}
	}

	/**
	 * A click on the head image opens the user's own profile.
	 */
	static class HeadClickListener implements View.OnClickListener {
		private final MineBetsFragment fragment;

		HeadClickListener(MineBetsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp.jumpToGuestProfile(fragment.getActivity(),
					AuthorizeSession.getInstance().getUuid(), "下注记录");
		}
	}

	/**
	 * Fills the header with the user's remaining score and bet counts once they are loaded.
	 */
	static class LoadCallback implements GuessLoader.UserScoreListListener {
		private final MineBetsFragment fragment;

		LoadCallback(MineBetsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onUserScoreResult(boolean succ, final UserScoreInfo info) {
			// Failure, missing data or a finished activity returns silently, so the header keeps
			// whatever it showed before.
			if (!succ || info == null || fragment.isActivityGone()) {
				return;
			}
			// The view updates are handed to postToMainLooper rather than run on the callback's
			// thread.
			fragment.postToMainLooper(new Runnable() {
				@Override
				public void run() {
					fragment.scoreView.setText(Html.fromHtml(String.format("剩余积分：<font color=\"#ea5d31\">%d</font>", info.score)));
					fragment.betResultView.setText(String.format("参与%d次，赢%d次", info.correctCount, info.rank));
				}
			});
		}
	}

	/**
	 * Shows a loaded page: a page loaded after a reload replaces the list, later pages are
	 * appended. A page without bets shows the empty view.
	 */
	class ResultRunnable implements Runnable {
		private final MyBetsResult betResult;
		private final boolean isSuccess;

		ResultRunnable(BetDataListener listener, MyBetsResult betResult, boolean isSuccess) {
			this.betResult = betResult;
			this.isSuccess = isSuccess;
		}

		@Override
		public void run() {
			// Returns without touching views if the list view was never found.
			if (listView == null) {
				return;
			}
			// A page with at least one bet replaces or appends according to needReload and then
			// resizes the list; an empty or missing page goes to showEmptyView, which keeps any
			// rows already shown.
			if (betResult != null && betResult.bets != null && betResult.bets.size() > 0) {
				stopRefresh();
				emptyView.setVisibility(View.GONE);
				if (needReload) {
					betsAdapter.setData(betResult.bets);
				} else {
					betsAdapter.addData(betResult.bets);
				}
				adjustListHeight(listView);
			} else {
				showEmptyView();
			}
			// Only a network success clears needReload and stamps the refresh time; a cached
			// result changes neither.
			if (isSuccess) {
				needReload = false;
				updateLastUpdatedLabel(System.currentTimeMillis());
			}
		}
	}
}
