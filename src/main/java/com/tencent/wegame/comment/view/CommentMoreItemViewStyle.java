/*
 * Binds the "more" row at the end of a comment section. Its label depends on whether the section
 * type is ALL. A tap anywhere on the row opens the comment list for that app, topic and type, then
 * reports moreCommentEvent.
 */
package com.tencent.wegame.comment.view;

import android.view.View;
import android.widget.TextView;

import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.model.CommentEndEntity;
import com.tencent.wegame.comment.utils.CommentMtaConstants;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.BaseitemViewTypeName;

import java.util.Properties;

@BaseitemViewTypeName(typeName = "", paramValue = "", dataClass = CommentEndEntity.class)
public class CommentMoreItemViewStyle extends BaseItemViewEntity<CommentEndEntity, QuickPageViewHolder>
                                        implements View.OnClickListener{

    static final String TAG = "CommentItemViewStyle";

    @Override
    public void convert(QuickPageViewHolder holder, int position, int totalNum, boolean selected) {
        // The style itself is the listener, so onClick reads rawData when tapped instead of
        // capturing it at bind time.
        holder.getItemView().setOnClickListener(this);
        TextView bt = (TextView) holder.getItemView().findViewById(R.id.comment_more_bt);

        if(rawData.commentType == CommentType.ALL){
            bt.setText(R.string.comment_more_item_all_text);
        }else{
            bt.setText(R.string.comment_more_item_type_text);
        }
    }

    public static int getLayoutResId() {
        return R.layout.all_comment_more;
    }

    @Override
    public void onClick(View v) {
        // The list opens first and the report follows. Properties rejects null values, so a null
        // topicId or commentType makes the report step throw after the list has already been
        // launched.
        CommentListActivityHelper.launchWithType(context, rawData.appId, rawData.topicId, rawData.commentType);
        Properties defParaMap = new Properties();
        defParaMap.put(CommentMtaConstants.topicIdKey, rawData.topicId);
        defParaMap.put(CommentMtaConstants.commentTypeKey, rawData.commentType);
        ProtoManager.getInstance().getCommentDataInterface().reportEvent(context, CommentMtaConstants.moreCommentEvent, defParaMap);
    }
}
