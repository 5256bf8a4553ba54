/*
 * Holds the state and behaviour shared by comment list models: paging fields filled by subclasses,
 * a pinned comment fetched by id, and the listener that receives load, update and error callbacks.
 * Each loaded page is followed by a background pass (processPage, then processComments) that
 * resolves user infos for the uuids in the page and then reports onModelUpdated. Praise, delete,
 * reply, copy and report actions go through ProtoManager's CommentDataInterface. Praise state is
 * also stored in ConfigManager per user, topic and comment, so it survives reloads. Subclasses
 * supply getComments, reload and loadMore.
 */
package com.tencent.wegame.comment.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.config.ConfigManager;
import com.tencent.wegame.common.thread.TaskConsumer;
import com.tencent.wegame.common.ui.keyboard.Clipboard_Ex;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.common.utils.NetworkStateUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCommentModel implements CommentModel<CommentPageEntity, CommentEntity> {
    /**
     * Static and mutable; AllCommentModel reads it at construction to size its child models.
     */
    public static int pageSize = 100;
    protected static int previewCount = 3;
    protected int appId;
    protected CommentType commentType;
    protected DataChangeNotify dataChangeNotify;
    protected boolean hasNextPage;
    protected boolean needShowWrongTips = false;
    protected boolean networkError;
    protected int nextPageIndex;
    protected String nextPageFlag;
    /**
     * Loaded pages keyed by page index; ChildCommentModel locks on this array while writing to it.
     */
    protected final SparseArray<CommentPageEntity> pages = new SparseArray();
    /**
     * Set by loadCommentById and spliced by subclasses into the list they return.
     */
    protected CommentEntity pinnedComment;
    /**
     * Ensures only one praise request per model is in flight; it is read and written under the
     * model's monitor.
     */
    private boolean praising = false;
    protected ProtoManager protoManager;
    protected String topicId;
    protected int totalCount = 0;

    public BaseCommentModel(int appId, CommentType commentType, String topicId) {
        this.appId = appId;
        this.commentType = commentType;
        this.topicId = topicId;
        this.protoManager = ProtoManager.getInstance();
        // Runs before any subclass constructor body, so an override must not rely on subclass
        // fields.
        loadWrongTipsFlag();
    }

    @Override
    public void setNetworkError(boolean isError) {
        this.networkError = isError;
    }

    @Override
    public boolean isNeedShowWrongTips() {
        return this.needShowWrongTips;
    }

    protected void loadWrongTipsFlag() {
        // The flag is read only when showAllFlag is set, and it defaults to true until
        // dismissWrongTips stores false.
        if (CommentViewUtil.showAllFlag) {
            this.needShowWrongTips = ConfigManager.getInstance().getBooleanConfig(getWrongTipsConfigKey(), true);
        }
    }

    @Override
    public void dismissWrongTips() {
        // Only the stored config changes; needShowWrongTips on existing models keeps its value
        // until a model reads the flag again.
        ConfigManager.getInstance().putBooleanConfig(getWrongTipsConfigKey(), false);
    }

    protected String getWrongTipsConfigKey() {
        return "comment_need_show_wrong_tips";
    }

    @Override
    public int getTotalCount() {
        return this.totalCount;
    }

    @Override
    public void setDataChangeNotify(DataChangeNotify notify) {
        this.dataChangeNotify = notify;
    }

    protected void notifyDataChanged() {
        if (this.dataChangeNotify != null) {
            DataChangeNotify notify = this.dataChangeNotify;
            if (notify != null) {
                // Loads and praise changes are reported through onModelLoaded; user-info refreshes
                // from processComments use onModelUpdated instead.
                notify.onModelLoaded(this);
            }
        }
    }

    protected void notifyError(String e) {
        if (this.dataChangeNotify != null) {
            DataChangeNotify notify = this.dataChangeNotify;
            if (notify != null) {
                notify.onError(e);
            }
        }
    }

    @Override
    public void loadCommentById(String comId, boolean isDeleteRelative) {
        CommentDataInterface.QueryCommentByIdParam param = new CommentDataInterface.QueryCommentByIdParam(this.appId, this.topicId, comId);
        this.protoManager.getCommentDataInterface().queryCommentById(param, isDeleteRelative, new CommentDataInterface.QueryCommentCallback() {
            @Override
            public void onSuccess(final CommentPageEntity entity) {
                if (entity != null) {
                    if (entity.getCommentList().size() > 0) {
                        // The first returned comment becomes the pinned comment and gets
                        // needRemove set. An empty result keeps any earlier pinned comment but
                        // still notifies.
                        BaseCommentModel.this.pinnedComment = (CommentEntity) entity.getCommentList().get(0);
                        BaseCommentModel.this.pinnedComment.needRemove = true;
                    }
                    BaseCommentModel.this.notifyDataChanged();
                    // User infos are resolved on the logic thread after the listener has already
                    // been notified with the unresolved entity.
                    TaskConsumer.getInstance().postLogic(new Runnable() {
                        @Override
                        public void run() {
                            BaseCommentModel.this.processPage(entity);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }

    protected void processPage(CommentPageEntity page) {
        processComments(page.getCommentList());
    }

    protected void processComments(final List<CommentEntity> comments) {
        if (!CollectionUtils.isEmpty(comments)) {
            // A set, so a uuid repeated across comments is queried once; reply info adds the last
            // replier and both sides of the shown reply.
            HashSet<String> uuidList = new HashSet<>();
            for (CommentEntity comment : comments) {
                if (comment != null) {
                    uuidList.add(comment.authorUuid);
                    if (comment.replyShowInfo != null) {
                        uuidList.add(comment.replyShowInfo.lastReplyUuid);
                        uuidList.add(comment.replyShowInfo.fromUuid);
                        uuidList.add(comment.replyShowInfo.toUuid);
                    }
                    if (comment instanceof ReplyCommentEntity) {
                        uuidList.add(((ReplyCommentEntity) comment).toUuid);
                    }
                    // Praise state comes from the locally stored flag, not from the loaded page.
                    comment.isSelfParaised = isPraised(comment.topicId, comment.commentId);
                }
            }
            ProtoManager.getInstance().getCommentDataInterface().queryUserInfos(uuidList, new CommentDataInterface.QueryUserInfoCallback() {
                @Override
                public void onUserInfos(HashMap<String, UserInfo> uuid2UserInfo) {
                    // A null or empty result leaves the comments unchanged and sends no update.
                    if (uuid2UserInfo != null && !uuid2UserInfo.isEmpty()) {
                        for (CommentEntity comment : comments) {
                            if (comment != null) {
                                if (comment.uuid2UserInfo == null) {
                                    comment.uuid2UserInfo = new HashMap();
                                }
                                // Every comment receives the whole returned map, not just its own
                                // uuids.
                                comment.uuid2UserInfo.putAll(uuid2UserInfo);
                                // An author missing from the result gets a placeholder UserInfo
                                // with an empty icon, so getAuthorName finds an entry.
                                if (!comment.uuid2UserInfo.containsKey(comment.getAuthorUuid())) {
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setUuid(comment.getAuthorUuid());
                                    userInfo.setUserHeaderIcon("");
                                    userInfo.setUserName(CommentViewUtil.topicId);
                                    comment.uuid2UserInfo.put(comment.getAuthorUuid(), userInfo);
                                }
                            }
                        }
                        // Reported as an update rather than a load, so AllCommentModel forwards it
                        // only after all its sections are loaded.
                        if (BaseCommentModel.this.dataChangeNotify != null) {
                            BaseCommentModel.this.dataChangeNotify.onModelUpdated(BaseCommentModel.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isHasNextPage() {
        return this.hasNextPage;
    }

    @Override
    public CommentType getCommentType() {
        return this.commentType;
    }

    public static boolean isPraised(String topicId, String commentId) {
        return ConfigManager.getInstance().getBooleanConfig(buildPraiseKey(topicId, commentId), false);
    }

    public static void setPraised(String topicId, String commentId, boolean isPraised) {
        ConfigManager.getInstance().putBooleanConfig(buildPraiseKey(topicId, commentId), isPraised);
    }

    /**
     * The key is scoped to the current user: user u1, topic t and comment c give
     * comment-praise-u1-t-c. With no user id the key is null.
     */
    private static String buildPraiseKey(String topicId, String commentId) {
        String userId = ProtoManager.getInstance().getCommentDataInterface().getUserId();
        return TextUtils.isEmpty(userId) ? null : String.format("comment-praise-%s-%s-%s", new Object[]{userId, topicId, commentId});
    }

    public static void copyComment(final Context context, CommentEntity comment) {
        Clipboard_Ex.putClipboardText(context, comment.getContent());
        ProtoManager.getInstance().getCommentDataInterface().showTip("已成功复制到粘贴板");
    }

    @Override
    public void replyComment(Context context, final CommentEntity comment) {
        // context must be an Activity, because it is cast to one.
        boolean isAuto = false;
        CommentInputHelper.startCommentInput((Activity) context, this.appId, comment.topicId, comment.commentId, comment.getAuthorName(), comment.authorUuid, comment.getContent(), isAuto);
    }

    @Override
    public void praiseComment(final Context context, final String topicId, final String commentId, final String commentAuthorUuid, final boolean isPraised) {
        // When offline, no request is sent and the listener receives the network error string.
        if (NetworkStateUtils.isNetworkAvailable(this.protoManager.getCommentDataInterface().getContext())) {
            // Check-and-set under the model's monitor: a second praise while one is pending
            // returns without doing anything.
            synchronized (this) {
                if (!this.praising) {
                    this.praising = true;
                } else {
                    return;
                }
            }
            ProtoManager.getInstance().getCommentDataInterface().setCommentPraise(context, this.appId, topicId, commentId, commentAuthorUuid, isPraised, new CommentDataInterface.CommentOperatorCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    if (!success) {
                        TLog.d("BaseCommentModel", "praiseSwitch is error;isPraised = " + isPraised);
                    }
                    // Every entry in the current list with the same topic and comment id gets the
                    // new flag, and its count moves by one. For example, 7 becomes 8 on praise and
                    // 6 on unpraise.
                    for (CommentEntity comment : BaseCommentModel.this.getComments()) {
                        if (TextUtils.equals(topicId, comment.topicId) && TextUtils.equals(commentId, comment.commentId)) {
                            comment.isSelfParaised = isPraised;
                            int i = comment.paraisedCount;
                            if (comment.isSelfParaised) {
                                i++;
                            } else {
                                i--;
                            }
                            comment.paraisedCount = i;
                        }
                    }
                    // The flag is persisted so that processComments restores it after the next
                    // load.
                    BaseCommentModel.setPraised(topicId, commentId, isPraised);
                    BaseCommentModel.this.notifyDataChanged();
                    synchronized (BaseCommentModel.this) {
                        // Cleared only here, so the next praise is accepted only after this
                        // callback has run.
                        BaseCommentModel.this.praising = false;
                    }
                    return;
                }
            });
            return;
        }
        notifyError(this.protoManager.getCommentDataInterface().getStringById(R.string.comment_network_error_string));
    }

    @Override
    public void deleteComment(Context context, final CommentEntity comment) {
        ProtoManager.getInstance().getCommentDataInterface().deleteComment(context, comment, new CommentDataInterface.CommentOperatorCallback() {
            @Override
            public void onResult(boolean success, String errString) {
                if (success) {
                    // The model does not remove the entry itself; a MoveOutCommentSuccEvent is
                    // posted on the default EventBus for subscribers.
                    BaseCommentModel.this.postMoveOutEvent(comment);
                }
            }
        });
    }

    @Override
    public void reportComment(final Context context, final CommentEntity comment) {
        ProtoManager.getInstance().getCommentDataInterface().showCommentMenu(context, comment, new CommentDataInterface.CommentDialogOnClickListener() {
            @Override
            public void onClick(int index, String title) {
                CommentDataInterface.CommentOperatorCallback callback = new CommentDataInterface.CommentOperatorCallback() {
                    @Override
                    public void onResult(boolean success, String errString) {
                        if (success) {
                            ProtoManager.getInstance().getCommentDataInterface().showTip("举报已提交，感谢你的支持");
                        }
                    }
                };
                // The chosen menu title is passed to operateComment along with the comment's ids,
                // and a tip is shown only on success.
                ProtoManager.getInstance().getCommentDataInterface().operateComment(context, BaseCommentModel.this.appId, comment.topicId, comment.commentId, title, callback);
            }
        });
    }

    @Override
    public void postMoveOutEvent(CommentEntity comment) {
        EventBus.getDefault().post(new MoveOutCommentSuccEvent(comment));
    }
}
