/*
 * A horizontal row that shows two integer point values. Both constructors inflate the layout into
 * the view and then inject its two text views, which setData fills through
 * NumberUtils.integerToString.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;

public class MyUserGameInfoView extends LinearLayout {

	@InjectView(viewId = R.id.tv_cf_point)
	private TextView cfPointText;
	@InjectView(viewId = R.id.tv_gp_point)
	private TextView gpPointText;

	public MyUserGameInfoView(Context context) {
		super(context);

		initView();
	}

	public MyUserGameInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.my_user_game_info_view, this);

		this.setOrientation(HORIZONTAL);

		// Must run after inflate, because the injected ids are looked up among the inflated
		// children.
		InjectUtil.injectViews(this, this);
	}
	
	public void setData(Integer cfPoint, Integer gpPoint) {
		this.cfPointText.setText(NumberUtils.integerToString(cfPoint));
		this.gpPointText.setText(NumberUtils.integerToString(gpPoint));
	}
}
