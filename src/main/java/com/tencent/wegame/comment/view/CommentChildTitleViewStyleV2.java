/*
 * Binds a compact child-comment title with one text view that shows the current sort order and
 * toggles it on tap. The label is entry 1 of comment_child_order_name for CHILD_COMMENT_HOT and
 * entry 0 for any other type, the same pairing CommentChildTitleViewStyle uses for its buttons.
 */
package com.tencent.wegame.comment.view;

import android.view.View;
import android.widget.TextView;

import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.model.ChildCommentModel;
import com.tencent.wegame.comment.model.CommentChildTitleEntity;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.BaseitemViewTypeName;

@BaseitemViewTypeName(typeName = "", paramValue = "", dataClass = CommentChildTitleEntity.class)
public class CommentChildTitleViewStyleV2 extends BaseItemViewEntity<CommentChildTitleEntity, QuickPageViewHolder> {

    static final String TAG = "CommentChildTitleViewStyle";

    @Override
    public void convert(QuickPageViewHolder holder, int position, int totalNum, boolean selected) {

        TextView child_title_text_v2 = (TextView)holder.getItemView().findViewById(R.id.comment_title_text_v2);

        // Unlike the two-button row, a tap toggles whichever order is active. Without a
        // ChildCommentModel under "model" in extra, the tap does nothing. Each bind replaces the
        // previous listener.
        child_title_text_v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extra != null){
                    Object object = extra.get("model");
                    if (object instanceof ChildCommentModel){
                        ChildCommentModel model = (ChildCommentModel) object;
                        model.toggleSort();
                    }
                }
            }
        });

        String[] order_name = context.getResources().getStringArray(R.array.comment_child_order_name);

        // The time label is the default; only CHILD_COMMENT_HOT switches to the hot label.
        String txt = order_name[0];
        if (rawData.commentType == CommentType.CHILD_COMMENT_HOT){
            txt = order_name[1];
        }

        child_title_text_v2.setText(txt);

    }

    public static int getLayoutResId() {
        return R.layout.comment_child_title_v2;
    }

}
