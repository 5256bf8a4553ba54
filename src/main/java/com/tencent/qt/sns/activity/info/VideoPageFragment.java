/*
 * Drives a pull-to-refresh list of videos. setupContent reads the type, subtype, type name and
 * title arguments, sets up the list and adapter, and creates the VideoNewsListLoader;
 * onActivityCreated then schedules the first load 200 ms later. Loads start through
 * startInitialLoad, refreshVideos or the load-more listener. The handler carries two messages: 1
 * is a load timeout that calls showLoadResult, and 2 starts the initial load. The loading flag
 * tells onResult whether incoming data replaces the list, as after a refresh, or is appended as a
 * further page.
 */
package com.tencent.qt.sns.activity.info;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.video.VideoNewsListLoader;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.TemplateRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists videos for the type and subtype in its arguments. Results arrive through onResult and
 * are applied on the handler.
 */
public class VideoPageFragment extends CFFragment implements VideoNewsListLoader.LoadCallback{

    /**
     * Read from the type argument and passed to both the loader and the adapter as the list type.
     */
    protected int contentType;
    private String typeName;
    private String title;
    /**
     * Read from the subTypeId argument; initLoader turns any value of zero or below into 999.
     */
    protected int subTypeId = 999;
    protected QTListView listView;
    QTListViewHeader listHeader;
    private ImageView cursorView;
    private VideoItemListViewAdapter adapter;
    private List<NewsVideo> videos;
    /**
     * True while a refresh is in flight; onResult uses it to replace rather than append, and there
     * only a network success clears it.
     */
    private boolean loading = false;
    /**
     * True only while the full-page loading indicator is shown, so that the indicator is hidden
     * just once.
     */
    private boolean loadingShown = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any pending start is dropped first, so repeated calls still lead to a single initial
        // load.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2,200);
    }

    /**
     * Hook for subclasses, run before each pull refresh and each initial load.
     */
    protected void onRefreshStart() { }

    /**
     * Pull-to-refresh path: when the loader starts a request, a 5 s timeout is armed as message 1;
     * when it starts nothing, the result is shown at once.
     */
    private void refreshVideos() {
        if (listView != null) {
            onRefreshStart();
            // Load-more stays enabled only while the loader reports more pages.
            listView.setPullLoadEnable(listLoader.hasMore());
            listView.stopLoadMore();
            try {
                loading = true;
                if (listLoader.refresh(false)) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 5 * 1000);
                } else {
                    showLoadResult();
                }
            } catch (Exception exp) {
                TLog.logException(exp);
            }
        }
    }

    @Override
    protected void onContentViewCreated(View rootView) {
        listView = (QTListView) rootView.findViewById(R.id.lv_videos);
        cursorView = (ImageView) rootView.findViewById(R.id.iv_cursor);
        // The back-to-top cursor starts hidden; the scroll listener fades it in.
        cursorView.setVisibility(View.GONE);
        // setNestedScrollingEnabled on a view exists only from Lollipop on, so older versions skip
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_page_layout;
    }

    /**
     * Loads only when the adapter is missing or empty: it shows the full-page loading view and
     * arms a 20 s timeout, longer than the 5 s used for pull refresh. When items are already
     * present, it only refreshes the adapter and runs the hook.
     */
    private void startInitialLoad() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        onRefreshStart();
        if( adapter == null || adapter.getCount() <=0 ) {
            try {
                loading = true;
                if (listLoader.refresh(true)) {
                    hideEmptyView();
                    loadingShown = true;
                    PageHelper.showLoading(getView());
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 20 * 1000);
                } else {
                    showLoadResult();
                }
            } catch (Exception exp) {
                TLog.logException(exp);
            }
        }
    }

    /**
     * Also cancels the loader, so a timeout stops the pending request as well.
     */
    private void finishLoad() {
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listLoader.cancel();
    }

    /**
     * Reached on timeout, or when no request was started. With no items it shows the empty view
     * and hides the list; with items, and the page visible and resumed, it shows a network error.
     */
    private void showLoadResult() {
        if( loadingShown ) {
            loadingShown = false;
            PageHelper.hideLoading(getView());
        }
        finishLoad();
        if( adapter == null || adapter.getCount() == 0 ) {
            showEmptyView();
            listView.setVisibility(View.GONE);
        } else if (adapter.getCount() > 0 && isVisible() && isResumed()) {
            UIUtil.showNetworkError(getActivity());
        }
    }

    private void initLoader() {
        listLoader = new VideoNewsListLoader(contentType);
        listLoader.setCallback(this);
        // getInt returns 0 when the argument is missing, so an absent subTypeId becomes 999.
        if (subTypeId <= 0) {
            subTypeId = 999;
        }
        listLoader.setCategoryId(subTypeId);
    }

    /**
     * Fades the back-to-top cursor in over first-visible positions 10 to 15 and out again below
     * 10.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private float threshold = 10;
        private float range = 5;
        private float alpha = 0.0f; //记录透明度
        private boolean headerShown = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Example: first visible item 12 gives (12 - 10) / 5 = 0.4, and 15 or more is capped
            // at 1. Once alpha reaches 1 it is not recomputed while the list stays past the
            // threshold.
            if (firstVisibleItem >= threshold) {  //达到阈值firstVisibleItem 显示头部
                if (alpha != 1) {
                    alpha =  (firstVisibleItem - threshold) / range ;
                    if (alpha > 1.0) alpha = 1.0f;
                    AndroidNewApi.setAlphaCompat(cursorView,alpha);
                }
            } else {
                if (alpha != 0) {
                    // Example: first visible item 8 gives 1 - (10 - 8) / 5 = 0.6, and 5 or less
                    // clamps to 0. Once alpha reaches 0, no further update runs below the
                    // threshold.
                    alpha = 1 - (threshold - firstVisibleItem) / range;
                    if (alpha < 0) {  //alpha 小于0的时候设置为0
                        alpha = 0;
                    }
                    AndroidNewApi.setAlphaCompat(cursorView,alpha);
                }
            }

            // Visibility changes only when alpha crosses between zero and non-zero, tracked
            // through headerShown.
            if (alpha == 0 && headerShown) {
                cursorView.setVisibility(View.GONE);
                headerShown = false;
            } else if (alpha > 0 && !headerShown){
                cursorView.setVisibility(View.VISIBLE);
                headerShown = true;
            }
        }

    };

    @Override
    protected void setupContent() {

        // The arguments must be read before the adapter and loader are built below, since both use
        // contentType and the loader also uses subTypeId.
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentType = bundle.getInt("type");
            subTypeId = bundle.getInt("subTypeId");
            typeName = bundle.getString("typeName");
            title = bundle.getString("title");
        }

        listHeader = listView.getRefreshHeader();
        listHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        listHeader.showTime();
        listHeader.setHintTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        listHeader.setTime(System.currentTimeMillis());
        listHeader.setBackgroundColor(getResources().getColor(R.color.normal_bg_color));

        // The empty view's action posts message 2 at once, dropping any delayed start first.
        setEmptyAction("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);

            }
        });
        listView.setOnScrollListener(scrollListener);
        cursorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               listView.setSelection(0);
            }
        });
        // Load-more starts off and is enabled from hasMore once results arrive.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(loadListener);
        adapter = new VideoItemListViewAdapter(getActivity(), contentType);
        // Example: type name A and title B give A/B; a missing argument appears as the text null
        // in this string.
        adapter.setPlayerType(typeName + "/" + title);
        listView.setAdapter(adapter);
        videos= new ArrayList<NewsVideo>();
        initLoader();
    }

    /**
     * Created in initLoader and used by every load path, so it must exist before message 2 is
     * handled.
     */
    private VideoNewsListLoader listLoader;

    private QTListView.IXListViewListener loadListener = new QTListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            refreshVideos();
        }

        @Override
        public void onLoadMore() {
            // Fetches the next page only while more exist; when no refresh is in flight, its
            // result is appended in onResult.
            if( listLoader.hasMore() ) {
                listLoader.loadPage(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeouts and starts so that none of them runs after the fragment is
        // destroyed.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    private final Handler handler = new FragmentHandler(this);
    /**
     * Holds the fragment weakly, so queued messages do not keep it alive; once it has been
     * collected, messages are ignored.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<VideoPageFragment> fragmentRef;
        FragmentHandler(VideoPageFragment fragment) {
            fragmentRef = new WeakReference<VideoPageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 1) {
                    fragment.showLoadResult();
                }  else if (msg.what == 2) {
                    fragment.startInitialLoad();
                }
            }
        }
    }


    @Override
    public void onResult(Downloader.ResultCode code, List<NewsVideo> data) {
       boolean fromLocal = Downloader.ResultCode.FROM_LOCAL == code ? true:false;
       boolean success = Downloader.ResultCode.SUCCESS == code ? true:false;
       // Any code other than a local or network success counts as a failure. Loading ends, the
       // timeout is cancelled, and the posted work clears the progress UI and shows either the
       // empty view or a network error.
       if ((Downloader.ResultCode.FROM_LOCAL != code && Downloader.ResultCode.SUCCESS != code)) {
           loading = false;
           handler.removeMessages(1);
           handler.post(new Runnable() {

               @Override
               public void run() {
                   if (!isActivityGone()) {
                       if (loadingShown) {
                           loadingShown = false;
                           PageHelper.hideLoading(getView());
                       }
                       listView.stopRefresh();
                       listView.stopLoadMore();
                       listView.setPullLoadEnable(listLoader.hasMore());
                       if (adapter.getCount() == 0) {
                           listView.setVisibility(View.GONE);
                           showEmptyView();
                       } else if (adapter.getCount() > 0 && isResumed()) {
                           UIUtil.showNetworkError(getActivity());
                       }
                   }
               }
           });
       } else {
           // Only a network success cancels the timeout; a cached result leaves it armed while the
           // network request goes on.
           if (!fromLocal && success) {
               handler.removeMessages(1);
           }
           handler.post(new TemplateRunnable<List<NewsVideo>>(data){

               @Override
               protected void process(List<NewsVideo> data) {
                   if (!isActivityGone()) {
                       if (loadingShown) {
                           loadingShown = false;
                           PageHelper.hideLoading(getView());
                       }

                       hideEmptyView();
                       listView.setVisibility(View.VISIBLE);
                       // The header time and the refresh controls update only for network results.
                       if (!fromLocal && success) {
                           listHeader.setTime(System.currentTimeMillis());
                           listView.stopRefresh();
                           listView.stopLoadMore();
                           listView.setPullLoadEnable(listLoader.hasMore());
                       }
                       // During a refresh the data replaces the list. A cached result keeps
                       // loading true, so the network result that follows replaces the list again.
                       if (loading)  {
                           if (!fromLocal && success) {
                               loading = false;
                           }
                           // An empty answer to a refresh shows the empty view and hides the list.
                           if( data != null && data.size() > 0 ) {
                               // 获取最新数据
                               videos.clear();
                               videos.addAll(data);
                               adapter.setItems(videos);
                               hideEmptyView();
                               listView.setVisibility(View.VISIBLE);
                           } else {
                               showEmptyView();
                               listView.setVisibility(View.GONE);
                           }
                       } else if( data != null && data.size() > 0) {
                           if (adapter.getItems() == null) {
                               videos.clear();
                               videos.addAll(data);
                               adapter.setItems(videos);
                           } else {
                               adapter.getItems().addAll(data);
                               adapter.notifyDataSetChanged();
                           }
                       }
                   }
               }
           });
       }
    }
}
