/*
 * Binds a comment section header. The title is the type label from
 * CommentViewUtil.getCommentTypeName with the section total in parentheses, such as the hot label
 * followed by "(35)". The icon depends on the type.
 */
package com.tencent.wegame.comment.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.model.CommentTitleEntity;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.BaseitemViewTypeName;

@BaseitemViewTypeName(typeName = "", paramValue = "", dataClass = CommentTitleEntity.class)
public class CommentStartViewStyle extends BaseItemViewEntity<CommentTitleEntity, QuickPageViewHolder> {

    static final String TAG = "CommentChildTitleViewStyle";

    @Override
    public void convert(QuickPageViewHolder holder, int position, int totalNum, boolean selected) {

        TextView info = (TextView) holder.getItemView().findViewById(R.id.comment_start_flag);
        ImageView icon = (ImageView) holder.getItemView().findViewById(R.id.comment_start_type_icon);

        // allFlag is false, so the label follows commentType. A null context yields an empty
        // label, leaving only "(n)".
        info.setText(CommentViewUtil.getCommentTypeName(context, rawData.commentType, false) + "(" + rawData.totalNum + ")");
        // Hot, friend and newest each get their own drawable.
        switch (rawData.commentType){
            case COMMENT_HOT:
                icon.setImageResource(R.drawable.comment_start_hot_icon);
                break;
            case COMMENT_FRIEND:
                icon.setImageResource(R.drawable.comment_start_friend_icon);
                break;
            case COMMENT_NEWEST:
                icon.setImageResource(R.drawable.comment_start_newest_icon);
                break;
            // Other types show no icon.
            default:
                icon.setImageDrawable(null);
                break;
        }
    }

    public static int getLayoutResId() {
        return R.layout.comment_start_title_item;
    }


}
