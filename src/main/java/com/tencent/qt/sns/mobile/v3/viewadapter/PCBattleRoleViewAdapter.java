/*
 * Supplies BaseBattleRoleViewAdapter with the role header's texts, image URLs and click actions,
 * taken from a GameRole and a GunRank. Each setter stores its value and refreshes. Nickname, rank
 * name and avatar come from GameRoleUtil. Ladder text and icon come from the gun rank's best item
 * and are null unless both role and rank are set.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.view.View;

import com.tencent.qt.sns.activity.user.ArmyRankActivity;
import com.tencent.qt.sns.activity.user.gun.GunKingActivity;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.GameRoleUtil;
import com.tencent.qt.sns.zone.GameRole;

public class PCBattleRoleViewAdapter extends BaseBattleRoleViewAdapter {
	private GameRole gameRole;
	private GunRank gunRank;

	public PCBattleRoleViewAdapter(Context context) {
		super(context);
	}

	public void setGameRole(GameRole gameRole) {
		this.gameRole = gameRole;
		refresh();
	}

	public void setGunRank(GunRank gunRank) {
		this.gunRank = gunRank;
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
		return GameRoleUtil.getRoleAvatarUrl(gameRole);
	}

	@Override
	protected String getLadderText() {
		String ret = null;
		if (gameRole != null) {
			if (gunRank != null) {
				// getBestItem may return null, and the method then returns null.
				GunRank.GunRankItem gunRankItem = gunRank.getBestItem();
				ret = gunRankItem != null ? gunRankItem.getLevelName() : null;
			}
		}
		return ret;
	}

	@Override
	protected String getLadderIconUrl() {
		String ret = null;
		if (gameRole != null && gunRank != null) {
			GunRank.GunRankItem gunRankItem = gunRank.getBestItem();
			ret = gunRankItem != null ? gunRankItem.getBigRankIconResouces() : null;
		}
		return ret;
	}

	@Override
	protected View.OnClickListener getRankPicClickListener() {
		// A new listener is created on each call; tapping it opens the army rank screen.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArmyRankActivity.start(getContext());
			}
		};
	}

	@Override
	protected View.OnClickListener getLadderClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameRole != null) {
					// isMe is true when the current session id equals the role's uuid, and it is
					// passed to the gun king screen along with the rank; without a role the tap
					// does nothing.
					boolean isMe = AuthorizeSession.getInstance().getSessionId().equals(gameRole.getUuid());
					GunKingActivity.start(getContext(), gunRank, isMe);
				}
			}
		};
	}
}
