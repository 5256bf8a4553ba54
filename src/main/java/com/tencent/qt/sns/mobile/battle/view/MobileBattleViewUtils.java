/*
 * Static factories that build small views in code for the battle screens: a colored divider, an
 * empty spacer and a section title bar made of an orange marker block and a label. Each one takes
 * sizes in dp and converts them to pixels through DeviceManager before building layout params. The
 * divider and the title bar carry AbsListView layout params, the kind a list view expects for its
 * child rows. The spacer carries LinearLayout params.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

public class MobileBattleViewUtils {

	/**
	 * heightDp is in density-independent units and colorResId is a color resource id, not a color
	 * value. The divider always fills the parent's width.
	 */
	public static View createDivider(Context context, int heightDp, int colorResId){
		int height = DeviceManager.dpToPx(context, (float) heightDp);
		View divider = new View(context);
		divider.setBackgroundColor(context.getResources().getColor(colorResId));
		divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));	
		return divider;
	}
	
	/**
	 * No background is set, so the spacer only reserves vertical space and shows whatever lies
	 * behind it.
	 */
	public static View createSpacer(Context context, int heightDp){		
		int height = DeviceManager.dpToPx(context, (float) heightDp);
		View spacer = new View(context);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return spacer;
	}	
	
	/**
	 * This builds a 45 dp tall white row. A 5 by 15 dp orange block sits 13 dp from the left edge,
	 * and the title text follows it with 5 dp of left padding. Both are centred vertically.
	 */
	public static View createTitleBar(Context context, String titleText) {
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);	
		int heightDp = 45;
		int height = DeviceManager.dpToPx(context, heightDp);
		titleLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		View orangeBlock = new View(context);
		// The block's width and height are fixed in dp and converted separately, so its 5:15
		// proportion holds on any screen density.
		LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(DeviceManager.dpToPx(context, 5), DeviceManager.dpToPx(context, 15));
		//父LinearLayout为水平方向，橙色块垂直居中
		blockParams.gravity = Gravity.CENTER_VERTICAL;
		blockParams.leftMargin = DeviceManager.dpToPx(context, 13);
		orangeBlock.setLayoutParams(blockParams);
		orangeBlock.setBackgroundColor(context.getResources().getColor(R.color.common_orange_color));
		titleLayout.addView(orangeBlock);
		TextView textView = new TextView(context);
		textView.setText(titleText);
		textView.setTextColor(context.getResources().getColor(R.color.text_normal_black));
		// When setTextSize is given a bare float, the value is in scaled pixels, so the title
		// follows the user's font-size setting.
		textView.setTextSize(13.0F);
		textView.setPadding(DeviceManager.dpToPx(context, 5), 0, 0, 0);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//在水平布局中垂直居中
		textViewParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(textViewParams);
		titleLayout.addView(textView);
		return titleLayout;
	}

}
