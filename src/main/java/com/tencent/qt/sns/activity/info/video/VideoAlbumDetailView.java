/*
 * Lays out a video album screen: a header with the album's description, total plays, video count,
 * title and cover, a list of the album's videos, and a comment banner for the video being shown.
 * The constructor inflates the layout, injects the views and configures them, and the screen
 * starts in the empty state. setDetail fills the header and the list adapter, then resizes the
 * list to fit every row. setData shows one video, highlights it in the list, and replaces the
 * comment banner only when the video's key changes. The special id set here is shared with the
 * adapter and with the topic data.
 */
package com.tencent.qt.sns.activity.info.video;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.component.views.ExpandableTextView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.view.CommentInputBannerView;

import java.util.List;

public class VideoAlbumDetailView extends LinearLayout {
    @InjectView(viewId = R.id.listView)
    private QTListView listView;
    private VideoAlbumDetailActivity activity = null;
    private VideoAlbumDetailAdapter adapter;
    private VideoAlbumDetail detail;

    @InjectView(viewId = R.id.tv_video_desc)
    private ExpandableTextView descText;
    @InjectView(viewId = R.id.tv_video_paly_num)
    private TextView playNumText;
    @InjectView(viewId = R.id.tv_video_paly_count)
    private TextView playCountText;
    @InjectView(viewId = R.id.tv_video_title)
    private TextView titleText;
    @InjectView(viewId = R.id.video_content_bottom)
    private ViewGroup bottomContainer;

    @InjectView(viewId = R.id.newsVideoInfoView)
    private NewsVideoInfoView videoInfoView;
    @InjectView(viewId = R.id.layout_detial_empty)
    private View emptyLayout;
    @InjectView(viewId = R.id.layout_video_detail_content)
    private View contentLayout;
    @InjectView(viewId = R.id.tv_layout_empty)
    private TextView emptyText;
    @InjectView(viewId = R.id.imageView)
    private RoundedImageView coverImage;

    @InjectView(viewId = R.id.btn_goToAllVideo)
    View goToAllVideoButton;
    @InjectView(viewId = R.id.btn_goToAllVideo2)
    View goToAllVideo2Button;

    private CommentInputBannerView commentBanner;
    /**
     * commentTopicId holds the key of the video whose banner is attached, or null when no banner
     * is attached.
     */
    private String commentTopicId = null, specialId;

    public VideoAlbumDetailView(VideoAlbumDetailActivity activity) {
        super(activity);
        this.activity = activity;
        this.adapter = new VideoAlbumDetailAdapter();
        this.adapter.setActivity(activity);
        // Inflation must come before injectViews, and injection must come before initViews, which
        // dereferences the injected fields.
        LayoutInflater.from(activity).inflate(R.layout.activity_cf_vdeio_album_detail, this);
        InjectUtil.injectViews(this, this);

        initViews();
        // detail is still null at this point, so this call shows the empty layout.
        setEmptyMessage();
    }

    public void setEmptyText(String emptyTitle) {
        if (emptyText != null) {
            emptyText.setText(emptyTitle);
        }
    }

    /**
     * Also forwards the id to the adapter; without it, taps on list rows open nothing.
     */
    public void setSpeciadId(String specialId) {
        this.specialId = specialId;
        this.adapter.setSpecialId(specialId);
    }

    public VideoAlbumDetail getDetail() {
        return detail;
    }

    /**
     * A null detail is stored but leaves every view as it was.
     */
    public void setDetail(VideoAlbumDetail detail) {
        this.detail = detail;
        if (detail != null) {
            showDetailContent();
            descText.setText(detail.desc);
            String playCountStr = detail.playNum;
            try {
                // A numeric value is formatted by NewsUtils.formatCount. A non-numeric or null
                // value makes parseLong throw, and the raw string is kept.
                long number = Long.parseLong(detail.playNum);
                playCountStr = NewsUtils.formatCount(number);
            } catch (Exception e) {
            }

            // The count is wrapped in a font tag so only the number takes the highlight color.
            playNumText.setText(Html.fromHtml("总播放量：<font color='#EA5D31'>"
                    + playCountStr
                    + "</font>"));

            playCountText.setText(Html.fromHtml("总视频数：<font color='#EA5D31'>"
                    + detail.videoNum
                    + "</font>"));
            titleText.setText(detail.name);
            TGPImageLoader.displayImage(detail.imageUrl, coverImage, R.drawable.image_default_icon);

            List<NewsVideo> videos = detail.videos;
            adapter.setData(videos);
            // Must run after setData so the height uses the new item count.
            setListViewHeightBasedOnChildren(listView);
        }
    }

    private void initViews() {
        this.videoInfoView.setActivity(this.activity);
        this.descText.setButtonGoneWhileCollapsed(false);
        this.listView.setPullLoadEnable(false);
        this.listView.setPullRefreshEnable(false);
        this.listView.setAdapter(adapter);
    }

    /**
     * With no detail, only the empty layout is made visible; the content layout is left as it is.
     */
    public void setEmptyMessage() {
        if (emptyLayout != null) {
            if (detail != null) {
                showDetailContent();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showDetailContent() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Measures rows only until one gives a positive height, then uses that height for every row,
     * so all rows are assumed equal. For example, 4 rows of 100 px with a 2 px divider give 400 +
     * 2 × 3 = 406 px. Rows come from the adapter field, not from the passed list's own adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = adapter;
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int childViewHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (childViewHeight < 1) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so the row reports its
                // natural size.
                listItem.measure(0, 0);
                childViewHeight = listItem.getMeasuredHeight();
            }

            totalHeight += childViewHeight;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence the count minus one, clamped at zero for an empty
        // list.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * The video must be non-null; its getPlayCount value becomes the highlighted id in the list.
     */
    public void setData(NewsVideo v) {
        if (this.videoInfoView != null) {
            this.videoInfoView.setNewsVedio(v);
        }

        this.adapter.setSelectedVideoId(v.getPlayCount());

        // There are three cases. No key removes any banner. The same key as the attached banner
        // keeps it without sending the topic again. A new key replaces the banner.
        if (TextUtils.isEmpty(v.getVideoKey())) {
            removeCommentBanner();
            commentTopicId = null;
        } else if (v.getVideoKey().equals(commentTopicId)) {
        } else {
            removeCommentBanner();
            String topicId = v.getVideoKey();
            commentBanner = new CommentInputBannerView(activity, R.layout.layout_cf_comment_input_bar_for_light_style);
            commentBanner.setNeedToAllCommentPage(false);

            // The topic is sent with the tab id for the current zone and with topic data built
            // from the video's getCover value, the album target type and the special id. This
            // happens before the banner is bound to the same topic id.
            ProtoManager.getInstance().getCommentDataInterface().sendTopic(activity,
                    ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()),
                    topicId,
                    TopicDataHelper.createTopicData(v.getCover(), CommentTargetType.COMMENT_ALBUM, specialId, ZoneManager.getInstance().getCurrentZone()));

            commentBanner.setTopicId(ZoneManager.getCurrentTabId(), topicId, true);
            bottomContainer.addView(commentBanner);
            // Remembered so that setting the same video again does not add a second banner.
            commentTopicId = topicId;
        }
    }

    /**
     * Errors from removing the view are ignored, and the field is cleared in every case, so a
     * later call never tries to remove the same banner again.
     */
    private void removeCommentBanner() {
        try {
            if (commentBanner != null) {
                bottomContainer.removeView(commentBanner);
            }
        } catch (Exception e) {
        }
        commentBanner = null;
    }
}
