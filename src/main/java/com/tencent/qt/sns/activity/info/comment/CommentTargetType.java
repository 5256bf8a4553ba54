/*
 * Maps the target-type string of a comment topic to a constant, each paired with a JumpTarget
 * strategy that opens the screen for that target. Callers look a constant up with build and then
 * call jump with the topic data, which delegates to the constant's strategy. Each type-specific
 * strategy first runs JumpTargetAdapter's check that jump info exists and belongs to the current
 * zone. It then reads the target value from that jump info and launches the matching activity or
 * service only when the value is non-empty.
 */
package com.tencent.qt.sns.activity.info.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.EnumTranslation;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.sns.activity.collector.CollectorSeriesActivity;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.DescribeImgGallaryActivity;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.video.VideoAlbumDetailActivity;
import com.tencent.qt.sns.activity.info.video.VideoDetailPlayActivity;
import com.tencent.qt.sns.activity.info.video.VideoDetailPlayByVidActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiDetailActivity;
import com.tencent.qt.sns.shortvideo.NewsShortVideo;
import com.tencent.qt.sns.shortvideo.NewsVideoListService;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.GameType;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.TopicData;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论目标类型
 */
public enum CommentTargetType {
    /**
     * No custom strategy is given, so the constructor assigns a plain JumpTargetAdapter: jump
     * shows a toast on missing info or zone mismatch and otherwise opens nothing.
     */
    COMMENT_UNKNOWN("unknown"),
    COMMENT_PICTURE("pic", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            // super.tryJump returns true only when jump info exists and matches the current zone,
            // so the jumpInfo fetched again below is non-null.
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                String title = TopicDataHelper.getTitle(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    // Title and comment content are turned from null into empty strings before
                    // launch, and the zone id from the jump info is forwarded.
                    DescribeImgGallaryActivity.startFromId(context, StringUtil.nullToEmpty(title), jumpInfo.getTargetValue(), StringUtil.nullToEmpty(content), jumpInfo.getZoneId());
                    return true;
                }
            }
            return false;
        }
    }),
    COMMENT_SHORT_VIDEO("shortVideo", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                String title = TopicDataHelper.getTitle(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    // The target value is JSON in ShortVideoJumpInfo's format; if it fails to
                    // parse, parse returns an instance with empty fields and the video below is
                    // built from those.
                    ShortVideoJumpInfo info = ShortVideoJumpInfo.parse(jumpInfo.getTargetValue());
                    // The service receives a one-item list made from the parsed fields plus the
                    // topic's title and picture URL.
                    List<ShortVideo> list = new ArrayList<>();
                    NewsShortVideo video = new NewsShortVideo();
                    video.setId(info.getId());
                    video.setVid(info.getVid());
                    video.setAuthor(info.getAuthor());
                    video.setCreateDate(info.getCreateDate());
                    video.setTitle(title);
                    video.setImgUrl(TopicDataHelper.getPicUrl(topicData));
                    list.add(video);
                    NewsVideoListService.start(context, "1", list, true);
                    return true;
                }
            }
            return false;
        }
    }),
    COMMENT_VIDEO("video", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    // The target value is read as a decimal video id via Long.valueOf.
                    VideoDetailPlayActivity.start(context, Long.valueOf(jumpInfo.getTargetValue()));
                    return true;
                }
            }
            return false;
        }
    }),
    COMMENT_VIDEO_DETAIL("videoDetail", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                String title = TopicDataHelper.getTitle(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    // Here the target value is JSON in VideoJumpInfo's format carrying vid, create
                    // date and play count; title and picture come from the topic instead.
                    VideoJumpInfo info = VideoJumpInfo.parse(jumpInfo.getTargetValue());
                    VideoDetailPlayByVidActivity.launch(context, info.getVid()
                            , title
                            , TopicDataHelper.getPicUrl(topicData)
                            , info.getCreateDate()
                            , info.getPlayCount());
                    return true;
                }
            }
            return false;
        }
    }),
    COMMENT_NEWS("news", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    // For news the target value is used directly as the page URL.
                    WebUtils.openWebPageUrl(context, jumpInfo.getTargetValue());
                    return true;
                }
            }
            return false;
        }
    }),
    COMMENT_ALBUM("album", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    // The album id is the target value; the second argument is null and the source
                    // is marked as a comment notification.
                    VideoAlbumDetailActivity.start(context, jumpInfo.getTargetValue(), null, VideoAlbumDetailActivity.Source.COMMENT_NOTIFY);
                    return true;
                }
            }
            return false;
        }
    }),

    COMMENT_WEAPON("weapon", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    // The weapon id is the target value; the fixed string is the source label
                    // passed to the wiki screen.
                    MobileWeaponWikiDetailActivity.start(context, jumpInfo.getTargetValue(), "评论通知");
                    return true;
                }
            }
            return false;
        }
    }),

    COMMENT_SERIES("series", new JumpTargetAdapter() {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            if (super.tryJump(context, content, topicData)) {
                TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
                if (!TextUtils.isEmpty(jumpInfo.getTargetValue())) {
                    CollectorSeriesActivity.start(context, jumpInfo.getTargetValue());
                    return true;
                }
            }
            return false;
        }
    })

    ;

    /**
     * Each constant's string differs from the others, so build matches at most one constant.
     */
    private final @NonNull
    String mValue;
    /**
     * Never null after construction, because a null strategy is replaced with the default adapter.
     */
    private final @NonNull
    JumpTarget jumpTarget;

    /**
     * Passing null for tryJumpTarget selects JumpTargetAdapter, whose zone check alone then
     * decides what the user sees.
     */
    CommentTargetType(@NonNull String value, JumpTarget tryJumpTarget) {
        this.mValue = value;
        if (tryJumpTarget == null) {
            tryJumpTarget = new JumpTargetAdapter();
        }
        this.jumpTarget = tryJumpTarget;
    }

    CommentTargetType(@NonNull String value) {
        this(value, null);
    }

    public @NonNull String getValue() {
        return mValue;
    }

    /**
     * The boolean from tryJump is discarded, so callers cannot tell whether a screen opened.
     */
    public void jump(Context context, String content, TopicData topicData) {
        jumpTarget.tryJump(context, content, topicData);
    }

    /**
     * Linear search over values() with case-sensitive equals: "video" gives COMMENT_VIDEO, while
     * "Video", an unrecognised string or null all give COMMENT_UNKNOWN, so the result is never
     * null.
     */
    public static @NonNull
    CommentTargetType build(String value) {
        for (CommentTargetType type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return COMMENT_UNKNOWN;
    }

    /**
     * Strategy for opening a comment's target; true means the checks passed and, for the
     * type-specific strategies, that a screen was launched.
     */
    public interface JumpTarget {
        /**
         * return true is jump success
         */
        boolean tryJump(Context context, String content, TopicData topicData);
    }

    /**
     * Default strategy and base class for the type-specific strategies; it validates and launches
     * nothing. It returns true when jump info is present and its zone id equals the current zone,
     * otherwise it shows a toast and returns false.
     */
    public static class JumpTargetAdapter implements JumpTarget {
        @Override
        public boolean tryJump(Context context, String content, TopicData topicData) {
            TopicDataHelper.TopicJumpInfo jumpInfo = TopicDataHelper.getJumpInfo(topicData);
            if (jumpInfo == null) {
                UIUtil.showToast(context, "暂不支持查看", false);
            } else if (ZoneManager.getInstance().getCurrentZone() != jumpInfo.getZoneId()) {
                // The zone id is looked up as a GameType with a null default; a known type fills
                // both placeholders with its description, while an unknown id gets the generic
                // toast.
                GameType gameType = EnumTranslation.fromValueOrDefault(GameType.class, Integer.valueOf(jumpInfo.getZoneId()), null);
                if (gameType != null) {
                    UIUtil.showToast(context, String.format("当前专区无法查看%s的原文，请先切换到%s！", gameType.getDesc(), gameType.getDesc()), false);
                } else {
                    UIUtil.showToast(context, "暂不支持查看", false);
                }
            } else {
                return true;
            }
            return false;
        }
    }
}
