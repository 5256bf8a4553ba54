/*
 * Loads and shows the detail of one escape-mode match for the current player as a card list, with
 * a header on top and a role section, a statistics view and an optional single-rank section below.
 * buildArgs writes the launch arguments, and parseArgs reads them back under the same keys.
 * Together with the zone context, they form the request that refresh sends through the detail
 * protocol. Results are handled on the main thread and passed to the adapters and to a
 * ResultListener found on the parent fragment or the host activity.
 */
package com.tencent.qt.sns.mobile.v3;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;
import com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserBattleInfoDetailProtocol;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileBattleSurvivalHeaderViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileBattleSurvivalRoleSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileSurvivalSingleRankSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileSurvivalStaticViewAdapter;
import com.tencent.tgp.network.AbsProtocol;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleFlowDetailBySurvialFragment extends BaseCardListFragment {


    /**
     * These values identify the match and are copied unchanged into the request parameters on
     * every refresh.
     */
    private long roomId;
    private int gameStartTime;
    private long roomCreateTime;
    private long teamId;

    private String gameTypeName;
    private String gameModeName;
    private String mapName;
    /**
     * Sent as the request's mapId; the string map id stored by buildArgs is not read back here.
     */
    private int originalMapId;

    /**
     * Once set in createBottomViews it is never cleared; it decides whether singleRankAdapter
     * exists, and while that adapter is null, rank items and errors are dropped.
     */
    private boolean showSingleRank = false;
    /**
     * A value of 1 hides the rank section; the value is also handed to the statistics adapter.
     */
    private int escapeSubMode;

    /**
     * refresh reads area, platform and openid from it without a null check, so the arguments must
     * supply it.
     */
    private UserMobileZoneContextEx zoneContext;

    private MobileBattleSurvivalHeaderViewAdapter headerAdapter;
    private MobileBattleSurvivalRoleSectionViewAdapter roleSectionAdapter;
    private MobileSurvivalSingleRankSectionViewAdapter singleRankAdapter;
    private MobileSurvivalStaticViewAdapter staticViewAdapter;

    /**
     * Reuses the caller's bundle or creates one, and returns null if any put or the team id
     * conversion throws, so callers must handle a null result.
     */
    public static Bundle buildArgs(Bundle bundle, long roomId, int gameStartTime, long roomCreateTime,
                                   String gameTypeName , String gameModeName ,String mapName,
                                   String teamId,String mapid ,int originalMapid,int subMode) {

        try {
            if (bundle == null){
                bundle = new Bundle();
            }
            bundle.putString("gameTypeName", gameTypeName);
            bundle.putString("gameModeName", gameModeName);
            // parseArgs reads the map name back under this exact key, so the two must stay
            // identical.
            bundle.putString("mmapName", mapName);
            bundle.putLong("roomId", roomId);
            bundle.putInt("gameStartTime", gameStartTime);
            bundle.putLong("roomCreateTime", roomCreateTime);
            bundle.putString("gameTypeName" , gameTypeName);
            // The team id comes in as a string but is stored as a long, because parseArgs reads it
            // with getLong.
            long id = NumberUtils.toLong(teamId);
            bundle.putLong("teamId",id);
            bundle.putString("mapid",mapid);
            bundle.putInt("originalMapid",originalMapid);
            bundle.putInt("escape_sub_mode",subMode);
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }
        return bundle;
    }


    @Override
    protected boolean parseArgs(Bundle args) {
        // If the base class rejects the arguments, this returns false before any field is filled.
        if (!super.parseArgs(args))
            return false;

        gameTypeName = args.getString("gameTypeName");
        gameModeName = args.getString("gameModeName");
        mapName = args.getString("mmapName");
        roomId = args.getLong("roomId");
        gameStartTime = args.getInt("gameStartTime");
        roomCreateTime = args.getLong("roomCreateTime");
        teamId = args.getLong("teamId");
        originalMapId = args.getInt("originalMapid");
        escapeSubMode = args.getInt("escape_sub_mode");


        // buildArgs does not write the zone context; it is read here from the same arguments
        // bundle.
        zoneContext = BattleCommon.getUserMobileZoneContextEx(args);

        return true;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Exposes the base class's content container to code outside the fragment.
     */
    public View getContentContainer(){
        return contentContainer;
    }

    /**
     * Checks the parent fragment first and then the activity; returns null when neither implements
     * ResultListener, and the caller in refresh checks for null.
     */
    @NonNull
    private ResultListener findResultListener() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof ResultListener)
            return (ResultListener) fragment;

        FragmentActivity activity = getActivity();
        if (activity instanceof ResultListener) {
            return (ResultListener) activity;
        }

        return null;
    }

    @NonNull
    @Override
    protected List<View> createBottomViews(ViewGroup container) {
        // Views are added in this order: role section, statistics, then the optional rank section.
        List<View> newViews = new ArrayList<>();
        roleSectionAdapter = new MobileBattleSurvivalRoleSectionViewAdapter(getContext());
        roleSectionAdapter.setHeader(gameStartTime,mapName,gameModeName,gameTypeName);
        newViews.add(roleSectionAdapter.createView(container, true));
        staticViewAdapter = new MobileSurvivalStaticViewAdapter(getContext(),escapeSubMode);
        newViews.add(staticViewAdapter.createView(container, true));
        // This bundle carries only the zone context, for the rank adapter.
        Bundle bundle = new Bundle();
        BattleCommon.putUserMobileZoneContextEx(bundle,zoneContext);

        // 子模式不为 1 时显示排名区块
        if(escapeSubMode != 1){
            showSingleRank = true;
        }

        if (showSingleRank) {
            // The retry click re-runs requestData, so every section is refreshed, not only the
            // rank list.
            singleRankAdapter = new MobileSurvivalSingleRankSectionViewAdapter(getContext(),bundle,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData();
                }
            });

            newViews.add(singleRankAdapter.createView(container, true));
        }


        return newViews;
    }

    @NonNull
    @Override
    protected List<View> createTopViews(ViewGroup container) {
        List<View> newViews = new ArrayList<>();
        headerAdapter = new MobileBattleSurvivalHeaderViewAdapter(getContext());
        newViews.add(headerAdapter.createView(container, true));
        return newViews;
    }

    /**
     * Looked up lazily on the first requestData; while it stays null, each later call searches
     * again.
     */
    private ResultListener resultListener;

    @Override
    protected void requestData() {
        if (resultListener == null)
            resultListener = findResultListener();

        refresh();

    }

    private void refresh() {
        MobileBattleUserBattleInfoDetailProtocol.Param param = new MobileBattleUserBattleInfoDetailProtocol.Param();
        param.uuid = AuthorizeSession.getInstance().getSessionId();
        param.areaId = zoneContext.areaId;
        param.platId = zoneContext.platId;
        param.gameOpenid = ByteStringUtils.encodeUtf8(zoneContext.gameOpenId);
        param.roomId = roomId;
        param.gameStartTime = gameStartTime;
        // The mode is fixed to escape regardless of the game type or mode names passed in.
        param.modeType = jmp_mode_type.JMP_MODE_ESCAPE.getValue();
        param.roomCreateTime =roomCreateTime;
        param.teamId = teamId;
        param.mapId = originalMapId;
        MobileBattleUserBattleInfoDetailProtocol detailProtocol = new MobileBattleUserBattleInfoDetailProtocol();
        // The result is observed on the main thread, so the adapters are updated on the UI thread.
        waitObservable(detailProtocol.observe(param, AbsProtocol.Strategy.CacheThenNetwork)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MobileBattleUserBattleInfoDetailProtocol.Result>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull MobileBattleUserBattleInfoDetailProtocol.Result result) {

                // Once the fragment is destroyed, late results are ignored, so views that are no
                // longer shown are not touched.
                if(isDestroyed_()){
                   return;
                }
                //刷新
                if (result.battleInfoDetail != null) {

                    // Only the members of the first group fill the rank list; this is skipped when
                    // the list is empty or the rank section was not created.
                    if (!CollectionUtils.isEmpty(result.battleInfoDetail.groupinfo_list) && singleRankAdapter != null) {
                        singleRankAdapter.setItems(result.battleInfoDetail.groupinfo_list.get(0).memberinfo_list);
                    }

                    if (result.battleInfoDetail.self_memberinfo != null
                            && !CollectionUtils.isEmpty(result.battleInfoDetail.self_memberinfo.memberinfo_list)) {
                        // The first entry of the player's own member list feeds the role section,
                        // gun info, header, statistics and listener. The role adapter is not
                        // null-checked, so createBottomViews must have run first.
                        GroupInfo.MemberInfo member = result.battleInfoDetail.self_memberinfo.memberinfo_list.get(0);
                        roleSectionAdapter.setMember(member);
                        roleSectionAdapter.setGunInfo(member.display_gun_info);

                        if (headerAdapter != null) {
                            headerAdapter.setData(new MobileBattleSurvivalHeaderViewAdapter.DefaultData(member));
                        }
                        if (staticViewAdapter != null) {
                            staticViewAdapter.setMemberInfo(member);
                        }
                        if (resultListener != null){
                            resultListener.onMemberInfo(member);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                // Only the rank section shows the error code and message; the other sections keep
                // whatever they showed before.
                TLog.printStackTrace(throwable);
                if (singleRankAdapter!=null){
                    singleRankAdapter.setError(AbsProtocol.getErrorCode(throwable),AbsProtocol.getErrorMessage(throwable));
                }

            }
        });
    }


    /**
     * Lets the parent fragment or the activity receive the player's member info after each
     * successful load.
     */
    public static interface ResultListener {
        void onMemberInfo(GroupInfo.MemberInfo info);
    }

}
