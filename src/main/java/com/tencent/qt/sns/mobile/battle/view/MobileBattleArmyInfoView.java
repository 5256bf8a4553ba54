/*
 * Shows a player's rank card with an icon loaded by level, the rank name, the next rank name and
 * experience progress. The constructors call initView, which inflates the layout and fills the
 * injected fields that setData relies on. setData first clears every text. A null profile
 * therefore leaves a blank card with the default icon and an empty bar.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.UserGameProfileSerial;

public class MobileBattleArmyInfoView extends RelativeLayout {
	public MobileBattleArmyInfoView(Context context) {
		super(context);
		initView();
	}

	public MobileBattleArmyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	
	private void initView(){
        setBackgroundColor(getResources().getColor(R.color.white));

		inflate(getContext(), R.layout.mobile_battle_level_info_view, this);
		// Fills the @InjectView fields from the layout just inflated, so it has to run after
		// inflate and before any setData call.
		InjectUtil.injectViews(this, this);
		
		levelIcon.setImageResource(R.drawable.rank_level_default_icon);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@InjectView(id = R.id.iv_level)
	private ImageView levelIcon;
	
	@InjectView(id = R.id.tv_level_name)
	private TextView levelName;
	
	@InjectView(id = R.id.level_progress)
	private ProgressBar levelProgress;
	
	@InjectView(id = R.id.tv_level_progress)
	private TextView levelProgressText;
	
	@InjectView(id = R.id.tv_next_level)
	private TextView nextLevelText;
	
	public void setData(UserGameProfileSerial profile) {
		try {
			// With the maximum fixed at 100, each progress value below is a percentage.
			levelProgress.setMax(100);
			nextLevelText.setText("");
			levelProgressText.setText("");
			levelName.setText("");
			
			if (profile !=null){
				TGPImageLoader.displayImageDeprecated(MobileBattleUtils.getBigClassImageUrl(profile.level), levelIcon, R.drawable.rank_level_default_icon);
				levelName.setText(profile.rank);
				// The rank name matched here gets a full bar, and no next-rank or experience text
				// is shown for it.
				if ("元帅".equals(profile.rank)){
					levelProgress.setProgress(100);
				}else{
					nextLevelText.setText(String.format("下一级:%s", profile.next_rank));
					levelProgressText.setText(String.format("%d/%d", profile.exp, profile.next_exp));
					// A zero next_exp would divide by zero below, so a zero on either side shows
					// an empty bar.
					if(profile.exp == 0 || profile.next_exp == 0){
						levelProgress.setProgress(0);
					}else{
						// The value is truncated after scaling; for example, exp 450 with next_exp
						// 1200 gives 37.
						levelProgress.setProgress((int) (profile.exp*100.0f/profile.next_exp));
					}
				}
			}else{
				levelProgress.setProgress(0);
				levelIcon.setImageResource(R.drawable.rank_level_default_icon);
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
	}
}
