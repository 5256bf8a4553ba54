/*
 * Header for one match's detail view. It shows a title line with duration, map, game type and
 * mode, a result image, and, for some modes, two team names with scores. The team name and score
 * views start hidden and are shown only when the mode has a known pair of sides. The public
 * setData sets both scores first. For a non-null match it then builds the title and calls the
 * private setData, which picks the image and the sides.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.HistoryMatchDetailInfoSerial;
import com.tencent.qt.sns.utils.TimeUtils;

public class MobileBattleDetailHeadView extends FrameLayout {

	public MobileBattleDetailHeadView(Context context) {
		super(context);
		initView();
	}

	public MobileBattleDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.mobile_battle_detail_head_view, this);
		InjectUtil.injectViews(this, this);

		// These views stay hidden until the private setData finds a mode with named sides.
		teamScoreA.setVisibility(View.GONE);
		teamScoreB.setVisibility(View.GONE);
		teamNameA.setVisibility(View.GONE);
		teamNameB.setVisibility(View.GONE);
	}

	@InjectView(id = R.id.tv_title)
	private TextView title;

	@InjectView(id = R.id.tv_team_name_a)
	private TextView teamNameA;

	@InjectView(id = R.id.tv_team_score_a)
	private TextView teamScoreA;

	@InjectView(id = R.id.tv_team_name_b)
	private TextView teamNameB;

	@InjectView(id = R.id.tv_team_score_b)
	private TextView teamScoreB;

	@InjectView(id = R.id.iv_result_log)
	private ImageView reusultLog;

	private void setData(HistoryMatchDetailInfoSerial matchDetail) {
		final int winOrLose = matchDetail.win_or_lose;

		// Values 0, 1 and 2 select the game-over, win and lose images, and any other value leaves
		// the current image.
		if (winOrLose == 0) {
			reusultLog.setImageResource(R.drawable.mobile_battle_game_over);
		} else if (winOrLose == 1) {
			reusultLog.setImageResource(R.drawable.mobile_battle_game_win);
		} else if (winOrLose == 2) {
			reusultLog.setImageResource(R.drawable.mobile_battle_game_lose);
		}

		String textA = "";
		String textB = "";

		final int game_mode_type = matchDetail.jmp_mode_type;
		// Both team PVP mode types share one pair of side names. A mode not listed here leaves
		// both names empty, and the branch below hides all four team views.
		if (game_mode_type == jmp_mode_type.JMP_MODE_TEAM_PVP.getValue() || game_mode_type == jmp_mode_type.JMP_MODE_TEAM_PVP_NOGUN.getValue()) {
			textA = "保卫者";
			textB = "潜伏者";
		} else if (game_mode_type == jmp_mode_type.JMP_MODE_HIDE_AND_SEEK.getValue()) {
			textA = "寻找方";
			textB = "躲藏方";
		} else if (game_mode_type == jmp_mode_type.JMP_MODE_BIO_MODE.getValue()) {
			textA = "佣兵";
			textB = "幽灵";
		}
		if (TextUtils.isEmpty(textA) || TextUtils.isEmpty(textB)) {
			teamScoreA.setVisibility(View.GONE);
			teamScoreB.setVisibility(View.GONE);
			teamNameA.setVisibility(View.GONE);
			teamNameB.setVisibility(View.GONE);
		} else {
			teamNameA.setText(textA);
			teamNameB.setText(textB);
			teamScoreA.setVisibility(View.VISIBLE);
			teamScoreB.setVisibility(View.VISIBLE);
			teamNameA.setVisibility(View.VISIBLE);
			teamNameB.setVisibility(View.VISIBLE);
		}
	}

	private String buildTitle(HistoryMatchDetailInfoSerial detail, int time){
		StringBuilder titleBuilder = new StringBuilder();
		// A time of -1 means no duration is shown; for example, map "X", type "A" and mode "B"
		// without a time give " X | A-B".
		if(time != -1){
			String timeText = TimeUtils.formatDuration(time);
			titleBuilder.append(timeText);
		}

		if(detail.map_name != null){
			titleBuilder.append(" " + detail.map_name);
		}

		String others = String.format(" | %s-%s", detail.game_type_name, detail.game_mode_name);
		titleBuilder.append(others);
		return titleBuilder.toString();
	}

	public void setData(HistoryMatchDetailInfoSerial historyMatch, int bluescore, int redScore, int time) {
		// The red score goes to side A and the blue score to side B. These texts are set even for
		// a null match, but their views stay as the last call left them.
		teamScoreA.setText(NumberUtils.integerToString(redScore));
		teamScoreB.setText(NumberUtils.integerToString(bluescore));

		if(historyMatch != null){
			title.setText(buildTitle(historyMatch, time));
			setData(historyMatch);
		}
	}

}
