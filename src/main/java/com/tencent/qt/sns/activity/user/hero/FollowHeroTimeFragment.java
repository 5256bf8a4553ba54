/*
 * Shows the QQ user's followed players as a list, where each row has a follow button and up to two
 * video cards, and adds recommended users when fewer than four are followed. setupContent builds
 * the list, the empty-state header and the FollowDataLoader, and asks for the read status. reload
 * then starts the single first load, and onResume fetches the first page again after that. Loader
 * results arrive through dataListener and are posted to the main looper. There followers,
 * pendingUsers and latestUsers are rebuilt and handed to the adapter, while cacheVideos fills
 * userVideos, keyed by openId, for bindView. loadingMore records whether the last request asked
 * for the next page, so that failures can be reported as a toast or as the empty view.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class FollowHeroTimeFragment extends CFFragment implements UsersLoadHelper.OnUserLoadListener {
    @InjectView(viewId = R.id.lv_follows)
    private QTListView listView;
    private EmptyView emptyView;
    private QTListViewHeader refreshHeader;
    FollowUserAdapter adapter;
    /**
     * Every followed user fetched so far; the first page replaces it and each next page appends to
     * it.
     */
    ArrayList<FollowUserInfo> followers = new ArrayList<FollowUserInfo>();
    /**
     * The last recommendation list; it is shown alone when nobody is followed.
     */
    ArrayList<FollowUserInfo> latestUsers = new ArrayList<FollowUserInfo>();
    /**
     * The followed users followed by the recommendations; this list is shown when one to three
     * users are followed.
     */
    ArrayList<FollowUserInfo> pendingUsers =new ArrayList<FollowUserInfo>();
    FollowDataLoader dataLoader;
    UsersLoadHelper usersLoadHelper;
    /**
     * Video lists keyed by openId and read by bindView; only cacheVideos writes to it, apart from
     * the clear done by reload.
     */
    HashMap<String, List<HeroVideo.Item>> userVideos = new HashMap<String, List<HeroVideo.Item>>();
    /**
     * True while the latest query asked for the next page; the callbacks read it to choose between
     * appending and replacing, and between a toast and the empty view.
     */
    boolean loadingMore = false;
    ReadStateListener listener;
    /**
     * Cleared by reload once the first load has started; until then onResume leaves loading to
     * reload.
     */
    boolean needsInitialLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        // The first load belongs to reload(). dataLoader is created in setupContent, so
        // refreshing here before that could use a null loader.
        if( !needsInitialLoad ) {
            loadFollows(false);
        }

    }

    public void setListener(ReadStateListener listener) {
        this.listener = listener;
    }

    /**
     * WeChat logins get a hint instead of a list. Otherwise the first load runs once, and only
     * after setupContent has created dataLoader. markOnly is passed on to saveReadStatus.
     */
    public void reload(boolean markOnly) {
        if( !AuthorizeSession.getInstance().isQQAccount() ) {
            if( listView != null ) {
                listView.setVisibility(View.INVISIBLE);
            }
            showEmptyView();
            resetEmptyView();
            setEmptyHint("微信登录状态下，无法查看关注的好友");
            return;
        }
        if( dataLoader != null && needsInitialLoad ) {
            PageHelper.showLoading(getView());
            needsInitialLoad = false;
            // The first load starts from an empty video cache.
            userVideos.clear();
            loadFollows(false);
            // The read status is saved right after the first query is sent, using the caller's
            // markOnly flag.
            dataLoader.saveReadStatus(markOnly);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_fans;
    }

    @Override
    protected void onContentViewCreated(View view) {
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        emptyView = new EmptyView(getActivity());
        // emptyView is never added to the layout here; onFollowUpdates inserts it as a list header
        // only when the first page is empty.
        emptyView.setVisibility(View.VISIBLE);
        int padding = DeviceManager.dpToPx(getActivity(), 40.0f);
        emptyView.setPadding(0, padding, 0, padding);
        emptyView.setHint("您暂未关注任何好友，\n快来看看你可能感兴趣的人吧！");
        // Pull-to-load stays off until a first page of four or more users reports hasMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setFooterDividersEnabled(false);

        listView.setXListViewListener(listViewListener);
        adapter = new FollowUserAdapter();
        listView.setAdapter(adapter);
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setHintTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        refreshHeader.setTime(System.currentTimeMillis());

        dataLoader = new FollowDataLoader();
        // The loader is initialised before any query, because loadFollows and reload use it from
        // here on.
        dataLoader.initKeyValue();

        usersLoadHelper = new UsersLoadHelper(CFContext.getContext());
        usersLoadHelper.setListener(this);
        // The answer comes back through readStatusListener, which passes the unread flag on to
        // listener.
        dataLoader.queryReadStatus(readStatusListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header rows first, so subtracting getHeaderViewsCount
                // gives the adapter index. For example, with one header, position 1 is item 0, and
                // a tap on a header is ignored.
                if( listView != null && position >= listView.getHeaderViewsCount() ) {
                    FollowUserInfo userInfo = adapter.getItem(position - listView.getHeaderViewsCount());
                    if( userInfo != null ) {
                        UserHeroVideoActivity.launch(getActivity(), userInfo.userId);
                        MtaHelper.traceEvent("火线_查看关注人视频次数");
                    }
                }
            }
        });
    }


    /**
     * reload here means fetch the next page, as onLoadMore passes true. Non-QQ accounts do
     * nothing. A false return from queryFollowUpdates means no request went out, so the error is
     * shown at once: a toast for a next page, or the empty view for a first page.
     */
    private void loadFollows(boolean reload) {
        if( AuthorizeSession.getInstance().isQQAccount() ) {
            loadingMore = reload;
            if( !dataLoader.queryFollowUpdates(reload, dataListener) ) {
                PageHelper.hideLoading(getView());
                if( reload ) {
                    listView.stopLoadMore();
                    UIUtil.showToast(getActivity(), "网络连接错误，请检查设置", false);
                } else {
                    setEmptyHint("网络连接错误，请检查设置");
                    showEmptyView();
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pull-down fetches the first page again and pull-up fetches the next one; both stop the other
     * gesture's indicator first.
     */
    QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            listView.stopRefresh();
            listView.stopLoadMore();
            loadFollows(false);
        }

        @Override
        public void onLoadMore() {
            listView.stopRefresh();
            loadFollows(true);
        }
    };

    FollowDataLoader.FollowDataListener dataListener = new FollowDataLoader.FollowDataListener() {
        @Override
        public void onFollowUpdates(final boolean success, final List<FollowUserInfo> followUserInfoList, final boolean hasMore) {
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    PageHelper.hideLoading(getView());
                    if (success) {
                        if (!loadingMore) {
                            followers.clear();
                            pendingUsers.clear();
                            if (followUserInfoList.size() == 0) {
                                listView.setVisibility(View.VISIBLE);
                                listView.setPullLoadEnable(false);
                                // The header is removed before it is added, so repeated empty
                                // results never leave two copies in the list.
                                listView.removeHeaderView(emptyView);
                                listView.addHeaderView(emptyView);
                                listView.setAdapter(adapter);
                                dataLoader.queryRecommendList(dataListener);
                            } else if ( followUserInfoList.size() < 4 ) {
                                //人数大于0小于4人
                                listView.setVisibility(View.VISIBLE);
                                listView.setPullLoadEnable(false);
                                listView.removeHeaderView(emptyView);
                                cacheVideos(followUserInfoList, false);
                                followers.addAll(followUserInfoList);
                                pendingUsers.addAll(followers);
                                adapter.setData(pendingUsers);
                                dataLoader.queryRecommendList(dataListener);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                listView.setPullLoadEnable(hasMore);
                                listView.removeHeaderView(emptyView);
                                latestUsers.clear();
                                cacheVideos(followUserInfoList, false);
                                followers.addAll(followUserInfoList);
                                adapter.setData(followers);
                            }
                        } else {
                            // This is the next-page branch: its users and videos are appended
                            // instead of replacing what is there.
                            listView.setPullLoadEnable(hasMore);
                            listView.removeHeaderView(emptyView);
                            cacheVideos(followUserInfoList, true);
                            followers.addAll(followUserInfoList);
                            adapter.setData(followers);
                        }
                    } else {
                        showLoadFailure();
                    }
                }
            });
        }

        @Override
        public void onRecommendList(final boolean success, final List<FollowUserInfo> followUserInfoList) {
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    // Where the recommendations go depends on the current followers count. With
                    // four or more followers they are stored in latestUsers but not shown.
                    if( success ) {
                        latestUsers.clear();
                        latestUsers.addAll(followUserInfoList);
                        if( followers.size() == 0 ) {
                            adapter.setData(latestUsers);
                        } else if ( followers.size() < 4 ) {
                            pendingUsers.addAll(latestUsers);
                            adapter.setData(pendingUsers);
                        }
                    } else {
                        // A failed recommendation fetch is shown only when there are no followers
                        // to display instead.
                        if( followers.size() == 0 ) {
                            listView.setVisibility(View.GONE);
                            showEmptyView();
                            setEmptyHint("获取数据失败，请检查连接");
                        }
                    }
                }
            });

        }

        @Override
        public void onTimeout() {
            // A timeout is reported the same way as a failed page, using loadingMore to choose the
            // toast or the empty view.
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    PageHelper.hideLoading(getView());
                    showLoadFailure();
                }
            });
        }
    };

    /**
     * A failed load-more stops the footer and shows a toast; a failed first page hides the list
     * and shows the empty hint.
     */
    private void showLoadFailure() {
        if (loadingMore) {
            listView.stopLoadMore();
            UIUtil.showToast(getActivity(), "获取数据失败，请检查连接", false);
        } else {
            listView.setVisibility(View.GONE);
            showEmptyView();
            setEmptyHint("获取数据失败，请检查连接");
        }
    }

    /**
     * For each user there are three cases. With no cached entry, info.videos is taken as it is,
     * even if null. With a cached entry and new videos, append mode refills the cached list in
     * place, while replace mode stores a fresh copy. With no new videos, the cached list is kept.
     * In replace mode the map is then cleared, so users missing from the page lose their videos.
     * For example, cache A:[v1] with page A:[] and B:[v2] gives A:[v1] and B:[v2].
     */
    private void cacheVideos(List<FollowUserInfo> followUserInfoList, boolean append) {
        HashMap<String, List<HeroVideo.Item>> temp = new HashMap<String, List<HeroVideo.Item>>();
        for(FollowUserInfo info: followUserInfoList) {
            List<HeroVideo.Item> videos = userVideos.get(info.openId);
            if( videos == null ) {
                temp.put(info.openId, info.videos);
            } else {
                if( info.videos != null && info.videos.size() > 0) {
                    if( append ) {
                        videos.clear();
                        videos.addAll(info.videos);
                    } else {
                        List<HeroVideo.Item> newVideos = new ArrayList<HeroVideo.Item>();
                        newVideos.addAll(info.videos);
                        temp.put(info.openId, newVideos);
                    }

                } else {
                    temp.put(info.openId, videos);
                }
            }
        }
        if( !append ) {
            userVideos.clear();
        }
        userVideos.putAll(temp);

    }


    class FollowUserAdapter extends ListAdapter<DataViewHolder, FollowUserInfo> {
        /**
         * Each card takes half the screen width minus 35dp, at a 340:220 aspect ratio. For
         * example, a 1080px screen at density 3 gives (1080 - 105) / 2 = 487.5, times 220/340 =
         * 315px.
         */
        private int coverHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext()) - DeviceManager.dpToPx(CFContext.getContext(), 35.0f)) / 2.0f * 220.0f / 340.0f);
        @Override
        public void bindView(DataViewHolder holder, final FollowUserInfo info, int position) {
            if( info == null ) return;
            // The old drawable is cleared first, so a recycled row never shows the previous user's
            // avatar while the new one loads.
            holder.headView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(info.avatarUrl, holder.headView);
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHeroVideoActivity.launch(getActivity(), info.userId);
                    MtaHelper.traceEvent("火线_查看关注人视频次数");
                }
            });
            holder.gameNameView.setText(info.nickname);
            holder.fansCountView.setText(Html.fromHtml("粉丝:<font color=\"#ea643a\">" + formatCount(info.fansCount) +"</font>"));
            // A followState of 0 gets the follow button, and any other value gets the followed
            // style with an unfollow dialog. On success the server's state is stored, fansCount is
            // adjusted locally and the rows are rebound. A false return from followUser shows a
            // network toast at once. The click is tracked whether or not the request succeeds.
            if( info.followState == 0 ) {
                holder.operateButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                holder.operateButton.setTextColor(0xffffffff);
                holder.operateButton.setText("关注");
                holder.operateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( dataLoader != null && !dataLoader.followUser(info.userId, new FollowDataLoader.FollowOperateListener() {
                            @Override
                            public void onOperateResult(boolean success, int state, String message) {
                                if( success ) {
                                    info.followState = state;
                                    info.fansCount++;
                                    notifyDataSetChanged();
                                } else {
                                    UIUtil.showToast(getActivity(), message, false);
                                }
                            }
                        }) ) {
                            UIUtil.showToast(getActivity(), "网络连接错误，请检查设置", false);
                        }
                        Properties properties = new Properties();
                        properties.put("from", "关注tab");
                        MtaHelper.traceEvent("火线_关注点击次数", properties);
                    }
                });

            } else {
                holder.operateButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
                holder.operateButton.setTextColor(0xffe96639);
                holder.operateButton.setText("已关注");
                holder.operateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.showNoDividerDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button unfollows, and the dialog is dismissed
                                // for any button.
                                if( which == DialogInterface.BUTTON_POSITIVE ) {
                                    if( dataLoader != null && !dataLoader.unfollowUser(info.userId, new FollowDataLoader.FollowOperateListener() {
                                        @Override
                                        public void onOperateResult(boolean success, int state, String message) {
                                            if( success ) {
                                                info.followState = state;
                                                info.fansCount--;
                                                notifyDataSetChanged();
                                            } else {
                                                UIUtil.showToast(getActivity(), message, false);
                                            }
                                        }
                                    }) ) {
                                        UIUtil.showToast(getActivity(), "网络连接错误，请检查设置", false);
                                    }
                                    Properties properties = new Properties();
                                    properties.put("from", "关注tab");
                                    MtaHelper.traceEvent("火线_取消关注点击次数", properties);
                                }
                                dialog.dismiss();
                            }
                        }, " ", "取消关注将不再收到ta更新的视频，确定取消关注？", "取消", "确定", false);
                    }
                });
            }
            // sectionHead rows open a section: they show the interest label and a divider, plus a
            // section gap unless they are the first row. Other rows get a top divider unless they
            // are the first row, and only the last row gets a bottom divider.
            holder.interestView.setVisibility(info.sectionHead ? View.VISIBLE : View.GONE);
            holder.sectionDivider.setVisibility((info.sectionHead && position != 0) ? View.VISIBLE : View.GONE);
            holder.divider.setVisibility(info.sectionHead ? View.VISIBLE : View.GONE);
            holder.dividerTop.setVisibility((!info.sectionHead && position != 0) ? View.VISIBLE : View.GONE);
            holder.dividerBottom.setVisibility((position==getCount()-1) ? View.VISIBLE : View.GONE);

            List<HeroVideo.Item> videos = userVideos.get(info.openId);
            if( videos != null && videos.size() > 0 ) {
                // A ViewStub can be inflated only once, so videosInflated keeps a recycled holder
                // from inflating again. After inflation, setVisibility on the stub applies to the
                // inflated view.
                if( !holder.videosInflated ) {
                    holder.leftVideoView = holder.leftVideoStub.inflate();
                    holder.rightVideoView = holder.rightVideoStub.inflate();
                    holder.videosInflated = true;
                }
                bindVideo(holder.leftVideoView, videos.get(0));
                holder.leftVideoStub.setVisibility(View.VISIBLE);
                if( videos.size() > 1 ) {
                    bindVideo(holder.rightVideoView, videos.get(1));
                    holder.rightVideoStub.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the right card's space, so a single left card stays at half
                    // width.
                    holder.rightVideoStub.setVisibility(View.INVISIBLE);
                }
                holder.videosLayout.setVisibility(View.VISIBLE);
            } else {
                holder.leftVideoStub.setVisibility(View.GONE);
                holder.rightVideoStub.setVisibility(View.GONE);
                holder.videosLayout.setVisibility(View.GONE);
            }
        }

        /**
         * The click listener is set on both the card and its image, so a tap on either opens the
         * video.
         */
        void bindVideo(View view, HeroVideo.Item item) {
            final HeroVideo.Item video = item;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeroVideoActivity.launchFromVideo(getActivity(), video.vid, "关注列表");
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            TextView countView = (TextView)view.findViewById(R.id.tv_play_count);
            TextView timeView = (TextView)view.findViewById(R.id.tv_time_desc);
            if (!TextUtils.isEmpty(item.getUrl())) {
                ImageLoader.getInstance().displayImage(item.getUrl(), imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeroVideoActivity.launchFromVideo(getActivity(), video.vid, "关注列表");
                }
            });
            titleView.setText(item.title);
            countView.setText(Common.formatCount(item.video_views));
            // game_time is in seconds and is multiplied by 1000 to get the milliseconds that
            // DateUtil expects.
            timeView.setText(DateUtil.format(item.game_time * 1000L, "MM-dd"));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            if( params.height != coverHeight ) {
                params.height = coverHeight;
            }
        }
        /**
         * Counts up to 9999 are shown as plain integers. Larger counts are divided by 10000, shown
         * with one decimal and given the ten-thousand suffix: 12345 becomes 1.2, and 10000 becomes
         * 1.0. Negative counts stay plain.
         */
        String formatCount(int count) {
            if( count <= 9999 ) {
                return Integer.toString(count);
            } else {
                DecimalFormat format = new DecimalFormat("#.0");
                return format.format(((double)count/(double)10000)) +"万";
            }
        }
    }

    @Override
    public void onLoaded(boolean userUpdated) {
        if( userUpdated ) {
            adapter.notifyDataSetChanged();
        }
    }

    FollowDataLoader.FollowReadStatusListener readStatusListener = new FollowDataLoader.FollowReadStatusListener() {
        @Override
        public void onReadStatus(boolean isEmpty) {
            if( listener != null ) {
                // The value passed as unread is true when the loader reports empty or
                // loadReadStatus returns false.
                listener.onReadStateChanged(isEmpty || !dataLoader.loadReadStatus());
            }
        }
    };

    @ContentView(layoutId = R.layout.listitem_follow_simple)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.rl_user)
        RelativeLayout userLayout;
        @InjectView(viewId = R.id.iv_head)
        ImageView headView;
        @InjectView(viewId = R.id.tv_fans_count)
        TextView fansCountView;
        @InjectView(viewId = R.id.tv_game_name)
        TextView gameNameView;
        @InjectView(viewId = R.id.btn_operate)
        TextView operateButton;
        @InjectView(viewId = R.id.tv_interest)
        TextView interestView;
        @InjectView(viewId = R.id.section_divider)
        View sectionDivider;
        @InjectView(viewId = R.id.ll_videos)
        LinearLayout videosLayout;
        @InjectView(viewId = R.id.vs_video_left)
        ViewStub leftVideoStub;
        @InjectView(viewId = R.id.vs_video_right)
        ViewStub rightVideoStub;
        @InjectView(viewId = R.id.divider)
        View divider;
        @InjectView(viewId = R.id.divider_top)
        View dividerTop;
        @InjectView(viewId = R.id.divider_bottom)
        View dividerBottom;
        View leftVideoView, rightVideoView;
        boolean videosInflated = false;
    }

    /**
     * Implemented by the host, which is told through setListener whether the follow feed should
     * count as unread.
     */
    interface ReadStateListener {
        void onReadStateChanged(boolean unread);
    }
}
