/*
 * Shows a pull-to-refresh list of video albums, fetched page by page through
 * VideoProfile.fetchAlbums and drawn by VideoAlbumAdapter. initData sets up the list header,
 * adapter and refresh listener and shows the stored last-refresh time, and initContentView starts
 * the first load. Each load binds any cached first page at once. The callback then replaces or
 * appends the fetched page and saves the refresh time under the class's simple name. Pull-up
 * loading is enabled only while the bound page number is below the page's total.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.PageData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class VideoAlbumActivity extends TitleBarActivity {

    @InjectView(id = R.id.listView)
    private QTListView videoListView;            //放置video的列表View
    private VideoAlbumAdapter albumAdapter;

    /**
     * Last bound page: its page number picks the next load-more request and its total decides
     * whether pull-up stays enabled; a refresh with no cached data sets it to null.
     */
    private PageData<VideoAlbum> albumPage;        //当前已经加载的Page
    /**
     * Caches the stored refresh time so that loadRefreshTime reads the store only while this is
     * still null.
     */
    private Date lastUpdateTime = null;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoAlbumActivity.class));
    }

    @Override
    public void initContentView() {
        super.initContentView();

        // Requests page 1 as a refresh (loadMore false) as soon as the content view is set up.
        loadData(false);

        // MTA: 栏目列表的访问数
        MtaHelper.traceEvent("视频_栏目列表访问", (Properties)null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_vdeio_album_list;
    }


    @Override
    protected void initData() {
        super.initData();

        QTListViewHeader header = videoListView.getRefreshHeader();
        header.setHint("释放刷新", "向下拉刷新", "加载中...");
        header.reset();

        albumAdapter = new VideoAlbumAdapter();
        albumAdapter.setActivity(this);
        videoListView.setAdapter(albumAdapter);
        // Pull-up loading stays off until updatePullLoadEnable sees that more pages exist.
        videoListView.setPullLoadEnable(false);
        videoListView.setXListViewListener(new QTListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads page 1 and replaces the list.
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                // Pull-up asks for the page after albumPage and appends it.
                loadData(true);
            }
        });

        // 读取上次的刷新时间
        updateRefreshTime(loadRefreshTime());
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("精品栏目");
    }

    public void updateRefreshTime(Date date){
        // Returns without change when the date is null or the list view has not been injected yet,
        // so only a non-null date reaches the formatting below.
        if (date == null ||videoListView == null) return;

        if (date == null) {
            videoListView.startRefresh();
        } else {
            // 更新刷新时间
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd  HH:mm:ss");
            String strDate = dateFormat.format(date);
            // The text is the label followed by the date and time, with two spaces between the
            // date and the time.
            videoListView.setRefreshTime("上次更新：" + strDate);
        }
    }


    // 保存刷新时间
    private Date saveRefreshTime() {
        // Stores the current time under the class's simple name, "VideoAlbumActivity". A storage
        // exception is swallowed, but lastUpdateTime and the return value are set to the new time
        // either way.
        Date date = new Date();
        try {
            String key = getClass().getSimpleName();
            KeyValue keyValue = new KeyValue(key);
            keyValue.setDateValue(date);
            KeyValue.save(keyValue);
        } catch (Exception e) {
        }
        lastUpdateTime = date;
        return date;
    }

    // 加载刷新时间
    private Date loadRefreshTime() {
        // Reads the store only on the first call, while lastUpdateTime is null. Later calls, and a
        // lookup that throws, return null, so updateRefreshTime leaves the shown time as it is.
        if (lastUpdateTime == null) {
            try {
                String key = getClass().getSimpleName();
                lastUpdateTime = KeyValue.getByKey(key).getDateValue();
                return lastUpdateTime;
            } catch (Exception e) {
            }

        }
        return null;
    }


    private void loadData(final boolean loadMore) {
        // Example: with page 2 bound, load-more requests page 3; a refresh, or load-more before
        // any page is bound, requests page 1.
        int page = loadMore && albumPage != null ? albumPage.getPage() + 1 : 1;
        VideoProfile profile = new VideoProfile();
        // The return value is whatever fetchAlbums has available now and is used only for a
        // refresh below; the callback reports the fetched page.
        PageData<VideoAlbum> data = profile.fetchAlbums(page, new CommonCallback<PageData<VideoAlbum>>() {
            @Override
            public void onResult(boolean success, PageData<VideoAlbum> data) {
                // Only a successful non-null result saves the time and binds the page. The list's
                // refresh and load-more indicators are stopped, and the pull-up state recomputed,
                // whatever the result.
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
            // Load-more binds only from the callback, so a page is never appended twice. A refresh
            // binds the returned value at once, even when it is null.
            bindPage(loadMore, data);
            updatePullLoadEnable();
        }
    }

    private void bindPage(boolean loadMore, PageData<VideoAlbum> data) {
        // A null page leaves the adapter's items untouched but still clears albumPage; a non-null
        // page is appended on load-more and replaces the items on refresh.
        if (data != null) {
            if (loadMore) {
                albumAdapter.addData(data.getItems());
            } else {
                albumAdapter.setData(data.getItems());
            }
        }
        albumPage = data;
    }

    private void stopRefreshing() {
        if (videoListView != null) {
            videoListView.stopLoadMore();
            videoListView.stopRefresh();
        }
    }

    protected void updatePullLoadEnable() {
        if (videoListView != null) {
            // Example: page 2 with total 5 enables pull-up; page 5 with total 5, or no page at
            // all, disables it.
            boolean enabled = albumPage != null && albumPage.getPage() < albumPage.getTotal();
            videoListView.setPullLoadEnable(enabled);
        }
    }
}
