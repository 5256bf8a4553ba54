/*
 * Binds the header shown for a comment section with no comments. It shows the type label with
 * "(0)", an icon for hot, friend or newest, and an optional height taken from extra. A
 * commentEmptyHeight above 128dp stretches the row to that many pixels; a smaller value makes it
 * wrap its content.
 */
package com.tencent.wegame.comment.view;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.model.EmptyTitleEntity;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.utils.DeviceUtils;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.BaseitemViewTypeName;

@BaseitemViewTypeName(typeName = "", paramValue = "", dataClass = EmptyTitleEntity.class)
public class EmptyTitleViewStyle extends BaseItemViewEntity<EmptyTitleEntity, QuickPageViewHolder> {

    static final String TAG = "CommentChildTitleViewStyle";

    @Override
    public void convert(QuickPageViewHolder holder, int position, int totalNum, boolean selected) {

        TextView info = (TextView) holder.getItemView().findViewById(R.id.comment_start_flag);
        ImageView icon = (ImageView) holder.getItemView().findViewById(R.id.comment_start_type_icon);

        info.setText(CommentViewUtil.getCommentTypeName(context, rawData.commentType, false) + "(0)");

        // extra must be non-null here. commentEmptyHeight must hold an Integer, because the cast
        // unboxes it.
        if (extra.containsKey("commentEmptyHeight")) {
            int hasHeaderHeight = (int) extra.get("commentEmptyHeight");
            TLog.e(TAG, "headerHeight=" + hasHeaderHeight);
            // The stored value is used as pixels. If 128dp converts to 384px, then 500 makes the
            // row 500px tall and 300 falls back to WRAP_CONTENT. Both branches write the height,
            // so a value from an earlier bind of the same view is replaced.
            if (hasHeaderHeight > DeviceUtils.dp2px(context, 128.0F)) {
                ViewGroup.LayoutParams lp = holder.getItemView().getLayoutParams();
                lp.height = hasHeaderHeight;
                holder.getItemView().setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = holder.getItemView().getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.getItemView().setLayoutParams(lp);
            }
        }

        // Other types leave the icon untouched, so it keeps whatever drawable the layout or an
        // earlier bind set.
        switch (rawData.commentType) {
            case COMMENT_HOT:
                icon.setImageResource(R.drawable.comment_start_hot_icon);
                break;
            case COMMENT_FRIEND:
                icon.setImageResource(R.drawable.comment_start_friend_icon);
                break;
            case COMMENT_NEWEST:
                icon.setImageResource(R.drawable.comment_start_newest_icon);
                break;
            default:
                break;
        }
    }

    public static int getLayoutResId() {
        return R.layout.empty_title_view_item;
    }


}
