/*
 * Holds the views of one nearby chat room row: the class is tied to the row layout and each public
 * field to a view id, so an adapter can set the head image, names, distance, count and add button
 * directly.
 */
package com.tencent.qtcf.grabzone.chatgroup;

import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.views.AsyncGridImageView;

/**
 * 描述：附近聊天室列表项
 *
 */
@ContentView(R.layout.listitem_near_chat_room)
public class ChatRoomViewHolder extends BaseViewHolder {

	@InjectView(R.id.iv_head_group)
	public AsyncGridImageView headImage;
	@InjectView(R.id.tv_nickname)
	public TextView nicknameView;
	@InjectView(R.id.tv_land_name)
	public TextView landNameView;
	@InjectView(R.id.tv_distance)
	public TextView distanceView;
	@InjectView(R.id.tv_num)
	public TextView numView;
	@InjectView(R.id.btn_add)
	public TextView addButton;

}
