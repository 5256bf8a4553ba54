/*
 * Binds the child-comment title row: two sort buttons, a selected state that follows the entity's
 * commentType, and a title with the reply total. Tapping the unselected button calls toggleSort on
 * the ChildCommentModel found under "model" in extra. The selected button gets a null listener, so
 * tapping the active order does nothing.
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
public class CommentChildTitleViewStyle extends BaseItemViewEntity<CommentChildTitleEntity, QuickPageViewHolder> {

    static final String TAG = "CommentChildTitleViewStyle";


    @Override
    public void convert(QuickPageViewHolder holder, int position, int totalNum, boolean selected) {
        // Index 1 labels the hot button and index 0 the time button, so the array needs both
        // entries in that order.
        String[] order_name = context.getResources().getStringArray(R.array.comment_child_order_name);
        final TextView rightBt1 = (TextView) holder.getItemView().findViewById(R.id.comment_title_hot_bt);
        rightBt1.setText(order_name[1]);
        final TextView rightBt2 = (TextView) holder.getItemView().findViewById(R.id.comment_title_time_bt);
        rightBt2.setText(order_name[0]);
        // Both buttons share this listener. It does nothing if extra is null or holds no
        // ChildCommentModel under "model", the key CommentViewUtil.putModelExtra uses.
        View.OnClickListener sortListener = new View.OnClickListener() {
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
        };
        // Any type other than CHILD_COMMENT_HOT, including non-child types, selects the time
        // button.
        if (rawData.commentType == CommentType.CHILD_COMMENT_HOT){
            rightBt1.setSelected(true);
            rightBt2.setSelected(false);
            rightBt1.setOnClickListener(null);
            rightBt2.setOnClickListener(sortListener);
        }else{
            rightBt1.setSelected(false);
            rightBt2.setSelected(true);
            rightBt1.setOnClickListener(sortListener);
            rightBt2.setOnClickListener(null);
        }
        TextView infoTv = (TextView) holder.getItemView().findViewById(R.id.comment_title_name);
        // A total of zero or below shows the bare label; otherwise the count is appended, so 12
        // gives label + "(12)".
        if (rawData.totalNum <= 0){
            infoTv.setText(context.getResources().getStringArray(R.array.comment_type_name)[5]);
        }else{
            infoTv.setText(context.getResources().getStringArray(R.array.comment_type_name)[5] + "(" + rawData.totalNum + ")");
        }
    }

    public static int getLayoutResId() {
        return R.layout.comment_child_title_item;
    }

}
