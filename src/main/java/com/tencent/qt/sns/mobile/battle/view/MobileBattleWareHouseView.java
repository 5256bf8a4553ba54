/*
 * A card-styled panel that shows three warehouse balances: money, collect points and diamonds.
 * Construction inflates the layout into this frame and binds the three text views by annotation.
 * After that, setData fills all three at once, and setCollectPoint updates only the collect-point
 * figure.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;

/**
 * 
 *	战备仓库
 *
 */
public class MobileBattleWareHouseView extends FrameLayout{
	
	@InjectView(R.id.tv_money)
	private TextView moneyView;
	
	@InjectView(R.id.tv_collect_point)
	private TextView collectPointView;
	
	@InjectView(R.id.tv_diamond)
	private TextView diamondView;
	
	public MobileBattleWareHouseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MobileBattleWareHouseView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Inflation comes before injection so the annotated ids exist in the children. The card
	 * background replaces any background set in XML.
	 */
	private void initView() {
		inflate(getContext(), R.layout.mobile_battle_ware_house_view, this);
		this.setBackgroundResource(R.drawable.common_item_bg);
		InjectUtil.inject(this, this);
	}
	
	public void setData(Integer money,Integer collectPoint,Integer diamond){
		moneyView.setText(NumberUtils.integerToString(money));
		collectPointView.setText(NumberUtils.integerToString(collectPoint));
		diamondView.setText(NumberUtils.integerToString(diamond));
	}
	
	/**
	 * The primitive is boxed so the same Integer-to-text conversion that setData uses formats it
	 * too, and both update paths print the same way.
	 */
	public void setCollectPoint(int collectPoint){
		collectPointView.setText(NumberUtils.integerToString(Integer.valueOf(collectPoint)));
	}
}
