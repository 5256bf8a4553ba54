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
import com.tencent.qt.sns.activity.login.LoginManager;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.BaseListAdapter;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.ViewById;
import com.tencent.qtcf.app.AppContext;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows the logged-in user's bets in a list, under a header with the user's name and head image.
 * The list sits in a pull-to-refresh scroll view.
 */
public class MineBetsFragment extends CFFragment {
	protected ListView listView;
	BetsAdapter betsAdapter;
	View emptyView;
	TextView emptyHintView;
	TextView emptyActionView;

	private String topicId;
	private BetListLoader listLoader;
	private BetDataManager dataManager;
	private BetDataManager.BetDataCallback dataListener;

	private com.handmark.pulltorefresh.library.ILoadingLayout headerLayout;

	PullToRefreshScrollView pullToRefresh;

	private TextView userNameView;
	private AsyncRoundedImageView headIcon;
	TextView betResultView;
	TextView scoreView;

	long lastTime = 0L;
	
	/**
	 * Messages are what 2 (refresh from the network when the list is empty) and 3 (show the empty
	 * view). The handler holds the fragment weakly, so delayed messages never keep a destroyed
	 * fragment alive.
	 */
	private final Handler uiHandler = new UiHandler(this);

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_mine_bet;
	}

	@Override
	protected void initViews(View contentView) {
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
	protected void initData() {
		headerLayout = pullToRefresh.getLoadingLayoutProxy(true, false);
		headerLayout.setRefreshingLabel("加载");
		headerLayout.setPullLabel("向下拉刷新");
		headerLayout.setReleaseLabel("释放刷新");
		
		com.handmark.pulltorefresh.library.ILoadingLayout footerLayout = pullToRefresh.getLoadingLayoutProxy(false, true);
		footerLayout.setRefreshingLabel("加载");
		footerLayout.setPullLabel("上拉加载更多");
		footerLayout.setReleaseLabel("释放加载");
		
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		updateLastUpdatedLabel(System.currentTimeMillis());
		pullToRefresh.setOnRefreshListener(new RefreshListener(this));
		
		// The user is read only from the local store. If it is null, the name, the image and the
		// click listener all stay unset.
		User user = DataCenter.getInstance().getUser(LoginManager.getInstance().getUserId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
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

		betsAdapter = new BetsAdapter(null);
		this.listView.setAdapter(betsAdapter);
		// The adapter must be set before this call, since the height comes from its item count.
		adjustListHeight(this.listView);

		this.listLoader = new BetListLoader();
		this.dataManager = new BetDataManager();
		this.dataListener = new BetDataListener();
		this.dataManager.setCallback(this.dataListener);
		// This only starts the list loader. dataManager is first loaded when onResume posts
		// message 2.
		loadBets();
	}
	
	public void updateLastUpdatedLabel(long time) {
		// Month-day, two spaces, then 24-hour hour:minute, in the default locale and time zone. A
		// new formatter is made on each call.
		String dateStr = new SimpleDateFormat("MM-dd  HH:mm").format(new Date(time));
		if (headerLayout != null) {
			headerLayout.setLastUpdatedLabel("上次更新：" + dateStr);
		}
	}

	private void loadBets() {
		this.listLoader.load(new LoadCallback(this));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (this.topicId != null) {
			// Uses the same "id" key that initData reads from the arguments.
			outState.putString("id", this.topicId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Drops any pending refresh first, so several resumes within 300 ms start only one
		// refresh.
		uiHandler.removeMessages(2);
		uiHandler.sendEmptyMessageDelayed(2, 300);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Always stops the refresh indicator. The empty view appears only when there are no items to
	 * show.
	 */
	final void showEmptyView() {
		stopRefresh();
		if ((betsAdapter == null) || (betsAdapter.getCount() == 0))
			this.emptyView.setVisibility(View.VISIBLE);
	}

	
	boolean needReload = true;
	/**
	 * Does nothing until the views exist. Otherwise it restarts paging at page 1, hides the empty
	 * view, resets its hint and calls load(false).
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
					this.dataManager.load(false);
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
	}

	protected void onLoadFinished() {
		if (this.listView != null) {
			stopRefresh();
			try {
				if (this.dataManager != null) {
					this.dataManager.load(false);
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
	}

	/**
	 * Sets a fixed height of 160dp per row plus both paddings plus 5px. For example, 3 rows at
	 * density 2 with 10px paddings gives 960 + 20 + 5 = 985px. With no rows only the paddings and
	 * 5px remain. Any exception is printed and the height stays as it was.
	 */
	public void adjustListHeight(ListView listView) {
		try {
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null) {
				int height = 0;
				if (adapter.getCount() > 0)
					height = (int) (DisplayUtil.dp2px(AppContext.getContext(), 160.0F) * adapter.getCount());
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
		hideLoadingView();
		if(pullToRefresh != null){
			pullToRefresh.j();
		}
	}

	private void refreshFromNetwork() {
		// Skipped once the list has items, so resuming with content already shown does not reload
		// it.
		if ((this.betsAdapter != null) && (this.betsAdapter.getCount() > 0))
			return;
		this.emptyView.setVisibility(View.GONE);
		this.emptyHintView.setText("您的网络不太给力，换个地方试试吧");
		this.emptyActionView.setVisibility(View.GONE);
		try {
			showLoadingView();
			this.needReload = true;
			this.dataManager.load(true);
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
			// A null here means the fragment has been collected, and the message is dropped.
			MineBetsFragment fragment = (MineBetsFragment) this.fragmentRef.get();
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

	@ContentView(value = R.layout.my_bet_item)
	public static class BetViewHolder extends BaseViewHolder {
		@ViewById(value = R.id.tv_title)
		TextView titleView;
		@ViewById(value = R.id.tv_time)
		TextView timeView;
		@ViewById(value = R.id.tv_tag)
		TextView tagView;
		@ViewById(value = R.id.tv_guess_title)
		TextView guessTitleView;
		@ViewById(value = R.id.tv_bet_result)
		TextView resultView;
	};

	class BetDataListener implements BetDataManager.BetDataCallback {
		private BetDataListener() {
		}

		@Override
		public void onResult(Downloader.ResultCode resultCode, BetResult betResult) {
			// Every code other than FROM_LOCAL or SUCCESS ends in the empty view. Local results
			// are still shown, but with isSuccess false.
			if ((Downloader.ResultCode.FROM_LOCAL != resultCode) && (Downloader.ResultCode.SUCCESS != resultCode)) {
				MineBetsFragment.this.uiHandler.sendEmptyMessage(3);
				return;
			}
			boolean isSuccess = Downloader.ResultCode.SUCCESS == resultCode;
			MineBetsFragment.this.uiHandler.postDelayed(new ResultRunnable(this, betResult, isSuccess), 300L);
		}
	}
	
	class BetsAdapter extends BaseListAdapter<MineBetsFragment.BetViewHolder, BetItem> {
		BetsAdapter(List<BetItem> list) {
			setItems(list);
		}

		@Override
		public void bindItem(BetViewHolder viewHolder, BetItem betItem, int position) {
			if ((betItem == null) || (viewHolder == null)) {
				return;
			}
			viewHolder.titleView.setText(String.format("%s  %s", new Object[] { betItem.title, betItem.subTitle }));
			viewHolder.guessTitleView.setText(betItem.guessTitle);
			
			String text = String.format("投给<font color=\"#e96639\">%s</font>，赔率 <font color=\"#e96639\">%s</font>，投注积分<font color=\"#ea643a\">%s</font>", new Object[] {
					betItem.betOption, betItem.odds, betItem.betScore });
			viewHolder.resultView.setText(Html.fromHtml(text));
			
			// Hidden first so that a reused row never keeps the previous item's tag when earnScore
			// is empty.
			viewHolder.tagView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(betItem.earnScore)) {
				
				// earnScore must parse as an int. Its sign picks the tag: 0 means waiting for the
				// draw, positive shows earnScore as a win, and negative shows betScore, not
				// earnScore, as the loss.
				int earnScore = Integer.valueOf(betItem.earnScore);
				
				viewHolder.tagView.setVisibility(View.VISIBLE);
				if(earnScore == 0){
					viewHolder.tagView.setText("等待开奖");
					viewHolder.tagView.setBackgroundColor(Color.WHITE);
					viewHolder.tagView.setTextColor(getResources().getColor(R.color.text_normal_gray));
				}else if(earnScore > 0){
					viewHolder.tagView.setText(String.format("  赢%s  ", betItem.earnScore));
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
}
