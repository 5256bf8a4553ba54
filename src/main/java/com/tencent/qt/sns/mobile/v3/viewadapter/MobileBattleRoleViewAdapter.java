/*
 * Feeds the base role header with a player's nickname, rank name, avatar, ladder text and ladder
 * icon, plus click handlers for the rank picture and the ladder. The role and ladder data arrive
 * through two setters, each of which stores its value and calls refresh. The getters return null
 * or a default icon when their data has not been set.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.LadderMatchDetailInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.ArmyRankActivity;
import com.tencent.qt.sns.activity.user.LadderRankActivity;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.utils.GameRoleUtil;
import com.tencent.qt.sns.zone.GameRole;

public class MobileBattleRoleViewAdapter extends BaseBattleRoleViewAdapter {
    private GameRole gameRole;
    private LadderMatchDetailInfo ladderDetail;
    /**
     * Guards only the rank-picture click; the ladder click always opens the ladder ranking.
     */
    boolean armyClickable = true;

    public MobileBattleRoleViewAdapter(Context context, boolean clickable) {
        super(context);
        armyClickable = clickable;
    }

    public void setGameRole(GameRole gameRole) {
        this.gameRole = gameRole;
        refresh();
    }

    public void setLadderDetail(LadderMatchDetailInfo ladderDetail) {
        this.ladderDetail = ladderDetail;
        refresh();
    }

    @Override
    protected String getNickName() {
        return GameRoleUtil.getRoleNickName(gameRole);
    }

    @Override
    protected String getRankName() {
        return GameRoleUtil.getRoleLevel(gameRole);
    }

    @Override
    protected String getRankPicUrl() {
        String url = null;
        if (gameRole != null) {
            // A level above 0 uses the rank avatar URL. Otherwise the profile head URL is used if
            // it is non-empty, and in every remaining case the result is null.
            if (gameRole.getGameProfile().getLevel() > 0) {
                url = GameRoleUtil.getRoleAvatarUrl(gameRole);
            } else if (!TextUtils.isEmpty(gameRole.getGameProfile().getHeadUrl())) {
                url = gameRole.getGameProfile().getHeadUrl();
            }
        }
        return url;
    }

    @Override
    protected int getRankDefaultIcon() {
        // Mirrors getRankPicUrl: the rank placeholder is used when a rank avatar or no picture is
        // expected, and the generic image placeholder is used when the head URL is shown.
        if (gameRole != null)
            return gameRole.getGameProfile().getLevel() > 0 || TextUtils.isEmpty(gameRole.getGameProfile().getHeadUrl()) ? R.drawable.rank_level_default_icon : R.drawable.image_default_icon;
        else
            return R.drawable.rank_level_default_icon;
    }

    @Override
    protected String getLadderText() {
        if (ladderDetail == null) return null;
        String text = ByteStringUtils.utf8OrEmpty(ladderDetail.current_rank_name);
        // A sub rank above 0 is appended directly: a rank name "Gold" with sub rank 3 gives
        // "Gold3". A sub rank of 0 or less leaves the name alone.
        int subRank = NumberUtils.getIntValue(ladderDetail.current_sub_rank);
        if (subRank > 0)
            text += Integer.toString(subRank);
        return text;
    }

    @Override
    protected String getLadderIconUrl() {
        if (ladderDetail == null) return null;
        return MobileBattleUtils.getCorpsIconUrl(NumberUtils.getIntValue(ladderDetail.current_rank_icon));
    }

    @Override
    protected View.OnClickListener getRankPicClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (armyClickable) ArmyRankActivity.start(getContext());
            }
        };
    }

    @Override
    protected View.OnClickListener getLadderClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LadderRankActivity.launch(getContext());
            }
        };
    }
}
