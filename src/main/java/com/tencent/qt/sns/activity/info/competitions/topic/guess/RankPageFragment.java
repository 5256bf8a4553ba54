/*
 * Shows one leaderboard, chosen by the type argument, as a pull-to-refresh list, and opens a
 * user's bet history on tap. setupContent wires up the list and starts a load that may use the
 * cache; pulling down reloads without the cache. Each load goes through a RankLoader whose
 * callback hops to the main looper. It replaces the shown rows, prefetches user profiles for their
 * uuids and passes the server's notice message to a parent GuessRankFragment. Profile loading ends
 * with another main-thread refresh, so rows bound before a user was cached are redrawn with name
 * and avatar.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RankPageFragment extends CFFragment
{

    @InjectView(viewId=R.id.xListView)
    QTListView listView;

    /**
     * In this file, the adapter fills these fields with findViewById in getView.
     */
    @ContentView(layoutId=R.layout.listitem_guess_rank)
    public static class RankViewHolder extends BaseViewHolder
    {

        @InjectView(viewId=R.id.iv_head)
        public ImageView headImage;

        @InjectView(viewId=R.id.tv_user_name)
        public TextView userName;

        @InjectView(viewId=R.id.tv_rank_num)
        public TextView rankNum;

        @InjectView(viewId=R.id.tv_prise)
        public TextView prize;

        @InjectView(viewId=R.id.tv_profit)
        public TextView profit;

        @InjectView(viewId=R.id.divider)
        public View divider;
    }

    /**
     * The rows on screen. The adapter holds this same list object, so changes here show after
     * notifyDataSetChanged.
     */
    List<RankInfo> rankInfos = new ArrayList<>();

    /**
     * Leaderboard type read from the "type" argument and sent to the server. It also tells the
     * parent which page a notice belongs to.
     */
    int type;

    RankLoader rankLoader;

    RankPageAdapter adapter;
    private Context appContext;
    private UsersLoadHelper usersLoadHelper;

    QTListViewHeader refreshHeader;
    /**
     * Pull-down reload skips the cache. Load-more stays off until a result reports more rows, and
     * here it only stops the footer.
     */
    private QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener()
    {
        @Override
        public void onRefresh() {
            RankPageFragment.this.listView.stopRefresh();
            RankPageFragment.this.listView.stopLoadMore();
            RankPageFragment.this.loadRank(false, false);
        }

        @Override
        public void onLoadMore() {
            RankPageFragment.this.listView.stopLoadMore();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Item positions count header views, so they are shifted to adapter indexes. A tap on
            // a header gives a negative index, which getItemAt turns into null.
            position -= RankPageFragment.this.listView.getHeaderViewsCount();
            RankInfo rankItem = RankPageFragment.this.adapter.getItemAt(position);
            // Placeholder rows without a uuid open nothing.
            if ((rankItem != null) && (!TextUtils.isEmpty(rankItem.uuid)))
            {
                GuessUserBetsActivity.start(RankPageFragment.this.getContext(), rankItem.uuid);
                // Each tap that opens a history is also counted as an analytics event.
                MtaHelper.traceEvent("竞猜大厅-查看客态下注记录次数",(Properties)null);
            }
        }

    };

    @Override
    protected void onContentViewCreated(View contentView)
    {
        InjectUtil.injectViews(this, contentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guess_rank_page;
    }

    /**
     * The type is read before the first load because loadRank sends it. The first load may use
     * cached data.
     */
    @Override
    protected void setupContent() {
        super.setupContent();
        this.appContext = getContext();
        Bundle data = getArguments();
        if (data != null) {
            this.type = data.getInt("type");
        }
        this.refreshHeader = this.listView.getRefreshHeader();
        this.refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        this.refreshHeader.reset();
        this.refreshHeader.setTime(System.currentTimeMillis());
        this.listView.setPullLoadEnable(false);
        this.listView.setPullRefreshEnable(true);
        this.listView.setXListViewListener(this.refreshListener);
        this.listView.setDividerHeight(0);
        this.adapter = new RankPageAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        loadRank(false, true);
    }

    /**
     * Builds a new helper on each call. When loading ends, the adapter refresh is posted to the
     * main looper, and it is skipped once the activity is gone.
     */
    private void loadUsers(List<String> uids) {
        if ((this.appContext == null) || (CollectionUtils.isEmpty(uids))) return;

        this.usersLoadHelper = new UsersLoadHelper(this.appContext);
        this.usersLoadHelper.setListener(new UsersLoadHelper.OnUserLoadListener()
        {
            @Override
            public void onLoaded(boolean success)
            {
                if (!RankPageFragment.this.isActivityGone())
                    RankPageFragment.this.postToMainLooper(new Runnable()
                            {
                            @Override
                            public void run() {
                                RankPageFragment.this.adapter.notifyDataSetChanged();
                            }
                    });
            }
        });
        this.usersLoadHelper.loadUsers(uids);
    }

    /**
     * Reuses one loader and cancels any run in progress first. The loadMore flag decides whether
     * new rows replace the list or are appended to it; the callers here pass false, so results
     * replace it.
     */
    private void loadRank(final boolean loadMore, boolean useCache) {
        if (this.rankLoader == null)
            this.rankLoader = new RankLoader();
        else
            this.rankLoader.cancel();
        if (!this.rankLoader.load(useCache, this.type, new RankLoader.RankListCallback()
                {

                @Override
                public void onRankLoaded(final boolean success, final List<RankInfo> rankInfos, final String noticeMsg, final boolean hasMore)
                {
                    // Results can arrive on a background task thread, so all view work is posted
                    // to the main looper. It is dropped if the activity is gone.
                    if (!RankPageFragment.this.isActivityGone()) {
                        RankPageFragment.this.postToMainLooper(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success && rankInfos != null) {
                                            RankPageFragment.this.listView.setVisibility(View.VISIBLE);
                                            RankPageFragment.this.hideEmptyView();
                                            if (!loadMore) {
                                                RankPageFragment.this.refreshHeader.setTime(System.currentTimeMillis());

                                                // A non-empty result clears the old rows before the
                                                // new ones are added. An empty one keeps them and
                                                // shows the no-data message, which hides the list.
                                                if (rankInfos.size() != 0) {
                                                    RankPageFragment.this.rankInfos.clear();
                                                } else {
                                                    RankPageFragment.this.showMessage("暂无排行数据");
                                                }

                                            }
                                            RankPageFragment.this.rankInfos.addAll(rankInfos);
                                            RankPageFragment.this.adapter.setItems(RankPageFragment.this.rankInfos);
                                            RankPageFragment.this.prefetchUsers(rankInfos);
                                            // Every RankLoader result passes hasMore as false, so
                                            // load-more stays off.
                                            RankPageFragment.this.listView.setPullLoadEnable(hasMore);

                                            // The notice text goes to the parent only when the
                                            // parent is a GuessRankFragment, keyed by this page's
                                            // type.
                                            if ((RankPageFragment.this.getParentFragment() instanceof GuessRankFragment)) {
                                                ((GuessRankFragment)RankPageFragment.this.getParentFragment()).setClearTips(RankPageFragment.this.type, noticeMsg);
                                            }
                                        } else
                                        {
                                            RankPageFragment.this.showMessage("您的网络不太给力，换个地方试试吧");
                                        }
                                    }
                                }
                        );
                    }
                }
                })) {
            // A refused load shows the same network message as a failed one.
            showMessage("您的网络不太给力，换个地方试试吧");
        }
    }

    /**
     * Collects the non-empty uuids on a new thread and calls loadUsers from that thread.
     */
    protected void prefetchUsers(final List<RankInfo> infos)
    {
        if (CollectionUtils.isEmpty(infos)) return;
        final List<String> uids = new ArrayList<>();
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                for (RankInfo info : infos) {
                    if (!TextUtils.isEmpty(info.uuid)) {
                        uids.add(info.uuid);
                    }
                }
                RankPageFragment.this.loadUsers(uids);
            }
        }).start();
    }

    /**
     * The empty view and the list are never shown together: showing a message hides the list, and
     * a successful load makes the list visible again.
     */
    private void showMessage(String msg)
    {
        setEmptyHint(msg);
        showEmptyView();
        this.listView.setVisibility(View.GONE);
    }

    class RankPageAdapter extends BaseAdapter
    {
        private List<RankInfo> items;

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        void setItems(List<RankInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        /**
         * A missing list or a negative or out-of-range position returns null rather than throwing.
         */
        public RankInfo getItemAt(int position) {
            return (this.items != null) && (position >= 0) && (position < this.items.size()) ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankPageFragment.RankViewHolder holder = null;
            // A new row gets its holder through findViewById and keeps it as the view tag.
            // Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(RankPageFragment.this.appContext).inflate(R.layout.listitem_guess_rank, null);
                holder = new RankPageFragment.RankViewHolder();
                holder.rankNum = ((TextView)convertView.findViewById(R.id.tv_rank_num));
                holder.userName = ((TextView)convertView.findViewById(R.id.tv_user_name));
                holder.prize = ((TextView)convertView.findViewById(R.id.tv_prise));
                holder.profit = ((TextView)convertView.findViewById(R.id.tv_profit));
                holder.headImage = ((ImageView)convertView.findViewById(R.id.iv_head));
                holder.divider = convertView.findViewById(R.id.divider);

                convertView.setTag(holder);
            } else {
                holder = (RankPageFragment.RankViewHolder)convertView.getTag();
            }

            bindView(holder, getItemAt(position), position);
            return convertView;
        }

        public void bindView(RankPageFragment.RankViewHolder holder, RankInfo item, int position) {
            if (item == null) return;

            // The default avatar is set first, so a recycled row never keeps the previous user's
            // picture while the new one is missing.
            holder.headImage.setImageResource(R.drawable.image_default_icon);
            if (!TextUtils.isEmpty(item.uuid)) {
                // Reads only the local cache, so binding does no network lookup. A head URL or
                // name is applied only when the cached user has one.
                User user = DataCenter.getInstance().getUser(item.uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                // When the user is not cached locally, the name stays blank. The refresh
                // after loadUsers binds the row again.
                holder.userName.setText("");
                if (user != null && !TextUtils.isEmpty(user.getHeadUrl(0))) {
                    ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headImage);
                }

                if (user != null && !TextUtils.isEmpty(user.getShowName()))
                    holder.userName.setText(user.getShowName());
            }
            else {
                // Rows without a uuid show a fixed placeholder name and drop any avatar click
                // listener.
                holder.userName.setText("虚位以待");
                holder.headImage.setOnClickListener(null);
            }

            if (holder.prize != null) {
                holder.prize.setText("奖励：" + item.itemName);
            }
            holder.profit.setText(item.score + "");
            holder.rankNum.setText(item.rank + "");
            holder.rankNum.setBackgroundResource(getRankIconRes(item.rank));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.divider.getLayoutParams();
            // Tied ranks are grouped: a row whose rank equals the previous row's rank hides its
            // rank number and indents the divider by 46dp. Example: for ranks 1, 2, 2, 3, only the
            // third row hides its number. Position 0 always shows its number, which also keeps
            // position - 1 in range.
            if ((position <= 0) || (getItemAt(position).rank != getItemAt(position - 1).rank)) {
                params.leftMargin = 0;
                holder.rankNum.setVisibility(View.VISIBLE);
            } else {
                params.leftMargin = DeviceManager.dpToPx(RankPageFragment.this.getContext(), 46.0F);
                holder.rankNum.setVisibility(View.GONE);
            }
        }

        /**
         * Ranks 1 to 3 get their own badge drawables. Every other rank, including 0 or negative
         * ranks, gets lottery_rank_0.
         */
        int getRankIconRes(int rank)
        {
            int resId = R.drawable.lottery_rank_0;
            switch (rank)
            {
                case 1:
                    resId = R.drawable.lottery_rank_1;
                    break;
                case 2:
                    resId = R.drawable.lottery_rank_2;
                    break;
                case 3:
                    resId = R.drawable.lottery_rank_3;
            }

            return resId;
        }
    }
}
