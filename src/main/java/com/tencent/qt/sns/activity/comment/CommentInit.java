/*
 * Sets up the shared comment library through its static settings: page size 15, the context
 * holder, CFCommentFragment as the list screen's fragment, CommentProtocolHelper as the protocol
 * class and the data interface, so it belongs before any comment screen opens.
 */
package com.tencent.qt.sns.activity.comment;

import android.content.Context;

import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.defaultimpl.proto.BaseCommentProtocol;
import com.tencent.wegame.comment.model.BaseCommentModel;
import com.tencent.wegame.common.context.ContextHolder;

public class CommentInit {
    /**
     * 初始化评论模块
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        BaseCommentModel.pageSize = 15;
        ContextHolder.init(context);
        CommentListActivityHelper.commentFragmentClass = CFCommentFragment.class;
        BaseCommentProtocol.setProtocolClass(CommentProtocolHelper.class);
        // Passes the application context, so the data provider does not keep a short-lived
        // Activity alive.
        DoubiCommentData commentData = new DoubiCommentData(context.getApplicationContext());
        ProtoManager.getInstance().setCommentDataInterface(commentData);
    }

}
