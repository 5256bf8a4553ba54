/*
 * Shows the user's mission list by merging built-in missions from DataCenter and online activity
 * missions from a downloaded config into one list, which a single adapter renders. Each source
 * keeps its latest list in a field. Whenever either source arrives, mergeMissions rebuilds the
 * adapter data from both, so it does not matter which load finishes first. Rows are styled by
 * mission type and state, and the active-user row shows the day count and beaten-user count that
 * onResume refreshes. Button clicks go to a MissionAction built for the row's mission, with this
 * fragment passed in as the UI to refresh.
 */
package com.tencent.qt.sns.activity.user.misson;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.misson.list.ActiveUser;
import com.tencent.qt.sns.activity.user.misson.list.CF2Activity;
import com.tencent.qt.sns.activity.user.misson.list.OnlineActivityMission;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.mission.DaysNumInfo;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.MissionProfile;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapterEx;
import com.tencent.qtcf.promotion.PromotionPopControl;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MissionFragment extends CFFragment implements MissionAction.UI {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mission;
    }

    /**
     * Row holder whose fields are bound to item-layout views by their InjectView ids; bindView
     * sets or resets every one of them for each row.
     */
    @ContentView(layoutId = R.layout.mission_list_item)
    static public class MissiontemViewHolder extends BaseViewHolder {
        @InjectView(id = R.id.list_item_icon)
        RoundedImageView icon;

        @InjectView(id = R.id.list_item_icon_text)
        TextView iconText;

        @InjectView(id = R.id.tv_list_item_title)
        TextView title;

        @InjectView(id = R.id.tv_list_item_content)
        TextView content;

        @InjectView(id = R.id.tv_list_item_bottom)
        TextView bottom;

        @InjectView(id = R.id.leftBottomBtn)
        Button leftButton;

        @InjectView(id = R.id.rightBottomBtn)
        Button rightButton;

        @InjectView(id = R.id.list_divider)
        View divider;
    }

    private ListView listView;
    private MissionAdapter adapter;
    /**
     * Login day count shown in the active-user row; it starts at 1, the same default ActiveUser
     * returns when nothing is stored.
     */
    private int activeDay = 1;
    /**
     * Number of users beaten, taken from the ranking request; it stays 0 until that request
     * succeeds.
     */
    private int participantCount = 0;
    /**
     * Last list from each source, kept so mergeMissions can fall back to it when only the other
     * source is passed in; null until that source first delivers.
     */
    private List<Mission> missions = null;
    private List<Mission> onlineMissions = null;

    @Override
    protected void onContentViewCreated(View parentView) {
        super.onContentViewCreated(parentView);
        listView = (ListView) parentView.findViewById(R.id.listView);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // The adapter has to exist before mergeMissions runs, because mergeMissions writes into
        // it.
        adapter = new MissionAdapter();

        // The listener passed here later replaces this list through onDataStateChanged; the value
        // returned now is merged at once so it shows without waiting.
        missions = DataCenter.getInstance().getMissions(dataListener,
                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
        // A null online list makes mergeMissions reuse the stored onlineMissions field.
        mergeMissions(missions, null);

        listView.setAdapter(adapter);

        // Called on the main thread with the parsed online list, which is stored and merged with
        // the stored built-in list.
        OnlineActivityMission.loadOnlineMissions(new OnlineActivityMission.OnDataListener() {
            @Override
            public void onDataLoaded(final List<Mission> missions) {
                MissionFragment.this.onlineMissions = missions;
                mergeMissions(null, MissionFragment.this.onlineMissions);
            }
        });
    }

    private DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onDataStateChanged(BaseCacheData cacheData, BaseCacheData.DataState dataState) {
            // cacheData is the mission list itself; the stored online list is merged back in so
            // those rows stay visible.
            missions = (List<Mission>) cacheData;
            mergeMissions(missions, onlineMissions);
        }
    };

    // The CF2Activity mission is kept only while the promotion is ready
    private void filterPromotion(List<Mission> missions) {
        // Looks for the first mission with taskId 10010, the id CF2Activity sets. The loop stops
        // there whether or not the mission was removed, so removing while scanning never skips an
        // element.
        for (int i = 0; i < missions.size(); ++i) {
            if (missions.get(i).taskId != 10010) {
                continue;
            }
            if (!PromotionPopControl.isPromotionReady()) {
                missions.remove(i);
            }
            break;
        }
    }

    @Override
    public void refresh() {
        // The null check covers a call made before setupContent has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MtaHelper.traceEvent("我的荣誉点击次数", (Properties) null);
    }

    private class MissionAdapter extends
            ListAdapterEx<MissiontemViewHolder, Mission> {

        @Override
        public void bindView(final MissiontemViewHolder holder, View convertView,
                Mission mission, int position) {

            // Only the first row shows the divider; the else branch is needed because a recycled
            // view keeps its earlier visibility.
            if (position == 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            // Recycled rows may carry settings from another mission type. The shared text, enabled
            // state, left button look and both buttons' visibility are reset before the type
            // branches below.
            String missionContent = mission.extraInfo;

            holder.content.setText(missionContent);
            holder.bottom.setText("");
            holder.title.setText(mission.missionName);
            holder.iconText.setText("");
            holder.rightButton.setVisibility(View.VISIBLE);
            holder.leftButton.setVisibility(View.VISIBLE);
            holder.leftButton.setBackgroundResource(R.drawable.cf_orange_light_btn);
            holder.rightButton.setEnabled(true);
            holder.leftButton.setEnabled(true);
            holder.leftButton.setText("活动介绍");

            // Finished missions use sortOrder as the icon resource and unfinished ones use reward;
            // ActiveUser sets both to the same drawable.
            if (mission.isFinished()) {
                holder.icon.setImageResource(mission.sortOrder);
                holder.rightButton
                        .setBackgroundResource(R.drawable.cf_green_btn);
                // This label is always overwritten by one of the two branches below.
                holder.rightButton.setText("领取奖励");
                // An over-stepped mission shows "已领取" with the button disabled; otherwise the
                // button reads "已完成" and stays enabled.
                if (mission.isOverStep()) {
                    holder.rightButton.setText("已领取");
                    holder.rightButton.setEnabled(false);
                } else {
                    holder.rightButton.setText("已完成");
                }

                holder.bottom.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(
                                R.drawable.mission_finished_icon), null,
                        null, null);
                holder.bottom.invalidate();
            } else {
                holder.icon.setImageResource(mission.reward);
                holder.rightButton
                        .setBackgroundResource(R.drawable.cf_green_btn);
                holder.rightButton.setText("进入任务");
                // Clears the finished icon a recycled row may still hold. For example,
                // finishedStep 2 and totalStep 5 give "已完成 2/5".
                holder.bottom.setCompoundDrawables(null, null, null, null);
                holder.bottom.setText(String.format("已完成 %d/%d",
                        mission.finishedStep, mission.totalStep));
                holder.bottom.invalidate();
            }

            // A new action is built on every bind, so a recycled row's buttons never act on the
            // mission the row showed before.
            final MissionAction action = new MissionAction(getActivity(),
                    mission);

            // One listener serves both buttons and tells them apart by comparing the clicked view
            // with the holder's two buttons.
            View.OnClickListener btnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.rightButton == v) {
                        action.onRightButtonClick(MissionFragment.this);
                    } else if (holder.leftButton == v) {
                        action.onLeftButtonClick(MissionFragment.this);
                    }
                }
            };

            holder.rightButton.setOnClickListener(btnClick);
            holder.leftButton.setOnClickListener(btnClick);

            if (mission instanceof ActiveUser) {
                // 活跃达人任务特殊处理
                holder.leftButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                holder.leftButton.setText("查看排名");
                // iconText is cleared above for every other row; only this row shows the stored
                // day count there.
                holder.iconText.setText(MissionFragment.this.activeDay + "");
                holder.rightButton.setVisibility(View.GONE);

                SpannableStringBuilder bottomStrbf = new SpannableStringBuilder(
                        "累计登录 ");
                // Span bounds: "累计登录 " is five characters, so with activeDay 12 the digits span 5
                // to 7 and only they get the coin color. The same is done below for
                // participantCount.
                int start = bottomStrbf.length();
                bottomStrbf.append(MissionFragment.this.activeDay + "");
                int end = bottomStrbf.length();
                bottomStrbf.append(" 天，已击败 ");
                bottomStrbf.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.text_normal_coin)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = bottomStrbf.length();
                bottomStrbf.append(MissionFragment.this.participantCount + "");
                end = bottomStrbf.length();
                bottomStrbf.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.text_normal_coin)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomStrbf.append(" 人");

                holder.bottom.setText(bottomStrbf);
            } else if (mission instanceof CF2Activity ) {
                // Only the left button remains, and its click still goes to MissionAction.
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText("进入活动");
            } else if(mission instanceof OnlineActivityMission) {
                // Online rows replace the title and bottom text with config values and load the
                // icon from its URL, showing a default drawable until it arrives.
                OnlineActivityMission onlineMission = (OnlineActivityMission) mission;

                TGPImageLoader.displayImage(onlineMission.iconUrl, holder.icon,
                        R.drawable.image_default_icon);
                holder.title.setText(onlineMission.title);
                holder.bottom.setText(onlineMission.description);

                // Each button is shown only when its action URL is non-empty. Its label is the
                // configured text, or "进入活动" when that text is empty.
                if (StringUtil.isNotEmpty(onlineMission.leftActionUrl)) {
                    String leftText = StringUtil.isNotEmpty(onlineMission.leftActionText)
                            ? onlineMission.leftActionText : "进入活动";
                    holder.leftButton.setText(leftText);
                    holder.leftButton.setVisibility(View.VISIBLE);
                } else {
                    holder.leftButton.setVisibility(View.GONE);
                }

                if (StringUtil.isNotEmpty(onlineMission.rightActionUrl)) {
                    String rightText = StringUtil.isNotEmpty(onlineMission.rightActionText)
                            ? onlineMission.rightActionText : "进入活动";
                    holder.rightButton.setText(rightText);
                    holder.rightButton.setVisibility(View.VISIBLE);
                } else {
                    holder.rightButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Receives the day fetched in onResume and redraws all rows, since only the active-user row
     * uses the value.
     */
    private void setActiveDay(int day) {
        this.activeDay = day;
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the ranking for the current session id; only a successful result updates the count
     * and redraws, and a failure leaves the last value in place.
     */
    private void loadParticipantCount() {
        MissionProfile profile = new MissionProfile();
        profile.getUuidRanking(AuthorizeSession.getInstance().getSessionId(),
                new MissionProfile.ResultCallback<DaysNumInfo>() {
                    @Override
                    public void onResult(MissionProfile.Result result, MissionProfile.Reason reason,
                            DaysNumInfo daysNumInfo) {
                        if (MissionProfile.Result.SUCCESS == result) {
                            participantCount = daysNumInfo.after_num;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns the stored day at once for the first draw; a fresh value that comes later is
        // applied through setActiveDay.
        activeDay = ActiveUser.fetchActiveDay(getActivity(),
                new ActiveUser.GetActiveDayCallback() {
                    @Override
                    public void onDayLoaded(int day) {
                        setActiveDay(day);
                    }
                });

        loadParticipantCount();
        adapter.notifyDataSetChanged();

        // Starts a duration event that onPause ends with the same key, timing how long the page
        // stays visible.
        MtaHelper.traceEventStart("我的荣誉页面停留时间", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MtaHelper.traceEventEnd("我的荣誉页面停留时间", null);
    }

    /**
     * Either argument may be null to reuse the stored list of that source. The result lists
     * built-in missions first, then online ones.
     */
    private void mergeMissions(List<Mission> missions, List<Mission> onlineMissions) {
        if (missions == null) {
            missions = this.missions;
        }

        if (onlineMissions == null) {
            onlineMissions = this.onlineMissions;
        }

        int size = missions != null ? missions.size() : 0;
        // A copy, so filterPromotion removes rows from the shown list without changing the stored
        // missions list.
        List<Mission> objects = new ArrayList<Mission>(size);
        if (missions != null) {
            objects.addAll(missions);
            filterPromotion(objects);
        }

        if (onlineMissions != null) {
            objects.addAll(onlineMissions);
        }

        adapter.setData(objects);
    }
}
