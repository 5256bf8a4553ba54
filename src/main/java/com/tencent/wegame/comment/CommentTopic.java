/*
 * Callbacks a host activity gives CommentFragment for refresh, count, empty state and header.
 */
package com.tencent.wegame.comment;

import android.view.View;

public interface CommentTopic {
    public void refresh();
    public void updateCommentCount(int commentCount);
    public boolean onEmptyStateChanged(boolean isEmpty);
    public View getHeaderView();
}
