/*
 * White horizontal row that shows one gun's kill count, headshot rate, hit rate and K/D from a
 * GunsRankInfo. The rates arrive as fractions and are shown as percentages with two decimals,
 * while K/D stays a plain two-decimal number.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.GunsRankInfo;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

public class MobileBattleGunMatchInfoView extends LinearLayout {
	@InjectView(id = R.id.tv_kill)
	private TextView killText;

	@InjectView(id = R.id.tv_head_shoot_rate)
	private TextView headShotRateText;

	@InjectView(id = R.id.tv_hit_rate)
	private TextView hitRateText;

	@InjectView(id = R.id.tv_kd)
	private TextView kdText;

	public MobileBattleGunMatchInfoView(Context context) {
		super(context);
		initViews();
	}

	public MobileBattleGunMatchInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		inflate(getContext(), R.layout.mobile_battle_gun_match_info_view, this);
		setBackgroundColor(getContext().getResources().getColor(R.color.white));
		setOrientation(LinearLayout.HORIZONTAL);
		// 13 dp of padding at top and bottom, none at the sides.
		int padding = DeviceManager.dpToPx(getContext(), 13);
		setPadding(0, padding, 0, padding);
		
		// The view is its own inflate root, so injected ids are looked up inside the layout
		// inflated just above.
		InjectUtil.inject(this, this);
	}

	public void setData(GunsRankInfo info) {
		// A null info keeps the previous texts.
		if (info != null) {
			killText.setText(NumberUtils.integerToString(info.kill));
			// Converts a fraction to a percent: 0.4567 becomes "45.67%". The %% prints a literal
			// percent sign.
			headShotRateText.setText(String.format("%.2f%%", NumberUtils.getFloatValue(info.head_shoot_rate) * 100));
			hitRateText.setText(String.format("%.2f%%", NumberUtils.getFloatValue(info.hit_rate) * 100));
			// K/D is not scaled: 1.5 is shown as "1.50".
			kdText.setText(String.format("%.2f", NumberUtils.getFloatValue(info.k_d)));
		}
	}
}
