/*
 * Base item style for short video rows, sharing one click listener across subclasses and the
 * binding common to all of them.
 */
package com.tencent.qt.qtl.activity.shortvideo.list.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.qtl.mvp.ListItemStyle;

public abstract class ShortVideoItemStyle<Holder extends ShortVideoItemViewHolder> extends ListItemStyle<ShortVideo, Holder> {

    protected VideoViewClickListener clickListener;

    public void setClickListener(VideoViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bindViewHolder(Context context, int pos, int type, @NonNull ShortVideo item, @NonNull Holder holder) {
        // Records the row position and item on the holder, so a click handler can tell which video
        // and row were tapped; subclasses that override should still call this.
        holder.position = pos;
        holder.video = item;
    }

    protected void updateCommentView(ShortVideoItemViewHolder holder, @NonNull ShortVideo item) {
        // A comment id that is null, empty or "0" hides the comment view with GONE, which frees
        // its layout space.
        boolean isCommentEmpty = TextUtils.isEmpty(item.getCommentId()) || "0".equals(item.getCommentId());
        holder.commentView.setVisibility(isCommentEmpty ? View.GONE : View.VISIBLE);
    }
}
