/*
 * Shows a list of discover items in a ListView, loading them through a DiscoverListLoader whenever
 * the fragment resumes with no items or the empty view's action is tapped. The loader's callback
 * posts its results to the main looper. There the shared items list, which the adapter also holds,
 * is cleared and refilled, and the adapter is notified. Empty or failed loads show the empty view
 * and hide the list. A row click is mapped back to an index in items, and that item is handed to
 * DiscoverUtils.
 */
package com.tencent.qt.sns.mobile.discover;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.discover.BaseDiscoverFragment;
import com.tencent.qt.sns.discover.DiscoverItem;
import com.tencent.qt.sns.discover.DiscoverListLoader;
import com.tencent.qt.sns.discover.DiscoverUtils;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TemplateRunnable;
import com.tencent.qt.sns.zone.TitleBgUtil;

import java.util.ArrayList;
import java.util.List;

public class MobileDiscoverFragment extends BaseDiscoverFragment {
    private ListView listView;
    private DiscoverAdapter adapter;
    private DiscoverListLoader loader;
    private View footerView;

    private TitleView titleView;
    /**
     * Filled only by the load callback on the main thread. While it is empty, both onResume and
     * the empty action start a new load.
     */
    private List<DiscoverItem> items = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_layout;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        NewsUtils.setBackgroundTileRepeat(contentView.findViewById(R.id.head_bottom));
        listView = (ListView) contentView.findViewById(R.id.lv_discover);
        View nav_bar = contentView.findViewById(R.id.nav_bar);
        titleView = new TitleView((ViewGroup) nav_bar);
        this.titleView.setBarTitle("基地");
        TitleBgUtil.applyDefaultTitleStyle(titleView);
        TitleBgUtil.addLeftNavButton(titleView, getContext());
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // The empty action reloads only while nothing has been loaded, so a tap after items
        // arrived does nothing.
        setEmptyAction("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items == null || items.size() == 0) {
                    loadData();
                }
            }
        });
        adapter = new DiscoverAdapter();
        adapter.setData(items);
        // The footer is built once and kept in the field; it is a transparent 40dp spacer below
        // the last row.
        if (footerView == null) {
            footerView = new View(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceManager.dpToPx(getActivity(), 40));
            footerView.setLayoutParams(params);
            footerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are counted in position, so they are subtracted. A tap that falls
                // outside 0..size-1 is ignored; for example, with no header and 5 items, the
                // footer spacer at position 5 fails the size check and returns.
                position = position - listView.getHeaderViewsCount();
                if (items == null || position >= items.size() || position < 0)
                    return;
                DiscoverItem item = items.get(position);
                DiscoverUtils.handleItemClick(getActivity(), item);
            }
        });
    }

    /**
     * Each call makes a new loader with a fresh callback. The progress dialog stays up until that
     * callback dismisses it, and the list is made visible again in case an earlier empty result
     * hid it.
     */
    private void loadData() {
        loader = new DiscoverListLoader();
        showProgressDialog();
        hideEmptyView();
        listView.setVisibility(View.VISIBLE);
        loader.setLoadCallback(new DiscoverLoadCallback());
        loader.loadDiscover(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume while items is still empty, for instance after a failed load.
        if (items == null || items.size() == 0) {
            loadData();
        }
    }

    private class DiscoverLoadCallback implements DiscoverListLoader.LoadCallback {
        /**
         * Bound to the main looper so the view updates run on the UI thread whatever thread calls
         * onLoaded.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onLoaded(String dataId, Downloader.ResultCode code, final List<DiscoverItem> discoverItems, final List<DiscoverItem> others) {
            TLog.log(instanceTag, "DiscoverLoadCallback onLoaded code:" + code);
            // Only FROM_LOCAL and SUCCESS are treated as carrying data; any other code goes to
            // onLoadFailed on the main thread.
            if (Downloader.ResultCode.FROM_LOCAL != code && Downloader.ResultCode.SUCCESS != code) {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFailed();
                    }
                });
            } else {
                try {
                    handler.post(new TemplateRunnable<List<DiscoverItem>>(discoverItems) {
                        @Override
                        protected void process(List<DiscoverItem> list) {
                            dismissProgressDialog();
                            // A null list with a successful code is handled as a failure.
                            if (discoverItems != null) {
                                TLog.log(instanceTag, "DiscoverLoadCallback onLoaded discoverItems size:" + discoverItems.size());
                                items.clear();
                                items.addAll(list);
                                adapter.notifyDataSetChanged();
                                if (items.isEmpty()) {
                                    showEmptyView();
                                    listView.setVisibility(View.GONE);
                                } else {
                                    // A cached empty list may have shown the empty view first.
                                    hideEmptyView();
                                    listView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                onLoadFailed();
                            }
                        }
                    });
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }
        }
    }


    private void onLoadFailed() {
        dismissProgressDialog();
        // The empty view appears only when the adapter holds nothing, so a failed reload keeps any
        // rows already shown.
        if (adapter.getCount() == 0) {
            showEmptyView();
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * Rows are grouped by section index: a row that starts a new section shows a spacer above it
     * instead of a divider.
     */
    public static class DiscoverAdapter extends ListAdapter<MobileDiscoverViewHolder, DiscoverItem> {

        @Override
        public void bindView(MobileDiscoverViewHolder v, DiscoverItem item, int position) {
            v.divider.setVisibility(View.VISIBLE);
            v.spaceView.setVisibility(View.GONE);
            if (item != null) {
                // The first row never shows a divider.
                if (position == 0) {
                    v.divider.setVisibility(View.GONE);
                }
                int sectionIndex = -1;
                try {
                    // The section of the previous row is read inside a try, so a failing lookup
                    // leaves sectionIndex at -1 and no spacer. For example, with sections 1, 1, 2,
                    // row 2 reads 1 from row 1; that differs from 2, so row 2 shows the spacer and
                    // hides its divider.
                    sectionIndex = getItem(position - 1) == null ? -1 : getItem(position - 1).getSectionIndex();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 与上一个item的分区不同(新的分区)时，显示间隔并隐藏divider
                if (sectionIndex != -1 && sectionIndex != item.getSectionIndex()) {
                    v.spaceView.setVisibility(View.VISIBLE);
                    v.divider.setVisibility(View.GONE);
                }
                // The default icon is set first, so a reused row does not keep the previous item's
                // image when the URL is empty.
                v.icon.setImageResource(R.drawable.image_default_icon);
                if (!TextUtils.isEmpty(item.getImageUrl()))
                    TGPImageLoader.displayImage(item.getImageUrl(), v.icon, R.drawable.image_default_icon);

                v.title.setText(item.getTitle());

                // When both flags are 1, the new icon wins over the hot icon.
                if (item.getNewFlag() == 1 || item.getHot() == 1) {
                    v.tag.setVisibility(View.VISIBLE);
                    if (item.getNewFlag() == 1) {
                        v.tag.setBackgroundResource(R.drawable.discover_icon_new);
                    } else {
                        v.tag.setBackgroundResource(R.drawable.discover_icon_hot);
                    }
                } else {
                    v.tag.setVisibility(View.GONE);
                }
                v.desc.setText(item.getSummary());
            }
        }
    }

}
