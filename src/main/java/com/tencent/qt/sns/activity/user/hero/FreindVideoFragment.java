/*
 * Shows the friends' hero videos for one game area of the signed-in user in a pull-to-refresh
 * list. setupContent asks the area layout for the user's game areas. When they arrive,
 * CardLoadCallback creates the loader once and calls setCardAndReload, which starts a HYBRID load
 * and at once shows any data the loader already holds. Pulling down reloads from the network,
 * pulling up appends the next page, and picking another area clears the rows and reloads remotely.
 * Every path ends in updateViews, which toggles the empty view and resizes the list, or in
 * updateRefreshMode, which stops the spinner and turns off pull-up once no pages remain.
 */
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
import com.tencent.qt.sns.activity.user.view.GameAreaLayout;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.FriendVideoDataLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.ArrayList;
import java.util.List;

/**
 * The loader stays null until the first successful area load, so the load paths and the empty-view
 * check all read null as "nothing to show yet".
 */
public class FreindVideoFragment extends CFFragment {

	@InjectView(R.id.xList)
	private ListView listView;

	@InjectView(R.id.empty_layout)
	public EmptyView emptyView;

	@InjectView(R.id.gamecard_area)
	public GameAreaLayout gameAreaLayout;

	@InjectView(R.id.parentLayout)
	PullToRefreshScrollView refreshLayout;
	/**
	 * Created here but attached to the list only once, in bindAdapter, when both the list view and
	 * the activity exist.
	 */
	private FriendVideoItemAdapter adapter = new FriendVideoItemAdapter();
	private long lastSelectedId = -1L;

	FriendVideoDataLoader loader = null;
	/**
	 * Set to false on the first bind, so setContext and setAdapter run a single time however often
	 * updateViews is called.
	 */
	private boolean needsAdapterInit = true;

	/**
	 * Null until an area is chosen; loadVideos starts nothing without it.
	 */
	private GameAreaEx selectedCard = null;
	/**
	 * One instance serves every callback below, so a toast and the end of the refresh are handled
	 * the same way for each load path.
	 */
	private VideoLoadCallback loadCallback = new VideoLoadCallback();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_hero_video_friend;
	}

	@Override
	protected void onContentViewCreated(View parentView) {
		// Must run first, because every following line dereferences the injected views.
		InjectUtil.injectViews(this, parentView);
		listView.setEmptyView(emptyView);
		// Starts with both pull directions; updateRefreshMode later narrows this to pull-down only
		// when the loader has no more pages.
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		// The proxy flags pick the header only (true, false), and further down the footer only
		// (false, true), so each end gets its own labels.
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
	protected void setupContent() {
		super.setupContent();
		// Area loading finishes later in CardLoadCallback; the updateViews call below shows the
		// empty view because the loader is still null.
		gameAreaLayout.loadAreas(AuthorizeSession.getInstance().getUserId(), new CardLoadCallback(this));
		gameAreaLayout.setOnSelectedListener(new CardSelectListener(this));
		updateViews();
	}

	/**
	 * A null list adds nothing but still refreshes the views.
	 */
	public void addVideos(List<HeroVideo.Item> arrayList) {
		if (arrayList != null)
			adapter.addData(arrayList);
		updateViews();
	}

	/**
	 * Gives the list a fixed height equal to all its rows, so that every row is laid out at once.
	 * For example, 5 items that measure 120 px each with a 2 px divider give 5*120 + 2*4 = 608 px.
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
			// Rows are measured only until one reports a positive height. For example, if row 0
			// measures 0 and row 1 measures 100, three rows give 0 + 100 + 100.
			if (itemHeight < 1) {
				listItem = myAdapter.getView(i, null, listView);
				// Zero for both specs means UNSPECIFIED, so the row reports its natural height.
				listItem.measure(0, 0);
				itemHeight = listItem.getMeasuredHeight();
			}
			totalHeight += itemHeight;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There are count-1 dividers between count rows; updateViews calls this only when the
		// adapter has at least one row.
		params.height = totalHeight + listView.getDividerHeight()
				* (adapterCount - 1);
		listView.setLayoutParams(params);
	}

	private void bindAdapter() {
		// updateViews can run before the view or the activity is available, so binding is deferred
		// until both exist.
		if (needsAdapterInit && listView != null && getActivity() != null) {
			needsAdapterInit = false;
			adapter.setContext(getActivity());
			listView.setAdapter(adapter);
		}
	}

	private void updateViews() {
		if (listView != null && getActivity() != null) {
			bindAdapter();

			// True both before any area has loaded (loader null) and when the chosen area has no
			// videos.
			boolean showEmptyView = loader == null
					|| adapter.getCount() == 0;
			if (showEmptyView) {
				showEmptyView(true, "您的好友还没有录制过火线视频\n去推荐看看其他大神吧！");
			} else {
				showEmptyView(false, null);
			}

			if (adapter.getCount() > 0) {
				setListViewHeightBasedOnChildren(listView);
			}
		}
	}

	/**
	 * The card is stored before loading, because loadVideos reads it for the area id. remote=false
	 * picks a HYBRID load, true a REMOTE one.
	 */
	private void setCardAndReload(boolean remote, GameAreaEx card) {
		this.selectedCard = card;
		loadVideos(false, remote);
		updateViews();
	}

	protected void updateRefreshMode() {
		if (listView == null)
			return;

		// The spinner is stopped before the loader check, so a pull also ends when nothing could
		// be loaded.
		refreshLayout.onRefreshComplete();
		if (loader == null)
			return;
		// Pull-up is offered only while the loader reports more pages.
		if (loader.hasMore()) {
			refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Returns false when no load was started, so PullRefreshListener can stop the spinner itself
	 * through onRefresh.
	 */
	protected boolean loadVideos(boolean loadMore, boolean remote) {
		if (loader == null || listView == null || selectedCard == null)
			return false;

		// The area id is set before every load, so a load-more also pages through the currently
		// selected area.
		loader.setAreaId(selectedCard.areaId);

		if (loadMore) {
			loader.load(DataLoader.LoadType.LOAD_MORE, new LoadMoreCallback(this));
		} else {
			DataLoader.LoadType type = remote ? DataLoader.LoadType.REMOTE
					: DataLoader.LoadType.HYBRID;
			loader.load(type, new RemoteLoadCallback(this));

			// Right after the load starts, data the loader already holds is shown; only a
			// non-empty list replaces the rows, so an empty result keeps what is on screen.
			List<HeroVideo.Item> list = itemsOf(loader.getData());
			if (list != null && list.size() > 0) {
				adapter.setData(list);
				updateViews();
			}
		}
		return true;
	}

	/**
	 * Null-safe because emptyView is injected only in onContentViewCreated.
	 */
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

	/**
	 * Turns load outcomes into a toast and a refresh-mode update for the enclosing fragment.
	 */
	private class VideoLoadCallback {

		private boolean isLoading = false;

		private QTProgressDialog dialog = null;

		public void onLoadFailed() {
			// When the fragment is detached, nothing happens, including no refresh-mode update.
			FragmentActivity activity = getActivity();
			if (activity != null) {
				UIUtil.showToast(activity, "当前网络不可用，请检查您的网络设置", false);
				updateRefreshMode();
			}
		}

		public void onLoadFinished(boolean isCache) {
			// A cache answer leaves the pull state as it is; only a non-cache answer ends the
			// refresh and recomputes the mode.
			if (!isCache)
				updateRefreshMode();
		}

		/**
		 * Used when a pull started no load, so the spinner still stops.
		 */
		public void onRefresh() {
			updateRefreshMode();
		}
	}


	/**
	 * The loader answers with the videos grouped per friend; the list shows their items.
	 */
	static List<HeroVideo.Item> itemsOf(List<HeroVideo> videos) {
		// Flattens the items in order: two friends with 2 and 3 items give 5 rows. Null entries
		// and null item lists are skipped, and null input yields an empty list rather than null.
		List<HeroVideo.Item> items = new ArrayList<HeroVideo.Item>();
		if (videos != null) {
			for (HeroVideo video : videos) {
				if (video != null && video.items != null) {
					items.addAll(video.items);
				}
			}
		}
		return items;
	}

	/**
	 * Pull-down reloads the selected area from the network; pull-up asks for the next page.
	 */
	static class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView> {
		private final FreindVideoFragment fragment;

		PullRefreshListener(FreindVideoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<android.widget.ScrollView> refreshView) {
			// Pull-down asks for a REMOTE first page; if no load could start (no loader, list or
			// area), the spinner is ended here.
			if (!fragment.loadVideos(false, true)) {
				fragment.loadCallback.onRefresh();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<android.widget.ScrollView> refreshView) {
			// Pull-up asks for LOAD_MORE, with the same fallback when no load starts.
			if (!fragment.loadVideos(true, false)) {
				fragment.loadCallback.onRefresh();
			}
		}
	}

	/**
	 * Once the user's game areas are known, the friends' videos of the selected area load.
	 */
	static class CardLoadCallback implements CommonCallback<List<GameAreaEx>> {
		private final FreindVideoFragment fragment;

		CardLoadCallback(FreindVideoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResult(boolean success, List<GameAreaEx> areas) {
			// A failure or an empty area list shows the network toast, and no loader is created,
			// so the empty view stays.
			if (!success || areas == null || areas.isEmpty()) {
				fragment.loadCallback.onLoadFailed();
				return;
			}
			// The loader is built only on the first successful area load and reused afterwards;
			// the user uin falls back to -1 when there is no selected platform profile.
			if (fragment.loader == null) {
				fragment.loader = new FriendVideoDataLoader(AuthorizeSession.getInstance().getUin());
				AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
				fragment.loader.setUserUin(platProfile != null ? platProfile.uin : -1);
			}
			// The layout's current selection wins; otherwise the first returned area is used.
			GameAreaEx area = fragment.gameAreaLayout.getSelectedGameArea();
			fragment.setCardAndReload(false, area != null ? area : areas.get(0));
		}
	}

	/**
	 * Choosing another area reloads its videos from the network.
	 */
	static class CardSelectListener implements GameAreaLayout.OnSelectedListener {
		private final FreindVideoFragment fragment;

		CardSelectListener(FreindVideoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAreaChanged(GameAreaEx currentArea, GameAreaEx previousArea) {
			// Compares references, so selecting the same area object again does nothing.
			if (currentArea != null && currentArea != previousArea) {
				// The old area's rows are cleared before the remote reload, so they are not shown
				// under the new area.
				fragment.adapter.setData(new ArrayList<HeroVideo.Item>());
				fragment.setCardAndReload(true, currentArea);
			}
		}
	}

	/**
	 * A first page replaces the shown videos.
	 */
	static class RemoteLoadCallback implements DataLoader.DataListner<List<HeroVideo>> {
		private final FreindVideoFragment fragment;

		RemoteLoadCallback(FreindVideoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResult(DataLoader.ResultType type, List<HeroVideo> data) {
			// Intermediate answers are ignored; only a final local, remote or error result is
			// applied.
			if (type == DataLoader.ResultType.INTERMEDIATE) {
				return;
			}
			if (type == DataLoader.ResultType.LOAD_ERROR) {
				fragment.loadCallback.onLoadFailed();
				return;
			}
			fragment.adapter.setData(itemsOf(data));
			fragment.updateViews();
			// A LOCAL result counts as cache, so the refresh state is left for the final answer.
			fragment.loadCallback.onLoadFinished(type == DataLoader.ResultType.LOCAL);
		}
	}

	/**
	 * A further page is added below the shown videos.
	 */
	static class LoadMoreCallback implements DataLoader.DataListner<List<HeroVideo>> {
		private final FreindVideoFragment fragment;

		LoadMoreCallback(FreindVideoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResult(DataLoader.ResultType type, List<HeroVideo> data) {
			if (type == DataLoader.ResultType.INTERMEDIATE) {
				return;
			}
			if (type == DataLoader.ResultType.LOAD_ERROR) {
				fragment.loadCallback.onLoadFailed();
				return;
			}
			// Rows are appended, not replaced, and the refresh always ends afterwards.
			fragment.addVideos(itemsOf(data));
			fragment.loadCallback.onLoadFinished(false);
		}
	}
}
