/*
 * Shows one classic match, given as a HistoryMatchDetailInfoSerial and the player's zone context
 * passed in through start. initLayout reads both extras, finishes the screen when either is
 * missing, builds two MobileBattleFlowFragment tabs and fills the head and user views from the
 * summary alone. initData then requests the full battle detail, and showDetail turns its groups
 * into title and member rows given to both tabs, refines the player's own figures and sets the
 * team scores. getFloatingHeader gives the scroll views a header that slides up with them until
 * only the tab strip stays on screen.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.floating_header.BaseFloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.BattleInfoDetail;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;
import com.tencent.protocol.cfm_game_proxy_protos.group_name_id;
import com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.CFTabHelper;
import com.tencent.qt.sns.activity.info.ex.NewsScrollPageIndicator;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.CaptureShareHelper;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.HistoryMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.MobileBattleFlowFragment;
import com.tencent.qt.sns.mobile.battle.MobileFlowDetailMemberItem;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserBattleInfoDetailProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleDetailHeadView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleFlowUserInfoView;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 单局战绩详情 of a classic (non-survival) match: the match header, the player's own figures and
 * two tabs listing the members of every team, with their basic and their detailed figures. The
 * header with the tabs floats over the tab pages and scrolls away with them, up to the tabs.
 */
public class MobileBattleFlowDetailActivity extends TitleBarActivity implements FloatingHeaderHost {
    private static final String TAG = "MobileBattleFlowDetailActivity";
    /**
     * Intent key for the match summary; start writes it and initLayout reads it back.
     */
    private static final String EXTRA_MATCH = "history_match";

    /**
     * Both fields are set in initLayout; when either is null the screen finishes, and initData
     * checks them again so it sends no request.
     */
    private HistoryMatchDetailInfoSerial matchInfo;
    private UserMobileZoneContextEx zoneContext;

    private MobileBattleDetailHeadView headView;
    private MobileBattleFlowUserInfoView userInfoView;
    private final CFTabHelper tabHelper = new CFTabHelper<>();
    /**
     * The fragments as created here; showDetail fetches the shown pages through
     * tabHelper.getFragment instead.
     */
    private final List<MobileBattleFlowFragment> tabs = new ArrayList<>();
    private View headerContainer;
    /**
     * Created on the first call and then reused.
     */
    private BaseFloatingHeader floatingHeader;

    /**
     * The zone context travels as bundle extras written by BattleCommon, and initLayout reads them
     * back with the matching BattleCommon getter.
     */
    public static void start(Context context, HistoryMatchDetailInfoSerial matchInfo, UserMobileZoneContextEx zoneContext) {
        Intent intent = new Intent(context, MobileBattleFlowDetailActivity.class);
        intent.putExtra(EXTRA_MATCH, matchInfo);
        intent.putExtras(BattleCommon.putUserMobileZoneContextEx(new Bundle(), zoneContext));
        // Android refuses to start an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_battle_flow_detail;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setTitle("单局战绩详情");
        matchInfo = (HistoryMatchDetailInfoSerial) getIntent().getSerializableExtra(EXTRA_MATCH);
        Bundle extras = getIntent().getExtras();
        zoneContext = extras == null ? null : BattleCommon.getUserMobileZoneContextEx(extras);
        // Returning right after finish leaves every view field null, so nothing later in this
        // method may run.
        if (matchInfo == null || zoneContext == null) {
            finish();
            return;
        }
        headView = (MobileBattleDetailHeadView) findViewById(R.id.battle_head_view);
        userInfoView = (MobileBattleFlowUserInfoView) findViewById(R.id.user_info_view);
        // Tab 0 is the basic data page and tab 1 the detailed page, matching the titles bindTab
        // picks by index; each fragment gets its tab type, the match mode and the zone context.
        for (int tabType = 0; tabType < 2; tabType++) {
            MobileBattleFlowFragment tab = new MobileBattleFlowFragment();
            tab.setArguments(MobileBattleFlowFragment.createArguments(tabType, matchInfo.jmp_mode_type, zoneContext));
            tabs.add(tab);
        }
        tabHelper.attachTo((NewsScrollPageIndicator) findViewById(R.id.tab_container_view), (ViewPager) findViewById(R.id.viewpager),
                getSupportFragmentManager());
        tabHelper.setTabs(tabs, new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public void bindTab(View view, int index) {
                ((Button) view.findViewById(R.id.filter_name)).setText(index == 0 ? "基础数据" : "详细数据");
            }

            @Override
            public int getLayoutId() {
                return R.layout.layout_warehouse_tab;
            }
        });
        // The head shows scores 0 and 0 until showDetail calls setData again with the team scores.
        headView.setData(matchInfo, 0, 0, -1);
        userInfoView.setUserInfo(zoneContext.headUrl, zoneContext.roleNickName, zoneContext.level);
        userInfoView.setGunInfo(matchInfo.gunName, matchInfo.gunIconId);
        // Lines built from the summary alone, with no member item; showDetail rebuilds them once
        // the player's own member is known.
        userInfoView.setDataView(BattleCommon.buildMatchDetailLines(matchInfo, null, 0));
        userInfoView.setGameAchievements(null, matchInfo.ace);
        // The view that the floating header moves.
        headerContainer = findViewById(R.id.header_and_tab_container_view);
    }

    @Override
    public FloatingHeader getFloatingHeader(FloatingHeaderScrollView scrollView, Object payload) {
        // One header instance serves every scroll view and payload.
        if (floatingHeader == null) {
            floatingHeader = new BaseFloatingHeader() {
                @Override
                public int getHeaderHeight() {
                    // Uses the laid-out height, or a measured height when the container is not
                    // laid out yet.
                    return CaptureShareHelper.getViewSize(headerContainer)[1];
                }

                @Override
                public void updateFloatHeaderScroll(int y) {
                    // The header moves up by the scroll but never more than its height minus the
                    // tab strip. With header 600 and tabs 100, y 200 gives setY(-200), while y 800
                    // gives min(800, 500) and setY(-500), leaving the 100 pixel tab strip visible
                    // at the top.
                    int tabsHeight = CaptureShareHelper.getViewSize(findViewById(R.id.tab_container_view))[1];
                    headerContainer.setY(-Math.min(y, getHeaderHeight() - tabsHeight));
                }
            };
        }
        return floatingHeader;
    }

    @Override
    protected void initData() {
        super.initData();
        if (matchInfo == null || zoneContext == null) {
            return;
        }
        MobileBattleUserBattleInfoDetailProtocol.Param param = new MobileBattleUserBattleInfoDetailProtocol.Param();
        param.uuid = AuthorizeSession.getInstance().getSessionId();
        // The open id goes to the server as UTF-8 bytes.
        param.gameOpenid = ByteStringUtils.encodeUtf8(zoneContext.gameOpenId);
        param.areaId = zoneContext.areaId;
        param.platId = zoneContext.platId;
        // Mode, room id, start time and room creation time together tell the server which match to
        // return.
        param.modeType = matchInfo.jmp_mode_type;
        param.roomId = matchInfo.roomId;
        param.gameStartTime = matchInfo.timestamp;
        param.roomCreateTime = matchInfo.roomCreatetime;
        // Both callbacks hide the loading view again, unless the screen is finishing.
        showLoading();
        new MobileBattleUserBattleInfoDetailProtocol().request(param, new ProtocolCallback<MobileBattleUserBattleInfoDetailProtocol.Result>() {
            @Override
            public void onSuccess(MobileBattleUserBattleInfoDetailProtocol.Result result) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                showDetail(result.battleInfoDetail);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Logged before the finishing check, so a failure is recorded even for a closed
                // screen.
                TLog.e(TAG, "load battle detail failed: " + errorCode + " " + errorMessage);
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                // Falls back to a fixed hint when the server gave no message.
                showEmptyHint(errorMessage == null ? "拉取数据失败!" : errorMessage);
            }
        });
    }

    private void showDetail(BattleInfoDetail detail) {
        if (detail == null) {
            // With no detail, the tabs get no rows and the head keeps its 0 to 0 scores.
            showEmptyHint("暂无对局详情");
            return;
        }
        MobileFlowDetailMemberItem selfItem = null;
        // The first entry of the self member list is taken as the player's own member; its ace
        // type replaces the one from the summary.
        if (detail.self_memberinfo != null && detail.self_memberinfo.memberinfo_list != null
                && !detail.self_memberinfo.memberinfo_list.isEmpty()) {
            GroupInfo.MemberInfo self = detail.self_memberinfo.memberinfo_list.get(0);
            selfItem = new MobileFlowDetailMemberItem(self, null, 0);
            userInfoView.setGameAchievements(null, selfItem.aceType);
        }
        // selfItem stays null when the self list is missing or empty, which gives the same lines
        // as initLayout built.
        userInfoView.setDataView(BattleCommon.buildMatchDetailLines(matchInfo, selfItem, 0));

        // Every team starts with a title row, then its members. Team scores are the rounds the
        // team won, which every member of the team carries.
        List<MobileFlowDetailMemberItem> items = new ArrayList<MobileFlowDetailMemberItem>();
        // Index 0 holds the first group's score and index 1 the second's; groups past two still
        // get rows but no score.
        int[] teamScores = new int[2];
        List<GroupInfo> groups = detail.groupinfo_list;
        if (groups != null) {
            // Both bio modes name teams starting from the human id; every other mode starts from
            // the defender id.
            boolean bioMode = matchInfo.jmp_mode_type == jmp_mode_type.JMP_MODE_BIO_MODE.getValue()
                    || matchInfo.jmp_mode_type == jmp_mode_type.JMP_MODE_BIO_LEADER.getValue();
            for (int i = 0; i < groups.size(); i++) {
                GroupInfo group = groups.get(i);
                // The name id is the mode's base id plus the group index, so the first group gets
                // the base id itself and the second gets base plus 1; getGroupName turns an id
                // matching none of its four ids into the generic team name.
                int groupNameId = (bioMode ? group_name_id.group_name_human.getValue() : group_name_id.group_name_defender.getValue()) + i;
                // A title row has no member and team index 0, and carries only the team name and
                // its id.
                MobileFlowDetailMemberItem title = new MobileFlowDetailMemberItem(null, null, 0);
                title.groupKey = getGroupName(groupNameId);
                title.groupIndex = groupNameId;
                items.add(title);
                // A group without a member list keeps its title row and adds nothing to the
                // scores.
                if (group.memberinfo_list == null) {
                    continue;
                }
                for (GroupInfo.MemberInfo member : group.memberinfo_list) {
                    items.add(new MobileFlowDetailMemberItem(member, null, i));
                    if (i < teamScores.length) {
                        // The largest winround count among the members is kept, so a member with a
                        // missing count (read as 0 here) does not lower it; members with 5, 5 and
                        // 0 give a team score of 5.
                        teamScores[i] = Math.max(teamScores[i], NumberUtils.getIntValue(member.winround_cnt));
                    }
                }
            }
        }
        // Every page gets the same list object; a page that is not a MobileBattleFlowFragment is
        // skipped.
        for (int i = 0; i < tabs.size(); i++) {
            Fragment page = tabHelper.getFragment(i);
            if (page instanceof MobileBattleFlowFragment) {
                ((MobileBattleFlowFragment) page).setItems(items);
            }
        }
        // The second group's score is passed before the first group's.
        headView.setData(matchInfo, teamScores[1], teamScores[0], -1);
    }

    /**
     * Maps the four known group ids to their names and any other id to the generic team name.
     */
    private static String getGroupName(int groupNameId) {
        if (groupNameId == group_name_id.group_name_defender.getValue()) {
            return "保卫者";
        } else if (groupNameId == group_name_id.group_name_attacker.getValue()) {
            return "潜伏者";
        } else if (groupNameId == group_name_id.group_name_human.getValue()) {
            return "人类";
        } else if (groupNameId == group_name_id.group_name_leader.getValue()) {
            return "幽灵";
        }
        return "队伍";
    }
}
