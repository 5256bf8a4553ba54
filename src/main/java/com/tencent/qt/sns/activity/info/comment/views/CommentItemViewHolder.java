/*
 * View holder that adds nothing to BaseViewHolder; its layout comes from the ContentView
 * annotation.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;

@ContentView(layoutId = R.layout.comment_notify_item)
public class CommentItemViewHolder extends BaseViewHolder {

}
