/*
 * Shows the user's lottery-chance history as a pull-to-refresh expandable list. Each group row is
 * one chance record with its title, time and signed count, and its children are invitation entries
 * that each carry a horizontal strip of invitee avatars. setupContent wires the refresh gestures,
 * the adapter and the group-click toggling, then starts the first load. Pull-down calls
 * loadRecords(false) and pull-up calls loadRecords(true), both through EventLotteryLoader. On the
 * main looper a refresh replaces the shared records list and a load-more appends to it, while
 * empty, failed or unsent requests hide the list and show the empty view with a hint.
 */
package com.tencent.qt.sns.activity.info.event;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshAnimatedExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.component.base.CFFragment;
import com.tencent.component.views.AnimatedExpandableListView;
import com.tencent.component.views.HorizontalListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 成就页面
 */
public class AchievementFragment extends CFFragment {

    /**
     * Pull-to-refresh wrapper around the expandable list; the refresh listener and the adapter are
     * attached to it in setupContent.
     */
    private PullToRefreshAnimatedExpandableListView pullRefreshList;
    /**
     * Label proxies for the header and footer loading views. Only topLoadingLayout shows the
     * last-updated time, so updateLastUpdatedLabel does nothing until setupContent has assigned
     * it.
     */
    private ILoadingLayout topLoadingLayout,bottomLoadingLayout;
    /**
     * The loader keeps the paging offsets between calls, so reusing this one instance is what lets
     * load-more continue from the last page received.
     */
    private EventLotteryLoader lotteryLoader;
    private RecordAdapter adapter;
    /**
     * Records owned by the fragment. The adapter is handed this same list reference, not a copy,
     * so refresh clears and refills it in place and load-more grows it.
     */
    ArrayList<QualificationRecords> records = new ArrayList<QualificationRecords>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_achievement_lottery;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        // The setup in setupContent uses pullRefreshList without a null check, so it has to be
        // found here first.
        pullRefreshList = (PullToRefreshAnimatedExpandableListView)contentView.findViewById(R.id.xListView);
    }

    /**
     * Runs after onContentViewCreated has found pullRefreshList. Mode BOTH enables pull-down
     * refresh and pull-up load-more at first; later responses narrow it to PULL_FROM_START when no
     * further page exists.
     */
    @Override
    protected void setupContent() {
        super.setupContent();
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(true, false) addresses only the header and (false, true) only the
        // footer, so each gets its own set of labels.
        topLoadingLayout = pullRefreshList.getLoadingLayoutProxy(true, false);
        topLoadingLayout.setRefreshingLabel("加载中...");
        topLoadingLayout.setPullLabel("下拉刷新");
        topLoadingLayout.setReleaseLabel("释放刷新");
        bottomLoadingLayout =  pullRefreshList.getLoadingLayoutProxy(false, true);
        bottomLoadingLayout.setRefreshingLabel("加载中...");
        bottomLoadingLayout.setPullLabel("上拉加载更多");
        bottomLoadingLayout.setReleaseLabel("释放刷新");
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<AnimatedExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<AnimatedExpandableListView> refreshView) {
                // The refreshing state is ended right away; the new data arrives later through the
                // callback in loadRecords.
                if (pullRefreshList != null) {
                    pullRefreshList.onRefreshComplete();
                }
                loadRecords(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<AnimatedExpandableListView> refreshView) {
                if (pullRefreshList != null) {
                    pullRefreshList.onRefreshComplete();
                }
                loadRecords(true);
            }
        });
        adapter = new RecordAdapter(getActivity());
        // The adapter and click handling go on the inner AnimatedExpandableListView, not on the
        // pull-to-refresh wrapper.
        final AnimatedExpandableListView listView = (AnimatedExpandableListView) pullRefreshList.getRefreshableView();
        listView.setAdapter(adapter);
        // With the default indicator removed, the arrow set in bindGroupHeader is the only expand
        // marker.
        listView.setGroupIndicator(null);
        listView.setChildDivider(getResources().getDrawable(R.color.transparent));
        // Returning true consumes the click so the list's own instant expand or collapse does not
        // also run; the group is toggled with the animated variants instead.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if(listView.isGroupExpanded(groupPosition)){
                    listView.collapseGroupWithAnimation(groupPosition);
                }
                else{
                    listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        // Gives the header a last-updated time before the first response arrives.
        updateLastUpdatedLabel(System.currentTimeMillis());
        // The loader has to exist before loadRecords runs, because loadRecords calls it without a
        // null check.
        lotteryLoader = new EventLotteryLoader();
        loadRecords(false);
    }

    /**
     * Sends one page request. With loadMore false, paging restarts from the first page; with true,
     * it continues from the offset the loader stored from the previous reply. A negative return
     * means nothing was sent and the error view is shown at once; otherwise the outcome arrives
     * later in onChancesLoaded.
     */
    private void loadRecords(final boolean loadMore) {
        int ret = lotteryLoader.requestLotteryChances(loadMore, new EventLotteryLoader.OnLotteryChancesListener() {
            @Override
            public void onChancesLoaded(final int result, final ArrayList<QualificationRecords> records, final boolean hasMore) {
                // The list and the views are only touched inside this runnable, which is posted to
                // the main looper.
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        // Success means result 0 and a non-null list. The loader passes null on
                        // every failure, timeout or parse error, so all of those reach the else
                        // branch with the failure hint.
                        if (result == 0 && records != null) {
                            if (!loadMore) {//下拉刷新
                                // An empty first page is shown as the empty state instead of an
                                // empty list.
                                if (records.size() == 0) {
                                    showEmptyView();
                                    setEmptyHint("暂无抽奖机会的流水记录");
                                    pullRefreshList.setVisibility(View.GONE);
                                } else {
                                    hideEmptyView();
                                    pullRefreshList.setVisibility(View.VISIBLE);
                                    // hasMore is true when the server's is_over was 0. True keeps
                                    // BOTH so pull-up can load the next page; false leaves
                                    // PULL_FROM_START, so only pull-down refresh remains.
                                    pullRefreshList.setMode(hasMore ?
                                            PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                                    // The shared list is cleared in place rather than replaced, so
                                    // the adapter, which holds the same reference, sees the new
                                    // contents.
                                    AchievementFragment.this.records.clear();;
                                    AchievementFragment.this.records.addAll(records);
                                    adapter.setRecords(AchievementFragment.this.records);
                                    long updateTime = System.currentTimeMillis();
                                    updateLastUpdatedLabel(updateTime);
                                }
                            } else {//上滑加载更多
                                // Load-more appends to the existing records. An empty page adds
                                // nothing, and if hasMore is false the pull-up gesture is turned
                                // off.
                                pullRefreshList.setMode(hasMore ?
                                        PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                                AchievementFragment.this.records.addAll(records);
                                adapter.setRecords(AchievementFragment.this.records);
                            }
                        } else {
                            showEmptyView();
                            setEmptyHint("获取记录失败，请稍后再试");
                            pullRefreshList.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // A negative value from the loader means the request was not sent (for example a null
        // listener gives -1), so no callback follows and the error must be shown here.
        if (ret < 0) {
            showEmptyView();
            setEmptyHint("网络异常，请检查连接");
            pullRefreshList.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the epoch milliseconds with the device's default locale and time zone as month-day,
     * two spaces, then 24-hour hour:minute. The result becomes the header's last-updated label;
     * the footer never shows it.
     */
    private void updateLastUpdatedLabel(long updateTime) {
        // 更新时间
        SimpleDateFormat format = new SimpleDateFormat("MM-dd  HH:mm");
        String time = format.format(new Date(updateTime));
        if (topLoadingLayout != null) {
            topLoadingLayout.setLastUpdatedLabel("上次更新：" + time);
        }
    }

    /**
     * Cached views of a group row, stored as the row's tag so that recycled rows skip the
     * findViewById lookups.
     */
    public static class ParentViewHolder {
        TextView reasonView;
        TextView timeView;
        ImageView expandIcon;
        TextView scoreView;
    }

    /**
     * friendAdapter is created lazily in bindChildItem and then kept with the row, so a recycled
     * row reuses its avatar adapter.
     */
    public static class ChildViewHolder {
        TextView titleView;
        HorizontalListView friendList;
        View bottomDivider;
        FriendAvatarAdapter friendAdapter;
    }

    /**
     * Maps each record to a group and that record's invitation entries to its children. Both
     * lookups return null instead of throwing for out-of-range positions or missing lists, and the
     * bind methods then leave the row unbound.
     */
    class RecordAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private Context context;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getInvitation(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getRecord(groupPosition);
        }

        public RecordAdapter(Context context) {
            this.context = context;
        }

        /**
         * Points at the list passed to setRecords, which is the fragment's own list. It stays null
         * until the first successful load, and getGroupCount reports that as zero groups.
         */
        private ArrayList<QualificationRecords> records;

        public void setRecords(ArrayList<QualificationRecords> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return records == null ? 0 : records.size();
        }

        public QualificationRecords getRecord(int groupPosition) {
            // Out-of-range positions return null: with 5 records, position 5 or -1 both give null.
            return (records == null || records.size() <= groupPosition || groupPosition < 0) ? null : records.get(groupPosition);
        }

        public QualificationRecords.InvitationRecords getInvitation(int groupPosition, int childPosition) {
            QualificationRecords records = getRecord(groupPosition);
            // Returns null if the group is missing, has no invitation list, or childPosition lies
            // outside that list.
            return records == null || records.invitations == null
                    || childPosition >= records.invitations.size() || childPosition < 0 ? null :
                    records.invitations.get(childPosition);
        }

        /**
         * Group and child IDs are simply their positions.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ParentViewHolder viewHolder;
            QualificationRecords record = getRecord(groupPosition);

            if (null == convertView) {
                viewHolder = new ParentViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.expandable_item_record, parent, false);
                viewHolder.reasonView = (TextView) convertView.findViewById(R.id.tv_reason);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_expand);
                viewHolder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ParentViewHolder) convertView.getTag();
            }
            // A recycled view with a null tag is returned without being bound.
            if (viewHolder != null) {
                bindGroupHeader(record, viewHolder, isExpanded);
            }
            return convertView;
        }

        private void bindGroupHeader(QualificationRecords record, ParentViewHolder viewHolder, boolean isExpanded) {
            if (record != null) {
                viewHolder.reasonView.setText(record.title);
                // timestamp is a long, so seconds become milliseconds without int overflow.
                viewHolder.timeView.setText(DateUtil.format(record.timestamp * 1000, "yyyy-MM-dd HH:mm:ss"));
                // Positive counts get an explicit plus sign, negatives carry their own minus sign,
                // and zero shows plainly: 3 gives "+3", -2 gives "-2" and 0 gives "0".
                String plusMark = record.count > 0 ? "+" : "";
                viewHolder.scoreView.setText(plusMark + record.count);

                // The loader marks a record qualified only when it has invitation lists, and only
                // those records show the arrow. It points up while expanded and down while
                // collapsed. The icon is made VISIBLE again on every bind because a recycled row
                // may have hidden it.
                if (record.qualified) {
                    viewHolder.expandIcon.setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        viewHolder.expandIcon.setImageResource(R.drawable.ic_common_arrow_up);
                    } else {
                        viewHolder.expandIcon.setImageResource(R.drawable.ic_common_arrow_down);
                    }
                } else {
                    viewHolder.expandIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
            ChildViewHolder holder;
            QualificationRecords.InvitationRecords invitation = getInvitation(groupPosition, childPosition);

            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.expandable_item_invite, parent, false);
                holder = new ChildViewHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.tv_event);
                holder.friendList = (HorizontalListView)convertView.findViewById(R.id.lv_friends);
                holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
                convertView.setTag(holder);
            }
            else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // The divider under the last child of a group is hidden. For example, with 3
                // children only childPosition 2 has no divider, and recycled rows get the divider
                // shown again.
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    holder.bottomDivider.setVisibility(View.GONE);
                } else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
                bindChildItem(holder, invitation);
            }
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // A group's children are its invitation entries; there are none when the record or its
            // list is missing.
            QualificationRecords records = getRecord(groupPosition);
            return records == null || records.invitations == null  ? 0 : records.invitations.size();
        }


        /**
         * Builds the title from inviterId (the activity name the loader stored) followed by an
         * HTML phrase around status, the invitee count. Html.fromHtml parses it so the number is
         * coloured differently from the surrounding words.
         */
        private void bindChildItem(ChildViewHolder holder, QualificationRecords.InvitationRecords record) {
            if (record != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<font color='#919191'>").append("成功邀请").append("</font>");
                sb.append("<font color='#E96639'>").append(record.status).append("</font>");
                sb.append("<font color='#919191'>").append("人").append("</font>");
                holder.titleView.setText(Html.fromHtml(record.inviterId + ": " + sb.toString()));
                // The adapter is attached once per row. Later binds only swap its data, so a
                // recycled row keeps its HorizontalListView adapter.
                if (holder.friendAdapter == null) {
                    holder.friendAdapter = new FriendAvatarAdapter();
                }
                if (holder.friendList.getAdapter() == null) {
                    holder.friendList.setAdapter(holder.friendAdapter);
                }
                // inviteeIds holds the avatar image URLs built by the loader, and it stays null
                // for entries without invitees.
                holder.friendAdapter.setData(record.inviteeIds);
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }


    /**
     * The annotations name the row layout and the image view id that headImage is bound to.
     */
    @ContentView(layoutId = R.layout.listitem_invite_friend)
    public static class UserViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_head)
        ImageView headImage;
    }

    static class FriendAvatarAdapter extends ListAdapter<UserViewHolder, String> {

        @Override
        public void bindView(UserViewHolder viewHolder, String data, int position) {
            // Each data item is an avatar URL. A null or empty one shows the default icon and
            // starts no image load.
            if(!TextUtils.isEmpty(data)){
                ImageLoader.getInstance().displayImage(data, viewHolder.headImage);
            }else{
                viewHolder.headImage.setImageResource(R.drawable.image_default_icon);
            }
        }
    }
}
