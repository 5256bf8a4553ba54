/*
 * Screen that shows the activity_search_view layout under the title bar and sets a fixed title
 * during data setup; its layout and listener hooks only call the base class.
 */
package com.tencent.qt.sns.activity.user.invite;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

public class InviteCFFriendActivity extends TitleBarActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search_view;
	}

	
	@Override
	protected void initLayout() {
		super.initLayout();
	}
	@Override
	protected void initListeners() {
		super.initListeners();
	}
	@Override
	protected void initData() {
		super.initData();
		setTitle("城市排行");
	}
}
