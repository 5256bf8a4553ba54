/*
 * Shows a topic's news list under an ad header, fed by TopicLoader. setupContent reads the topic
 * id from the arguments, turns on pull-to-refresh (load-more stays off), and creates the loader,
 * header and adapter. Each onResume posts message 2 after 300 ms; FragmentHandler turns it into
 * retryLoad, which loads with cache preference only while the list is empty. TopicLoadCallback
 * posts successful results to the main looper to fill the header and rows, and sends message 3 for
 * failures. Tapping a row opens its detail page and sends two analytics events.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader.ResultCode;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFBaseInfoItem;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.zone.ZoneManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;

/**
 * 赛事资讯列表
 */
public class CompetitionNewsFragment extends CFFragment {

    /**
     * Set in setupContent; the success Runnable uses it, so setupContent must run before any
     * result is delivered.
     */
    QTListViewHeader refreshHeader;

    protected QTListView listView;

    NewsAdapter adapter;

    private String topicId;

    /**
     * Keeps the last non-null data received; a later failure or null result does not clear it.
     */
    private CompetitionNews topicNews;

    private TopicLoader topicLoader;

    private TopicAdView adView;

    /**
     * Message 2 triggers retryLoad and message 3 triggers showLoadFailure; the fragment is reached
     * through a weak reference.
     */
    private final Handler handler = new FragmentHandler(this);

    /**
     * Created with a null list and replaced through setData on each non-empty successful result.
     */
    static class NewsAdapter extends ListAdapter<NewsItemViewHolder, CompetitionNews.news> {
        NewsAdapter(List<CompetitionNews.news> list) {
            setData(list);
        }

        @Override
        public void bindView(NewsItemViewHolder vh, CompetitionNews.news t, int position) {
            // The icon and video mask are reset before each bind, because a recycled holder may
            // still show the previous item's image and visibility.
            if (vh != null) {
                vh.icon.setVisibility(View.GONE);
                vh.titleView.setText(t.title);
                vh.pubDateView.setText(t.pubDate);
                vh.videoMask.setVisibility(View.GONE);
                vh.icon.setImageResource(R.drawable.image_default_icon);
                if (!TextUtils.isEmpty(t.imageUrl)) {
                    vh.icon.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(t.imageUrl, vh.icon);
                }
                // An empty count clears the text, so a recycled row never keeps an old count.
                if (!TextUtils.isEmpty(t.playCount)) {
                    vh.playCountView.setText(Common.formatCount(NumberUtils.parseIntSafe(t.playCount)));
                } else {
                    vh.playCountView.setText("");
                }

            }
        }
    }

    @ContentView(layoutId = R.layout.list_news_item_video_ex)
    public static class NewsItemViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.news_icon_iv)
        ImageView icon;

        @InjectView(viewId = R.id.news_title_tv)
        TextView titleView;

        @InjectView(viewId = R.id.news_pub_date_tv)
        TextView pubDateView;

        @InjectView(viewId = R.id.news_play_cnt_tv)
        TextView playCountView;


        @InjectView(viewId = R.id.iv_video_mask)
        ImageView videoMask;
    }

    /**
     * 下拉刷新这些东西
     */
    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pulling down loads from the network only (load(false)), unlike retryLoad, which
            // prefers the cache.
            refresh();
        }

        // Never triggered while pull-load stays disabled, as both setupContent and refresh
        // keep it.
        @Override
        public void onLoadMore() {

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void onContentViewCreated(View view) {
        listView = (QTListView) view.findViewById(R.id.xListView);
    }

    @Override
    protected void setupContent() {
        // topicId comes only from the arguments; without them it stays null and the loader is
        // still created with null.
        Bundle data = getArguments();
        if (data != null) {
            topicId = data.getString("id");
        }

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true); // 允许下拉刷新
        listView.setXListViewListener(listViewListener);
        listView.setHeaderDividersEnabled(false); // 去除headerview和itemview之间的分割线
        listView.setFooterDividersEnabled(false);

        topicLoader = new TopicLoader(topicId);
        topicLoader.setCallback(new TopicLoadCallback());

        adapter = new NewsAdapter(null);
        // The ad view is added as a header before setAdapter, so the click listener must offset
        // positions by the header count.
        adView = new TopicAdView(getActivity(), null);
        listView.addHeaderView(adView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Positions include header rows. With one header, position 1 maps to item 0. Any
                // exception from the lookup or navigation is printed and ignored.
                CompetitionNews.news item = adapter.getItem(position - listView.getHeaderViewsCount());

                if (item != null) {
                    // Items without a url do nothing and are not reported.
                    if (!TextUtils.isEmpty(item.url)) {
                        NewsUtils.startNewsDetailByUrl(getActivity(), item.url, item.source);
                        // 上报点击
                        reportNewsClick(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void reportNewsClick(final CompetitionNews.news news) {
        Properties prop = new Properties();
        // Properties rejects null values, so a null newsId or title throws here and the catch
        // skips both events.
        try {
            // 埋点
            prop.setProperty("id", news.newsId);
            prop.setProperty("title", news.title);
            MtaHelper.traceEvent("专题_赛事资讯_资讯击次数", prop);


            // The second event uses a fresh Properties, so the first event's keys are not carried
            // over; "" + value turns null into the text "null" instead of throwing.
            prop = new Properties();
            prop.setProperty("uin", "" + AuthorizeSession.getInstance().getUin());
            prop.setProperty("id", "" + news.newsId);
            prop.setProperty("type", "赛事资讯");
            prop.setProperty("typeName", "赛事专题");
            prop.setProperty("zoneId", String.format("%d", ZoneManager.getInstance().getCurrentZone()));
            String channelName = "";

            // Zones 1 to 3 each map to a channel name; any other zone leaves the channel empty.
            switch (ZoneManager.getInstance().getCurrentZone()) {
                case 1:
                    channelName = "端游赛事";
                    break;
                case 2:
                    channelName = "手游赛事";
                    break;
                case 3:
                    channelName = "微端赛事";
                    break;
            }
            // Formats to the key "channel1".
            prop.setProperty(String.format("channel%s", 1), channelName);
            prop.setProperty("title", news.title);
            prop.setProperty("url", CFBaseInfoItem.buildDetailUrl(news.url, news.newsId));
            MtaHelper.traceEvent("情报站列表项点击", prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAdView() {
        if (topicNews != null && adView != null) {
            adView.setData(topicNews);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (topicId != null) {
            outState.putString("id", topicId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing the pending message first means several resumes within 300 ms schedule only one
        // retry.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 300);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.stopAutoPlay();
        }
    }

    /**
     * Stops both indicators. The list is hidden behind the empty view only when it has no rows, so
     * existing rows stay visible after a failed refresh.
     */
    private void showLoadFailure() {
        listView.stopRefresh();
        listView.stopLoadMore();

        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Hides the empty view and shows the list before loading, so a later failure can show the
     * empty view again; load exceptions are logged.
     */
    protected void refresh() {
        if (listView != null) {
            if (topicLoader != null) {
                listView.setPullLoadEnable(false);
            }
            hideEmptyView();

            listView.setVisibility(View.VISIBLE);

            try {
                if (topicLoader != null) {
                    topicLoader.load(false);
                }
            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }

    /**
     * Refreshes the adapter, then loads only when there are no rows, preferring the cache. If the
     * loader accepts, the refresh animation runs; if it declines, the failure view shows with the
     * network hint set just before.
     */
    private void retryLoad() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter == null || adapter.getCount() <= 0) {
            try {
                setEmptyHint("您的网络不太给力，换个地方试试吧");
                listView.setVisibility(View.VISIBLE);
                if (topicLoader.load(true)) {
                    listView.startRefresh(false);
                } else {
                    showLoadFailure();
                }

            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }

    private class TopicLoadCallback implements TopicLoader.LoadCallback {

        @Override
        public void onResult(ResultCode result, final CompetitionNews data) {
            // A null result keeps the earlier topicNews for the ad header.
            if (data != null) {
                topicNews = data;
            }

            if (ResultCode.FROM_LOCAL == result || ResultCode.SUCCESS == result) {
                if (ResultCode.FROM_LOCAL == result) {

                }

                if (ResultCode.SUCCESS == result) {

                }

                // UI changes go through postToMainLooper instead of running directly in this
                // callback.
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeader.setTime(System.currentTimeMillis());
                        listView.stopRefresh();
                        listView.stopLoadMore();

                        // The screen title is replaced only when the host is
                        // CompetitionTopicActivity and the title is non-empty.
                        if (data != null && !TextUtils.isEmpty(data.title) && getActivity() instanceof CompetitionTopicActivity) {
                            getActivity().setTitle(data.title);
                        }

                        // Data counts as empty only when competition, news and ads are all
                        // missing. Example: two ads and no news still updates the header and gives
                        // the adapter an empty or null list.
                        if (data == null || (data.competition == null && (data.news == null || data.news.size() <= 0) && (data.ads == null || data.ads.size() <= 0))) {
                            setEmptyHint("暂无相关数据！");
                            showLoadFailure();
                        } else {
                            updateAdView();
                            adapter.setData(data.news);
                        }
                    }
                });
            } else {
                // Any code other than FROM_LOCAL and SUCCESS goes through message 3 to
                // showLoadFailure.
                handler.sendEmptyMessage(3);
            }
        }
    }

    static class FragmentHandler extends Handler {
        /**
         * Held weakly, so a delayed message does not keep the fragment reachable; once the
         * fragment is collected, messages are dropped.
         */
        private WeakReference<CompetitionNewsFragment> fragmentRef;

        FragmentHandler(CompetitionNewsFragment fragment) {
            fragmentRef = new WeakReference<CompetitionNewsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitionNewsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Message 2 comes from onResume and message 3 from a failed load.
            if (msg.what == 2) {
                fragment.retryLoad();
            } else if (msg.what == 3) {
                fragment.showLoadFailure();
            }
        }
    }
}
