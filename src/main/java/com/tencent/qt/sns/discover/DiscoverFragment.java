/*
 * Shows the discover screen: a title bar, an optional header of exactly three highlighted buttons,
 * and a list of discover entries followed by a transparent spacer footer. setupContent wires the
 * adapter and click handling, and onResume calls loadData whenever the entry list is empty.
 * loadData builds a new DiscoverListLoader with a LoadResultCallback, which moves each result onto
 * the main looper before touching views. There, top items rebuild the header, regular items refill
 * the shared items list, and the empty view is toggled from the adapter count and whether a header
 * is attached.
 */
package com.tencent.qt.sns.discover;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TemplateRunnable;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseDiscoverFragment {
    private ListView listView;

    private DiscoverAdapter adapter;
    /**
     * The same list instance is handed to adapter.setData and later cleared and refilled in place,
     * never reassigned, so the adapter and the click handler keep reading the reference that gets
     * updated.
     */
    private List<DiscoverItem> items = new ArrayList<>();

    /**
     * Replaced with a fresh loader on every loadData call; the field only holds the latest one.
     */
    private DiscoverListLoader listLoader;


    /**
     * Transparent 40dp spacer appended after the rows; created once and reused whenever
     * bindTopItems removes and re-adds it.
     */
    private View footerView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_layout;
    }

    @Override
    protected void onContentViewCreated(View rootView) {
        super.onContentViewCreated(rootView);

        NewsUtils.setBackgroundTileRepeat(rootView.findViewById(R.id.head_bottom));

        listView = (ListView) rootView.findViewById(R.id.lv_discover);

        View titleViewContainer = rootView.findViewById(R.id.nav_bar);
        titleView = new TitleView((ViewGroup) titleViewContainer);
        titleView.setBarTitle("基地");

        TitleBgUtil.applyDefaultTitleStyle(titleView);
        TitleBgUtil.addLeftNavButton(titleView, getContext());

    }

    @Override
    protected void setupContent() {
        super.setupContent();

        // The empty-view button reloads only while nothing is loaded, so a tap after content has
        // arrived does nothing.
        setEmptyAction("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items == null || items.size() == 0){
                    loadData();
                }
            }
        });

        // Must run before any load result arrives, because bindTopItems needs headView and
        // topButtons to exist.
        initHeadView();
        adapter = new DiscoverAdapter();

        adapter.setData(items);

        // The null check keeps a single footer instance, so removeFooterView in bindTopItems
        // always targets the view that was added.
        if (footerView == null) {
            footerView = new View(getActivity());
            AbsListView.LayoutParams footerViewLayout = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    DeviceManager.dpToPx(getActivity(), 40));
            footerView.setLayoutParams(footerViewLayout);
            footerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so the header count is subtracted to get
                // an index into items. With the three-button header attached, position 1 maps to
                // index 0; a tap on the header gives -1 and a tap on the footer gives
                // items.size(), and the guard below drops both.
                int adapterIndex = position - listView.getHeaderViewsCount();
                if (items == null || adapterIndex >= items.size() || adapterIndex < 0)
                    return;
                DiscoverItem item = items.get(adapterIndex);
                DiscoverUtils.handleItemClick(getActivity(), item);
            }
        });
    }

    private void loadData() {
        listLoader = new DiscoverListLoader();
        showProgressDialog();
        hideEmptyView();
        listView.setVisibility(View.VISIBLE);
        listLoader.setLoadCallback(new LoadResultCallback());
        listLoader.loadDiscover(true);

    }

    private View headView;
    /**
     * Sized three to match the exact-count check in bindTopItems, which indexes this array by top
     * item position.
     */
    private Button[] topButtons = new Button[3];



    private TitleView titleView;

    private void initHeadView() {
        headView = LayoutInflater.from(getActivity())
                .inflate(R.layout.discover_head, null);

        topButtons[0] = (Button) headView.findViewById(R.id.top_one);
        topButtons[1] = (Button) headView.findViewById(R.id.top_two);
        topButtons[2] = (Button) headView.findViewById(R.id.top_three);
    }


    /**
     * Rebuilds the header from the pinned items. Header and footer are removed first so repeated
     * loads never stack duplicates. Only when exactly three top items arrive is the header added
     * back, with the adapter detached while it is added and restored afterwards, and the footer
     * appended again; any other count leaves both header and footer off the list. Exceptions are
     * printed and swallowed, leaving the list in whatever state it reached.
     */
    private void bindTopItems(List<DiscoverItem> topItems) {
        try {
            listView.removeHeaderView(headView);
            listView.removeFooterView(footerView);
            if (topItems.size() == 3) {
                listView.setAdapter(null);
                listView.addHeaderView(headView);
                listView.setAdapter(adapter);
                listView.addFooterView(footerView);
                for (int i = 0; i < topItems.size(); i++) {
                    final DiscoverItem item = topItems.get(i);
                    // One shared listener serves all three buttons by reading the item back from
                    // the tag set below.
                    topButtons[i].setOnClickListener(topItemClickListener);
                    topButtons[i].setText(item.getTitle());
                    topButtons[i].setVisibility(View.VISIBLE);
                    topButtons[i].setTag(item);
                    // Captured as a final local so the asynchronous image listener updates this
                    // button, not whatever the loop index points at later.
                    final Button button = topButtons[i];
                    String url = item.getImageUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // Images are cached in memory and on disk and decoded as RGB_565; the
                        // default icon is configured for empty and failed loads.
                        DisplayImageOptions cfg = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .showImageForEmptyUri(R.drawable.image_default_icon)
                                .showImageOnFail(R.drawable.image_default_icon)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();

                        // loadImage is not tied to a view, so the bitmap only reaches the button
                        // through onLoadingComplete; the failure and cancel callbacks do nothing,
                        // leaving the button without a top icon.
                        ImageLoader.getInstance().loadImage(url, cfg, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setTopButtonIcon(button,bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the bitmap to 40x40dp and sets it as the button's top compound drawable; setBounds is
     * needed because setCompoundDrawables uses the drawable's bounds as given. A null bitmap
     * leaves the button unchanged.
     */
    private void setTopButtonIcon(final Button button, Bitmap bitmap) {
        if (bitmap != null) {
            int w = DeviceManager.dpToPx(CFContext.getContext(), 40);
            int h = DeviceManager.dpToPx(CFContext.getContext(), 40);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, w, h);
            button.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Handles taps on the three header buttons; a view whose tag is not a DiscoverItem is ignored.
     */
    View.OnClickListener topItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof DiscoverItem) {
                DiscoverItem item = (DiscoverItem) v.getTag();
                if (item != null) {
                    DiscoverUtils.handleItemClick(getActivity(), item);
                }
            }
        }
    };

    /**
     * Receives loader results and replays them on the main thread, since both branches below touch
     * views.
     */
    private class LoadResultCallback implements DiscoverListLoader.LoadCallback {
        /**
         * Bound to the main looper so posted runnables run on the UI thread whichever thread calls
         * onLoaded.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onLoaded(String url, Downloader.ResultCode code, final List<DiscoverItem> items, final List<DiscoverItem> topItems) {
            TLog.info(instanceTag, "DiscoverLoadCallback onLoaded code:" + code);
            // Cached and network data are treated alike; the loader can report a cached result and
            // then a network result, and each pass replaces what the previous one showed.
            if (Downloader.ResultCode.FROM_LOCAL == code
                    || Downloader.ResultCode.SUCCESS == code) {
                try {
                    // The runnable carries the regular items and hands them to process as
                    // discoverItems; topItems is captured directly.
                    mainHandler.post(new TemplateRunnable<List<DiscoverItem>>(items) {
                        @Override
                        protected void process(List<DiscoverItem> discoverItems) {
                            dismissProgressDialog();
                            // Only when both lists are missing is the load treated as a failure; a
                            // result with top items but no regular items still shows the header.
                            if (items == null && topItems == null) {
                                onLoadFailed();
                                return;
                            }

                            if (topItems != null) {
                                bindTopItems(topItems);
                            }
                            // Cleared and refilled in place so the adapter's data reference stays
                            // the one updated; a null item list leaves it empty.
                            DiscoverFragment.this.items.clear();
                            if (discoverItems != null)
                                DiscoverFragment.this.items.addAll(discoverItems);
                            adapter.notifyDataSetChanged();
                            // With no rows and no top header there is nothing to show.
                            if (adapter.getCount() == 0 && listView.getHeaderViewsCount() == 0) {
                                showEmptyView();
                                listView.setVisibility(View.GONE);
                            } else {
                                hideEmptyView();
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            } else {
                // Any other code goes to onLoadFailed on the main looper, which keeps rows already
                // shown.
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFailed();
                    }
                });
            }
        }
    }

    /**
     * Loads only when nothing is displayed yet, so returning to a filled screen does not refetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (items == null || items.size() == 0) {
            loadData();
        }
    }

    /**
     * Existing rows stay visible after a failed refresh; the empty view replaces the list only
     * when the adapter has no rows.
     */
    private void onLoadFailed() {
        dismissProgressDialog();
        if (adapter.getCount() == 0) {
            showEmptyView();
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one discover entry per row, separating sections with a spacer view instead of a
     * divider.
     */
    public static class DiscoverAdapter extends ListAdapter<DiscoverViewHolder, DiscoverItem> {

        @Override
        public void bindView(DiscoverViewHolder holder, DiscoverItem data, int position) {
            // Rows are recycled, so both views are reset to the default divider state before the
            // section checks.
            holder.divider.setVisibility(View.VISIBLE);
            holder.spaceView.setVisibility(View.GONE);

            if (data != null) {
                // The first row always opens with the spacer.
                if (position == 0) {
                    holder.spaceView.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                }
                int lastSectionIndex;
                try {
                    // For position 0 this asks for item -1; whether getItem returns null or
                    // throws, lastSectionIndex ends up -1 and the section check below is skipped.
                    // Example: previous row in section 1 and this row in section 2 gives 1 != 2,
                    // so the spacer replaces the divider.
                    lastSectionIndex = getItem(position - 1) != null ? getItem(position - 1).getSectionIndex() : -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    lastSectionIndex = -1;
                }
                if (lastSectionIndex != -1 && lastSectionIndex != data.getSectionIndex()) {
                    holder.spaceView.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                }
                // 设置图片
                holder.icon.setImageResource(R.drawable.image_default_icon);
                // The placeholder set just above stays when there is no image URL, so a recycled
                // row never keeps the previous row's picture.
                if (!TextUtils.isEmpty(data.getImageUrl())) {
                    TGPImageLoader.displayImage(data.getImageUrl(),
                            holder.icon, R.drawable.image_default_icon);
                }

                holder.title.setText(data.getTitle());

                // At most one badge is shown: new wins over hot when both flags are 1, and with
                // neither flag set the badge is hidden.
                if (data.getNewFlag() != 1 && data.getHot() != 1) {
                    holder.tag.setVisibility(View.GONE);
                }
                else {
                    holder.tag.setVisibility(View.VISIBLE);
                    if (data.getNewFlag() == 1) {
                        holder.tag.setBackgroundResource(R.drawable.discover_icon_new);
                    } else {
                        holder.tag.setBackgroundResource(R.drawable.discover_icon_hot);
                    }
                }

                holder.desc.setText(data.getSummary());
            }

        }
    }
}
