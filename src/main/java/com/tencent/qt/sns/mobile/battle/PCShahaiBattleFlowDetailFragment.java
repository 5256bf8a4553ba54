/*
 * Shows the details of one Shahai battle record as a card list: a header card on top, then a role
 * card and a statistics card below. The caller packs the game role and the serialized
 * BattleFlushInfo into arguments with putArgs, and parseArgs restores them. initView then pushes
 * that data into the three view adapters built by createTopViews and createBottomViews. On
 * creation, a separate request fetches the rank score for this battle and updates only the header.
 * The pull-to-refresh request loads nothing new and just dismisses the spinner.
 */
package com.tencent.qt.sns.mobile.battle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.qt.sns.mobile.battle.proxy.PCShahaiBattleDetailProtocol;
import com.tencent.qt.sns.mobile.v3.BaseCardListFragment;
import com.tencent.qt.sns.mobile.v3.viewadapter.PCShahaiBattleHeaderViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.PCShahaiBattleRoleSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.PCShahaiStaticViewAdapter;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.tgp.network.ProtocolCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PCShahaiBattleFlowDetailFragment extends BaseCardListFragment {

    private GameRole gameRole;
    private BattleFlushInfo flushInfo;
    private PCShahaiBattleHeaderViewAdapter headerAdapter;
    private PCShahaiBattleRoleSectionViewAdapter roleSectionAdapter;
    private PCShahaiStaticViewAdapter staticAdapter;

    /**
     * The battle info travels as protobuf bytes under "battleFlowDetail", because the message is
     * not Serializable, while the role goes in as a Serializable.
     */
    public static Bundle putArgs(Bundle args, GameRole gameRole, BattleFlushInfo flushInfo) {
        try {
            if (args == null)
                args = new Bundle();
            args.putSerializable("gameRole", gameRole);
            args.putByteArray("battleFlowDetail", flushInfo.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null flushInfo, makes the method return null instead of a
            // bundle, so callers must check the result.
            args = null;
        }
        return args;
    }

    /**
     * Keys must match those written by putArgs.
     */
    @Override
    protected boolean parseArgs(Bundle args) {
        if (!super.parseArgs(args))
            return false;

        gameRole = (GameRole) args.getSerializable("gameRole");
        try {
            byte[] flowDetail = args.getByteArray("battleFlowDetail");
            // Decodes the bytes with Wire. A decode error is only printed, and the method still
            // returns true.
            flushInfo = WireHelper.wire().parseFrom(flowDetail, BattleFlushInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Expects the adapters to already exist, since createTopViews and createBottomViews build
     * them, and expects flushInfo to have been parsed.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        // 刷新card的数据
        roleSectionAdapter.setFlushInfo(flushInfo);
        roleSectionAdapter.setRole(gameRole);

        headerAdapter.setData(new PCShahaiBattleHeaderViewAdapter.DefaultData(NumberUtils.getIntValue(flushInfo.my_ranks),
                ByteStringUtils.utf8OrEmpty(flushInfo.rank_recomment), 30));

        staticAdapter.setFlushInfo(flushInfo);
    }

    /**
     * The season score is requested on every creation, including recreation after a configuration
     * change.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestSeasonScore();
    }

    /**
     * Needs gameRole and flushInfo from parseArgs: uuid and area identify the player and battle_id
     * identifies the match.
     */
    private void requestSeasonScore() {
        PCShahaiBattleDetailProtocol.Param param = new PCShahaiBattleDetailProtocol.Param();
        param.uuid = gameRole.getUuid();
        param.areaId = gameRole.getAreaId();
        param.battleId = flushInfo.battle_id;

        new PCShahaiBattleDetailProtocol().request(param, new ProtocolCallback<PCShahaiBattleDetailProtocol.Result>() {
            @Override
            public void onSuccess(PCShahaiBattleDetailProtocol.Result data) {
                headerAdapter.setSeasonScore(data.rankScore);
            }

            // A failed request is ignored, so the header simply keeps whatever season score it
            // already had.
            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    public View getContentContainer() {
        return contentContainer;
    }

    @NonNull
    @Override
    protected List<View> createBottomViews(ViewGroup container) {
        List<View> views = new ArrayList<>();

        roleSectionAdapter = new PCShahaiBattleRoleSectionViewAdapter(getContext());
        views.add(roleSectionAdapter.createView(container, true));

        staticAdapter = new PCShahaiStaticViewAdapter(getContext());
        views.add(staticAdapter.createView(container, true));

        return views;
    }

    @NonNull
    @Override
    protected List<View> createTopViews(ViewGroup container) {
        List<View> views = new ArrayList<>();

        headerAdapter = new PCShahaiBattleHeaderViewAdapter(getContext());
        views.add(headerAdapter.createView(container, true));
        return views;
    }

    /**
     * All card data comes from the arguments, so a refresh fetches nothing. It only hides the
     * loading indicator after 500 ms, on the main thread.
     */
    @Override
    protected void requestData() {
        MainLooper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PCShahaiBattleFlowDetailFragment.this.stopRefreshingIfCan(); // 停止「请求加载数据」中的UI显示
            }
        }, 500);
    }

}
