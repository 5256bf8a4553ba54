package com.tencent.wegame.comment;

import android.widget.AbsListView;

/**
 * An activity hosting a CommentFragment implements this to follow the scrolling of its list.
 */
public interface CommentScrollMonitor extends AbsListView.OnScrollListener {
}
