/*
 * A white panel that shows the player's ladder rank: an icon, the rank name with a sub-rank
 * number, the current score, the next rank's name and a progress bar toward it. setData clears the
 * texts first so values from an earlier call do not linger, then fills them from a
 * LadderMatchDetailInfoSerial. Progress is the score's position between the current and next rank
 * thresholds, and several cases are pinned to 0 or 100.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.LadderMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;

public class MobileUserLadderInfoView extends RelativeLayout{
	
	@InjectView(R.id.tv_level_name)
	private TextView levelNameText; //等级
	@InjectView(R.id.level_progress)
	private ProgressBar levelProgressBar;
	@InjectView(R.id.tv_level_progress)
	private TextView levelProgressText;
	@InjectView(R.id.tv_next_level)
	private TextView nextLevelText;
	@InjectView(R.id.iv_level)
	private ImageView levelIconView;
	
	public MobileUserLadderInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MobileUserLadderInfoView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setBackgroundColor(this.getResources().getColor(R.color.white));
		inflate(getContext(), R.layout.mobile_battle_level_info_view, this);
		
		InjectUtil.inject(this, this);
		
		// A placeholder icon stays until setData loads the rank image.
		levelIconView.setImageResource(R.drawable.ladder_default_icon);
		
	}
	
	 /* 改变进度条的进度 */  
	public void setData(LadderMatchDetailInfoSerial info){
		// The maximum is fixed at 100 so every branch below can set the progress as a percentage.
		levelProgressBar.setMax(100); 
		
		nextLevelText.setText("");
		levelProgressText.setText("");
		levelNameText.setText("");
		if(info != null){
			// The rank icon URL is built from the numeric icon id, and the default icon is given
			// as the fallback.
			TGPImageLoader.displayImageDeprecated(MobileBattleUtils.getCorpsIconUrl(NumberUtils.getIntValue(Integer.valueOf(info.current_rank_icon))), levelIconView, R.drawable.ladder_default_icon);
			
			String levelName = info.current_rank_name;
			int currSubRank = info.current_sub_rank;
			// A sub-rank of 0 or less appends nothing. A positive sub-rank such as 2 is appended
			// to the name as "2".
			if(currSubRank > 0){
				levelName += Integer.toString(currSubRank);
			}
			levelNameText.setText(levelName);
			levelProgressText.setText(Integer.toString(info.score));
			String nextLevel = String.format("下一级:%s", info.next_rank_name);
			int nextSubRank = info.next_sub_rank;
			if(nextSubRank > 0){
				nextLevel += Integer.toString(nextSubRank);
			}
			// The next-level text is always built, but it is shown only when a next rank name
			// exists. Otherwise the label stays blank after the reset above.
			if(!TextUtils.isEmpty(info.next_rank_name)) {
				nextLevelText.setText(nextLevel);
			}
			// The checks run in order. A zero score gives 0. Equal thresholds, the last rank, give
			// 100. A score at or past the next threshold gives 100, and so does a next threshold
			// of 0.
			if (info.score == 0) {
				levelProgressBar.setProgress(0);
			} else if (info.next_rank_minum_score == info.curr_rank_minum_score) {
				// 最后一级
				levelProgressBar.setProgress(100);
			} else if(info.score >= info.next_rank_minum_score) {
				levelProgressBar.setProgress(100);
			} else if(info.next_rank_minum_score == 0) {
				levelProgressBar.setProgress(100);
			} else {
				// This is the share of the way from the current threshold to the next. For
				// example, a score of 1500 between 1200 and 2000 gives 300 * 100 / 800 = 37.5,
				// which the cast truncates to 37. The equal-threshold branch above keeps the
				// divisor from being zero here.
				levelProgressBar.setProgress((int) ((info.score - info.curr_rank_minum_score) * 100.0F
						/ (info.next_rank_minum_score - info.curr_rank_minum_score)));
			}
		} else {
			// With no record the bar empties and the icon resets, since an earlier call may have
			// loaded another image.
			levelProgressBar.setProgress(0);
			levelIconView.setImageResource(R.drawable.ladder_default_icon);
		}
	}
}
