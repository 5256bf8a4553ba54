package com.tencent.qt.sns.activity.user.hero;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.login.LoginManager;
import com.tencent.qt.sns.activity.user.view.GameAreaLayout;
import com.tencent.qt.sns.datacenter.ex.DataLoadCallback;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.VideoDataLoader;
import com.tencent.qt.sns.db.card.VideoCard;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.ui.common.util.ViewById;
import com.tencent.qt.sns.ui.common.util.ViewInjector;
import com.tencent.qt.sns.ui.common.util.ToastUtil;
import com.tencent.qt.sns.views.LoadingDialog;

import java.util.List;

public class FreindVideoFragment extends CFFragment {

	@ViewById(R.id.xList)
	private ListView listView;

	@ViewById(R.id.empty_layout)
	public EmptyView emptyView;

	@ViewById(R.id.gamecard_area)
	public GameAreaLayout gameAreaLayout;

	@ViewById(R.id.parentLayout)
	PullToRefreshScrollView refreshLayout;
	private VideoAdapter adapter = new VideoAdapter();
	private long lastSelectedId = -1L;

	VideoDataLoader loader = null;
	private boolean needsAdapterInit = true;

	private VideoCard selectedCard = null;
	private VideoLoadCallback loadCallback = new VideoLoadCallback();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_hero_video_friend;
	}

	@Override
	protected void initView(View parentView) {
		ViewInjector.inject(this, parentView);
		listView.setEmptyView(emptyView);
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout headerTransformer = refreshLayout.getLoadingLayoutProxy(true, false);
		headerTransformer.setRefreshingLabel("加载");
		headerTransformer.setPullLabel("向下拉刷新");
		headerTransformer.setReleaseLabel("释放刷新");
		ILoadingLayout footerTransformer = refreshLayout.getLoadingLayoutProxy(false, true);
		footerTransformer.setRefreshingLabel("加载");
		footerTransformer.setPullLabel("上拉加载更多");
		footerTransformer.setReleaseLabel("释放加载");
		refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
	}

	@Override
	protected void loadData() {
		super.loadData();
		gameAreaLayout.loadAreas(LoginManager.getInstance().getUserId(), new CardLoadCallback(this));
		gameAreaLayout.setOnSelectedListener(new CardSelectListener(this));
		updateViews();
	}

	/**
	 * A null list leaves the adapter as it is, but the views are still refreshed.
	 */
	public void addVideos(List<HeroVideo.Item> arrayList) {
		if (arrayList != null)
			adapter.addItems(arrayList);
		updateViews();
	}

	/**
	 * Sets the list height to cover every row plus the dividers between rows. For example, 5 rows
	 * of 120px with 2px dividers give 600 + 4 * 2 = 608.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter myAdapter = listView.getAdapter();
		if (myAdapter == null) {
			return;
		}
		// every item is assumed to be as high as the first one that measures above zero
		int itemHeight = 0;
		int totalHeight = 0;
		int adapterCount = myAdapter.getCount();
		View listItem = null;
		for (int i = 0; i < adapterCount; i++) {
			// measure(0, 0) measures unconstrained in both directions. Once a row reports a
			// positive height, later rows reuse it and are not inflated.
			if (itemHeight < 1) {
				listItem = myAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				itemHeight = listItem.getMeasuredHeight();
			}
			totalHeight += itemHeight;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (adapterCount - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Binds the adapter only once, and only after both the list and the host activity exist, since
	 * the adapter needs the activity as its context.
	 */
	private void bindAdapter() {
		if (needsAdapterInit && listView != null && getActivity() != null) {
			needsAdapterInit = false;
			adapter.setContext(getActivity());
			listView.setAdapter(adapter);
		}
	}

	private void updateViews() {
		if (listView != null && getActivity() != null) {
			bindAdapter();

			// The empty hint also shows while no loader is set, even if the adapter holds items.
			boolean showEmptyView = loader == null
					|| adapter.getCount() == 0;
			if (showEmptyView) {
				showEmptyView(true, "您的好友还没有录制过火线视频\n去推荐看看其他大神吧！");
			} else {
				showEmptyView(false, null);
			}

			// Only called with at least one item, so the divider term (adapterCount - 1) is never
			// negative.
			if (adapter.getCount() > 0) {
				setListViewHeightBasedOnChildren(listView);
			}
		}
	}

	private void setCardAndReload(boolean remote, VideoCard card) {
		this.selectedCard = card;
		loadVideos(false, remote);
		updateViews();
	}

	protected void updateRefreshMode() {
		if (listView == null || loader == null)
			return;

		refreshLayout.j();
		// Pull-up paging stays on only while the loader reports more data; otherwise only
		// pull-to-refresh from the top remains.
		if (loader.hasMore()) {
			refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Returns false and starts nothing when the loader, the list or the selected card is missing.
	 */
	protected boolean loadVideos(boolean loadMore, boolean remote) {
		if (loader == null || listView == null || selectedCard == null)
			return false;

		// The area id is set before every load, so each request follows the current card.
		loader.setAreaId(selectedCard.areaId);

		if (loadMore) {
			loader.load(DataLoader.LoadType.LOAD_MORE, new LoadMoreCallback(this));
		} else {
			// A non-remote reload uses HYBRID instead of forcing the network.
			DataLoader.LoadType type = remote ? DataLoader.LoadType.REMOTE
					: DataLoader.LoadType.HYBRID;
			loader.load(type, new RemoteLoadCallback(this));

			// Whatever the loader already holds is shown at once, without waiting for the
			// callback.
			@SuppressWarnings("unchecked")
			List<HeroVideo.Item> list = (List<HeroVideo.Item>) loader.getData();
			if (list != null && list.size() > 0) {
				addVideos(list);
			}
		}
		return true;
	}

	private void showEmptyView(boolean show, String hint) {
		if (emptyView != null) {
			if (show) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setHint(hint);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class VideoLoadCallback extends DataLoadCallback {

		private boolean isLoading = false;

		private LoadingDialog dialog = null;

		@Override
		public void onLoadFailed() {
			FragmentActivity activity = getActivity();
			// Toasts only while the fragment is attached to an activity.
			if (activity != null) {
				ToastUtil.show(activity, "当前网络不可用，请检查您的网络设置", false);
				updateRefreshMode();
			}
		}

		@Override
		public void onLoadFinished(boolean isCache) {
			// Cached results leave the refresh mode alone; only network results reset it.
			if (!isCache)
				updateRefreshMode();
		}

		@Override
		public void onRefresh() {
			updateRefreshMode();
		}
	}

}
