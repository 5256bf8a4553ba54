/*
 * Shows a pull-to-refresh list of users recommended as friends, under a QQ search bar header that
 * opens friend search. loadRecommendUsers asks RecommendFriendProto for the session's
 * recommendations. On success the users are copied into recommendUsers and the adapter, and a
 * background thread then batch-loads their profiles through UsersLoadHelper, so rows can show
 * head, name and level from the local DataCenter. A load runs on start, on pull-down, and on the
 * first resume after an AddFriendEvent. showEmptyHint switches between a hint header above the
 * rows and an empty-state header.
 */
package com.tencent.qt.sns.activity.main.contacts;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取推荐好友
 */
public class AddFriendActivity extends TitleBarActivity {
    /**
     * Filled by InjectUtil.injectViews in initLayout from the layout returned by getLayoutId.
     */
    @InjectView(id = R.id.xList)
    private QTListView listView;

    /**
     * The adapter keeps its own list; setUsers replaces its contents with a copy of the list it is
     * given.
     */
    private RecommendUserAdapter adapter = new RecommendUserAdapter();
    private QTListViewHeader refreshHeader;
    /**
     * Created in initData but only added to the list by showEmptyHint(false), after a non-empty
     * response.
     */
    private TextView headerHintView;

    /**
     * Set by the AddFriendEvent subscriber and cleared by onResume, so any number of events before
     * a resume cause a single reload.
     */
    private boolean needRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }


    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("添加好友");

        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Recommendations arrive as one list, so load-more stays off and onLoadMore does nothing.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setOnItemClickListener(itemClickListener);

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());

        QQSearchBarView searchBarView = new QQSearchBarView(this);
        searchBarView.setBackgroundColor(getResources().getColor(R.color.common_color_6));
        // Added as a list header, so it scrolls with the rows and is counted by
        // getHeaderViewsCount in the click handler.
        listView.addHeaderView(searchBarView);

        headerHintView = new TextView(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // The hint row gets a fixed 40dp height and 13dp left padding, converted to pixels for
        // this device.
        layoutParams.height = DeviceManager.dpToPx(getApplicationContext(),40);
        headerHintView.setGravity(Gravity.CENTER_VERTICAL);
        headerHintView.setPadding(DeviceManager.dpToPx(getApplicationContext(),13),0,0,0);
        headerHintView.setLayoutParams(layoutParams);
        headerHintView.setText("你可能感兴趣的人：");
        headerHintView.setTextColor(getResources().getColor(R.color.common_color_1));
        headerHintView.setTextSize(14);

        loadRecommendUsers();
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Paired with the unsubscribe in onDestroy, so the notification center stops calling this
        // activity once it is destroyed.
        NotificationCenter.getInstance().subscribe(AddFriendEvent.class, addFriendSubscriber);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().unsubscribe(AddFriendEvent.class, addFriendSubscriber);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needRefresh){
            needRefresh = false;
            loadRecommendUsers();
        }
    }

    Subscriber<AddFriendEvent> addFriendSubscriber = new Subscriber<AddFriendEvent>() {
        @Override
        public void onEvent(AddFriendEvent event) {
            needRefresh = true;
        }
    };

    QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadRecommendUsers();
        }

        @Override
        public void onLoadMore() {

        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Click positions include header views, so subtracting the header count gives the
            // index into recommendUsers; with two headers, position 2 is the first user, and
            // clicks on headers give a negative index and are ignored.
            int headerViewsCount = listView.getHeaderViewsCount();
            int size = i - headerViewsCount;
            if(size >= 0 && size < recommendUsers.size()){
                CommentGuestJumperHelp.jumpToGuestProfile(AddFriendActivity.this, recommendUsers.get(size).uuid, "添加好友");
            }
        }
    };

    private void loadRecommendUsers() {
        // -1 is the default when no area was saved; RecommendFriendProto leaves the area out of
        // the request for any value not above zero.
        int areaId = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), -1);
        RecommendFriendProto.Param param = new RecommendFriendProto.Param(AuthorizeSession.getInstance().getSessionId(), areaId);
        new RecommendFriendProto().request(param, new ProtocolCallback<RecommendFriendProto.Result>() {
            @Override
            public void onSuccess(RecommendFriendProto.Result result) {
                listView.stopRefresh();
                refreshHeader.setTime(System.currentTimeMillis());
                // An empty user list leaves the current rows and headers unchanged.
                if (result.users.size() != 0) {
                    showEmptyHint(false, "");
                    // recommendUsers is the list the click handler indexes; setUsers then gives
                    // the adapter its own copy with the same order.
                    recommendUsers.clear();
                    recommendUsers.addAll(result.users);
                    adapter.setUsers(recommendUsers);
                    loadRecommendUserInfos(recommendUsers);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                listView.stopRefresh();
                // The error hint only replaces an empty list; if earlier results are on screen
                // they stay, and the failure only ends the refresh animation.
                if (recommendUsers.size() == 0) {
                    // Uses the server's message when it has one, otherwise a fixed "no recommended
                    // users" text.
                    showEmptyHint(true, TextUtils.isEmpty(errMsg) ? "暂无推荐用户" : errMsg);
                }
            }
        }, false);
    }

    class RecommendUserAdapter extends BaseAdapter {
        private List<RecommendUser> users = new ArrayList<RecommendUser>();

        public void setUsers(List<RecommendUser> usersList) {
            users.clear();
            users.addAll(usersList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int i) {
            return getUser(i);
        }

        public RecommendUser getUser(int index) {
            // Returns null for any index outside the list.
            if (users == null || index < 0 || index >= users.size()) return null;
            return users.get(index);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final RecommendUser user = getUser(i);
            if (user == null) return null;

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // Inflated against the parent for its layout params but not attached, since the
                // list attaches the returned row itself.
                view = LayoutInflater.from(activity).inflate(R.layout.listitem_recommend_user, viewGroup, false);
                holder.headImage = (RoundedImageView) view.findViewById(R.id.iv_head);
                holder.nickText = (TextView) view.findViewById(R.id.tv_nick);
                holder.reasonText = (TextView) view.findViewById(R.id.tv_reason);
                holder.levelImage = (ImageView)view.findViewById(R.id.iv_level);
                holder.topDivider = view.findViewById(R.id.top_divider);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The default head is set first so a recycled row does not keep the previous user's
            // image while the new one loads.
            holder.headImage.setImageResource(R.drawable.image_default_icon);
            // Only the local store is read here; profiles fetched later by loadUserProfiles appear
            // when its listener calls notifyDataSetChanged and rows are bound again.
            User user1 = DataCenter.getInstance().getUser(user.uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            if (user1 != null) {
                TGPImageLoader.displayImage(user1.getHeadUrl(0), holder.headImage);
                TGPImageLoader.displayImage(user1.getGradeIconUrl(),holder.levelImage);
                holder.nickText.setText(user1.name);
            } else {
                // With no local profile yet, the name and level icon are blanked so a recycled row
                // shows nothing of its previous user.
                holder.nickText.setText("");
                holder.levelImage.setImageDrawable(null);
            }

            holder.reasonText.setText(user.recommendSource);
            // Only the first row shows the top divider.
            if (i == 0) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
            }
            return view;
        }
    }

    static class ViewHolder {
        RoundedImageView headImage;
        TextView nickText;
        ImageView levelImage;
        TextView reasonText;
        View topDivider;
    }

    protected void loadRecommendUserInfos(final List<RecommendUser> users) {
        if (!CollectionUtils.isEmpty(users)) {
            final List<String> userIds = new ArrayList<>();
            // The thread reads a copy, so a later refresh that clears and refills recommendUsers
            // on the UI thread does not change the list it walks.
            final List<RecommendUser> usersCopy = new ArrayList<>(users);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (RecommendUser u : usersCopy) {
                        // Users with an empty uuid are skipped, so they are not requested.
                        if (!TextUtils.isEmpty(u.uuid))
                            userIds.add(u.uuid);
                    }
                    // Runs on the background thread, so the UsersLoadHelper is also created there.
                    loadUserProfiles(userIds);
                }
            }).start();
        }
    }

    //批量拉取用户资料
    private void loadUserProfiles(List<String> uuidList) {
        if (!CollectionUtils.isEmpty(uuidList)) {
            // Each load creates a new helper and replaces the one held in the field.
            usersLoadHelper = new UsersLoadHelper(this);
            usersLoadHelper.setListener(new UsersLoadHelper.OnUserLoadListener() {
                @Override
                public void onLoaded(boolean isSuccess) {
                    // Adapter changes must happen on the UI thread, so the refresh is posted
                    // there; it runs whether or not the load succeeded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            usersLoadHelper.loadUsers(uuidList);
        }
    }

    private UsersLoadHelper usersLoadHelper;
    EmptyView emptyView;
    private List<RecommendUser> recommendUsers = new ArrayList<>();
    /**
     * Default empty-state text, overwritten by each showEmptyHint(true) call.
     */
    String emptyHint = "暂无推荐好友";

    private void showEmptyHint(boolean show, String message) {
        if (show) {
            // Each header is removed before it is added, so repeated calls never stack duplicate
            // headers.
            listView.removeHeaderView(headerHintView);
            emptyHint = message;
            // Created once; 200dp padding above and below gives the hint a tall block when the
            // list has no rows.
            if(emptyView == null){
                emptyView = new EmptyView(this);
                int v = DeviceManager.dpToPx(activity, 200);
                emptyView.setPadding(0, v, 0, v);
            }
            emptyView.setHint(emptyHint);
            emptyView.setVisibility(View.VISIBLE);
            listView.removeHeaderView(emptyView);
            listView.addHeaderView(emptyView);
            // Rebinds the adapter to recommendUsers, which is empty whenever the failure path
            // calls this, so the rows under the empty header are cleared.
            adapter.setUsers(recommendUsers);
        } else {
            // The empty header is removed and the hint header re-added, so exactly one hint header
            // sits above the rows.
            listView.removeHeaderView(headerHintView);
            listView.removeHeaderView(emptyView);
            listView.addHeaderView(headerHintView);
        }
    }
}
