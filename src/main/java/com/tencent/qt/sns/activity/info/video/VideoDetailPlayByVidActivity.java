/*
 * Shows a video-on-demand detail page for a vid passed through the intent, with an info header and
 * an optional comment section below the player that MediaPlayerActivity provides. launch packs the
 * extras; readIntent reads them back and derives topicId from the vid. initContentView depends on
 * that value: it always adds the info header, and adds the comment list and input banner only when
 * topicId is non-empty. Comments are fetched through ServiceCenter into the shared partOfPageViews
 * list. A delayed refreshRunnable then hands that list to commentAdapter, and a
 * PostCommentSuccEvent for the same topic starts another fetch.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.activity.info.comment.VideoJumpInfo;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.player.PlayerManager;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.input.PostCommentSuccEvent;
import com.tencent.wegame.comment.view.CommentInputBannerView;
import com.tencent.wegame.common.servicecenter.ServiceCallback;
import com.tencent.wegame.common.servicecenter.ServiceCenter;
import com.tencent.wegame.common.thread.MainLooper;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class VideoDetailPlayByVidActivity extends MediaPlayerActivity {
    private String createTime;
    private String playCount;
    private String topicId;
    @InjectView(viewId = R.id.list)
    protected LinearLayout listLayout;
    private CommentSectionViewAdapter commentAdapter;
    private List<View> partOfPageViews = new ArrayList();
    private CommentInputBannerView commentInputBanner;

    /**
     * The extra keys must match what readIntent and the superclass read back; createTime and
     * playCount are read at the end of readIntent. The share URL is always empty, and the type is
     * the VOD ordinal.
     */
    public static void launch(Context context, String vid, String title, String imageUrl, String createTime, String playCount) {
        Intent intent = new Intent(context, VideoDetailPlayByVidActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("videoTitle", title);
        intent.putExtra("videoImgUrl", imageUrl);
        intent.putExtra("videoType", PlayerManager.VideoType.VIDEO_TYPE_VOD.ordinal());
        intent.putExtra("shareUrl", "");
        intent.putExtra("createTime", createTime);
        intent.putExtra("playCount", playCount);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail_ex;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Sets the inherited from field to this page's fixed label.
        this.from = "视频详情页";
        VideoInfoViewAdapter adapter = new VideoInfoViewAdapter(this);
        // The getters map null fields to an empty string to keep the Data contract's NonNull
        // promise; an empty count is later shown as "0".
        adapter.setData(new VideoInfoViewAdapter.Data() {
            @NonNull
            @Override
            public String getTitle() {
                return videoTitle == null ? "" : videoTitle;
            }

            @NonNull
            @Override
            public String getPlayCount() {
                return playCount == null ? "" : playCount;
            }

            @NonNull
            @Override
            public String getUpdateTime() {
                return createTime == null ? "" : createTime;
            }
        });
        this.listLayout.addView(adapter.createView(null, true));
        // topicId is set only when the vid was non-empty, so a page without a vid gets no comments
        // or input banner.
        if (!TextUtils.isEmpty(this.topicId))
            addCommentSection();


    }

    /**
     * The adapter's view is added to listLayout before loading starts, so a refresh always has a
     * list to fill. sendTopic registers the topic with the title, a jump-info JSON built from vid,
     * createTime and playCount, the current zone and the image. The banner goes on layoutRoot, not
     * in the list.
     */
    protected void addCommentSection() {
        commentAdapter = new CommentSectionViewAdapter(this);
        listLayout.addView(this.commentAdapter.createView(null, true));
        loadPartOfPageComments(topicId);
        this.commentInputBanner = new CommentInputBannerView(this, R.layout.layout_cf_comment_input_bar_for_light_style);
        this.commentInputBanner.setNeedToAllCommentPage(false);
        ProtoManager.getInstance().getCommentDataInterface().sendTopic(this,
                ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()), this.topicId,
                TopicDataHelper.createTopicData(this.videoTitle, CommentTargetType.COMMENT_VIDEO_DETAIL, new VideoJumpInfo(this.vid, this.createTime, this.playCount).toJson(),
                        ZoneManager.getInstance().getCurrentZone(), this.videoImageUrl));
        this.commentInputBanner.setTopicId(ZoneManager.getCurrentTabId(), this.topicId, true);
        this.layoutRoot.addView(this.commentInputBanner);
    }


    @Override
    protected void readIntent() {
        super.readIntent();
        // For example, vid "abc" gives topicId "vid_abc"; an empty vid leaves topicId null.
        if (!TextUtils.isEmpty(this.vid))
            this.topicId = String.format("%s_%s", "vid", vid);
        this.createTime = getIntent().getStringExtra("createTime");
        this.playCount = getIntent().getStringExtra("playCount");
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops any pending refresh so that it cannot touch commentAdapter after the activity is
        // gone.
        MainLooper.getInstance().removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    protected boolean needsEventBus() {
        // Registers the activity on the event bus so that onNewCommentPublishedEvent is delivered.
        return true;
    }

    @Subscribe
    public void onNewCommentPublishedEvent(PostCommentSuccEvent event) {
        TLog.d(this.logTag, "onNewCommentPublishedEvent topicId:" + event.topicId);
        // Reloads only for this page's topic. When topicId is null, equals returns false, so
        // nothing reloads.
        if (event.topicId.equals(this.topicId))
            loadPartOfPageComments(this.topicId);
    }

    /**
     * The request map carries the activity as context, the topic, and the current tab id as the
     * app id.
     */
    private void loadPartOfPageComments(String topicId) {
        HashMap map = new HashMap();
        map.put("req_key_context", this);
        map.put("req_key_topicid", topicId);
        map.put("req_key_appid", ZoneManager.getCurrentTabId());
        ServiceCenter.getInstance().callService("service_comment_get_partofpage_comment", map, new ServiceCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCallback(ServiceCallback.ServiceState state, Object result) {
                TLog.d("zoey", "onCallback state:" + state);
                // Results are ignored if the activity is finishing or destroyed, the call failed,
                // or there is no result.
                if (!isFinishingOrDestroyed() && (state == ServiceCallback.ServiceState.SUCCESS) && (result != null)) {
                    // The result is cast to a Map whose list of ready-made comment views sits
                    // under this key.
                    List list = (List) ((Map) result).get("resp_key_partofpage_view");
                    // Clearing first means a missing or empty list leaves the section empty
                    // instead of showing stale views.
                    partOfPageViews.clear();
                    if (!CollectionUtils.isEmpty(list))
                        partOfPageViews.addAll(list);
                    // Cancelling and reposting debounces the refresh: after several callbacks
                    // within 500 ms, only the last post runs.
                    MainLooper.getInstance().removeCallbacks(refreshRunnable);
                    MainLooper.getInstance().postDelayed(refreshRunnable, 500L);
                }
            }
        });
    }

    /**
     * Runs on the main looper and passes the same shared list instance to commentAdapter.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            commentAdapter.setComments(partOfPageViews);
        }
    };
}
