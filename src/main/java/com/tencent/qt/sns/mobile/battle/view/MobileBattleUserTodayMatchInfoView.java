/*
 * A white horizontal strip that shows one day's match results: a composite score, a ladder score
 * change, in-game currency and experience. Either constructor inflates the layout and binds the
 * four text fields by annotation, so setData is usable only once construction has finished.
 * setData writes the composite score as plain text and gives the other three values a sign.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

/**
 * 
 * 今天战绩信息
 *
 */
public class MobileBattleUserTodayMatchInfoView extends LinearLayout{
	
	@InjectView(R.id.tv_composite_score)
	private TextView compositeScoreView; //综合得分
	@InjectView(R.id.tv_ladder_match_score)
	private TextView ladderMatchScoreView; //天梯得分
	@InjectView(R.id.tv_gold_coin)
	private TextView goldCoinView; //游戏币
	@InjectView(R.id.tv_experience)
	private TextView experienceView; //游戏经验
	
	public MobileBattleUserTodayMatchInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MobileBattleUserTodayMatchInfoView(Context context) {
		super(context);
		initView();
	}

	/**
	 * The layout must be inflated before injection runs, because the ids in the field annotations
	 * are looked up among this view's children.
	 */
	private void initView() {
		inflate(getContext(), R.layout.mobile_battle_user_today_match_info_view, this);
		setBackgroundColor(this.getResources().getColor(R.color.white));
		setOrientation(HORIZONTAL);
		
		// This adds 13 dp of top and bottom padding, converted to pixels for the screen. Left and
		// right padding stay zero.
		int padding = DeviceManager.dpToPx(getContext(), 13.0F);
		setPadding(0, padding, 0, padding);
		
		InjectUtil.inject(this, this);
	}
	
	/**
	 * The score and the three deltas arrive as Integer objects and are turned into text or int
	 * through NumberUtils before display.
	 */
	public void setData(Integer score,Integer factor,Integer ack,Integer exp){
		compositeScoreView.setText(NumberUtils.integerToString(score));
		int iFactor = NumberUtils.getIntValue(factor);
		int iAck = NumberUtils.getIntValue(ack);
		int iExp = NumberUtils.getIntValue(exp);
		// Only positive values get an explicit plus sign. Zero and negatives print as %d gives
		// them, so 5 becomes "+5", 0 stays "0" and -3 stays "-3".
		if(iFactor > 0){
			ladderMatchScoreView.setText(String.format("+%d", iFactor));
		}else{
			ladderMatchScoreView.setText(String.format("%d", iFactor));
		}
		if(iAck > 0){
			goldCoinView.setText(String.format("+%d", iAck));
		}else{
			goldCoinView.setText(String.format("%d", iAck));
		}
		if(iExp > 0){
			experienceView.setText(String.format("+%d", iExp));
		}else{
			experienceView.setText(String.format("%d", iExp));
		}
		
	}
}
