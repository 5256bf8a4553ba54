/*
 * Displays one ranked video list in a pull-to-refresh list. Videos can arrive before or after the
 * list and adapter exist: setVideos stores them, and refreshList pushes them to the adapter once
 * both are present. A pull-down is forwarded to the owner's OnRefreshListener, and the owner ends
 * the spinner with stopRefresh.
 */
package com.tencent.qt.sns.activity.info.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;

public class VideoRankFragment extends CFFragment {

    public interface OnRefreshListener {
        public void onRefresh();
    }

    @InjectView(viewId = R.id.listView)
    private QTListView listView;

    private ArrayList<NewsVideo> videos = null;
    private NewsVideoRankAdapter adapter;

    private OnRefreshListener refreshListener;

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Safe to call before setupContent; the list is kept and applied later in onResume.
     */
    public void setVideos(ArrayList<NewsVideo> videos) {
        this.videos = videos;
        refreshList();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cf_vdeio_rank;
    }

    @Override
    protected void setupContent() {
        adapter = new NewsVideoRankAdapter();
        listView.setAdapter(adapter);

        // Only pull-down is active; onLoadMore below is empty because load-more is disabled here.
        listView.setPullLoadEnable(false);
        listView.getRefreshHeader().setTimeVisible(false);
        listView.setXListViewListener(new QTListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                if(null != refreshListener) {
                    refreshListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                // 上拉加载更多
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter gets the current activity on every resume, then any stored videos are
        // reapplied.
        if (null != adapter) {
            adapter.setActivity(getActivity());
        }
        refreshList();
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);
    }


    /**
     * Does nothing until both a video list and the adapter exist, so early setVideos calls are
     * deferred, not lost.
     */
    protected void refreshList() {
        if (null == videos || null == adapter) {
            return;
        }
        adapter.setData(videos);
    }

    /**
     * listView is injected only when the content view is created, so calls before that are
     * ignored.
     */
    public void stopRefresh() {
        if (null != listView) {
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    }

}
