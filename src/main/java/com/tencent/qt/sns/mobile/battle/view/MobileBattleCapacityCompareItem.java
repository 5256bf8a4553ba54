/*
 * Builds one row comparing a capacity stat between today and yesterday. The row has an icon chosen
 * by stat name, the share of friends exceeded, two bars sized relative to each other, and a value
 * label after each bar. The bar sizes come from static pixel values computed from the application
 * context when the class loads. Each createView call inflates a new view, which is returned
 * without content if item is null.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.CapacityCompare;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.system.CFApplication;

public class MobileBattleCapacityCompareItem  {
	/**
	 * The widest bar is the screen width minus 185dp; for example, a 1080px screen at density 3
	 * leaves 1080 - 555 = 525px.
	 */
	private static final int barMaxWidth = (int) DeviceManager.getScreenWidth(CFApplication.getInstance().getApplicationContext()) - DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 185);
	/**
	 * Gap in pixels between the end of a bar and its label.
	 */
	private static final int barMargin = DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 5);
	/**
	 * Width in pixels given to a bar whose scaled width comes out as zero.
	 */
	private static final int minBarWidth = DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 2);
	public View createView(Context context, CapacityCompare item) {
		
		View view = View.inflate(context, R.layout.mobile_battle_capacity_compare_item, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.iv_logo);
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		View todayBar = view.findViewById(R.id.pb_today);
		View PreviousDayBar = view.findViewById(R.id.pb_previous_day);
		TextView todayView = (TextView) view.findViewById(R.id.tv_today);
		TextView previousDayView = (TextView) view.findViewById(R.id.tv_previous_day);

		if (item != null) {
			// A stat name that matches none of these four keeps the layout's default icon
			// background.
			if ("KD值".equals(ByteStringUtils.utf8OrEmpty(item.compacity_name))) {
				iconView.setBackgroundResource(R.drawable.mobile_battle_kd_icon);
			} else if ("胜率".equals(ByteStringUtils.utf8OrEmpty(item.compacity_name))) {
				iconView.setBackgroundResource(R.drawable.mobile_battle_win_rate_icon);
			} else if ("爆头率".equals(ByteStringUtils.utf8OrEmpty(item.compacity_name))) {
				iconView.setBackgroundResource(R.drawable.mobile_batlle_head_shot_rate_icon);
			} else if ("杀敌数".equals(ByteStringUtils.utf8OrEmpty(item.compacity_name))) {
				iconView.setBackgroundResource(R.drawable.mobile_batlle_kill_icon);
			}
			// exceed_friend_rate is a fraction, so 0.8123 is shown as "81.23%", with the number
			// inside a colored font tag.
			titleView.setText(Html.fromHtml(String.format("超越<font color=\"#ea5d31\">%.2f%%</font>的好友", NumberUtils.getFloatValue(item.exceed_friend_rate) * 100)));

			FrameLayout.LayoutParams todayParams = (FrameLayout.LayoutParams) todayBar.getLayoutParams();
			FrameLayout.LayoutParams previousDayParams = (FrameLayout.LayoutParams) PreviousDayBar.getLayoutParams();

			float todayRate = NumberUtils.getFloatValue(item.today_value);
			float previousDayRate = NumberUtils.getFloatValue(item.yesterday_value);
			// Percentage values are rounded to three decimals of the fraction, and other values to
			// one decimal, before both the bars and the labels use them; for example, 0.52349
			// becomes 0.523 and is shown as "52.3%".
			if (NumberUtils.getIntValue(item.need_percentage_symbol) == 1) {
				todayRate = (float)Math.round(1000 * todayRate) / 1000;
				previousDayRate = (float)Math.round(1000 * previousDayRate) / 1000;
			} else {
				todayRate = (float)Math.round(10 * todayRate) / 10;
				previousDayRate = (float)Math.round(10 * previousDayRate) / 10;
			}

			// the larger value gets the full bar width, the other one is scaled to it
			if (todayRate > previousDayRate) {
				todayParams.width = barMaxWidth;
				previousDayParams.width = (int) (barMaxWidth * (previousDayRate / todayRate));
			} else if (todayRate < previousDayRate) {
				previousDayParams.width = barMaxWidth;
				todayParams.width = (int) (barMaxWidth * (todayRate / previousDayRate));
			} else {
				todayParams.width = barMaxWidth;
				previousDayParams.width = barMaxWidth;
			}

			// A ratio that truncates to 0, such as a zero value against a positive one, still
			// draws a thin 2dp bar.
			if (todayParams.width == 0)
				todayParams.width = minBarWidth;
			if (previousDayParams.width == 0)
				previousDayParams.width = minBarWidth;

			FrameLayout.LayoutParams todayTextParams = (FrameLayout.LayoutParams) todayView.getLayoutParams();
			FrameLayout.LayoutParams previousDayTextParams = (FrameLayout.LayoutParams) previousDayView.getLayoutParams();

			// Each label starts just past its bar's end plus the margin, so it moves with the bar
			// width computed above.
			todayTextParams.leftMargin = todayParams.leftMargin + todayParams.width + barMargin;
			previousDayTextParams.leftMargin = previousDayParams.leftMargin + previousDayParams.width + barMargin;
			
			if (NumberUtils.getIntValue(item.need_percentage_symbol) == 1) {
				todayView.setText(String.format("%.1f%%", todayRate * 100));
				previousDayView.setText(String.format("%.1f%%", previousDayRate * 100));
			}else{
				todayView.setText(String.format("%.1f", todayRate));
				previousDayView.setText(String.format("%.1f", previousDayRate));
			}
		}

		return view;
	}
}
