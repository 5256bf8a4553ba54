/*
 * Shows a staggered waterfall list of image news for one channel, with pull-to-refresh, load-more
 * and a back-to-top button that fades in and out. setupContent reads the channel id, type and
 * title from the arguments, adds a channel bar header for channel "0", and builds the adapter and
 * an ImageNewsLoader. onActivityCreated then starts the first page-1 load after a short delay.
 * LoadCallbackImpl either posts a failure message to the handler or applies the result on the main
 * looper. The isRefresh flag, set by loadNews and cleared after a server refresh, decides whether
 * a result replaces the items or is appended to them.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.base.CFFragment;
import com.tencent.component.views.HorizontalListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.ImageChannelInfo;
import com.tencent.qt.sns.activity.info.data.ImageNewsLoader;
import com.tencent.qt.sns.activity.info.data.ImageNewsResult;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.activity.info.waterfalls.PLA_AbsListView;
import com.tencent.qt.sns.activity.info.waterfalls.PLA_AdapterView;
import com.tencent.qt.sns.activity.info.waterfalls.ScaleRoundedImageView;
import com.tencent.qt.sns.activity.info.waterfalls.XListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class ImageNewsFragment extends CFFragment implements XListView.IXListViewListener {

    /**
     * Receives message 4 (load failure) from the load callback and holds the fragment only weakly.
     */
    protected final Handler handler = new MessageHandler2(this);
    protected XListView listView;
    QTListViewHeader refreshHeader;
    StaggeredAdapter adapter;
    private ImageNewsLoader newsLoader;
    private ImageNewsLoader.LoadCallback loadCallback;
    private String channelId;
    private View channelBar;
    private HorizontalListView channelList;
    private ChannelAdapter channelAdapter;
    /**
     * Set only when the channel id is "0". It decides whether the channel bar is built and whether
     * results update it.
     */
    private boolean showChannelBar;
    /**
     * The news type passed to the loader, to opened news and to launched channels. It is read from
     * the "type" argument and defaults to 0.
     */
    private int type = 0;
    /**
     * True while the next result should replace the list instead of being appended; loadNews sets
     * it and LoadCallbackImpl clears it.
     */
    private boolean isRefresh = true;
    private String channelTitle;
    private ImageView cursorView;
    /**
     * True while PageHelper's full-page loading overlay is shown, so the overlay is hidden once,
     * by whichever of success or failure comes first.
     */
    private boolean pageLoading = false;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_news_list;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        listView = (XListView) contentView.findViewById(R.id.xListView);
        cursorView = (ImageView) contentView.findViewById(R.id.iv_cursor);
        // The back-to-top button starts fully transparent, and scrollListener fades it in.
        AndroidNewApi.setAlphaCompat(cursorView, 0f);

    }

    /**
     * Builds the channel bar and adds it as a list header. setupContent calls this before the
     * list adapter is set.
     */
    private void addChannelBar() {
        channelBar = View.inflate(getActivity(), R.layout.image_news_channel_bar, null);
        channelList = (HorizontalListView) channelBar.findViewById(R.id.lv_top);
        // Tapping a channel records a trace event with its channelUrl and opens a new
        // ImageNewsActivity with this fragment's news type.
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (channelAdapter != null) {
                    try {
                        ImageChannelInfo channelInfo = channelAdapter.getChannel(position);
                        if (channelInfo != null) {
                            Properties properties = new Properties();
                            properties.put("type", channelInfo.channelUrl);
                            MtaHelper.traceEvent("情报站-图片-各分类点击次数", properties);
                            ImageNewsActivity.launch(getActivity(), channelInfo.title, channelInfo.channelUrl, type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        channelAdapter = new ChannelAdapter();
        channelList.setAdapter(channelAdapter);
        // As a list header it takes list positions ahead of the news items, which is why
        // itemClickListener subtracts the header count.
        listView.addHeader(channelBar);
    }

    /**
     * Any exception from the adapter update is caught and printed, so the rest of the result
     * handling still runs.
     */
    private void showChannels(List<ImageChannelInfo> channels) {
        try {
            channelAdapter.setChannels(channels);
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Toggles the empty view and the list in opposite directions: true hides the list behind the
     * empty view, and false shows the list.
     */
    private void setEmptyView(boolean isShow) {
        TLog.log("ImageNewsFragment", "setEmptyView isShow:" + isShow);
        if (isShow) {
            showEmptyView();
            listView.setVisibility(View.GONE);
        } else {
            hideEmptyView();
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void setupContent() {
        // The empty view's button reloads page 1, but only while the network is reachable (see
        // refresh).
        setEmptyAction("刷新", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        int padding = DeviceManager.dpToPx(CFContext.getContext(), 8.5f);
        listView.setColumnPaddingLeft(padding);
        listView.setColumnPaddingRight(padding);
        listView.setOnScrollListener(scrollListener);
        cursorView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.scrollToPosition(0);
            }
        });
        // Only pull-to-refresh is enabled at first. Load-more is switched on later from each
        // result's hasMore flag.
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        refreshHeader.setBackgroundColor(getResources().getColor(R.color.common_color_6));
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelId = bundle.getString("id");
            type = bundle.getInt("type", 0);
            channelTitle = bundle.getString("title");
        }

        // A missing or empty id is treated as channel "0", the top channel that gets the channel
        // bar.
        if (TextUtils.isEmpty(channelId)) {
            channelId = "0";
        }
        if ("0".equals(channelId)) {
            showChannelBar = true;
        }
        if (showChannelBar) {
            addChannelBar();
        }
        adapter = new StaggeredAdapter(getActivity(), listView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        // The loader is created last. loadNews checks for a null loader, so it does nothing if it
        // is called before setupContent.
        newsLoader = new ImageNewsLoader(type);
        loadCallback = new LoadCallbackImpl();
    }

    PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

            // position also counts headers. For example, with 2 headers, tapping position 2 opens
            // item 0, and header taps give a negative pos and are ignored.
            int pos = position - listView.getHeaderViewsCount();
            if (pos >= 0) {
                NewsEntry entry = (NewsEntry) adapter.getItem(pos);
                if (entry != null) {
                    String channelName = "";
                    // The report name is the zone label for zones 1 to 3 and empty for any other
                    // zone. With a channel title it becomes label + "/" + title; zone 2 with title
                    // T gives "手游图集/T".
                    switch (ZoneManager.getInstance().getCurrentZone()) {
                        case 1:
                            channelName = "端游图集";
                            break;
                        case 2:
                            channelName = "手游图集";
                            break;
                        case 3:
                            channelName = "微端图集";
                            break;
                    }
                    if (channelTitle != null) {
                        channelName = channelName + "/" + channelTitle;
                    }
                    NewsUtils.reportNewsClick(entry, channelName, true);
                    reportClick(entry);
                    NewsUtils.openNews(getActivity(), entry, "redirect_from_images", type);

                }
            }

        }
    };

    /**
     * Properties rejects null values, so a null title or channel id throws here. The catch keeps
     * that from stopping the click handler, which opens the news next.
     */
    public void reportClick(NewsEntry newsEntry) {
        if (newsEntry != null) {
            try {
                Properties properties = new Properties();
                properties.setProperty("id", newsEntry.id + "");
                properties.setProperty("title", newsEntry.title);
                properties.setProperty("type", Integer.toString(newsEntry.type));
                properties.setProperty("channel_id", channelId);
                MtaHelper.traceEvent("情报站-图片点击次数", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The overlay appears at once, and the first load starts 200 ms later on the main looper
        // through refreshNews(true), the same call refresh() makes.
        pageLoading = true;
        PageHelper.showLoading(getView());
        MainLooper.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshNews(true);
            }
        }, 200);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the channel id is saved, under the same "id" key the arguments use.
        if (channelId != null) {
            outState.putString("id", channelId);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Does nothing while the network is unreachable, leaving the current view as it is.
     */
    private void refresh() {
        if (isNetworkAvailable()) {
            pageLoading = true;
            PageHelper.showLoading(getView());
            refreshNews(true);
        }
    }

    /**
     * Any reported status other than NetworkNotReachable reloads page 1 behind the loading
     * overlay.
     */
    NetworkHelper.NetworkInductor networkListener = new NetworkHelper.NetworkInductor() {
        @Override
        public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
            if (status != NetworkHelper.NetworkStatus.NetworkNotReachable) {
                refresh();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so network changes while
        // the fragment is paused trigger no reload.
        NetworkHelper.sharedHelper().addNetworkInductor(networkListener);
    }

    @Override
    public void onPause() {
        NetworkHelper.sharedHelper().removeNetworkInductor(networkListener);
        super.onPause();
    }

    /**
     * Pull-to-refresh passes false for currentBuffer, unlike the first load and refresh(), which
     * pass true.
     */
    @Override
    public void onRefresh() {
        refreshNews(false);
    }

    /**
     * Load-more keeps the loader's current page and appends the result. It can only fire after a
     * result has enabled pull-load.
     */
    @Override
    public void onLoadMore() {
        loadNews(false, false);
    }

    /**
     * Ends both the refresh and the load-more animations, then calls cancel on the loader.
     */
    private void stopLoading() {
        TLog.log("ImageNewsFragment", "stopLoading");
        listView.stopRefresh();
        listView.stopLoadMore();
        newsLoader.cancel();
    }


    @Override
    public void onDestroy() {
        // Cancelling the loader and clearing queued handler messages stops a late failure message
        // from reaching onLoadFailed after destroy.
        super.onDestroy();
        if (newsLoader != null) {
            newsLoader.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }


    protected void loadNews(boolean currentBuffer, boolean refresh) {
        // isRefresh is set before the request so the callback knows whether to replace or append.
        // A refresh also resets the loader to page 1.
        isRefresh = refresh;
        TLog.log("ImageNewsFragment", "loadNews isRefresh" + refresh);
        // Before setupContent has run either field may be null, and then nothing is loaded.
        if (listView != null && newsLoader != null) {
            setEmptyView(false);
            if (refresh) {
                newsLoader.setPage(1);
            }
            newsLoader.loadImageNews(channelId, currentBuffer, loadCallback);
        }
    }

    protected void refreshNews(boolean currentBuffer) {
        loadNews(currentBuffer, true);
    }


    /**
     * Hides the page overlay if it is still shown and stops the list animations. It shows the
     * empty view only when the list has no items, so content already shown stays in place.
     */
    private void onLoadFailed() {
        TLog.log("ImageNewsFragment", "loadFailed");
        if (pageLoading) {
            pageLoading = false;
            PageHelper.hideLoading(getView());
        }
        stopLoading();
        if (adapter.getCount() == 0) {
            setEmptyView(true);
        } else if (adapter.getCount() > 0) {
        }
    }

    /**
     * Any status other than NetworkNotReachable counts as available.
     */
    private boolean isNetworkAvailable() {
        return !NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
    }

    /**
     * Handles every load result. Any code other than FROM_LOCAL or SUCCESS counts as a failure.
     */
    private class LoadCallbackImpl implements ImageNewsLoader.LoadCallback {

        //在最开始的0频道下面展示频道选择
        @Override
        public void onImageNewsLoaded(Downloader.ResultCode code, final ImageNewsResult result) {
            if (isActivityGone()) {
                return;
            }
            TLog.log("ImageNewsFragment", "onLoaded code:" + code);
            // Failures go through the handler as message 4, so onLoadFailed runs on the handler's
            // thread.
            if (Downloader.ResultCode.FROM_LOCAL != code && Downloader.ResultCode.SUCCESS != code) {
                handler.sendEmptyMessage(4);
            } else {
                // FROM_LOCAL is a cached result: it fills the list but is not treated as final.
                // applyResult is true only for a server SUCCESS.
                final boolean fromLocal = Downloader.ResultCode.FROM_LOCAL == code;
                final boolean applyResult = !fromLocal && Downloader.ResultCode.SUCCESS == code;

                // Clears any queued failure message so an earlier failure cannot override this
                // result.
                handler.removeCallbacksAndMessages(null);
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        if (pageLoading) {
                            pageLoading = false;
                            PageHelper.hideLoading(getView());
                        }
                        if (applyResult) {
                            stopLoading();
                            // A null result, or a server result with neither channels nor news, is
                            // handled as a failure, and existing items stay in place.
                            if (result == null || (result.channels == null || result.channels.size() == 0) &&
                                    (result.newsList == null || result.newsList.size() == 0)) {
                                onLoadFailed();
                                return;
                            }
                            // Only server results update the refresh header's time.
                            refreshHeader.setTime(System.currentTimeMillis());
                        }
                        if (result != null) {
                            setEmptyView(false);

                            // A cached result keeps isRefresh true, so the following server result
                            // replaces it instead of being appended. For example, 10 cached items
                            // followed by 12 server items leaves 12, not 22.
                            if (isRefresh) {
                                if (showChannelBar) {
                                    showChannels(result.channels);
                                }
                                adapter.setItems(result.newsList);
                                if (applyResult) {
                                    // 刷新结果只处理来自服务器的返回
                                    isRefresh = false;
                                }

                            } else {
                                // Load-more results are added after the existing items.
                                adapter.appendItems(result.newsList);
                            }
                            // hasMore turns load-more on or off for the next pull.
                            listView.setPullLoadEnable(result.hasMore);
                        }
                    }

                });

            }
        }
    }

    /**
     * Message 3 stops the list animations and message 4 runs onLoadFailed. Other codes are
     * ignored, as are all messages once the fragment has been collected.
     */
    static class MessageHandler2 extends Handler {
        private WeakReference<ImageNewsFragment> fragmentRef;

        MessageHandler2(ImageNewsFragment fragment) {
            fragmentRef = new WeakReference<ImageNewsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageNewsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 3) {
                    fragment.stopLoading();
                } else if (msg.what == 4) {
                    fragment.onLoadFailed();
                }
            }
        }

    }

    /**
     * Holds the news entries in list order for the waterfall list; getItemId returns 0 for every
     * row.
     */
    public class StaggeredAdapter extends BaseAdapter {
        private LinkedList<NewsEntry> items = new LinkedList<NewsEntry>();

        /**
         * Stores the given list in the fragment's listView field; setupContent passes that same
         * field.
         */
        public StaggeredAdapter(Context context, XListView listView) {
            ImageNewsFragment.this.listView = listView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NewsEntry entry = items.get(position);
            // New rows inflate image_news_item and keep their views in an ItemHolder tag, which
            // recycled rows reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_news_item, null);

                ItemHolder holder = new ItemHolder();
                holder.picView = (ScaleRoundedImageView) convertView.findViewById(R.id.news_pic);
                holder.titleView = (TextView) convertView.findViewById(R.id.news_title);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            holder.picView.setImageWidth(entry.imgWidth);
            holder.picView.setImageHeight(entry.imgHeight);
            holder.titleView.setText(entry.title);
            holder.descView.setText(entry.summary);
            // The image is reset before loading, so a recycled row does not keep the previous
            // entry's picture.
            holder.picView.setImageResource(R.drawable.image_default_icon);
            holder.picView.setImageBitmap(null);
            if (!TextUtils.isEmpty(entry.imageUrl)) {
                TGPImageLoader.displayImage(entry.imageUrl, holder.picView, R.drawable.image_default_icon);
            }
            return convertView;
        }

        class ItemHolder {
            ScaleRoundedImageView picView;
            TextView titleView;
            TextView descView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * LinkedList.addAll throws on a null list, so callers must pass a non-null list.
         */
        public void appendItems(List<NewsEntry> entries) {
            items.addAll(entries);
            notifyDataSetChanged();
        }

        /**
         * Null or empty input just clears the list; otherwise the entries replace the old ones.
         */
        public void setItems(List<NewsEntry> entries) {
            items.clear();
            if (entries == null || entries.size() == 0) {
                notifyDataSetChanged();
            } else {
                appendItems(entries);
            }
        }
    }

    /**
     * Fades the back-to-top button in as the first visible item passes 10 and out again below 10,
     * each over 5 items, and toggles its visibility around alpha 0.
     */
    PLA_AbsListView.OnScrollListener scrollListener = new PLA_AbsListView.OnScrollListener() {
        private float startOffset = 10.0f;
        private float range = 5.0f;
        private float alpha = 0.0f;
        private boolean visible = false;

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Scrolling down: at item 12, alpha = (12 - 10) / 5 = 0.4. At 15 or beyond it is
            // clamped to 1, and once it reaches 1 it is not recomputed.
            if (firstVisibleItem >= startOffset) {
                if (alpha != 1.0f) {
                    alpha = (firstVisibleItem - startOffset) / range;
                    if (alpha > 1.0f) {
                        alpha = 1.0f;
                    }
                    AndroidNewApi.setAlphaCompat(cursorView, alpha);

                }
            } else {
                // Scrolling back up: alpha = 1 - (10 - first) / 5, so item 9 gives 0.8 and item 5
                // or less gives 0. While alpha is 0 this branch is skipped.
                if (alpha != 0.0f) {
                    alpha = 1.0f - (startOffset - firstVisibleItem) / range;
                    if (alpha < 0.0f) {
                        alpha = 0.0f;
                    }
                    AndroidNewApi.setAlphaCompat(cursorView, alpha);

                }
            }
            // visible stops setVisibility from being called on every scroll event. The button
            // becomes GONE when alpha drops to 0 and VISIBLE as soon as alpha rises above 0.
            if (alpha == 0.0f && visible) {
                cursorView.setVisibility(View.GONE);
                visible = false;
            } else if (!visible && alpha > 0.0f) {
                cursorView.setVisibility(View.VISIBLE);
                visible = true;
            }
        }

        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

        }
    };

    /**
     * Feeds the horizontal channel bar. Each cell is a FrameLayout holding one fixed-width
     * ImageView with the channel's cover.
     */
    class ChannelAdapter extends BaseAdapter {
        private List<ImageChannelInfo> channels = new ArrayList<ImageChannelInfo>();
        int itemMargin = DeviceManager.dpToPx(getActivity(), 13);
        /**
         * Width in px. For example, if dpToPx gives 170 for 85 and 38 for 19, itemWidth =
         * (int)(132 * 1.8253968) = 240.
         */
        int itemWidth = (int) ((DeviceManager.dpToPx(getContext(), 85) - DeviceManager.dpToPx(getContext(), 19)) * 1.8253968f);

        @Override
        public Object getItem(int position) {
            return getChannel(position);
        }

        @Override
        public int getCount() {
            return channels != null ? channels.size() : 0;
        }


        /**
         * Throws IndexOutOfBoundsException for a position outside the list, which the channel
         * click handler catches.
         */
        public ImageChannelInfo getChannel(int position) {
            return channels != null ? channels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not affect it. Null or empty input clears it.
         */
        public void setChannels(List<ImageChannelInfo> entries) {
            channels.clear();
            if (entries != null && entries.size() != 0) {
                channels.addAll(entries);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            // New cells are built in code. A recycled cell must be a ViewGroup whose first child
            // is an ImageView; otherwise imageView stays null and the cell is returned unchanged.
            if (convertView == null) {
                FrameLayout framelayout = new FrameLayout(getActivity());
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                framelayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setBackgroundResource(R.drawable.image_default_icon);
                imageView.setLayoutParams(llp);
                convertView = framelayout;
            } else if (convertView instanceof ViewGroup) {
                View view = ((ViewGroup) convertView).getChildAt(0);
                if (view != null && view instanceof ImageView) {
                    imageView = (ImageView) view;
                }
            }

            if (imageView != null) {
                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) imageView.getLayoutParams());
                // Margins are reset on every bind because cells are recycled. The first cell gets
                // itemMargin on the left, the last on the right, and the others none. A single
                // channel counts as first, so it gets only the left margin.
                if (position == 0) {
                    params.leftMargin = itemMargin;
                    params.rightMargin = 0;
                } else if (position == channels.size() - 1) {
                    params.rightMargin = itemMargin;
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                }

                ImageChannelInfo channelInfo = channels.get(position);
                if (channelInfo != null) {
                    String url = channelInfo.coverUrl;
                    // The placeholder background and cleared bitmap hide the previous channel's
                    // cover until the new one loads.
                    imageView.setBackgroundResource(R.drawable.image_default_icon);
                    imageView.setImageBitmap(null);
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // On success the placeholder background is removed and the bitmap
                                // is set on the view directly.
                                if (view != null) {
                                    AndroidNewApi.setBackgroundCompat(view, null);
                                    if (view instanceof ImageView) {
                                        ((ImageView) view).setImageBitmap(bitmap);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }

                }
            }
            return convertView;
        }
    }
}
