/*
 * Two-column card with a title and a value in each column, built on a white horizontal layout.
 * Titles change only for non-empty text, while values are written as given. Every setter depends
 * on the fields that the constructor's initView injects.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;

public class MobileBattleByTypeTopView extends LinearLayout {

	public MobileBattleByTypeTopView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * A null or empty argument leaves that column's current title in place.
	 */
	public void setTitle(String leftTitleStr, String rightTitleStr){
		if (!TextUtils.isEmpty(leftTitleStr))
			leftTitle.setText(leftTitleStr);
		if (!TextUtils.isEmpty(rightTitleStr))
			rightTitle.setText(rightTitleStr);
	}

	public MobileBattleByTypeTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.mobile_battle_by_type_top_view, this);

		setBackgroundColor(getResources().getColor(R.color.white));
		setOrientation(LinearLayout.HORIZONTAL);

		// Runs after inflate because it finds the annotated views by id inside the layout that was
		// just added.
		InjectUtil.injectViews(this, this);
	}

	@InjectView(id = R.id.tv_left_title)
	private TextView leftTitle;

	@InjectView(id = R.id.tv_left_value)
	private TextView leftValue;

	@InjectView(id = R.id.tv_right_title)
	private TextView rightTitle;

	@InjectView(id = R.id.tv_right_value)
	private TextView rightValue;

	public void setData(String leftString, String rightString) {
		leftValue.setText(leftString);
		rightValue.setText(rightString);
	}

}
