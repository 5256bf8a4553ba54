/*
 * List adapter that mixes two row layouts, season rows and topic rows. getView picks a builder
 * from getItemViewType: competitions with viewType 1 get the season layout, and all others,
 * including null, get the topic layout. Season rows use a small hand-filled holder. Topic rows use
 * the annotation-driven CompetitionItemViewHolder, filled by the static bindCompetition, which
 * other screens can call with their own holders. Both builders reuse recycled views through the
 * view's tag, so binding must reset any state a previous row left behind.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.CompetitionGuessActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.SeasonGuessActivity;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.chatroom.ChatRoomActivity;
import com.tencent.qt.sns.ui.common.util.TimeAnalysisTool;
import com.tencent.sns.player.PlayerManager;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class CompetitionListItemAdapter extends BaseAdapter {

    Activity activity;
    private String fromSource;
    List<Competition> competitions;

    /**
     * fromSource goes into each new topic-row holder and ends up as the "from" analytics property.
     */
    public CompetitionListItemAdapter(Activity activity, String fromSource) {
        this.activity = activity;
        this.fromSource = fromSource;
    }

    /**
     * Keeps the given list object itself rather than a copy, so later changes to it show up only
     * after another notify.
     */
    public void setCompetitions(List<Competition> competitions) {
        this.competitions = competitions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return competitions == null ? 0 : competitions.size();
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range index, so row-type
     * checks and binding tolerate stale positions.
     */
    public Competition getCompetition(int index) {
        return competitions != null && index >= 0 && index < competitions.size() ? competitions.get(index) : null;
    }

    @Override
    public Object getItem(int i) {
        return getCompetition(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two types keep recycled views with matching layouts: type 0 for season rows and type 1 for
     * topic rows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Competition competition = getCompetition(position);
        // A null competition maps to type 1, the topic layout, whose binder returns early on null.
        return competition != null && competition.viewType == 1 ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Competition competition = getCompetition(i);

        switch (getItemViewType(i)) {
        case 0:// 赛季赛
            view = getSeasonView(activity, view, competition);
            break;
        case 1:// 专题
            // The null holder is filled in by getCompetitionView, from a new instance or from the
            // recycled view's tag.
            view = getCompetitionView(null, activity, view, competition, fromSource);
            break;
        default:
            break;
        }

        return view;
    }

    /**
     * On a recycled view the holder comes from its tag. When competition is null, the old texts
     * and image stay. The click listener is replaced on each bind, so it always refers to the
     * current row's competition.
     */
    public View getSeasonView(final Context context, View view, final Competition competition) {
        SeasonItemHolder holder = null;
        if (view == null) {
            holder = new SeasonItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.guess_season_item_new, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.joinNum = (TextView) view.findViewById(R.id.tv_join_num);
            view.setTag(holder);
        } else {
            holder = (SeasonItemHolder) view.getTag();
        }
        if (competition != null) {
            holder.title.setText(competition.title);
            // joinCount 120 gives "120人参与".
            holder.joinNum.setText(String.format("%s人参与", competition.joinCount));
            if (!TextUtils.isEmpty(competition.coverUrl)) {
                // An empty coverUrl clears the icon so a recycled row does not keep the previous
                // row's image.
                ImageLoader.getInstance().displayImage(competition.coverUrl, holder.icon);
            } else {
                holder.icon.setImageDrawable(null);
            }
        }

        view.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                SeasonGuessActivity.start(context, competition.matchId);
            }
        });

        return view;
    }

    /**
     * Returns with no change when either argument is null. The first steps hide both buttons, hide
     * the join count and re-enable the first button because recycled holders keep the last row's
     * state; otherwise a replay row's B button would still show on a live row. A status outside
     * the three known values leaves both buttons hidden.
     */
    public static void bindCompetition(CompetitionItemViewHolder holder, final Context context,
            final Competition competition) {
        if (competition == null || holder == null)
            return;

        final String fromSource = holder.fromSource;

        holder.actionLayout.setVisibility(View.GONE);
        holder.actionLayoutB.setVisibility(View.GONE);
        holder.actionLayout.setEnabled(true);
        holder.joinNumText.setVisibility(View.GONE);
        // Single-button statuses use an 85dp button; the replay branch sets both buttons to 70dp
        // so the pair fits side by side.
        if (competition.status == Competition.STATUS_NOT_STARTED) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.actionLayout.getLayoutParams();
            lp.width = DeviceUtils.dp2px(context, 85.0f);
            holder.actionLayout.setLayoutParams(lp);
            // A bettable match gets a "去下注" button with a bet count. A non-bettable one gets a
            // disabled "未开始" button and no count. joinCount 42 gives "42人下注".
            if (competition.canGuess) {
                holder.actionLayout.setBackgroundResource(R.drawable.competition_yellow_btn);
                holder.actionText.setText("去下注");
                holder.actionText.setTextColor(context.getResources().getColorStateList(
                        R.color.competition_yellow_text_color_selector));
                holder.actionImage.setImageResource(R.drawable.competition_btn_icon_guess);
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "from" property is set only when fromSource is non-empty, so the
                        // event is still traced without it.
                        Properties properties = new Properties();
                        if (!TextUtils.isEmpty(fromSource)) {
                            properties.setProperty("from", fromSource);
                        }
                        MtaHelper.traceEvent("去下注按钮点击次数", properties);

                        CompetitionGuessActivity.start(context, competition.matchId);
                    }
                });
                holder.joinNumText.setVisibility(View.VISIBLE);
                holder.joinNumText.setText(String.format("%s人下注", competition.joinCount));
            } else {
                holder.actionLayout.setBackgroundResource(R.drawable.competition_yellow_btn);
                holder.actionText.setText("未开始");
                holder.actionText.setTextColor(context.getResources().getColorStateList(
                        R.color.competition_black_text_color_selector));
                holder.actionImage.setImageResource(R.drawable.competition_btn_icon_notbegin);
                holder.actionLayout.setEnabled(false);
            }
        } else if (competition.status == Competition.STATUS_LIVE) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.actionLayout.getLayoutParams();
            lp.width = DeviceUtils.dp2px(context, 85.0f);
            holder.actionLayout.setLayoutParams(lp);
            holder.actionText.setText("直播中");
            holder.actionText.setTextColor(context.getResources().getColorStateList(R.color.btn_text_selector));
            holder.actionImage.setImageResource(R.drawable.competition_btn_icon_living);
            holder.actionLayout.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chat-room entries open the room. All other entry types need a live video id
                    // and return without tracing when it is empty.
                    if (competition.entryType == Competition.ENTRY_TYPE_CHAT_ROOM) {
                        ChatRoomActivity.start(context, competition.roomId, "赛程");
                    } else {
                        if (TextUtils.isEmpty(competition.liveVid)) {
                            return;
                        }
                        PlayerManager.VideoType type = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
                        MediaPlayerActivity.startVideoWithInfo(context, competition.liveVid, type, competition.title, competition.coverUrl, "");
                    }
                    // Properties rejects null values, so a null vid, title or source throws inside
                    // the try. The stack trace is printed and the event is not sent. This happens,
                    // for example, for a chat room with no liveVid.
                    Properties p = new Properties();
                    try {
                        p.setProperty("vid", competition.liveVid);
                        p.setProperty("title", competition.title);
                        p.setProperty("from", fromSource);
                        MtaHelper.traceEvent("专题_直播观看次数", p);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (competition.status == Competition.STATUS_REPLAY) {

            // Replay rows show two 70dp buttons: the first opens the match report page and the B
            // button opens the replay videos.
            holder.actionLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.actionLayout.getLayoutParams();
            lp.width = DeviceUtils.dp2px(context, 70.0f);
            holder.actionLayout.setLayoutParams(lp);

            holder.actionLayoutB.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp2 = holder.actionLayoutB.getLayoutParams();
            lp2.width = DeviceUtils.dp2px(context, 70.0f);
            holder.actionLayoutB.setLayoutParams(lp2);

            holder.actionText.setText("战报");
            holder.actionImage.setImageResource(R.drawable.competition_btn_icon_battle_essue);
            holder.actionText.setTextColor(context.getResources().getColorStateList(
                    R.color.competition_yellow_text_color_selector));
            holder.actionLayout.setBackgroundResource(R.drawable.competition_yellow_btn);
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Properties properties = new Properties();
                    if (!TextUtils.isEmpty(fromSource)) {
                        properties.setProperty("from", fromSource);
                    }
                    MtaHelper.traceEvent("专题_赛程安排_战报按钮点击次数", properties);
                    if (!TextUtils.isEmpty(competition.webUrl)) {
                        WebUtils.openWebPageUrl(context, competition.webUrl);
                    }
                }
            });

            // With no report URL the button is disabled; the click handler also checks the URL.
            if (TextUtils.isEmpty(competition.webUrl)) {
                holder.actionLayout.setEnabled(false);
            }

            holder.actionTextB.setText("回放");
            holder.actionImageB.setImageResource(R.drawable.competition_btn_icon_replay);
            holder.actionLayoutB.setBackgroundResource(R.drawable.competition_yellow_btn);
            holder.actionTextB.setTextColor(context.getResources().getColorStateList(
                    R.color.competition_yellow_text_color_selector));
            holder.actionLayoutB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Properties properties = new Properties();
                    if (!TextUtils.isEmpty(fromSource)) {
                        properties.setProperty("from", fromSource);
                    }
                    MtaHelper.traceEvent("专题_赛程安排_视频按钮点击次数", properties);
                    // The replay screen opens only when there is a matchId, but the click is
                    // traced either way.
                    if (!TextUtils.isEmpty(competition.matchId)) {
                        CompetitionReviewVideoActivity.start(context, competition.matchId);
                    }
                }
            });
        }

        // Converts "yyyy-MM-dd HH:mm" text to the "M月dd日 HH:mm" display form. Text that fails to
        // parse leaves an empty string, so the label shows only two spaces and the title.
        String startTimeStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = sdf.parse(competition.startTime);
            sdf = new SimpleDateFormat("M月dd日 HH:mm");
            startTimeStr = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.competitionName.setText(startTimeStr + "  " + competition.title);
        // The score needs both teams; otherwise it is cleared so a recycled row does not keep the
        // old score.
        if (competition.teamA != null && competition.teamB != null) {
            holder.scoreText.setText(String.format("%s : %s", competition.teamA.score, competition.teamB.score));
        } else {
            holder.scoreText.setText("");
        }
        // Each side falls back to the default icon and an empty name, which resets views left over
        // from a recycled row.
        if (competition.teamA != null) {
            TGPImageLoader.displayImage(competition.teamA.logoUrl, holder.iconA, R.drawable.image_default_icon);
            holder.nameA.setText(competition.teamA.name);
        } else {
            holder.iconA.setImageResource(R.drawable.image_default_icon);
            holder.nameA.setText("");
        }
        if (competition.teamB != null) {
            TGPImageLoader.displayImage(competition.teamB.logoUrl, holder.iconB, R.drawable.image_default_icon);
            holder.nameB.setText(competition.teamB.name);
        } else {
            holder.iconB.setImageResource(R.drawable.image_default_icon);
            holder.nameB.setText("");
        }
    }

    /**
     * A new holder is created only when there is no view to reuse; its creation is timed as
     * "reflection" because the annotations bind the fields. The from value is stored only on new
     * holders, so a recycled view keeps the source it was created with. The holder argument is
     * overwritten in both branches.
     */
    public static View getCompetitionView(CompetitionItemViewHolder holder, final Context context, View view,
            final Competition competition, String from) {
        if (view == null) {
            TimeAnalysisTool.begin("reflection");
            holder = new CompetitionItemViewHolder();
            holder.fromSource = from;
            TimeAnalysisTool.end("reflection");

            view = holder.takeView();
            view.setTag(holder);
        } else {
            holder = (CompetitionItemViewHolder) view.getTag();
        }
        bindCompetition(holder, context, competition);
        return view;
    }

    /**
     * Plain holder for the season layout, filled by findViewById and kept in the view's tag.
     */
    static class SeasonItemHolder {
        ImageView icon;
        TextView title;
        TextView joinNum;
    }
}
