/*
 * Shows one sorted, paged list of videos for a topic word inside VideoAlbumAllActivity. The host
 * sets the ids and the order before the fragment is shown. setupContent wires the list, shows the
 * stored refresh time for this order and loads page 1 through VideoProfile.searchVideos. Results
 * reach VideoAlbumDetailAdapter as in the album list: a refresh binds any cached page at once, and
 * the callback page replaces or appends. Pull-up is enabled only while the page number is below
 * the total. The adapter's activity follows attach, detach and resume.
 */
package com.tencent.qt.sns.activity.info.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.PageData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoAlbumAllFragment extends CFFragment {

    private String specialId = null;            //专题的ID
    private String wordId = null;         //专题的词ID
    /**
     * Picks the sort sent to searchVideos and the suffix of the refresh-time key.
     */
    private Order order = Order.Newest;         //排序规则

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
        // Also hands the id to detailAdapter, which is created when the fragment is constructed,
        // so this setter works before the fragment is attached.
        this.detailAdapter.setSpecialId(this.specialId);
    }

    public void setWordId(String wordId) {
        // wordId is the search term passed to searchVideos; the search itself does not use
        // specialId.
        this.wordId = wordId;
    }

    @InjectView(id = R.id.listView)
    private QTListView listView;            //放置video的列表View
    private VideoAlbumDetailAdapter detailAdapter = new VideoAlbumDetailAdapter();

    private PageData<NewsVideo> albumPage;        //当前已经加载的Page
    private Date lastUpdateTime = null;

    public static enum Order {
        Newest,                 //按最新排序
        MostPlay                //按最热排序
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter gets the activity on attach and loses it on detach, so it holds the host
        // only while attached.
        detailAdapter.setActivity(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detailAdapter.setActivity(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cf_vdeio_allbum_all;
    }

    @Override
    protected void setupContent() {
        listView.setAdapter(detailAdapter);
        // Pull-up stays off until a bound page shows that more pages exist.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new QTListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });

        //如果上次的刷新时间尚未加载,读取之
        updateRefreshTime(loadRefreshTime());

        //加载视频数据
        loadData(false);
    }

    // 保存刷新时间
    private Date saveRefreshTime() {
        Date date = new Date();
        // Example keys are "VideoAlbumAllFragment0" for Newest and "VideoAlbumAllFragment1" for
        // MostPlay, so each tab keeps its own time. An exception from save is not caught here and
        // reaches the search callback.
        String key = getClass().getSimpleName() + order.ordinal();
        KeyValue keyValue = new KeyValue(key);
        keyValue.setDateValue(date);
        KeyValue.save(keyValue);
        lastUpdateTime = date;
        return date;
    }

    //UI显示刷新日期
    public void updateRefreshTime(Date date){
        // A null date, or a list view not yet injected, leaves the display unchanged.
        if (date == null ||listView == null) return;

        if (date == null) {
            listView.startRefresh();
        } else {
            // 更新刷新时间
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            String strDate = dateFormat.format(date);
            listView.setRefreshTime("上次更新：" + strDate);
        }
    }

    // 加载刷新时间
    private Date loadRefreshTime() {
        if (lastUpdateTime == null) {
            // The store is read only while lastUpdateTime is null; later calls, and a failed
            // lookup, return null and keep the shown time.
            try {
                String key = getClass().getSimpleName() + order.ordinal();
                lastUpdateTime = KeyValue.getByKey(key).getDateValue();
                return lastUpdateTime;
            } catch (Exception e) {
            }
        }
        return null;
    }


    private void loadData(final boolean loadMore) {
        VideoProfile profile = new VideoProfile();
        // Example: load-more after page 3 asks for page 4; load-more with nothing bound, or a
        // refresh, asks for page 1.
        int page = loadMore ? albumPage == null ? 1 : albumPage.getPage() + 1 : 1;
        // A null order counts as newest; only MostPlay sends false.
        final boolean newest = order == null || order == Order.Newest;
        PageData<NewsVideo> data = profile.searchVideos(wordId, page, newest, new CommonCallback<PageData<NewsVideo>>() {
            @Override
            public void onResult(boolean success, PageData<NewsVideo> data) {
                // Only a successful non-null result saves the time and binds. The indicators are
                // stopped and the pull-up state recomputed in every case.
                if (success && data != null) {
                    updateRefreshTime(saveRefreshTime());
                    bindPage(loadMore, data);
                }

                stopRefreshing();
                updatePullLoadEnable();
            }
        });

        // 如果结果已经存在 (cache)，直接更新 UI
        if (!loadMore) {
            // Load-more binds only in the callback. A refresh binds the returned value now, and a
            // null value clears albumPage but leaves the adapter's items.
            bindPage(loadMore, data);
            updatePullLoadEnable();
        }
    }

    private void bindPage(boolean loadMore, PageData<NewsVideo> data) {
        if (data != null) {
            if (loadMore) {
                detailAdapter.addData(data.getItems());
            } else {
                detailAdapter.setData(data.getItems());
            }
        }
        albumPage = data;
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

        if (detailAdapter != null) {
            // Gives the adapter the current host activity again and then recomputes pull-up from
            // the page bound so far.
            detailAdapter.setActivity(getActivity());
        }
        //更新上拉加载全部的状态
        updatePullLoadEnable();
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // Fills the annotated fields, including listView, from the inflated content view.
        InjectUtil.injectViews(this, contentView);
    }

    protected void updatePullLoadEnable() {
        if (listView != null) {
            boolean enabled = albumPage != null && albumPage.getPage() < albumPage.getTotal();
            listView.setPullLoadEnable(enabled);
        }
    }

    public void stopRefreshing() {
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }
}
