/*
 * Shows one user's list of recorded videos under a header with that user's avatar, name,
 * signature, follower count, video total and a follow button. setTargetUser must run before
 * setupContent, because it creates the video and follow loaders; without them loadVideos returns
 * at once. setupContent builds the header and list and starts a remote load; any cached page is
 * shown straight away. On each final result, the fragment either shows an empty state or renders
 * the rows, resolving the uuid from the uin when it is missing. refreshUserInfo then fills the
 * header, calling itself again once the User arrives. Follow actions and follower counts go
 * through FollowDataLoader, and their UI updates are posted to the main looper.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.UuidListDataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.VideoHeroDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.UidPair;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import okio.ByteString;

public class UserHeroTimeFragment extends CFFragment {

    /**
     * Registered as the list's empty view; the empty-data and error paths hide it and show the
     * base class empty view with a hint instead.
     */
    @InjectView(viewId = R.id.empty_layout)
    private EmptyView emptyView9;

    @InjectView(viewId = R.id.lv_videos)
    QTListView videoList;
    QTListViewHeader refreshHeader;
    View userInfoHeader;
    private RoundedImageView headIcon;
    private TextView descriptionView;
    private TextView nameView;
    private TextView totalCountView;
    private TextView followButton;
    private TextView fansView;
    private RelativeLayout topLayout;

    private HeroVideoAdapter adapter;
    private VideoHeroDataLoader videoLoader = null;
    private FollowDataLoader followLoader = null;
    /**
     * Stays -1 until setTargetUser supplies the target.
     */
    private long uin = -1;// 查询的用户
    /**
     * Low 32 bits of uin, used for every follow query and as the follower-count map key; for
     * example, 0x100000005 becomes 5, and -1 becomes 4294967295.
     */
    private long uinLow32;
    /**
     * May start null; it is then filled from the first UidPair that UuidListDataLoader returns for
     * uin.
     */
    private String uuid = null;
    /**
     * Cleared by setTargetUser so refreshUserInfo fetches the new target's profile.
     */
    private User user = null;

    /**
     * Read only by updateFooterState, to decide whether an empty list still shows the header.
     */
    private boolean hideUserInfo = false;
    private boolean hasLoaded = false;
    /**
     * When false (the activity sets this for the owner), the follow-status query and the header
     * click are skipped.
     */
    private boolean canFollow = true;//是否能够关注
    private boolean following = false;

    /**
     * Last result passed to showVideos; refreshUserInfo reads its total.
     */
    private HeroVideo heroVideo;

    /**
     * Acts only for non-QQ accounts: hides the list and the injected empty view and shows the base
     * class empty view with a login hint.
     */
    public void showLoginRequired() {
        if (!AuthorizeSession.getInstance().isQQAccount()) {
            if (videoList != null) {
                videoList.setVisibility(View.GONE);
            }
            this.emptyView9.setVisibility(View.GONE);
            this.showEmptyView();
            this.resetEmptyView();
            this.setEmptyHint("微信登录状态下，无法查看用户火线时刻");
        }
    }

    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadVideos(false);
        }

        @Override
        public void onLoadMore() {
            // Load-more is ignored until there are rows to extend and videoLoader.hasMore()
            // allows it.
            if (adapter == null || adapter.getCount() < 1 || videoLoader == null || !videoLoader.hasMore()) {
                return;
            }
            loadVideos(true);
        }
    };

    /**
     * Registered on videoLoader in setTargetUser; INVISIBLE keeps the list's space while the base
     * empty view shows the error.
     */
    private DataLoader.NetworkExceptionListener networkErrorListener = new DataLoader.NetworkExceptionListener() {
        @Override
        public void onNetworkError() {
            if (videoList != null) {
                videoList.setVisibility(View.INVISIBLE);

            }
            emptyView9.setVisibility(View.GONE);
            showEmptyView();
            setEmptyHint("网络连接错误，请检查设置");
            resetEmptyView();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_hero_time;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // Fills the @InjectView fields; videoList and emptyView9 must be set before setupContent
        // uses them.
        InjectUtil.injectViews(this, contentView);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        adapter = new HeroVideoAdapter(this.getActivity());
        // The header is inflated without a parent and looked up by id, so these fields are only
        // valid after setupContent.
        userInfoHeader = LayoutInflater.from(getActivity()).inflate(R.layout.hero_time_user_info, null);
        headIcon = (RoundedImageView) userInfoHeader.findViewById(R.id.head_icon);
        descriptionView = (TextView) userInfoHeader.findViewById(R.id.tv_name_descrption);
        nameView = (TextView) userInfoHeader.findViewById(R.id.tv_name);
        totalCountView = (TextView) userInfoHeader.findViewById(R.id.tv_total_count);
        followButton = (TextView) userInfoHeader.findViewById(R.id.btn_operate);
        fansView = (TextView) userInfoHeader.findViewById(R.id.tv_fans);
        topLayout = (RelativeLayout) userInfoHeader.findViewById(R.id.rl_top);
        // Hidden until checkFollowStatus gets a status and calls updateFollowButton.
        followButton.setVisibility(View.GONE);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canFollow && uuid != null) {
                    UserInfoActivity.startUserInfoByUuidAndSource(getActivity(), uuid, "火线时刻页面");
                }
            }
        });

        videoList.addHeaderView(userInfoHeader);

        videoList.setAdapter(adapter);
        // Load-more stays off until onLoadFinished or updateFooterState enables it from hasMore().
        videoList.setPullLoadEnable(false);
        videoList.setPullRefreshEnable(true);
        videoList.setXListViewListener(this.listViewListener);
        // Kept hidden until a result or refreshUserInfo makes it visible.
        videoList.setVisibility(View.GONE);
        videoList.setEmptyView(emptyView9);

        this.emptyView9.setHint("暂时没有拉到视频，请稍后再试");

        refreshHeader = videoList.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        refreshHeader.setTime(System.currentTimeMillis());

        this.setCanFollow(canFollow);
        this.loadVideos(false);
    }

    /**
     * Values up to 1000 print as they are; 1001 to 9999 print in thousands, e.g. 2500 gives
     * "2.5k"; larger values print in ten-thousands, e.g. 12345 gives "1.2w".
     */
    private String formatCount(int count) {
        if (count <= 1000) {
            return Integer.toString(count);
        } else if (count > 1000 && count <= 9999) {
            return new DecimalFormat("#.0").format(count / 1000.0) + "k";
        }
        return new DecimalFormat("#.0").format(count / 10000.0) + "w";
    }

    /**
     * Creates fresh loaders each call, so the fragment can be re-targeted; it must be called
     * before setupContent triggers the first load.
     */
    public void setTargetUser(long uin, String uuid) {
        this.uin = uin;
        uinLow32 = this.uin & 0xFFFFFFFFL;
        this.uuid = uuid;
        this.user = null;
        videoLoader = new VideoHeroDataLoader(CFContext.getContext(), this.uin, false);
        videoLoader.setNetworkExceptionListener(networkErrorListener);
        followLoader = new FollowDataLoader();
    }

    /**
     * Only for QQ accounts. The status query is skipped when following is disabled or the target
     * is the logged-in user, but the follower count loads either way.
     */
    private void checkFollowStatus() {
        if (AuthorizeSession.getInstance().isQQAccount()) {
            if (canFollow && !this.uuid.equals(AuthorizeSession.getInstance().getUuid())) {
                followLoader.queryFollowStatus(uinLow32, new FollowDataLoader.FollowFlagListener() {
                    @Override
                    public void onFollowStatus(long uin, int status) {
                        // Drops replies for a different uin, such as a stale reply for an earlier
                        // target.
                        if (uin == uinLow32) {
                            following = (status == 1);
                            updateFollowButton(following);
                        }
                    }
                });
            }
            loadFollowerCount();
        }
    }

    private void loadFollowerCount() {
        List<ByteString> list = new ArrayList<ByteString>();
        list.add(ByteStringUtils.encodeUtf8(String.valueOf(uinLow32)));
        followLoader.queryFollowerCounts(list, new FollowDataLoader.FollowerCountListener() {
            @Override
            public void onFollowerCounts(final HashMap<String, Integer> counts) {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        int data = counts.get(String.valueOf(uinLow32));
                        fansView.setText(Html.fromHtml("<font color='#808080'>粉丝:</font><font color='#ea643a'>" + formatCount(data) + "</font>"));
                    }
                });
            }
        });
    }

    /**
     * Rebinds the click listener on every call. In the followed state a click opens a confirm
     * dialog before unfollowing; otherwise a click follows at once. A false return from the loader
     * shows a network-error toast.
     */
    private void updateFollowButton(boolean follow) {
        followButton.setVisibility(View.VISIBLE);
        if (follow) {
            followButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
            followButton.setTextColor(0xffe96639);
            followButton.setText("已关注");
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button unfollows; the dialog is dismissed
                            // whichever button was pressed.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (!followLoader.unfollowUser(uinLow32, new FollowDataLoader.FollowOperateListener() {
                                    @Override
                                    public void onOperateResult(final boolean success, final int status, final String message) {
                                        postToMainLooper(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (success) {
                                                    // The new state comes from the returned status, not
                                                    // from the action taken, and the follower count is
                                                    // reloaded to match.
                                                    following = (status != 0);
                                                    updateFollowButton(following);
                                                    loadFollowerCount();
                                                } else {
                                                    UIUtil.showToast(getActivity(), message, false);
                                                }
                                            }
                                        });
                                    }
                                })) {
                                    UIUtil.showToast(getActivity(), "网络连接错误，请检查设置", false);
                                }
                                // The event is traced even when the request could not be sent.
                                Properties properties = new Properties();
                                properties.put("from", "个人视频页");
                                MtaHelper.traceEvent("火线_取消关注点击次数", properties);
                            }
                            dialog.dismiss();
                        }
                    };
                    UIUtil.showNoDividerDialog(getActivity(), listener, "", "取消关注将不再收到ta更新的视频，确定取消关注？", "取消", "确定", false);

                }
            });
        } else {
            followButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            followButton.setTextColor(0xffffffff);
            followButton.setText("关注");
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!followLoader.followUser(uinLow32, new FollowDataLoader.FollowOperateListener() {
                        @Override
                        public void onOperateResult(final boolean success, final int status, final String message) {
                            postToMainLooper(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        // As in the unfollow path, the state is taken from status
                                        // and the count is refreshed.
                                        following = (status != 0);
                                        updateFollowButton(following);
                                        loadFollowerCount();
                                    } else {
                                        UIUtil.showToast(getActivity(), message, false);
                                    }
                                }
                            });
                        }
                    })) {
                        UIUtil.showToast(getActivity(), "网络连接错误，请检查设置", false);
                    }
                    Properties properties = new Properties();
                    properties.put("from", "个人视频页");
                    MtaHelper.traceEvent("火线_关注点击次数", properties);
                }
            });
        }
    }

    public void setCanFollow(boolean canFollow) {
        this.canFollow = canFollow;
    }

    /**
     * false requests a REMOTE refresh of the first page; true requests LOAD_MORE to append.
     */
    private void loadVideos(boolean loadMore) {
        if (this.videoLoader == null || this.videoList == null) {
            return;
        }
        DataLoader.LoadType loadType = loadMore ? DataLoader.LoadType.LOAD_MORE : DataLoader.LoadType.REMOTE;
        videoLoader.load(loadType, new DataLoader.DataListner<HeroVideo>() {

            @Override
            public void onResult(DataLoader.ResultType resultType, HeroVideo cacheData) {
                // Intermediate results are skipped, so the UI and refresh indicators change only
                // on the final result.
                if (resultType == DataLoader.ResultType.INTERMEDIATE) {
                    return;
                }
                // The do/while(false) lets the empty branch break straight to onLoadFinished.
                do {

                    if (cacheData == null || cacheData.items == null || cacheData.items.size() == 0) {
                        videoList.setVisibility(View.INVISIBLE);
                        emptyView9.setVisibility(View.GONE);
                        showEmptyView();
                        setEmptyHint("你还没有录制过火线时刻的视频呢，\n快来看看教程吧！");
                        // The tutorial action is offered only when the logged-in uuid equals the
                        // target's uuid.
                        if (AuthorizeSession.getInstance().getUuid() != null && AuthorizeSession.getInstance().getUuid().equals(uuid)) {
                            setEmptyAction("查看如何录制火线时刻", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openTutorial();
                                }
                            });
                        }
                        totalCountView.setVisibility(View.GONE);
                        updateFooterState(true);
                        break;
                    } else if (uuid == null) {
                        // 获取uuid
                        new UuidListDataLoader(CFContext.getContext(), uin).load(DataLoader.LoadType.HYBRID, new DataLoader.DataListner<List<UidPair>>() {
                            @Override
                            public void onResult(DataLoader.ResultType resultType, List<UidPair> uidPairs) {
                                if (uidPairs != null && uidPairs.size() > 0) {
                                    uuid = uidPairs.get(0).uuid;
                                    refreshUserInfo();
                                    checkFollowStatus();
                                }
                            }
                        });
                    }

                    // When the uuid is already known, the follow status and count are re-queried
                    // on every non-empty final result.
                    if (uuid != null) {
                        checkFollowStatus();
                    }

                    hideEmptyView();
                    // 加载视频成功
                    videoList.setVisibility(View.VISIBLE);
                    showVideos(cacheData);
                } while (false);

                // Runs for both the empty and the filled case, so the pull indicators always stop.
                onLoadFinished();

            }
        });

        // 加载 缓存 数据
        if (!loadMore) {
            HeroVideo cacheData = (HeroVideo) videoLoader.getData();
            if (cacheData != null && cacheData.items != null && cacheData.items.size() != 0) {
                showVideos(cacheData);
            }
        }
    }

    /**
     * The adapter gets a new list copied from items, then the header is refreshed with the new
     * total.
     */
    private void showVideos(final HeroVideo heroVideo) {
        this.heroVideo = heroVideo;
        if (heroVideo != null && heroVideo.items != null) {
            ArrayList videos = new ArrayList<>(heroVideo.items);
            adapter.setItems(videos);
        }
        refreshUserInfo();
    }

    private void onLoadFinished() {
        if (this.videoList != null) {
            this.videoList.stopRefresh();
            this.videoList.stopLoadMore();
            // Load-more is allowed only while the loader reports more pages.
            this.videoList.setPullLoadEnable(videoLoader.hasMore()); // 服务器是否还有数据
        }
    }

    /**
     * Works in two passes. While user is null it requests the profile, and either the synchronous
     * return or the listener calls this method again. That call takes the else branch and fills
     * the header.
     */
    private void refreshUserInfo() {
        videoList.setVisibility(View.VISIBLE);
        hideEmptyView();
        updateFooterState(false);

        if (this.uuid != null) {
            if (this.user == null) {
                user = DataCenter.getInstance().getUser(uuid, new DataCenter.DataListener() {
                    @Override
                    public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState errType) {
                        // A null result leaves user null, so the next call requests the profile
                        // again.
                        user = (User) data;
                        if (user != null) {

                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

                if (user != null) {

                    refreshUserInfo();
                }
            } else {
                // Defaults are set first so a missing user or an empty signature still leaves
                // sensible text.
                this.descriptionView.setText("这家伙很懒，没留下签名");
                nameView.setText("");
                if (user != null) {

                    nameView.setText(user.getShowName());
                    // Image loading errors are swallowed so the text fields are still filled.
                    try {
                        ImageLoader.getInstance().displayImage(user.getHeadUrl(0), headIcon);
                    } catch (Exception e) {
                    }
                    this.descriptionView.setText(TextUtils.isEmpty(user.userTips) ? "这家伙很懒，没留下签名"
                            : user.userTips);
                }
            }

        }

        totalCountView.setVisibility(View.VISIBLE);
        // Stays 0 until a result has been shown.
        int total = 0;
        if (this.heroVideo != null) {
            total = this.heroVideo.total;
        }

        {
            SpannableStringBuilder builder = new SpannableStringBuilder("共计 ");
            // s is 3 and, for total 12, e is 5, so only "12" takes the orange span in "共计 12 部视频".
            int s = builder.length();
            builder.append("" + total);
            int e = builder.length();
            builder.append(" 部视频");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6437")), s, e,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalCountView.setText(builder);
        }
    }

    /**
     * On an empty list, load-more is off and the header is hidden only when hideUserInfo is set.
     * Otherwise load-more follows hasMore().
     */
    private void updateFooterState(boolean empty) {
        if (empty) {
            videoList.setPullLoadEnable(false);
            if (hideUserInfo) {
                userInfoHeader.setVisibility(View.GONE);
            } else {
                userInfoHeader.setVisibility(View.VISIBLE);
            }
        } else {
            videoList.setPullLoadEnable(videoLoader.hasMore());
            userInfoHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any failure to open the page is printed and ignored.
     */
    private void openTutorial() {
        try {
            WebUtils.openWebPageUrl(getActivity(), "http://hero-time.example/tutorial/index.htm");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
