package com.tencent.wegame.comment.dataprovide;

import android.content.Context;
import android.view.View;

import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.comment.model.CommitCommentCallback;
import com.tencent.wegame.comment.model.UserInfo;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.TopicData;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * One implementation is held by ProtoManager through setCommentDataInterface. Data, UI, login and
 * reporting requests in the comment module go through this type.
 */
public interface CommentDataInterface {
    /**
     * 评论额外数据
     */
    class CommentExtraData {
        /**
         * 额外数据
         */
        public byte[] data;
    }

    /**
     * 拉取评论请求参数
     */
    class QueryCommentParam {
        /**
         * 当前用户UUID
         */
        public String uuid = "";
        /**
         * 所属appid
         */
        public int appId;
        /**
         * 话题id
         */
        public int topicId;
        /**
         * 评论id
         */
        public String commentId;
        /**
         * 翻页标识
         */
        public int start;

        /**
         * The subclass constructors rely on this no-arg form. It leaves uuid as "", commentId as
         * null and appId, topicId and start as 0.
         */
        public QueryCommentParam() {

        }

        /**
         * 创建评论数据
         *
         * @param appId
         * @param uuid
         * @param topicId
         * @param commentId
         * @param start
         */
        public QueryCommentParam(int appId, String uuid, int topicId, String commentId, int start) {
            // Values are stored unchanged. start is the paging marker, and 0 means the first page.
            this.appId = appId;
            this.uuid = uuid;
            this.topicId = topicId;
            this.commentId = commentId;
            this.start = start;
        }
    }

    /**
     * 按id查询评论的请求参数
     */
    class QueryCommentByIdParam extends QueryCommentParam {

        /**
         * 待查询的评论id
         */
        public String commentId2 = "";


        /**
         * This calls the no-arg super constructor. topicId and start stay 0 and commentId stays
         * null, so only commentId2 names the comment to fetch.
         */
        public QueryCommentByIdParam(int appId, String uuid, String commentId2) {
            this.appId = appId;
            this.uuid = uuid;
            this.commentId2 = commentId2;
        }
    }

    /**
     * 拉取子评论请求参数
     */
    class QueryChildCommentParam extends QueryCommentParam {
        /**
         * 父评论ID
         */
        public String replyId = "";

        /**
         * replyId stays "" and the inherited fields keep the defaults of the no-arg base
         * constructor.
         */
        public QueryChildCommentParam() {
        }

        /**
         * 创建评论数据
         *
         * @param appId
         * @param uuid
         * @param topicId
         * @param commentId
         * @param start
         * @param replyId
         */
        public QueryChildCommentParam(int appId, String uuid, int topicId, String commentId, int start, String replyId) {
            // The base fields are set before replyId, so the only extra state a child query adds
            // is the parent comment id.
            super(appId, uuid, topicId, commentId, start);
            this.replyId = replyId;
        }
    }

    /**
     * 查询多个用户基本信息请求回调{@link #queryUserInfos(Set, QueryUserInfoCallback)}
     */
    interface QueryUserInfoCallback {
        /**
         * This is the only result path for queryUserInfos. There is no separate failure method.
         */
        void onUserInfos(HashMap<String, UserInfo> userInfos);
    }

    /**
     * 拉取评论数据请求回调{@link #queryHotComments(QueryCommentParam, QueryCommentCallback)}， {@link #queryChildCommentPage(QueryChildCommentParam, QueryCommentCallback)}， {@link #queryCommentById(QueryCommentByIdParam, boolean, QueryCommentCallback)}
     */
    interface QueryCommentCallback {
        /**
         * @param commentPage 请求结果，成功还是失败从此参数中获取
         */
        void onSuccess(CommentPageEntity commentPage);

        /**
         * @param errMag 错误消息，失败时调用
         */
        void onFailure(String errMag);
    }

    /**
     * 评论操作结果回调：删除评论{@link #deleteComment(Context, CommentEntity, CommentOperatorCallback)}，评论点赞{@link #setCommentPraise(Context, int, String, String, String, boolean, CommentOperatorCallback)}，操作评论{@link #operateComment(Context, int, String, String, String, CommentOperatorCallback)}
     */
    interface CommentOperatorCallback {
        /**
         * Delete, praise and operate all report through this single method. isSucc carries the
         * outcome and result carries the text that goes with it.
         */
        void onResult(boolean isSucc, String result);
    }

    /**
     * 查询用户ID的回调{@link #getUserId()}
     */
    interface GetUserIdCallback {
    }

    /**
     * 检查用户登录情况的回调{@link #requestLogin(Context, CommentViewUtil.LoginSuccCallback)}
     */
    interface CheckIsLoginedCallback {
    }

    /**
     * 创建评论列表页面标题
     *
     * @return
     */
    CharSequence getTitleText();

    /**
     * 将评论数据绑定到视图
     *
     * @param commentEntity
     * @param conentLayout
     */
    void bindCommentView(CommentEntity commentEntity, View conentLayout);

    /**
     * 获取当前页面context
     *
     * @return
     */
    Context getContext();

    /**
     * 按资源id获取字符串
     *
     * @param stringId
     * @return 字符串资源
     */
    String getStringById(int stringId);

    /**
     * The tip shown in an empty comment list that could not be loaded.
     */
    String getErrorTips();

    /**
     * 拉取评论列表
     *
     * @param param
     * @param callback
     */
    void queryHotComments(QueryCommentParam param, QueryCommentCallback callback);

    /**
     * 拉取好友评论列表
     *
     * @param param
     * @param callback
     */
    void queryFriendComments(QueryCommentParam param, QueryCommentCallback callback);

    /**
     * 拉取评论列表
     *
     * @param param
     * @param callback
     */
    void queryNewestComments(QueryCommentParam param, QueryCommentCallback callback);

    /**
     * 拉取子评论列表
     *
     * @param param    拉取子评论的参数
     * @param callback 拉取子评论列表的回调
     */
    void queryChildCommentPage(QueryChildCommentParam param, QueryCommentCallback callback);

    /**
     * 拉取子评论列表
     *
     * @param param    拉取子评论的参数
     * @param callback 拉取子评论列表的回调
     */
    void queryChildComments(QueryChildCommentParam param, QueryCommentCallback callback);

    /**
     * 查询指定id列表中的用户信息
     *
     * @param uuids    id列表
     * @param callback 查询到用户信息的回调
     */
    void queryUserInfos(Set<String> uuids, QueryUserInfoCallback callback);

    /**
     * 查询指定的评论
     *
     * @param param     查询参数
     * @param byReplyId true则表示使用replyId，否则用commentId
     * @param callback  查询到评论列表的回调
     */
    void queryCommentById(QueryCommentByIdParam param, boolean byReplyId, QueryCommentCallback callback);

    /**
     * 打开用户资料界面
     *
     * @param context
     * @param user
     */
    void openUserProfile(Context context, UserInfo user);

    /**
     * 显示提示语
     *
     * @param msg 提示语
     */
    void showTip(String msg);

    /**
     * 上报统计事件
     *
     * @param context
     * @param eventName
     * @param attributes
     */
    void reportEvent(Context context, String eventName, Properties attributes);

    /**
     * 提交评论
     *
     * @param context
     * @param appId
     * @param topicId
     * @param commentContent 评论内容
     * @param callback
     */
    void commitComment(Context context, int appId, String topicId, String commentContent, final CommitCommentCallback callback);

    /**
     * 操作一条评论
     *
     * @param context
     * @param appId
     * @param uuid
     * @param senderUuid
     * @param commentId
     * @param callback
     */
    void operateComment(Context context, int appId, String uuid, String senderUuid, String commentId, final CommentOperatorCallback callback);

    /**
     * 提交一条回复
     *
     * @param context
     * @param appId
     * @param uuid
     * @param toUserUuid
     * @param toCommentId
     * @param replyCommentId
     * @param replyCommentNick
     * @param commentContent
     * @param commentExtra
     * @param callback
     */
    void commitReply(Context context, int appId, String uuid, String toUserUuid, String toCommentId, String replyCommentId, String replyCommentNick, String commentContent, String commentExtra, final CommitCommentCallback callback);

    /**
     * 设置评论点赞状态
     *
     * @param context
     * @param appId
     * @param senderUuid
     * @param uuid
     * @param commentId
     * @param upOrDown
     * @param callback
     */
    void setCommentPraise(final Context context, int appId, String senderUuid, String uuid, String commentId, boolean upOrDown, final CommentOperatorCallback callback);

    /**
     * 删除评论或回复
     *
     * @param context
     * @param item
     * @param callback
     */
    void deleteComment(Context context, CommentEntity item, final CommentOperatorCallback callback);

    /**
     * 检查登录状态
     *
     * @param activity
     * @param successCallback
     */
    void requestLogin(Context activity, CommentViewUtil.LoginSuccCallback successCallback);

    /**
     * 显示评论弹出菜单
     *
     * @param context
     * @param target
     * @param callback
     */
    void showCommentMenu(Context context, CommentEntity target, CommentDialogOnClickListener callback);

    /**
     * 显示有多个选项的弹窗
     *
     * @param context
     * @param items
     * @param target
     * @param callback
     */
    void showMultiChoiceMenu(Context context, String[] items, CommentEntity target, CommentDialogOnClickListener callback);

    /**
     * 评论弹窗菜单的点击回调
     */
    interface CommentDialogOnClickListener {
        /**
         * 点击事件
         *
         * @param which 点击菜单的下标
         * @param data  额外数据
         */
        void onClick(int which, String data);
    }

    /**
     * 获取当前用户id
     *
     * @return
     */
    String getUserId();

    /**
     * TopicData is the commentsvr protobuf message, passed through as-is together with the app and
     * user ids.
     */
    void sendTopic(Context context, int appId, String uuid, TopicData topicData);
}
