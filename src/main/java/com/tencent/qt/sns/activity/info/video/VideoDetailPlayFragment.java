/*
 * Builds a video detail screen in a list: a video header with title, update text, play count, like
 * and star controls, then an anchor header, then related videos. The host pushes data in through
 * showVideo, setVideoList, updateFollowState and updatePraiseState. Taps are forwarded to the
 * VideoDetailListener given to setListener, together with the current isPraised, isStarred or
 * isFollowing flag so that the host can decide the new state. A comment input banner is created
 * for the video's key and placed in the footer. clearCommentBanner removes it when another video
 * is shown and when the fragment is destroyed.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.VideoItemListViewAdapter;
import com.tencent.qt.sns.activity.info.VideoNewsItem;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.view.CommentInputBannerView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Properties;

public class VideoDetailPlayFragment extends CFFragment {
    /**
     * These fields are filled by InjectUtil in onContentViewCreated, and setupContent uses them,
     * so injection must happen first.
     */
    @InjectView(viewId = R.id.lv_videos)
    private QTListView videoListView;
    @InjectView(viewId = R.id.footer)
    private FrameLayout footer;
    private NewsVideo video;
    private TextView titleView;
    private TextView updateView;
    private TextView playCountView;
    private TextView likeCountView;
    private TextView anchorName;
    private TextView anchorDescription;
    private TextView anchorFansView;
    private TextView followButton;
    private ImageView anchorHead;
    /**
     * Every click path checks this for null, so taps do nothing until setListener has run.
     */
    VideoDetailListener listener;
    private VideoListAdapter videoAdapter;
    private TextView addOneView;
    private ImageView praiseIcon;
    private Animation praiseAnimation;
    private CommentInputBannerView commentInputBanner;
    /**
     * An empty string means no banner topic; showVideo compares the next video key against it.
     */
    private String topicId = "";
    private TextView starView;
    boolean isStarred = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_detail;
    }


    @Override
    protected void onContentViewCreated(View view) {
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected void setupContent() {
        initHeaderViews();
        // Both pull gestures are off because the related list is filled in one go by setVideoList.
        this.videoListView.setPullLoadEnable(false);
        this.videoListView.setPullRefreshEnable(false);
        this.videoAdapter = new VideoListAdapter(getActivity(), 999);
        this.videoListView.setAdapter(this.videoAdapter);
    }

    private void initHeaderViews() {
        // The two headers are added in this order, so the video header sits above the anchor
        // header, and both sit above the related rows.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.video_detail_header, null);
        this.videoListView.addHeaderView(headerView);
        View anchorView = LayoutInflater.from(getActivity()).inflate(R.layout.anchor_info_header, null);
        this.videoListView.addHeaderView(anchorView);
        this.titleView = ((TextView) headerView.findViewById(R.id.tv_title));
        this.updateView = ((TextView) headerView.findViewById(R.id.tv_update));
        this.playCountView = ((TextView) headerView.findViewById(R.id.tv_play_count));
        this.addOneView = ((TextView) headerView.findViewById(R.id.tv_add_one));

        // Accounts that are not QQ accounts get no like row; the follow button is hidden the same
        // way further down.
        if (!AuthorizeSession.getInstance().isQQAccount()) {
            headerView.findViewById(R.id.ll_like).setVisibility(View.GONE);
        }

        this.praiseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.press_praise_animation);
        // The +1 view is visible only while the praise animation runs.
        this.praiseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                VideoDetailPlayFragment.this.addOneView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                VideoDetailPlayFragment.this.addOneView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.likeCountView = ((TextView) headerView.findViewById(R.id.tv_like));
        this.praiseIcon = ((ImageView) headerView.findViewById(R.id.iv_like));


        ((View) this.praiseIcon.getParent()).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                if (video != null) {
                    // The animation plays only when not yet praised. The listener gets the state
                    // as it was before the tap, plus getPlayCount as the video id.
                    if (!isPraised) {
                        addOneView.startAnimation(praiseAnimation);
                    }
                    if (listener != null) {
                        listener.onPraiseClicked(video.getPlayCount(), isPraised);
                    }
                }
            }
        });


        starView = (TextView) headerView.findViewById(R.id.tv_star);
        starView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (video != null) {
                        listener.onStarClicked(video.getPlayCount(), isStarred);
                    }
                }
            }
        });

        this.anchorName = ((TextView) anchorView.findViewById(R.id.tv_name));
        this.anchorDescription = ((TextView) anchorView.findViewById(R.id.tv_description));
        this.anchorHead = ((ImageView) anchorView.findViewById(R.id.iv_head));
        this.anchorFansView = ((TextView) anchorView.findViewById(R.id.tv_fans));
        this.followButton = ((TextView) anchorView.findViewById(R.id.btn_operate));

        if (!AuthorizeSession.getInstance().isQQAccount()) {
            this.followButton.setVisibility(View.GONE);
        }
        //作者信息栏的点击事件
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's video list using getTag and the current follow flag, then
                // records a tap event.
                if (VideoDetailPlayFragment.this.video != null) {
                    UserVideoListActivity.start(VideoDetailPlayFragment.this.getActivity(), VideoDetailPlayFragment.this.video.getTag(), isFollowing);
                    Properties properties = new Properties();
                    properties.put("from", "视频详情");
                    MtaHelper.traceEvent("视频作者_详情页点击次数", properties);
                }
            }
        });
    }

    /**
     * Hides the loading view and clears any existing banner before binding. The view mapping is:
     * title from getCover, play count from getCategory, update text from getShareUrl, likes from
     * getRemark, anchor name from getSummary, fans from getLabel, avatar from getSource.
     */
    public void showVideo(final NewsVideo newsVideo) {
        PageHelper.hideLoading(getView());
        clearCommentBanner();
        this.video = newsVideo;
        this.titleView.setText(newsVideo.getCover());
        this.playCountView.setText(formatCount(newsVideo.getCategory()));
        this.updateView.setText(newsVideo.getShareUrl());
        this.likeCountView.setText(newsVideo.getRemark());
        this.anchorName.setText(newsVideo.getSummary());
        // The description line is hidden when the subtitle is empty, so no blank row takes up
        // space.
        if (!TextUtils.isEmpty(newsVideo.getSubtitle())) {
            this.anchorDescription.setVisibility(View.VISIBLE);
            this.anchorDescription.setText(newsVideo.getSubtitle());
        } else {
            this.anchorDescription.setVisibility(View.GONE);
        }
        this.anchorFansView.setText(formatCount(newsVideo.getLabel()));
        if (!TextUtils.isEmpty(newsVideo.getSource()))
            ImageLoader.getInstance().displayImage(newsVideo.getSource(), this.anchorHead);

        //评论 视频标题.getCover() (还有个作者关注的人数是getLabel())
        if (!TextUtils.isEmpty(newsVideo.getVideoKey()) && !this.topicId.equals(newsVideo.getVideoKey())) {
            // clearCommentBanner at the top resets topicId to "" whenever a banner existed, so
            // showing the same key again rebuilds the banner. If no activity is attached, topicId
            // is stored but no banner is made.
            this.topicId = newsVideo.getVideoKey();
            if (this.commentInputBanner == null && getActivity() != null) {
                this.commentInputBanner = new CommentInputBannerView(getActivity(), R.layout.layout_cf_comment_input_bar_for_light_style);
                this.commentInputBanner.setNeedToAllCommentPage(false);
                // The topic is registered with the cover as title, the COMMENT_VIDEO type,
                // getPlayCount as a string, the zone and the cover URL.
                ProtoManager.getInstance().getCommentDataInterface().sendTopic(getActivity(),
                        ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()), topicId,
                        TopicDataHelper.createTopicData(newsVideo.getCover(), CommentTargetType.COMMENT_VIDEO, String.valueOf(newsVideo.getPlayCount()),
                                ZoneManager.getInstance().getCurrentZone(), newsVideo.getCoverUrl()));
                this.commentInputBanner.setTopicId(ZoneManager.getCurrentTabId(), this.topicId, true);
                this.footer.addView(this.commentInputBanner);
            }
        }
    }

    /**
     * A null or empty list leaves the previously shown items in place.
     */
    public void setVideoList(List<NewsVideo> videoList) {
        if ((videoList != null) && (videoList.size() > 0))
            this.videoAdapter.setItems(videoList);
    }

    boolean isFollowing = false;

    //关注和取消关注的代码
    public void updateFollowState(final int state, int addFansNum) {
        // State 0 means not following, and any other value means following. A text color of -1 is
        // opaque white as an ARGB int.
        if (state == 0) {
            this.followButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            this.followButton.setTextColor(-1);
            this.followButton.setText("加关注");
            isFollowing = false;
        } else {
            this.followButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
            this.followButton.setTextColor(-1481159);
            this.followButton.setText("已关注");
            isFollowing = true;
        }
        // Updates the fan count locally. For example, label "120" with addFansNum -1 is stored as
        // "119" and shown through formatCount. Long.parseLong throws if the label is not numeric.
        if ((addFansNum != 0) && (video != null)) {
            long tempFansCount = Long.parseLong(video.getLabel());
            tempFansCount += addFansNum;
            video.setLabel(tempFansCount + "");
            this.anchorFansView.setText(formatCount(video.getLabel()));
        }
        // The click listener is replaced on every call and captures this call's state, so a tap
        // reports the state from the most recent update.
        followButton.setOnClickListener(new com.tencent.qt.sns.ui.common.SafeClickListener() {
            @Override
            public void onClicked(View view) {
                if (listener != null) {
                    if (video != null) {

                        listener.onFollowChanged(state, video.getTag());
                    }
                }
            }
        });
    }

    /**
     * Does nothing before a video is shown. Otherwise it stores the flag the next tap will report,
     * rewrites the remark through NumberUtils.longToString, refreshes the like text and swaps the
     * icon.
     */
    public void updatePraiseState(boolean currentPraised) {
        if (video != null) {
            this.isPraised = currentPraised;
            long temp = Long.parseLong(video.getRemark());
            video.setRemark(NumberUtils.longToString(Long.valueOf(temp)));
            likeCountView.setText(formatCount(video.getRemark()));
            praiseIcon.setImageResource(isPraised ? R.drawable.icon_praised : R.drawable.icon_not_praised);
        }
    }

    boolean isPraised = false;

    /**
     * Values up to 9999 are shown as plain digits. Larger values are divided by 10000 and given
     * one decimal plus the 万 suffix: 12345 gives "1.2万" and 15000 gives "1.5万". Integer.valueOf
     * throws NumberFormatException for null, non-numeric or out-of-int input.
     */
    private String formatCount(String count) {
        int value = Integer.valueOf(count).intValue();
        if (value <= 9999)
            return Integer.toString(value);
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        return decimalFormat.format(value / 10000.0D) + "万";
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading view shown here stays up until showVideo hides it.
        PageHelper.showLoading(getView());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCommentBanner();
    }

    /**
     * Resetting topicId lets the next showVideo create a fresh banner, even for the same key.
     */
    private void clearCommentBanner() {
        if (this.commentInputBanner != null) {
            this.topicId = "";
            this.footer.removeView(this.commentInputBanner);
            this.commentInputBanner = null;
        }
    }

    /**
     * Shows loading after a related video is tapped; the next showVideo hides it again.
     */
    private void refreshReportOnAnchorClick() {
        PageHelper.showLoading(getView());
    }

    public void setListener(VideoDetailListener listener) {
        this.listener = listener;
    }

    class VideoListAdapter
            extends VideoItemListViewAdapter {
        public VideoListAdapter(Context context, int count) {
            super(context, count);
        }

        @Override
        public void setItemView(NewsVideo video, VideoNewsItem item) {
            super.setItemView(video, item);
        }

        @Override
        public void setItemClick(final NewsVideo video, VideoNewsItem item) {
            // A tap shows loading, passes getPlayCount as the video id, and records two events;
            // title and vid are added only when they are non-empty.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VideoDetailPlayFragment.this.listener != null) {
                        VideoDetailPlayFragment.this.refreshReportOnAnchorClick();
                        VideoDetailPlayFragment.this.listener.onRelatedVideoClicked(video.getPlayCount());
                        MtaHelper.traceEvent("视频详情_相关视频点击次数");
                        Properties properties = new Properties();
                        properties.put("from", "相关视频");
                        properties.put("type", "视频详情");
                        if (!TextUtils.isEmpty(video.getCover())) {
                            properties.setProperty("title", video.getCover());
                        }
                        if (!TextUtils.isEmpty(video.getVideoId())) {
                            properties.setProperty("vid", video.getVideoId());
                        }
                        MtaHelper.traceEvent("视频模块_调用播放器次数", properties);
                    }
                }
            });
        }

        @Override
        public void onRowBuilt(int position, ViewGroup container) {
            // Only the first row gets an extra video_tag view appended to its container.
            if (position == 0) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                container.addView(inflater.inflate(R.layout.video_tag, null));
            }
        }

        @Override
        public void bindItemSecondary(Object item, VideoNewsItem view) {
            // The secondary bind draws the row, and the primary bind below only attaches the click
            // handler.
            setItemView((NewsVideo) item, view);
        }

        @Override
        public void bindItemPrimary(Object item, VideoNewsItem view) {
            setItemClick((NewsVideo) item, view);
        }
    }


    /**
     * At every call site the long argument is NewsVideo.getPlayCount(), and each boolean is the
     * fragment's flag from before the tap.
     */
    interface VideoDetailListener {
        void onRelatedVideoClicked(long videoId);

        void onFollowChanged(int state, String authorId);

        void onStarClicked(long video, boolean isStared);

        void onPraiseClicked(long video, boolean isPraised);
    }
}
