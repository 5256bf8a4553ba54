/*
 * Role header for the battle page that fills the base adapter's nickname, rank name and rank
 * picture from a GameRole through GameRoleUtil. It uses the role's level as the rank name and its
 * avatar URL as the rank picture. Ladder text, ladder icon and both click listeners are returned
 * as null.
 */
package com.tencent.qt.sns.cfweb.myinfo.adapter;

import android.content.Context;
import android.view.View;

import com.tencent.qt.sns.mobile.v3.viewadapter.BaseBattleRoleViewAdapter;
import com.tencent.qt.sns.utils.GameRoleUtil;
import com.tencent.qt.sns.zone.GameRole;

public class CFWBattleRoleViewAdapter extends BaseBattleRoleViewAdapter {
    private GameRole gameRole;

    public CFWBattleRoleViewAdapter(Context context) {
        super(context);
    }

    /**
     * Refreshes so the header is rebuilt with the new role's values.
     */
    public void setGameRole(GameRole gameRole) {
        this.gameRole = gameRole;
        refresh();
    }

    @Override
    protected String getNickName() {
        return GameRoleUtil.getRoleNickName(gameRole);
    }

    @Override
    protected View.OnClickListener getRankPicClickListener() {
        return null;
    }

    @Override
    protected View.OnClickListener getLadderClickListener() {
        return null;
    }

    @Override
    protected String getRankName() {
        return GameRoleUtil.getRoleLevel(gameRole);
    }

    @Override
    protected String getRankPicUrl() {
        return GameRoleUtil.getRoleAvatarUrl(gameRole);
    }

    @Override
    protected String getLadderIconUrl() {
        return null;
    }

    @Override
    protected String getLadderText() {
        return null;
    }
}
