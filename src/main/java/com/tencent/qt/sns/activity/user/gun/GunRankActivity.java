/*
 * Screen for a gun rank list of one mode. initContentView requires the uuid and areaId extras and
 * finishes the activity when either is missing, with -1 standing for an absent area; mode_name
 * defaults to an empty string. The title is built from modeName, so it includes the mode only if
 * initContentView has already run.
 */
package com.tencent.qt.sns.activity.user.gun;

import android.content.Intent;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;

public class GunRankActivity extends TitleBarActivity {
	
	private String uuid = null;
	private int areaId = -1;
	private String modeName;
	
	@Override
	protected void initContentView() {
		super.initContentView();
		
		Intent intent = getIntent();
		uuid = intent.getStringExtra("uuid");
		if(uuid == null) {
			finish();
			return;
		}
		
		areaId = intent.getIntExtra("areaId", -1);
		if (areaId == -1) {
			finish();
			return;
		}
		
		modeName = intent.getStringExtra("mode_name");
		if (modeName == null) {
			modeName = "";
		}
		
		onInvite();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gun_rank;
	}
	
	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight();
		
		setTitle("排行榜-" + modeName);
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		
		InjectUtil.injectViews(this, this);
	}

	private void onInvite() {
		
	}
}
