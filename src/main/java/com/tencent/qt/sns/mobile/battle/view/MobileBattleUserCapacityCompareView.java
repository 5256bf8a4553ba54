/*
 * Builds a vertical capacity comparison: a title row with a help icon, a spacer, then one row per
 * CapacityCompare. setData copies the list and refreshItems rebuilds every child from scratch.
 * Tapping the help icon shows an explanation popup, which is created on first use and reused after
 * that.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.protocol.cfm_game_proxy_protos.CapacityCompare;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleUserCapacityCompareView extends LinearLayout {
	private List<CapacityCompare> items = new ArrayList<CapacityCompare>();
	private View helpView;
	private View titleView;
	private PopupWindow helpPopup;
	/**
	 * The popup width is 220dp. It sizes the popup and also sets the horizontal offset in
	 * showHelpPopup.
	 */
	private final int popupWidth;

	public MobileBattleUserCapacityCompareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.popupWidth = DeviceManager.dpToPx(getContext(), 220);
		initViews(context);
	}

	public MobileBattleUserCapacityCompareView(Context context) {
		super(context);
		this.popupWidth = DeviceManager.dpToPx(getContext(), 220);
		initViews(context);
	}
	
	private void initViews(Context context) {
		setOrientation(VERTICAL);
		// Inflated without a parent and kept as a field. refreshItems adds this same instance
		// again after each removeAllViews.
		titleView = inflate(context, R.layout.mobile_battle_capacity_compare_title_view, null);
		helpView = titleView.findViewById(R.id.iv_help);
		helpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpPopup();
			}
		});
	}
	
	public void showHelpPopup() {
		if (helpPopup == null) {
			helpPopup = createHelpPopup();
		}
		// A negative x offset moves the popup left so its right edge ends 5dp short of the icon's
		// right edge. With popupWidth 440px, an icon 48px wide and 5dp equal to 10px, xp = -(440 -
		// 48 + 10) = -402.
		int xp = (popupWidth - helpView.getWidth() + DeviceManager.dpToPx(getContext(), 5) ) * -1;
		helpPopup.showAsDropDown(helpView, xp, 0);
	}
	
	private PopupWindow createHelpPopup() {
		TextView tvText = new TextView(getContext());
		tvText.setTextColor(getResources().getColor(R.color.white));
		tvText.setText("说明: 能力对比仅计算pvp对战模式下\n有对局胜负结算的模式(即生化战、金\n牌竞技场、藏猫猫除外)");
		tvText.setBackgroundResource(R.drawable.battle_overview_prompt_right_bg);
		tvText.setLineSpacing(DeviceManager.dpToPx(getContext(), 5), 1);
		tvText.setTextSize(12);
		
		PopupWindow popup = new PopupWindow(tvText, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popup.setTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(false);
		popup.setFocusable(true);
		
		return popup;
	}
	
	/**
	 * A null list counts as empty; the title and spacer are still shown.
	 */
	public void setData(List<CapacityCompare> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		
		refreshItems();
	}
	
	private void refreshItems() {
		removeAllViews();
		addView(titleView);
		addView(MobileBattleViewUtils.createSpacer(getContext(), 1));
		for (int i = 0; i < items.size(); i++) {
			CapacityCompare item = items.get(i);
			View v = new MobileBattleCapacityCompareItem().createView(getContext(), item);
			addView(v);
		}
	}
}
