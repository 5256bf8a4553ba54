/*
 * Footer adapter for the video detail page that shows a comment section. setComments copies the
 * given views, derives the state from whether the list is empty, and refreshes. bindHolder uses
 * the first view only as the source of the section title and adds the rest to the layout. It also
 * shows or hides a placeholder driven by state: a loading indicator, an "empty" message, or
 * nothing.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.pagehelper.CFPageHelperEx;
import com.tencent.qt.sns.activity.base.pagehelper.DefaultEmptyDataProvider;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentSectionViewAdapter extends ViewAdapter{
	List<View> comments = new ArrayList<View>();
	/**
	 * Starts as Loading so the placeholder shows a loading state until setComments runs.
	 */
	protected State state = State.Loading;
	
	public void setComments(List<View> comments){
		this.comments.clear();
		this.comments.addAll(comments);
		// An empty list gives EmptyWhenSuc; EmptyWhenError is never set in this class.
		state = CollectionUtils.isEmpty(comments) ? State.EmptyWhenSuc : State.NotEmpty;
		refresh();
	}

	public CommentSectionViewAdapter(Context context) {
		super(context, R.layout.videodetail_footer);
	}
	
	@Override
	protected void bindHolder(ViewHolder holder, boolean first) {
		LinearLayout layout = (LinearLayout) holder.findView(R.id.comments_layout);
		if (comments != null && comments.size() > 0) {
			// 更新标题
			View view = comments.get(0);
			// The title comes from the first view's comment_start_flag text, falling back to a
			// fixed heading when that text is null; if the view has no such TextView, the title is
			// left unchanged.
			TextView tvFlag = (TextView) view.findViewById(R.id.comment_start_flag);
			if (tvFlag != null) {
				holder.setText(R.id.section_title_view,
						tvFlag.getText() != null ? tvFlag.getText() : "最新评论");
			}
			
			// 更新内容
			layout.removeAllViews();
			// The first view is not added; e.g. four views add views 1 to 3. Clearing the layout
			// first keeps repeated binds from duplicating them.
			for (View v : comments.subList(1, comments.size())) {
				layout.addView(v);
			}
		} else {
			holder.setText(R.id.section_title_view, "最新评论");
		}
		
        // 空白占位符
        View emptyView = holder.findView(R.id.vert_empty_view);
        if (emptyView != null) {
        	emptyView.setBackgroundResource(android.R.color.white);
        	// Visible for every state except NotEmpty, so EmptyWhenError shows a blank white area.
        	emptyView.setVisibility(state == State.NotEmpty ? View.GONE : View.VISIBLE);
            
        	// The retry runnable is empty and getAction returns null, so the empty state offers no
        	// action.
        	DefaultEmptyDataProvider empty = new DefaultEmptyDataProvider(getContext(), new Runnable() {
                @Override
                public void run() {

                }
            }) {
                @Override
                public Pair<CharSequence, Runnable> getAction(int errorCode, String errorMsg) {
                    return null;
                }
            };
        	CFPageHelperEx pageHelper = new CFPageHelperEx(getContext(), emptyView, empty);
        	switch (state) {
			case Loading:
				pageHelper.show();
				break;
			case EmptyWhenSuc:
				pageHelper.showEmptyState(-1, "暂无评论，\n快来抢沙发吧！");
				break;
			default:
				break;
        	}
        }
	}
	
	public enum State {
		Loading,
		EmptyWhenSuc,
		EmptyWhenError,
		NotEmpty,
	}
	
}
