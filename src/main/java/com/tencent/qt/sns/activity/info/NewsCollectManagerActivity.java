/*
 * Shows the user's collected news as a pull-to-refresh list and lets them delete entries, either
 * one at a time from a long-press menu or in bulk through a manage mode with a bottom delete bar.
 * Startup configures the list, registers the activity as the NewsLoader's collect listener and
 * requests the first load; the loader's callbacks then replace or extend the adapter rows on the
 * UI thread. The editMode flag, the adapter's select mode and selectedEntry together decide how a
 * successful delete updates the screen: outside edit mode with a recorded long-press entry only
 * that row is dropped, otherwise the rows are cleared and reloaded from the top.
 */
package com.tencent.qt.sns.activity.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.HashMap;
import java.util.List;

public class NewsCollectManagerActivity extends TitleBarActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, NewsLoader.OnNewsCollectListener {

    private QTListView listView;
    private NewsAdapter adapter;
    private NewsLoader loader;
    /**
     * True while the pending load should replace the rows rather than append; it stays true after
     * a cached result so the network result that follows still replaces them.
     */
    private boolean refreshing;
    /**
     * Mirrors the manage button state; long-press deletion and the bottom bar visibility after a
     * reload both depend on it.
     */
    private boolean editMode = false;
    private View bottomBar;
    private Button deleteButton;
    private QTImageButton manageButton;
    /**
     * The single choice shown in the long-press menu; choosing it deletes the pressed entry.
     */
    public static final String[] deleteOptions = {"删除收藏"};
    /**
     * Set from the long-press menu so onCollectDeleted knows which single row to remove once the
     * delete succeeds.
     */
    NewsEntry selectedEntry;
    QTListViewHeader refreshHeader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_news;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        listView = (QTListView) findViewById(R.id.lv_news);
        bottomBar = findViewById(R.id.bottom_selected_bar);
        deleteButton = (Button) findViewById(R.id.btn_bottom_delete);
        deleteButton.setEnabled(true);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        adapter = new NewsAdapter(this.activity, "我的收藏");
        adapter.setSelectMode(false);
        listView.setOnItemClickListener(adapter);
        // Starts disabled because nothing is selected yet; onItemClick enables it as soon as the
        // adapter's selection is non-empty.
        deleteButton.setEnabled(false);
        // Replaces the adapter as click listener; onItemClick forwards each click to the adapter
        // and then syncs the delete button.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setXListViewListener(refreshListener);
        listView.setAdapter(adapter);
        bottomBar.setVisibility(View.GONE);

        loader = new NewsLoader();
        loader.setCollectListener(this);

        // The progress dialog is dismissed by whichever callback arrives first, success or
        // failure.
        showProgressDialog();
        loadNews(true, true);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("我的收藏");

        manageButton = addLeftTextButton("管理", this);
        manageButton.setVisibility(View.GONE);
    }

    private void loadNews(boolean useCache, boolean isRefresh) {
        this.refreshing = isRefresh;
        // A refresh restarts from cursor 0; a load-more sends the cursor saved from the previous
        // result.
        if (isRefresh) lastRefreshTime = 0;
        loader.queryCollectNewsList(useCache, lastRefreshTime);
    }

    private void deleteEntry(NewsEntry entry) {
        // Wraps the one entry in the same key-to-entry map the bulk path uses, so both go through
        // deleteCollectNews.
        HashMap<String, NewsEntry> entryMap = new HashMap<String, NewsEntry>();
        entryMap.put(entry.key, entry);
        deleteEntries(entryMap);
    }

    private void deleteSelected() {
        MtaHelper.traceEvent("资讯收藏_删除收藏资讯");
        deleteEntries(adapter.selectedEntries);
    }

    private void deleteEntries(HashMap<String, NewsEntry> selectedEntries) {
        loader.deleteCollectNews(selectedEntries);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter toggles the row's selection first, so the size check below sees the updated
        // selection.
        adapter.onItemClick(parent, view, position, id);
        if (adapter.selectedEntries.size() == 0) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == manageButton.getId()) {
            if (adapter != null) {
                // Leaving manage mode drops every selection and disables delete, so re-entering
                // starts with nothing chosen.
                if (adapter.isSelectMode()) {//在编辑模式？点了完成
                    adapter.setSelectMode(false);
                    manageButton.setText("管理");
                    bottomBar.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                    deleteButton.setEnabled(false);
                    editMode = false;
                } else {//非编辑模式，点了编辑
                    editMode = true;
                    manageButton.setText("完成");
                    bottomBar.setVisibility(View.VISIBLE);
                    adapter.setSelectMode(true);
                }
            }
        } else if (id == deleteButton.getId()) {
            if (adapter != null && adapter.selectedEntries != null && adapter.selectedEntries.size() != 0) {
                // Disabled before the request so repeated taps cannot send the same delete twice;
                // onCollectDeleted re-enables it on failure while rows remain.
                deleteButton.setEnabled(false);
                deleteSelected();
            } else {
                UIUtil.showToast(this.activity, "请选择要删除的资讯！", false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // List positions include header rows, so the header count is subtracted to get the
            // adapter index; an exception from a bad index is caught and the press is still
            // consumed.
            final NewsEntry entry = adapter.getEntry(position - listView.getHeaderViewsCount());
            // In edit mode a long-press shows nothing, leaving deletion to the selection and
            // bottom button.
            if (!editMode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setItems(deleteOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedEntry = entry;
                        deleteEntry(entry);
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    public void onCollectSaved(boolean success, String errmsg) {

    }
    /**
     * Cursor sent with each query; a refresh resets it to 0 and every successful result overwrites
     * it with the loader's next value.
     */
    long lastRefreshTime = 0;

    @Override
    public void onCollectListLoaded(final Downloader.ResultCode code, long lastRefreashTime, List<NewsEntry> newsEntries, long lastRefreshTime2) {
        if (code == Downloader.ResultCode.SUCCESS || code == Downloader.ResultCode.FROM_LOCAL) {
            // The fourth callback value is the next load-more cursor; for example a result
            // carrying 0 here disables pull-to-load further down.
            lastRefreshTime = lastRefreshTime2;
            final boolean fromLocal = code == Downloader.ResultCode.FROM_LOCAL;
            final boolean fromNetwork = code == Downloader.ResultCode.SUCCESS && !fromLocal;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                    dismissProgressDialog();
                    if (newsEntries != null && newsEntries.size() > 0) {
                        // A refresh (or a cache hit during one) replaces the rows; only a network
                        // result ends the refresh, otherwise the page is appended.
                        if (refreshing) {
                            TLog.log(logTag, "refreshTime:" + lastRefreashTime);
                            refreshHeader.setTime(lastRefreashTime);
                            adapter.setEntries(newsEntries);
                            if (fromNetwork) {
                                refreshing = false;
                            }
                        } else {
                            adapter.appendEntries(newsEntries);
                        }
                        boolean hasMore = lastRefreshTime2 != 0;
                        listView.setPullLoadEnable(hasMore);
                    }

                    // Covers both an empty result and an empty adapter after earlier loads: the
                    // manage button and bottom bar are hidden with the empty hint.
                    if (adapter.getCount() == 0) {
                        manageButton.setVisibility(View.GONE);
                        showEmptyHintUnchecked("当前没有收藏的内容");
                        showEmptyView();
                        listView.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        hideEmptyView();
                        listView.setVisibility(View.VISIBLE);
                        manageButton.setVisibility(View.VISIBLE);
                        // Reloads can happen in manage mode (after a bulk delete), so the bottom
                        // bar is restored from editMode.
                        if (editMode) {
                            bottomBar.setVisibility(View.VISIBLE);
                        } else {
                            bottomBar.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                    dismissProgressDialog();
                    // With rows on screen a failed refresh stays silent and only a failed
                    // load-more reports a network error; with no rows the error hint replaces the
                    // list.
                    if (adapter.getCount() > 0) {
                        if (!refreshing) {
                            UIUtil.showNetworkError(NewsCollectManagerActivity.this.activity);
                        }
                    } else {
                        showEmptyHintUnchecked("网络不稳定，请稍后再试！");
                        showEmptyView();
                        listView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pull-down skips the cache so the user always gets fresh data; pull-up appends using
            // the saved cursor.
            loadNews(false, true);
        }

        @Override
        public void onLoadMore() {
            loadNews(false, false);
        }
    };

    private void stopLoading() {
        TLog.log(logTag, "stopLoading");
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onCollectDeleted(final boolean success, final String errmsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    UIUtil.showToast(NewsCollectManagerActivity.this.activity, "删除成功！", false);
                    // A single long-press delete removes just that row locally; a bulk delete
                    // clears everything and reloads from cursor 0.
                    if (!editMode && selectedEntry != null) {
                        adapter.removeEntry(selectedEntry);
                        if (adapter.getCount() == 0) {
                            manageButton.setVisibility(View.GONE);
                            showEmptyHintUnchecked("当前没有收藏的内容");
                            showEmptyView();
                            listView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        adapter.clearEntries();
                        loadNews(false, true);
                    }
                } else {
                    // Re-enables delete only if there are rows left to retry with; the loader's
                    // message is preferred over the generic one.
                    if (adapter != null && adapter.getCount() > 0) {
                        deleteButton.setEnabled(true);
                    }
                    if (!TextUtils.isEmpty(errmsg))
                        UIUtil.showToast(NewsCollectManagerActivity.this.activity, errmsg, false);
                    else UIUtil.showToast(NewsCollectManagerActivity.this.activity, "删除失败！", false);
                }
            }
        });
    }
}
