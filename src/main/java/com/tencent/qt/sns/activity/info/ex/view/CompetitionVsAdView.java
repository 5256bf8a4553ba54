/*
 * Shows one match as a two-team VS card. Construction inflates the layout into this view and binds
 * the annotated fields. setData then fills in logos, names and a reformatted start time, and wires
 * up the action button. A click opens a chat room or a live video player depending on the match's
 * entry type, and the video path reports two analytics events. showContent and hideContent hide or
 * reveal the card body together with its divider.
 */
package com.tencent.qt.sns.activity.info.ex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.chatroom.ChatRoomActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.sns.player.PlayerManager;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 赛事资讯的VS广告
 */
public class CompetitionVsAdView extends LinearLayout {

    /**
     * Fields tagged InjectView stay null until initView has run InjectUtil.injectViews over the
     * inflated layout.
     */
    @InjectView(viewId = R.id.icon_a)
    public RoundedImageView iconA;
    @InjectView(viewId = R.id.icon_b)
    public RoundedImageView iconB;

    @InjectView(viewId = R.id.tv_name_a)
    public TextView nameA;
    @InjectView(viewId = R.id.tv_name_b)
    public TextView nameB;

    @InjectView(viewId = R.id.tv_score)
    public TextView score;
    @InjectView(viewId = R.id.btn_action)
    public Button actionButton;
    @InjectView(viewId = R.id.btn_action_b)
    public Button actionButtonB;

    @InjectView(viewId = R.id.tv_competition_name)
    public TextView competitionName;

    @InjectView(viewId = R.id.tv_join_num)
    public TextView joinNum;

    @InjectView(viewId = R.id.divider)
    public View divider;

    /**
     * Private; it is reached only through showContent and hideContent.
     */
    @InjectView(viewId = R.id.content_view)
    private LinearLayout contentView;
    /**
     * Both constructors run initView, so a view built in code and one inflated from XML get the
     * same child views.
     */
    public CompetitionVsAdView(Context context) {
        super(context);
        initView();
    }

    public CompetitionVsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * inflate attaches guess_game_item_new as children of this LinearLayout. Injection comes after
     * it so the ids exist to be bound.
     */
    private void initView() {
        this.inflate(getContext(), R.layout.guess_game_item_new, this);
        InjectUtil.injectViews(this, this);
    }


    public void setData(final Competition competition) {
        // A match missing either team is ignored, and the view keeps whatever it showed before.
        if (competition == null || competition.teamA == null || competition.teamB == null) {
            return;
        }

        // Any runtime failure below is caught and printed. That leaves the card partly filled and
        // possibly without the click listener.
        try {
            TGPImageLoader.displayImage(competition.teamA.logoUrl, iconA, R.drawable.image_default_icon);
            TGPImageLoader.displayImage(competition.teamB.logoUrl, iconB, R.drawable.image_default_icon);

            nameA.setText(competition.teamA.name);
            nameB.setText(competition.teamB.name);

            String dateTitle = "";
            // Parses the start time as yyyy-MM-dd HH:mm and reprints it with an unpadded month, a
            // two-digit day and the time. On ParseException, dateTitle stays empty and the line
            // shows two spaces followed by the title. A null startTime throws
            // NullPointerException, which only the outer catch handles.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = sdf.parse(competition.startTime);
                sdf = new SimpleDateFormat("M月dd日 HH:mm");
                dateTitle = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            score.setText("VS");
            competitionName.setText(dateTitle + "  " + competition.title);
            // Fixed state for a live card: the participant count and the second button are hidden,
            // the main button gets the live label and the orange background, and the score slot
            // reads VS.
            joinNum.setVisibility(View.GONE);
            actionButtonB.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("直播中");
            actionButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat-room matches open the room by roomId. Otherwise a non-empty liveVid
                    // starts live playback, and if neither applies the click does nothing.
                    if (competition.entryType == Competition.ENTRY_TYPE_CHAT_ROOM) {
                        ChatRoomActivity.start(getContext(), competition.roomId, "专题Banner");
                    } else if (!TextUtils.isEmpty(competition.liveVid)) {
                        PlayerManager.VideoType videoType = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
                        MediaPlayerActivity.startVideoWithInfo(getContext(),
                                competition.liveVid, videoType, competition.title, competition.coverUrl, "");
                        reportLiveWatch(competition);
                        // 视频Vid调用播放器打点
                        Properties properties = new Properties();
                        properties.put("from", "赛事专题");
                        properties.put("type","直播");
                        // Properties rejects null values, so title is added only when present;
                        // liveVid is already known to be non-empty here.
                        if(!TextUtils.isEmpty(competition.title))
                        {
                            properties.setProperty("title", competition.title);
                        }
                        properties.setProperty("vid", competition.liveVid);
                        MtaHelper.traceEvent("视频模块_调用播放器次数", properties);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the live-watch event. A null title makes setProperty throw, which is caught, so this
     * event is skipped while playback has already started.
     */
    private void reportLiveWatch(Competition competition) {
        Properties properties = new Properties();
        try {
            properties.setProperty("vid", competition.liveVid);
            properties.setProperty("title", competition.title);
            properties.setProperty("from", "从直播框进入");
            MtaHelper.traceEvent("专题_直播观看次数", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body and the divider always change visibility together.
     */
    public void showContent() {
        contentView.setVisibility(VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    public void hideContent() {
        contentView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }
}
