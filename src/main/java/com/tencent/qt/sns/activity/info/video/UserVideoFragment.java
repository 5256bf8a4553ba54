/*
 * Shows one author's videos of one type inside a pager page, loads them through VideoListLoader,
 * and lets the hosting screen use this list's drag state when moving its header. The host must
 * call setTypeAndUserId and setScrollCallback before the fragment is attached, because onAttach
 * registers this fragment with the callback under its type. setupListView starts the first load
 * with the stored type and user id. Each load passes its mode to handleVideoList, which runs on
 * the main thread, either replaces or appends to the list, and decides whether pull-to-load-more
 * is offered.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.VideoItemListViewAdapter;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.delegate.AbsListViewDelegate;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.fragment.BaseViewPagerFragment;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ScrollableListener;

import java.util.ArrayList;
import java.util.List;

public class UserVideoFragment extends BaseViewPagerFragment {
    /**
     * The key this fragment registers under with the scroll callback, and the list type sent to
     * the loader; the host uses 0 and 1.
     */
    private int type;
    private String userId;
    private QTListView listView;
    private VideoItemListViewAdapter adapter = null;
    private VideoListLoader loader;
    /**
     * Backing list handed to the adapter: a replace-mode load swaps its contents and an
     * append-mode load adds to them.
     */
    private List<NewsVideo> videos = new ArrayList<>();
    private QTListViewHeader refreshHeader;
    OnScrollFragmentCallback callback;

    public void setTypeAndUserId(int type, String userId) {
        this.type = type;
        this.userId = userId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_video_list;
    }

    @Override
    protected void injectViews(View view) {
        listView = (QTListView)view.findViewById(R.id.lv_videos);
    }

    @Override
    protected void setupListView() {
        super.setupListView();

        // Load-more starts off and is switched on only when a load reports more pages.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(listViewListener);
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        refreshHeader.setTime(System.currentTimeMillis());

        adapter = new VideoItemListViewAdapter(getActivity(), -1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        loader = new VideoListLoader();
        // Initial load in replace mode. The loader is created just above because loadVideos does
        // nothing while it is null.
        loadVideos(false);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions below the header count are header rows, so only taps on real items are
            // counted; the handler only records the event.
            if(position - listView.getHeaderViewsCount() >= 0) {
                MtaHelper.traceEvent("视频作者_视频点击次数");
            }
        }
    };

    QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // The pull header is dismissed at once, not when the data arrives, and the reload then
            // runs in replace mode.
            listView.stopRefresh();
            listView.stopLoadMore();
            loadVideos(false);
        }

        @Override
        public void onLoadMore() {
            listView.stopLoadMore();
            // Passing true selects append mode in handleVideoList.
            loadVideos(true);
        }
    };

    private AbsListViewDelegate scrollDelegate = new AbsListViewDelegate();

    @Override
    public boolean interceptTouch(MotionEvent event) {
        // The host asks here whether the list itself is taking the drag, and the answer comes from
        // the delegate for this list view.
        return scrollDelegate.isViewBeingDragged(event, listView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Relies on setScrollCallback having run first; with no callback the host never learns of
        // this page.
        if(callback != null) {
            callback.registerListener(this, type);
        }
    }

    @Override
    public void onDetach() {
        if(callback != null) {
            // Cleared so that a later attach registers only after a new setScrollCallback.
            callback.unregisterListener(this, type);
            callback = null;
        }
        super.onDetach();
    }

    public void setScrollCallback(OnScrollFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Each request carries its own mode to its result callback, so a second call before the first
     * result arrives does not change how the first result is handled.
     */
    private void loadVideos(final boolean refreshing) {
        if(loader != null) {
            loader.loadVideoList(type, refreshing, userId, new VideoListLoader.OnVideoListListener() {
                @Override
                public void onVideoList(boolean success, List<NewsVideo> loaded, boolean hasMore) {
                    handleVideoList(refreshing, success, loaded, hasMore);
                }
            });
        }
    }

    private void handleVideoList(final boolean refreshing, final boolean success, final List<NewsVideo> loaded, final boolean hasMore) {
        // Loader results may arrive on another thread, so every view and list change runs on the
        // main thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(success) {
                    // Replace mode: a reload returning 3 videos clears the list and shows those 3,
                    // and a following append-mode load of 2 shows 5.
                    if(!refreshing) {
                        hideEmptyView();
                        if(loaded == null || loaded.size() == 0) {
                            showEmptyView();
                            setEmptyHint("该作者还没有视频~");
                        } else {
                            videos.clear();
                            videos.addAll(loaded);
                            adapter.setItems(videos);
                        }
                        refreshHeader.setTime(System.currentTimeMillis());
                    } else {
                        videos.addAll(loaded);
                        adapter.setItems(videos);
                    }
                    // The loader's hasMore flag is the only thing that turns pull-to-load-more on.
                    listView.setPullLoadEnable(hasMore);
                } else {
                    // Failure in either mode shows the error hint and stops load-more, and the
                    // items already in the list stay.
                    showEmptyView();
                    setEmptyHint("数据获取失败，请检查网络连接");
                    listView.setPullLoadEnable(false);
                }
            }
        });
    }

    /**
     * Implemented by the host so it can keep one scroll listener per list type.
     */
    public interface OnScrollFragmentCallback {
        void registerListener(ScrollableListener listener, int type);
        void unregisterListener(ScrollableListener listener, int type);
    }
}
