/*
 * Holds the views of one chat-conversation list row, each field bound by its annotation to a view
 * id in the row layout. MsgSearchAdapter fills these fields once per item.
 */
package com.tencent.qt.sns.activity.main;

import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.views.AsyncGridImageView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

@ContentView(layoutId = R.layout.listitem_chat_conversation)
public class ConversationViewHolder extends BaseViewHolder {

	@InjectView(viewId = R.id.iv_head)
	public RoundedImageView headImage;

	/**
	 * Shown instead of headImage for some group session types; MsgSearchAdapter toggles visibility
	 * between the two.
	 */
	@InjectView(viewId = R.id.iv_head_group)
	public AsyncGridImageView groupHeadImage;

	@InjectView(viewId = R.id.tv_unread)
	public TextView unreadText;

	@InjectView(viewId = R.id.tv_nickname)
	public TextView nicknameText;

	@InjectView(viewId = R.id.tv_content)
	public TextView contentText;

	@InjectView(viewId = R.id.tv_datetime)
	public TextView datetimeText;
}
