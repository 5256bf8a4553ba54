/*
 * Binds a dismissible tip row. Tapping the close icon hides the inner tips layout, posts the bound
 * entity on the greenrobot EventBus, and calls dismissWrongTips on the CommentModel under "model"
 * in extra when there is one. A listener that does nothing on the whole row absorbs item taps.
 */
package com.tencent.wegame.comment.view;

import android.view.View;
import android.widget.ImageView;

import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.model.CommentModel;
import com.tencent.wegame.comment.model.CommentTipsEntity;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.BaseitemViewTypeName;

import org.greenrobot.eventbus.EventBus;

@BaseitemViewTypeName(typeName = "", paramValue = "", dataClass = CommentTipsEntity.class)
public class CommentTipsViewStyle extends BaseItemViewEntity<CommentTipsEntity, QuickPageViewHolder> {

    static final String TAG = "CommentChildTitleViewStyle";

    @Override
    public void convert(final QuickPageViewHolder holder, int position, int totalNum, boolean selected) {

        ImageView closeBt = (ImageView) holder.getItemView().findViewById(R.id.tips_close);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getItemView().findViewById(R.id.tips_layout).setVisibility(View.GONE);
                // The entity object itself is the event, so subscribers receive it by its
                // CommentTipsEntity type.
                EventBus.getDefault().post(rawData);
                if (extra != null){
                    Object object = extra.get("model");
                    if (object instanceof CommentModel){
                        CommentModel model = ((CommentModel)object);
                        model.dismissWrongTips();
                    }
                }
            }
        });

        // Setting a listener also marks the row clickable, which is what lets this empty handler
        // take the tap.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截条目点击
            }
        });
    }

    public static int getLayoutResId() {
        return R.layout.comment_tips_item;
    }


}
