/*
 * Holds one row's avatar, nickname and action button for the give-points list. The annotations
 * name the row layout and view ids, and GiveScoreActivity's adapter sets all three views in
 * bindView.
 */
package com.tencent.qt.sns.activity.user.score;

import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

@ContentView(layoutId = R.layout.listitem_give_score)
public class UserViewHolder extends BaseViewHolder {
	@InjectView(viewId = R.id.ic_head)
	public RoundedImageView avatar;
	@InjectView(viewId = R.id.tv_nick)
	public TextView nameText;
	@InjectView(viewId = R.id.btn_operate)
	public Button actionButton;
}
