/*
 * Lists the authors the user follows, with a button per row to follow or unfollow. Pages come from
 * VideoDetailLoader through subscribeListListener, which reads loadingMore to decide between
 * replacing the list and appending to it. Every resume and every pull-down reloads from the first
 * page, while pull-up fetches the next page when the last response said more exist. Follow changes
 * go through subscribe, which flips the row's subscribed flag on success and rebinds the list.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class VideoSubscribeActivity extends TitleBarActivity {

    private QTListView listView;
    private QTListViewHeader header;
    private VideoDetailLoader loader;
    private SubscribeAdapter adapter;
    /**
     * Set by each loadSubscriptions call and read when its response arrives, to tell a first-page
     * result from a next-page result.
     */
    private boolean loadingMore;

    /**
     * All rows loaded so far; the adapter is always handed this same list, so first-page loads
     * clear it and later pages append to it.
     */
    List<VideoDetailLoader.SubscriberInfo> subscriptions = new ArrayList<VideoDetailLoader.SubscriberInfo>();

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoSubscribeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the screen reloads from the first page, replacing whatever was shown.
        loadSubscriptions(false);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        listView = (QTListView)findViewById(R.id.lv_users);
    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("我的关注");

        // Pull-up starts disabled; the first successful response turns it on only if hasMore is
        // true.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        header = listView.getRefreshHeader();

        header.setHint("释放刷新", "向下拉刷新", "加载中...");
        header.reset();
        header.setTextColor(this.getResources().getColor(R.color.xlistview_head_text_color_2));
        header.setTime(System.currentTimeMillis());


        adapter = new SubscribeAdapter();
        listView.setAdapter(adapter);

        loader = new VideoDetailLoader();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_video;
    }

    QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // The spinners are stopped right away rather than when the response arrives.
            VideoSubscribeActivity.this.listView.stopRefresh();
            VideoSubscribeActivity.this.listView.stopLoadMore();

            // 刷新
            loadSubscriptions(false);
        }

        @Override
        public void onLoadMore() {
            VideoSubscribeActivity.this.listView.stopLoadMore();

            // 更多
            loadSubscriptions(true);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions below the header count belong to list headers, so they are ignored and the
            // rest are shifted into adapter positions; e.g. with one header, position 3 maps to
            // row 2.
            if(null == VideoSubscribeActivity.this.listView || position < VideoSubscribeActivity.this.listView.getHeaderViewsCount()){
                return;
            }

            VideoDetailLoader.SubscriberInfo item = VideoSubscribeActivity.this.adapter.getItem(position - VideoSubscribeActivity.this.listView.getHeaderViewsCount());
            if (null != item) {
                UserVideoListActivity.start(VideoSubscribeActivity.this, item.userId, item.subscribed);
                Properties properties = new Properties();
                properties.put("from", "关注列表");
                MtaHelper.traceEvent("视频作者_详情页点击次数", properties);
            }
        }
    };

    /**
     * Requests are skipped while loader is null, before initData has created it.
     */
    private void loadSubscriptions(boolean loadMore) {
        loadingMore = loadMore;
        if (loader != null) {
            loader.loadSubscribeList(loadMore, subscribeListListener);
        }
    }

    VideoDetailLoader.SubscribeListListener subscribeListListener = new VideoDetailLoader.SubscribeListListener() {
        @Override
        public void onSubscribeList(final boolean success,
                final List<VideoDetailLoader.SubscriberInfo> subscribers,
                                    final boolean hasMore) {
            // Results are applied inside runOnUiThread so list, header and empty-view changes
            // happen on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(success){
                        if (!loadingMore) {
                            hideEmptyView();
                            listView.setVisibility(View.VISIBLE);
                            // An empty first page clears subscriptions and shows a hint.
                            subscriptions.clear();
                            // A null or empty first page still hands the now empty list to the
                            // adapter so old rows disappear, then shows the empty hint.
                            if (subscribers == null || subscribers.size() == 0) {
                                adapter.setData(subscriptions);
                                showEmptyView();
                                showEmptyHintUnchecked("您当前还没有关注的人，快去关注您喜欢的作者吧");
                            } else {
                                subscriptions.addAll(subscribers);
                                adapter.setData(subscriptions);
                            }
                            // Only a successful first-page load updates the header's last refresh
                            // time.
                            header.setTime(System.currentTimeMillis());
                        } else {
                            // A next page is appended to the rows already shown.
                            subscriptions.addAll(subscribers);
                            adapter.setData(subscriptions);
                        }
                        // Each successful response decides whether pull-up stays available.
                        listView.setPullLoadEnable(hasMore);
                    }else {
                        // A failed first-page request shows the empty hint and hides the whole
                        // list; a failed load-more keeps the pages already shown.
                        if (!loadingMore) {
                            showEmptyView();
                            showEmptyHintUnchecked("您当前还没有关注的人，快去关注您喜欢的作者吧");
                            listView.setPullLoadEnable(false);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };

    /**
     * Binds one followed author per row and wires its button to follow or unfollow that author.
     */
    class SubscribeAdapter extends ListAdapter<DataViewHolder, VideoDetailLoader.SubscriberInfo> {
        @Override
        public void bindView(final DataViewHolder holder, final VideoDetailLoader.SubscriberInfo info, int position) {
            if (info == null) {
                return;
            }

            // The avatar is requested only when a face URL is present.
            if (!TextUtils.isEmpty(info.faceUrl)) {
                ImageLoader.getInstance().displayImage(info.faceUrl, holder.avatar);
            }
            holder.nameView.setText(info.nickname);
            holder.timeView.setText(info.createTime);

            // The button style, color and label follow the row's current subscribed flag, so a
            // rebind after subscribe shows the new state.
            if (info.subscribed) {
                holder.actionButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
                holder.actionButton.setTextColor(0xffe96639);
                holder.actionButton.setText("已关注");
            } else {
                holder.actionButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                holder.actionButton.setTextColor(Color.WHITE);
                holder.actionButton.setText("加关注");
            }

            holder.actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onClicked(View v) {
                    // The action is fixed when the button is tapped: "delete" for a followed
                    // author, "add" otherwise. Unfollowing needs a confirming dialog, while
                    // following is sent at once.
                    final String action = info.subscribed ? "delete" : "add";
                    if (info.subscribed) {
                        final String pendingAction = action;
                        UIUtil.showNoDividerDialog(VideoSubscribeActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only the positive button sends the unfollow; the dialog
                                        // is dismissed either way.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // 采取行动
                                            subscribe(pendingAction, info);
                                            MtaHelper.traceEvent("视频作者_取消关注点击次数");
                                        }
                                        dialog.dismiss();
                                    }
                                },
                                " ",
                                "确定取消关注？",
                                "取消",
                                "确定",
                                false
                        );
                    } else {
                        subscribe(action, info);
                        MtaHelper.traceEvent("视频作者_关注点击次数");
                    }
                }
            });
        }
    }

    /**
     * Sends the add or delete request for one author; success callbacks update only that author's
     * flag and rebind the whole list, failures show the server's message as a toast.
     */
    private void subscribe(final String action, final VideoDetailLoader.SubscriberInfo info) {
        loader.changeSubscribe(info.userId, action, new VideoDetailLoader.SubscribeListener() {
            @Override
            public void onSubscribeAdded(final boolean success, final String messageIfFailed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            UIUtil.showToastWithIcon(R.drawable.icon_success,
                                    VideoSubscribeActivity.this, "已添加关注", false);
                            // The author stays in the list; only the flag and the button change.
                            info.subscribed = true;
                            adapter.setData(subscriptions);
                        } else {
                            UIUtil.showToast(VideoSubscribeActivity.this, messageIfFailed, false);
                        }
                    }
                });
            }

            @Override
            public void onSubscribeRemoved(final boolean success,
                           final String messageIfFailed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            UIUtil.showToastWithIcon(R.drawable.icon_success,
                                    VideoSubscribeActivity.this,
                                    "已取消关注", false);
                            // An unfollowed author also stays in the list, now showing the follow
                            // button, until the next first-page reload.
                            info.subscribed = false;
                            adapter.setData(subscriptions);
                        } else {
                            UIUtil.showToast(VideoSubscribeActivity.this, messageIfFailed, false);
                        }
                    }
                });
            }

            // The checked callback is ignored here.
            @Override
            public void onChecked(int rspConfirmed) {
            }
        });
    }

    @ContentView(layoutId = R.layout.listitem_subscribe_video)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_head)
        public ImageView avatar;

        @InjectView(viewId = R.id.tv_name)
        public TextView nameView;

        @InjectView(viewId = R.id.tv_update_time)
        public TextView timeView;

        @InjectView(viewId = R.id.btn_operate)
        public TextView actionButton;
    }

}
