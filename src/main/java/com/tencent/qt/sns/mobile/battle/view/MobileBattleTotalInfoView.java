/*
 * Binds a horizontal summary row for one game mode: a title icon, three title/value pairs and a
 * red point. initView inflates the layout and injects the fields. setData picks the labels and
 * values by game type (escape, cooperation combat, or any other type) and loads the icon from a
 * URL built from the info's title_icon_id. setGuestMode and reset adjust the same row for guests
 * or for a newly chosen role.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryClassifySummaryInfo;
import com.tencent.protocol.cfm_game_proxy_protos.game_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;

public class MobileBattleTotalInfoView extends LinearLayout {
	@InjectView(R.id.iv_title)
	private ImageView titleIcon;
	@InjectView(R.id.tv_title_1)
	private TextView title1;
	@InjectView(R.id.tv_value_1)
	private TextView value1;
	@InjectView(R.id.tv_title_2)
	private TextView title2;
	@InjectView(R.id.tv_value_2)
	private TextView value2;
	@InjectView(R.id.tv_title_3)
	private TextView title3;
	@InjectView(R.id.tv_value_3)
	private TextView value3;
	@InjectView(R.id.red_point_view)
	private View redPointView;
	
	public MobileBattleTotalInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MobileBattleTotalInfoView(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		inflate(getContext(), R.layout.mobile_battle_total_info_view, this);
		setBackgroundResource(R.drawable.common_item_bg);
		setOrientation(HORIZONTAL);
		int padding = DeviceManager.dpToPx(getContext(), 12);
		setPadding(0, padding, 0, padding);
		// Must follow inflate: the injected ids exist only once the layout's children have been
		// added to this view.
		InjectUtil.inject(this, this);
	}
	
	public void setData(int gameType, HistoryClassifySummaryInfo info) {
		// The icon is cleared even when info is null. In that case the titles and values keep
		// whatever an earlier call set.
		titleIcon.setImageBitmap(null);
		if (info != null) {
			String titleImageUrl = MobileBattleUtils.getTitleImageUrl(NumberUtils.getIntValue(info.title_icon_id));
			ImageLoader.getInstance().displayImage(titleImageUrl, titleIcon);
			
			if (gameType == game_type.GAME_TYPE_ESCAPE.getValue()) {
				title1.setText("KD值");
				title2.setText("获胜数");
				title3.setText("赛季分");
				
				// k_d is held in hundredths, so 235 shows as "2.35".
				value1.setText(String.format("%.2f", NumberUtils.getIntValue(info.k_d) / 100.0F));
				value2.setText(NumberUtils.integerToString(info.alive_num));
				value3.setText(NumberUtils.integerToString(info.season_score));
			} else if (gameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
				title1.setText("总场次");
				title2.setText("通关数");
				title3.setText("通关率");
				
				value1.setText(NumberUtils.integerToString(info.match_num));
				value2.setText(NumberUtils.integerToString(info.pass_through_num));
				// The pass rate is held in hundredths of a percent, so 8750 shows as "87.5%".
				value3.setText(String.format("%.1f%%", NumberUtils.getIntValue(info.pass_through_rate) / 100.0F));
			} else {
				// Every game type other than escape and cooperation combat uses this kill, KD and
				// headshot layout. The headshot rate is scaled the same way as the pass rate.
				title1.setText("击杀数");
				title2.setText("KD值");
				title3.setText("爆头率");
				
				value1.setText(NumberUtils.integerToString(info.kill_num));
				value2.setText(String.format("%.2f", NumberUtils.getIntValue(info.k_d) / 100.0F));
				value3.setText(String.format("%.1f%%", NumberUtils.getIntValue(info.head_shoot_rate) / 100.0F));
			}
		}
	}
	
	public void setRedPointVisible(boolean visible) {
		// INVISIBLE keeps the dot's space in the row, so hiding it does not shift the neighbouring
		// views.
		redPointView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Guests cannot open the battle detail, so the row shows no red point and takes no taps.
	 */
	public void setGuestMode() {
		setRedPointVisible(false);
		setClickable(false);
	}

	/**
	 * Clears the icon and the three values, so a newly selected role shows none of the previous
	 * role's data.
	 */
	public void reset() {
		titleIcon.setImageBitmap(null);
		value1.setText("");
		value2.setText("");
		value3.setText("");
	}
}
