/*
 * Holds the views of one conversation list row. The annotations bind each public field to a view
 * id in the row layout named by @ContentView, and ConversationAdapter fills these fields for each
 * row.
 */
package com.tencent.sns.im.conversation;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

@ContentView(layoutId = R.layout.listitem_im_conversation)
public class IMConversationViewHolder extends BaseViewHolder {

    @InjectView(viewId = R.id.iv_push_icon)
    public ImageView pushIcon;

    @InjectView(viewId = R.id.iv_head)
    public RoundedImageView avatar;

    @InjectView(viewId = R.id.tv_unread)
    public TextView unreadBadge;

    /**
     * Shown instead of unreadBadge, without a count, for type 20 conversations.
     */
    @InjectView(viewId = R.id.tv_unread_small)
    public TextView unreadSmallBadge;

    @InjectView(viewId = R.id.tv_nickname)
    public TextView nickname;

    @InjectView(viewId = R.id.tv_content)
    public TextView content;

    @InjectView(viewId = R.id.tv_datetime)
    public TextView datetime;
}
