/*
 * Header view that shows one weapon's image over a background image, both inflated from a layout
 * and bound by field injection. The gun image is pushed down by the title bar height, and the
 * background is made that much taller than the gun image, so the background also fills the area
 * behind an overlaid title bar.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.GunInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;

public class MobileBattleGunInfoView extends FrameLayout {

	private Context context;

	@InjectView(id = R.id.iv_bg)
	private ImageView backgroundImage;

	@InjectView(id = R.id.iv_gun)
	private ImageView gunImage;

	public MobileBattleGunInfoView(Activity context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MobileBattleGunInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View rootView = inflate(context, R.layout.battle_gun_info_view, this);
		InjectUtil.inject(this, rootView);

		// Must follow inject(), which fills in gunImage and backgroundImage.
		FrameLayout.LayoutParams imageParams = (LayoutParams) gunImage.getLayoutParams();
		imageParams.topMargin = TitleView.getTitleBarHeight(getContext());

		FrameLayout.LayoutParams imageBgParams = (LayoutParams) backgroundImage.getLayoutParams();
		// For example, a 200 px gun image with a 48 px title bar gives a 248 px background.
		imageBgParams.height = imageParams.height + TitleView.getTitleBarHeight(getContext());
	}

	public void setData(GunInfo gunInfo) {
		// A null GunInfo leaves the current image unchanged.
		if (gunInfo != null) {
			TGPImageLoader.displayImage(MobileBattleUtils.getWeaponImageUrl(gunInfo.gun_icon_id.intValue()), gunImage);
		}
	}
}
