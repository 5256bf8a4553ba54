/*
 * Abstract default backend for the comment UI that turns UI requests into comment protocol calls,
 * login and profile service calls, dialogs, toasts and analytics events. Each list query builds a
 * CommentParentProto.Param from the caller's ids plus the current user id and device id, sends it,
 * and hands either the page or the server message to the caller's callback. Each write action
 * (post, reply, delete, praise, report) first checks the network, then waits for a confirmed
 * login, then sends its protocol. Post, reply, delete and praise successes also post
 * "comment_list_change" with the topic id on WGEventBus. The user id is shared state, filled
 * asynchronously from the login session service and reloaded whenever the login-status topic
 * fires.
 */
package com.tencent.wegame.comment.defaultimpl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.common.log.TLog;
import com.tencent.dsutils.misc.DeviceUtils;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.defaultimpl.proto.BaseCommentProtocol;
import com.tencent.wegame.comment.defaultimpl.proto.CancelPraiseCommentProto;
import com.tencent.wegame.comment.defaultimpl.proto.ChildCommentListByHotProto;
import com.tencent.wegame.comment.defaultimpl.proto.ChildCommentListByTimeProto;
import com.tencent.wegame.comment.defaultimpl.proto.CommentByFriendProto;
import com.tencent.wegame.comment.defaultimpl.proto.CommentByHotProto;
import com.tencent.wegame.comment.defaultimpl.proto.CommentByNewestProto;
import com.tencent.wegame.comment.defaultimpl.proto.CommentParentProto;
import com.tencent.wegame.comment.defaultimpl.proto.CommentQueryByIdProto;
import com.tencent.wegame.comment.defaultimpl.proto.DelCommentProto;
import com.tencent.wegame.comment.defaultimpl.proto.PostCommentProto;
import com.tencent.wegame.comment.defaultimpl.proto.PraiseCommentProto;
import com.tencent.wegame.comment.defaultimpl.proto.ReplyPostCommentProto;
import com.tencent.wegame.comment.defaultimpl.proto.ReportCommentProto;
import com.tencent.wegame.comment.input.EnChValidate;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.comment.model.CommitCommentCallback;
import com.tencent.wegame.comment.model.ReplyCommentEntity;
import com.tencent.wegame.comment.model.UserInfo;
import com.tencent.wegame.comment.utils.CommentMtaConstants;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.eventbus.TopicSubscribe;
import com.tencent.wegame.common.eventbus.WGEventBus;
import com.tencent.wegame.common.mta.MtaHelper;
import com.tencent.wegame.common.protocol.ProtocolCallback;
import com.tencent.wegame.common.servicecenter.ServiceCallback;
import com.tencent.wegame.common.servicecenter.ServiceCenter;
import com.tencent.wegame.common.thread.TaskConsumer;
import com.tencent.wegame.common.ui.WGToast;
import com.tencent.wegame.common.ui.dialog.WGDialogHelper;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.common.utils.NetworkStateUtils;
import com.tencent.wegame.common.utils.TopicDataUtils;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.TopicData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_err_code;
import com.tencent.wegame.greendao.UserProfileUtils;
import com.tencent.wegame.greendao.dao.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Declared abstract, so a concrete subclass is needed; a subclass can override getExtraLong,
 * getExtraInt and getCommentExtraData to attach extra data to posts and replies.
 */
public abstract class CommentDataDefaultImpl implements CommentDataInterface {
    /**
     * The constructor reads resources from it straight away, so every method can rely on it being
     * non-null unless a subclass reassigns it; getStringById still guards against null.
     */
    protected Context context;

    /**
     * Title and items of the report menu, read once in the constructor. An item's array index is
     * both the position the dialog reports back and the report type that operateComment sends.
     */
    private final String reportTitle;
    private final String[] reportMenuItems;

    /**
     * Starts as the empty string and is set only by loadUserId, on a TaskConsumer task, once the
     * session service answers. Reads made before that answer arrives see the empty string.
     */
    protected String userId;

    /**
     * Delivered because the constructor registers this object on WGEventBus. Any login change
     * reloads userId, and the map argument is not read.
     */
    @TopicSubscribe(topic = "id_login_qq_status_changed")
    public void onLoginStatusChanged(Map<String, Object> param) {
        loadUserId();
    }

    public CommentDataDefaultImpl(Context context) {
        super();

        userId = "";

        this.context = context;

        // Hands resource-configured defaults to CommentViewUtil: a fallback user name and icon,
        // the comment_list_has_friend and comment_list_need_wrong_tips flags, and then the
        // comment_list_has_newest flag through setCommentEnabled.
        CommentViewUtil.setTopicInfo(
                context.getResources().getString(R.string.default_user_name),
                R.drawable.default_user_icon,
                context.getResources().getBoolean(R.bool.comment_list_has_friend),
                context.getResources().getBoolean(R.bool.comment_list_need_wrong_tips));
        CommentViewUtil.setCommentEnabled(context.getResources().getBoolean(R.bool.comment_list_has_newest));

        reportTitle = context.getResources().getString(R.string.comment_report_title);
        reportMenuItems = context.getResources().getStringArray(R.array.comment_item_report_menu);

        // Registration comes after every field is set, so a login event delivered right away finds
        // the instance fully built.
        WGEventBus.getDefault().register(this);
    }

    @Override
    public void sendTopic(Context context, int appid, String uuid, TopicData td) {
        TopicDataUtils.getInstance().setTopicDataByTopicId(appid, uuid, td);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public CharSequence getTitleText() {
        return context.getResources().getString(R.string.comment_query_failure);
    }

    /**
     * Returns null when nothing is stored for the pair or when the stored object is not a
     * TopicData. The context argument is not read.
     */
    public TopicData getTopicData(Context context, int appid, String topicId) {
        Object o = TopicDataUtils.getInstance().getTopicDataByTopicId(appid, topicId);
        return o instanceof TopicData ? (TopicData) o : null ;
    }

    /**
     * Opens the report menu only for an Activity context and only after a confirmed login. The
     * clicked position is turned into its menu text by getReportItem before the listener is
     * called. The entity argument is not read.
     */
    @Override
    public void showCommentMenu(final Context context, final CommentEntity entity,
                                final CommentDialogOnClickListener listener) {
        if (!(context instanceof Activity)) {
            // The exception is built only so its stack trace gets printed; it is never thrown, so
            // a non-Activity context leaves the listener uncalled and the caller gets no signal.
            ClassCastException e = new ClassCastException(context.getClass() + "can't cast to " + Activity.class.toString());
            e.printStackTrace();
        } else {
            // requestLogin calls back only with true, so a declined or failed login shows nothing
            // at all.
            requestLogin(context, new CommentViewUtil.LoginSuccCallback() {
                @Override
                public void onLoginResult(boolean isSucc) {
                    if (isSucc) {
                        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String which = getReportItem(position);
                                listener.onClick(position, which);
                            }
                        };

                        WGDialogHelper.showDialog(
                                context,
                                reportTitle,
                                reportMenuItems,
                                onItemClickListener
                        );
                    }
                }
            });
        }
    }

    /**
     * Unlike showCommentMenu this needs no login, and it does nothing when entity is null. The
     * dialog title is a short preview made from the author name and the comment content.
     */
    @Override
    public void showMultiChoiceMenu(final Context context, final String[] items, final CommentEntity entity,
                                    final CommentDialogOnClickListener listener) {
        if (!(context instanceof Activity)) {
            ClassCastException e = new ClassCastException(context.getClass() + "can't cast to " +
                    Activity.class.toString());
            e.printStackTrace();
        } else if (entity != null) {
            AdapterView.OnItemClickListener onItemClickListener = new AdapterView
                    .OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the caller's own items array, not reportMenuItems.
                    String which = items[position];
                    listener.onClick(position, which);
                }
            };
            String headStr = entity.getAuthorName() + ":";
            // Spaces and newlines are stripped so the preview stays on as few lines as possible.
            // getContent must be non-null, since replace is called on it.
            String contentStr = entity.getContent().replace(" ", "").replace("\n", "");
            String viewText = "";
            // Lengths here are units measured by EnChValidate.getLength. A non-empty name longer
            // than 16 units goes on its own line with the content capped at 30 units. Otherwise
            // name and content share one 46-unit budget: a name of 10 units leaves 36 units for
            // the content.
            if (!TextUtils.isEmpty(entity.getAuthorName())
                    && EnChValidate.getLength(entity.getAuthorName()) > 16) {
                viewText = headStr + "\n" + truncateText(contentStr, 30);
            } else {
                int len = 46 - EnChValidate.getLength(entity.getAuthorName());
                len = len < 0 ? 46 : len;
                viewText = headStr + truncateText(contentStr, len);
            }

            WGDialogHelper.showDialog(
                    context,
                    viewText,
                    items,
                    onItemClickListener
            );
        }
    }

    /**
     * Text that is empty, or measures at most maxWidth, comes back unchanged. Longer text is
     * rebuilt one char at a time until it measures more than maxWidth + 1, and then "..." is
     * appended. If each char measured one unit, a 40-char text with maxWidth 30 would keep 32
     * chars before the dots.
     */
    protected String truncateText(String text, int maxWidth) {
        if (!TextUtils.isEmpty(text) && EnChValidate.getLength(text) > maxWidth) {
            StringBuilder sb = new StringBuilder();
            char[] chars = text.toCharArray();
            for (char c : chars) {
                sb.append(c);
                // The length is re-measured on the whole builder after every append, so the cost
                // grows with the square of the kept length; maxWidth is small in the callers here.
                if (EnChValidate.getLength(sb.toString()) > maxWidth + 1) {
                    break;
                }
            }
            sb.append("...");
            text = sb.toString();
        }
        return text;
    }

    /**
     * Passes cancelLabel before okLabel to showSelectDialog. deleteComment's listener acts only on
     * BUTTON_POSITIVE, so which label sits on the positive button is decided by WGDialogHelper.
     */
    public void showConfirmDialog(Activity activity, String title, String message,
                                  String okLabel, String cancelLabel, DialogInterface.OnClickListener listener) {
        WGDialogHelper.showSelectDialog(activity, title, message, cancelLabel, okLabel, listener);
    }


    /**
     * An empty userId starts an asynchronous reload, but the method returns at once. The first
     * calls can therefore return the empty string, and the request params built from it then carry
     * an empty user id.
     */
    @Override
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            loadUserId();
        }

        return userId;
    }

    @Override
    public void queryUserInfos(Set<String> userIds, final QueryUserInfoCallback callback) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Null and empty ids are dropped, and the list keeps the set's iteration order. For
        // example, {"a", "", "b"} gives a list holding a and b.
        final List<String> ids = new ArrayList<String>();
        for (String id : userIds) {
            if (!ids.contains(id) && !TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        param.put("param_users_ids", ids);
        param.put("param_refresh", true);
        ServiceCenter.getInstance().callService(
                "service_login_get_users_profiles",
                param,
                new ServiceCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onCallback(final ServiceState state, final Object data) {
                        // With a null callback the service result is thrown away. Otherwise the
                        // mapping runs in a TaskConsumer task, and onUserInfos is called from that
                        // task rather than from the service callback.
                        if (callback != null) {
                            final Map<String, Object> result = (Map<String, Object>) data;
                            TaskConsumer.getInstance().post(new Runnable() {

                                @SuppressWarnings("unchecked")
                                @Override
                                public void run() {
                                    HashMap<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();
                                    // A non-SUCCESS state, or a missing or empty profile list,
                                    // still ends in onUserInfos with an empty map, so the caller
                                    // always gets an answer once the service responds.
                                    if (state == ServiceState.SUCCESS) {
                                        List<UserProfile> userList = (List<UserProfile>) result
                                                .get("parame_users_profiles");
                                        if (!CollectionUtils.isEmpty(userList)) {
                                            for (UserProfile profile : userList) {
                                                if (profile != null) {
                                                    UserInfo user = new UserInfo();
                                                    user.setUuid(profile.getUserId());
                                                    user.setUserName(profile.getName());
                                                    user.setUserHeaderIcon(profile.getFace());
                                                    // isMan is checked before isGirl, so a profile
                                                    // matching both is recorded as man; a profile
                                                    // matching neither is unknown.
                                                    if (UserProfileUtils.isMan(profile)) {
                                                        user.setSex(UserInfo.Sex.man);
                                                    } else if (UserProfileUtils.isGirl(profile)) {
                                                        user.setSex(UserInfo.Sex.woman);
                                                    } else {
                                                        user.setSex(UserInfo.Sex.unknown);
                                                    }

                                                    // Keyed by the profile's user id, so a later profile
                                                    // with the same id replaces an earlier one.
                                                    userInfoMap.put(user.getUuid(), user);
                                                }
                                            }
                                        }
                                    }
                                    callback.onUserInfos(userInfoMap);
                                }
                            });

                        }
                    }
                });
    }

    /**
     * The hot, friend and newest queries differ only in the proto class they send. start is passed
     * through unchanged, and on failure only errMsg reaches the caller while the code is just
     * logged.
     */
    @Override
    public void queryHotComments(QueryCommentParam param, final QueryCommentCallback callback) {
        CommentParentProto.Param protoParam = new CommentParentProto.Param
                (param.appId, getUserId(),
                        DeviceUtils.getDeviceId(context),
                        param.uuid, param.topicId, param.start);
        CommentByHotProto provider = new CommentByHotProto();
        provider.send(protoParam, new ProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                // The result is cast without a check, so the proto must deliver a
                // CommentPageEntity; any other type throws ClassCastException here.
                onPage((CommentPageEntity) o);
            }

            public void onPage(CommentPageEntity page) {
                callback.onSuccess(page);
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                TLog.debug("CommentDataDefaultImpl",
                        "CommentByHotProvider fail, code=" + errCode + " msg=" + errMsg);
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Same flow as queryHotComments, but sent through CommentByFriendProto.
     */
    @Override
    public void queryFriendComments(QueryCommentParam param, final QueryCommentCallback callback) {
        CommentParentProto.Param protoParam = new CommentParentProto.Param
                (param.appId, getUserId(),
                        DeviceUtils.getDeviceId(context),
                        param.uuid, param.topicId, param.start);
        CommentByFriendProto provider = new CommentByFriendProto();
        provider.send(protoParam, new ProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                onPage((CommentPageEntity) o);
            }

            public void onPage(CommentPageEntity page) {
                callback.onSuccess(page);
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                TLog.debug("CommentDataDefaultImpl",
                        "CommentByFriendProvider fail, code=" + errCode + " msg=" + errMsg);
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Same flow as queryHotComments, but sent through CommentByNewestProto.
     */
    @Override
    public void queryNewestComments(QueryCommentParam param, final QueryCommentCallback callback) {
        CommentParentProto.Param protoParam = new CommentParentProto.Param
                (param.appId, getUserId(),
                        DeviceUtils.getDeviceId(context),
                        param.uuid, param.topicId, param.start);
        CommentByNewestProto provider = new CommentByNewestProto();
        provider.send(protoParam, new ProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                onPage((CommentPageEntity) o);
            }

            public void onPage(CommentPageEntity page) {
                callback.onSuccess(page);
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                TLog.debug("CommentDataDefaultImpl",
                        "CommentByNewestProvider fail, code=" + errCode + " msg=" + errMsg);
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Lists the replies under one comment by time. It uses the seven-argument Param, which adds
     * replyId between uuid and topicId.
     */
    @Override
    public void queryChildComments(QueryChildCommentParam param, final QueryCommentCallback
            callback) {
        CommentParentProto.Param protoParam = new CommentParentProto.Param
                (param.appId, getUserId(),
                        DeviceUtils.getDeviceId(context),
                        param.uuid, param.replyId, param.topicId, param.start);
        ChildCommentListByTimeProto provider = new ChildCommentListByTimeProto();
        provider.send(protoParam, new ProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                onPage((CommentPageEntity) o);
            }

            public void onPage(CommentPageEntity page) {
                callback.onSuccess(page);
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                TLog.debug("CommentDataDefaultImpl",
                        "CommentByNewestProvider fail, code=" + errCode + " msg=" + errMsg);
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Same request shape as queryChildComments, but sent through ChildCommentListByHotProto and
     * with its own handling for one error code.
     */
    @Override
    public void queryChildCommentPage(QueryChildCommentParam param, final QueryCommentCallback
            callback) {
        CommentParentProto.Param protoParam = new CommentParentProto.Param
                (param.appId, getUserId(),
                        DeviceUtils.getDeviceId(context),
                        param.uuid, param.replyId, param.topicId, param.start);
        ChildCommentListByHotProto provider = new ChildCommentListByHotProto();
        provider.send(protoParam, new ProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                onPage((CommentPageEntity) o);
            }

            public void onPage(CommentPageEntity page) {
                callback.onSuccess(page);
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                TLog.debug("CommentDataDefaultImpl",
                        "CommentByNewestProvider fail, code=" + errCode + " msg=" + errMsg);
                // The data-not-exist code is handled apart from other failures; every other
                // failure passes the server's errMsg through unchanged.
                if (errCode == commentsvr_err_code.ERR_CODE_DATA_NOT_EXIST.getValue()) {
                    callback.onFailure(R.string.comment_del_msg + "");
                } else {
                    callback.onFailure(errMsg);
                }
            }
        });
    }

    /**
     * Reads the userId field as it stands, without the reload that getUserId would start. It sends
     * commentId2 as the id, and isReplyId picks the REPLY or MAIN query type.
     */
    @Override
    public void queryCommentById(QueryCommentByIdParam param, boolean isReplyId, final QueryCommentCallback callback) {
        CommentParentProto.Param protoParam = new CommentParentProto.Param
                (param.appId, userId, DeviceUtils.getDeviceId(context),
                        param.uuid, param.commentId2, param.topicId, param.start);
        if (isReplyId) {
            protoParam.queryType = CommentParentProto.CommentQueryByIdType.REPLY;
        } else {
            protoParam.queryType = CommentParentProto.CommentQueryByIdType.MAIN;
        }
        CommentQueryByIdProto provider = new CommentQueryByIdProto();
        provider.send(protoParam, new ProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                onPage((CommentPageEntity) o);
            }

            public void onPage(CommentPageEntity page) {
                callback.onSuccess(page);
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                TLog.debug("CommentDataDefaultImpl",
                        "queryCommentById fail, code=" + errCode + " msg=" + errMsg);
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Read only by commitComment and commitReply, after login, when the request param is built.
     */
    protected long getExtraLong() {
        return 0L;
    }

    protected int getExtraInt() {
        return 0;
    }

    /**
     * Returning null here means neither commitComment nor commitReply sets userExtData.
     */
    public CommentExtraData getCommentExtraData() {
        return null;
    }

    /**
     * Posts a top-level comment. If the network is down, the callback gets false, the network
     * error text and time 0. Otherwise, after login, the callback gets true with the server's
     * comment id and post time. A server failure gives false, errMsg and time 0.
     */
    @Override
    public void commitComment(final Context context, final int appId, final String topicId, final
    String commentContent,
                              final CommitCommentCallback callback) {
        // checkNetwork is called with true and already shows a network toast, so the user sees the
        // toast while the caller also gets this error text.
        if (!checkNetwork(context, true)) {
            callback.onCommitResult(false, "", context.getResources().getString(R.string
                    .comment_network_error_string), 0L);
        } else {
            requestLogin(context, new CommentViewUtil.LoginSuccCallback() {
                @Override
                public void onLoginResult(boolean isSucc) {
                    // isSucc is not read because requestLogin only ever calls back with true.
                    // getUserId may still be empty if the session service has not answered yet.
                    PostCommentProto.Param commentItem = new PostCommentProto.Param(appId, getUserId
                            (),
                            DeviceUtils.getDeviceId(context), topicId, commentContent,
                            getTopicData(context, appId, topicId));
                    // These are subclass hooks. The defaults of 0 and null send no extra data, and
                    // userExtData is set only when both the wrapper and its data are non-null.
                    commentItem.gameUin = getExtraLong();
                    commentItem.gameRegion = getExtraInt();

                    CommentExtraData data = getCommentExtraData();
                    if (data != null && data.data != null) {
                        commentItem.userExtData = data.data;
                    }

                    PostCommentProto provider = new PostCommentProto();
                    provider.send(commentItem, new ProtocolCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            handleResult((PostCommentProto.Result) o);
                        }

                        public void handleResult(PostCommentProto.Result result) {
                            callback.onCommitResult(true, result.commentId, "",
                                    result.postTime);
                            // The double-brace map is an anonymous HashMap subclass holding a
                            // single topic_id entry, which subscribers of comment_list_change
                            // receive. It also keeps a reference to the enclosing callback.
                            WGEventBus.getDefault().post("comment_list_change", new HashMap<String, Object>() {{
                                put("topic_id", topicId);
                            }});
                        }

                        @Override
                        public void onFail(final int errCode, final String errMsg) {
                            TLog.d("CommentDataDefaultImpl",
                                    "PostCommentProvider fail, code=" + errCode + " msg=" + errMsg);
                            callback.onCommitResult(false, "", errMsg, 0L);
                        }
                    });
                    // The event is traced as soon as the request is sent, before any answer comes
                    // back, so failed posts are counted too.
                    Properties properties = new Properties();
                    properties.put(CommentMtaConstants.topicIdKey,topicId);
                    reportEvent(context, CommentMtaConstants.commitCommentEvent, properties);
                }
            });
        }
    }

    /**
     * Same flow as commitComment, but it also sends the target user's id, uuid and nickname, the
     * replyId and the sessionId, and traces commitReplyCommentEvent.
     */
    @Override
    public void commitReply(final Context context, final int appId, final String topicId, final
    String content,
                            final String toUserId, final String toUserUuid, final String
                                    toUserNickname, final String replyId,
                            final String sessionId, final CommitCommentCallback callback) {
        if (!checkNetwork(context, true)) {
            callback.onCommitResult(false, "", context.getResources().getString(R.string
                    .comment_network_error_string), 0L);
        } else {
            requestLogin(context, new CommentViewUtil.LoginSuccCallback() {
                @Override
                public void onLoginResult(boolean isSucc) {
                    ReplyPostCommentProto.Param commentItem = new ReplyPostCommentProto.Param
                            (appId, getUserId(), DeviceUtils.getDeviceId(context),
                                    topicId,
                                    content, toUserId, toUserUuid, toUserNickname, replyId,
                                    sessionId,
                                    getTopicData(context, appId, topicId));
                    commentItem.gameUin = getExtraLong();
                    commentItem.gameRegion = getExtraInt();

                    CommentExtraData data = getCommentExtraData();
                    if (data != null && data.data != null) {
                        commentItem.userExtData = data.data;
                    }

                    ReplyPostCommentProto provider = new ReplyPostCommentProto();
                    provider.send(commentItem, new ProtocolCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResult((ReplyPostCommentProto.Result) o);
                        }

                        public void handleResult(ReplyPostCommentProto.Result result) {
                            callback.onCommitResult(true, result.commentId, "", result.postTime);
                            WGEventBus.getDefault().post("comment_list_change", new HashMap<String, Object>() {{
                                put("topic_id", topicId);
                            }});
                        }

                        @Override
                        public void onFail(final int errCode, final String errMsg) {
                            TLog.debug("CommentDataDefaultImpl",
                                    "PostCommentProvider fail, code=" + errCode + " msg=" + errMsg);
                            callback.onCommitResult(false, "", errMsg, 0L);
                        }
                    });
                    Properties properties = new Properties();
                    properties.put(CommentMtaConstants.topicIdKey,topicId);
                    reportEvent(context, CommentMtaConstants.commitReplyCommentEvent, properties);
                }
            });
        }
    }

    /**
     * Uses the stored context, not one supplied by the caller.
     */
    @Override
    public void showTip(String text) {
        WGToast.showToast(context, text);
    }

    /**
     * No-op by default; the view is left exactly as the caller built it.
     */
    @Override
    public void bindCommentView(final CommentEntity entity, View view) {

    }

    @Override
    public String getErrorTips() {
        return getStringById(R.string.comment_network_error_string);
    }

    @Override
    public String getStringById(int id) {
        // Returns the empty string instead of throwing when context is null.
        if (context != null) {
            return context.getResources().getString(id);
        }
        return "";
    }

    /**
     * Deletion takes three steps: a network check, a confirmed login, and then a confirmation
     * dialog. Only the positive button goes on to doDeleteComment; cancelling calls no callback.
     */
    @Override
    public void deleteComment(final Context context, final CommentEntity entity, final
    CommentOperatorCallback callback) {
        if (!checkNetwork(context, true)) {
            callback.onResult(false, context.getResources().getString(R.string
                    .comment_network_error_string));
        } else {
            requestLogin(context, new CommentViewUtil.LoginSuccCallback() {
                @Override
                public void onLoginResult(boolean isSucc) {
                    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener
                            () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                doDeleteComment(context, entity, callback);
                            }
                        }
                    };

                    // A ReplyCommentEntity and any other entity get different confirmation
                    // messages, and both use the same two button labels.
                    if (entity instanceof ReplyCommentEntity) {
                        // The Activity cast holds because requestLogin calls back only for an
                        // Activity context.
                        showConfirmDialog((Activity) context, "",
                                "\u786e\u8ba4\u5220\u9664\u8bc4\u8bba?",
                                "\u786e\u8ba4\u5220\u9664",
                                "\u53d6\u6d88",
                                confirmListener);
                    } else {
                        showConfirmDialog((Activity) context, "",
                                "\u5220\u9664\u8bc4\u8bba\u540e\uff0c\u8bc4\u8bba\u4e0b\u6240\u6709\u7684\u56de\u590d\u90fd\u4f1a\u88ab\u5220\u9664",
                                "\u786e\u8ba4\u5220\u9664",
                                "\u53d6\u6d88",
                                confirmListener);
                    }
                }
            });
        }
    }

    /**
     * Sends the entity's appId, topicId, commentId and authorUuid along with the current user id.
     * The same text goes to the callback and to a toast. On failure the server's errMsg is only
     * logged, and the user sees a generic failure text.
     */
    private void doDeleteComment(final Context context, final CommentEntity entity, final
    CommentOperatorCallback callback) {
        DelCommentProto.Param commentItem = new DelCommentProto.Param
                (entity.appId, getUserId(), DeviceUtils.getDeviceId(context),
                        entity.topicId,
                        entity.commentId, entity.authorUuid);

        // Looked up once so both protocol callbacks can reuse it without touching the context
        // again.
        final Resources resources = context.getResources();

        DelCommentProto provider = new DelCommentProto();
        provider.send(commentItem, new ProtocolCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResult((DelCommentProto.Result) o);
            }

            public void handleResult(DelCommentProto.Result result) {
                TLog.debug("CommentDataDefaultImpl", "DelCommentProvider succ");
                String tip = resources.getString(R.string
                        .comment_delete_comment_succeeded);
                callback.onResult(true, tip);
                showTip(tip);
                // Keyed by the deleted entity's topicId, so the refresh event targets that
                // entity's topic.
                WGEventBus.getDefault().post("comment_list_change",
                        new HashMap<String, Object>() {{
                    put("topic_id", entity.topicId);
                }});
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                TLog.debug("CommentDataDefaultImpl",
                        "DelCommentProvider fail, code=" + errCode + " msg=" + errMsg);
                String tip = resources.getString(R.string.comment_delete_comment_failed);
                callback.onResult(false, tip);
                showTip(tip);
            }
        });
    }

    /**
     * isSwitch true sends a praise and false cancels one. Both directions build the same
     * CancelPraiseCommentProto.Param and trace different analytics events.
     */
    @Override
    public void setCommentPraise(final Context context, final int appid, final String topicId,
                                 final String commentId,
                                 final String commentUserId, final boolean isSwitch, final
                                 CommentOperatorCallback callback) {
        if (!checkNetwork(context, true)) {
            callback.onResult(false, context.getResources().getString(R.string
                    .comment_network_error_string));
        } else {
            requestLogin(context, new CommentViewUtil.LoginSuccCallback() {
                @Override
                public void onLoginResult(boolean isSucc) {
                    CancelPraiseCommentProto.Param commentItem = new CancelPraiseCommentProto.Param(
                            appid, getUserId(),
                            DeviceUtils.getDeviceId(context), topicId, commentId, commentUserId);
                    BaseCommentProtocol praiseSwitchProvider = isSwitch ? new
                            PraiseCommentProto() : new
                            CancelPraiseCommentProto();

                    // Topic data is attached only when praising; a cancel sends none.
                    if (isSwitch) {
                        commentItem.topicData = getTopicData(context, appid, topicId);
                    }

                    praiseSwitchProvider.send(commentItem, new ProtocolCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            // Both praise protos are expected to deliver a
                            // CancelPraiseCommentProto.Result, because the cast here is the same
                            // for either direction.
                            handleResult((CancelPraiseCommentProto.Result) o);
                        }

                        public void handleResult(CancelPraiseCommentProto.Result result) {
                            TLog.debug("CommentDataDefaultImpl",
                                    "praiseSwitch success, result=" + result.result + ":" +
                                            result.errMsg);
                            // Even on success the message passed on is the result's errMsg field.
                            callback.onResult(true, result.errMsg);
                            WGEventBus.getDefault().post("comment_list_change", new HashMap<String, Object>() {{
                                put("topic_id", topicId);
                            }});
                        }

                        @Override
                        public void onFail(final int errCode, final String errMsg) {
                            TLog.debug("CommentDataDefaultImpl",
                                    "praiseSwitch fail, code=" + errCode + " msg=" + errMsg);
                            callback.onResult(false, errMsg);
                        }
                    });

                    Properties properties = new Properties();
                    properties.put(CommentMtaConstants.topicIdKey,topicId);
                    // The event is chosen by isSwitch and traced right after sending, whatever the
                    // outcome.
                    reportEvent(context, isSwitch? CommentMtaConstants.praiseCommentEvent : CommentMtaConstants.cancelPraiseCommentEvent, properties);
                }
            });

        }
    }

    /**
     * Reports a comment. The report text is turned back into its menu index, and the server's
     * errMsg is passed to the callback on both success and failure. No comment_list_change event
     * is posted.
     */
    @Override
    public void operateComment(final Context context, final int appid, final String topicId,
                               final String commentId,
                               final String report, final CommentOperatorCallback callback) {
        if (!checkNetwork(context, true)) {
            callback.onResult(false, context.getResources().getString(R.string
                    .comment_network_error_string));
        } else {
            requestLogin(context, new CommentViewUtil.LoginSuccCallback() {
                @Override
                public void onLoginResult(boolean isSucc) {
                    // indexOfReportItem gives -1 for text that is not in the menu, and that -1 is
                    // sent as it is.
                    ReportCommentProto.Param commentItem = new ReportCommentProto.Param(appid,
                            getUserId(), DeviceUtils.getDeviceId(context),
                            topicId, commentId, indexOfReportItem(report));
                    ReportCommentProto provider = new ReportCommentProto();
                    provider.send(commentItem, new ProtocolCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResult((ReportCommentProto.Result) o);
                        }

                        public void handleResult(ReportCommentProto.Result result) {
                            TLog.debug("CommentDataDefaultImpl", "ReportCommentProvider succ");
                            callback.onResult(true, result.errMsg);
                        }

                        @Override
                        public void onFail(final int errCode, final String errMsg) {
                            TLog.debug("CommentDataDefaultImpl",
                                    "DelCommentProvider fail, code=" + errCode + " msg=" + errMsg);
                            callback.onResult(false, errMsg);
                        }
                    });
                }
            });

        }
    }

    /**
     * Only logs. user must be non-null, because toString is called on it.
     */
    @Override
    public void openUserProfile(Context context, UserInfo user) {
        TLog.info("CommentDataDefaultImpl", "onClickUserInfo userInfo:" + user.toString());
    }

    /**
     * A null properties is replaced with a new one. When userId is known it is added under
     * uuidKey, which changes the caller's own Properties object.
     */
    @Override
    public void reportEvent(Context context, String actionName, Properties properties) {
        if (properties == null) {
            properties = new Properties();
        }
        if(!TextUtils.isEmpty(userId)){
            properties.setProperty(CommentMtaConstants.uuidKey,userId);
        }
        MtaHelper.traceEvent(context, actionName, properties);
    }

    /**
     * A non-Activity context only prints a stack trace. Otherwise the Activity is handed to the
     * login-check service, and loginSuccCallback runs only when the service answers Boolean true.
     * A false or non-Boolean answer ends silently, so the caller's follow-up step never runs.
     */
    @Override
    public void requestLogin(final Context context, final CommentViewUtil.LoginSuccCallback loginSuccCallback) {
        if (!(context instanceof Activity)) {
            ClassCastException e = new ClassCastException(context.getClass() + "can't cast to " + Activity.class.toString());
            e.printStackTrace();
        } else {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("param_check_is_login_show_dialog_actvity", context);
            ServiceCenter.getInstance().callService(
                    "service_check_is_login_show_dialog",
                    param,
                    new ServiceCallback() {
                        @Override
                        public void onCallback(ServiceState serviceState, Object object) {
                            if (object instanceof Boolean) {
                                boolean isLogin = (Boolean) object;
                                if (isLogin) {
                                    loginSuccCallback.onLoginResult(true);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * 检查网络是否可用
     *
     * @param context
     * @return <b>true </b>可用 <br>
     * <b>false </b>不可用
     */
    protected boolean checkNetwork(Context context, boolean isShowErrorToast) {
        // Only network availability is checked. When isShowErrorToast is true, an offline result
        // also shows the network error toast.
        boolean result = true;
        if (!NetworkStateUtils.isNetworkAvailable(context)) {
            if (isShowErrorToast) {
                WGToast.showNetworkErrorToast(context);
            }
            result = false;
        }
        return result;
    }

    /**
     * Asks the session service for the current user and applies the answer in a TaskConsumer task,
     * so userId is always written from that task.
     */
    private void loadUserId() {
        ServiceCenter.getInstance().callService("service_login_get_session", null, new ServiceCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCallback(final ServiceState state, final Object object) {
                // The cast is unchecked; a null answer is allowed and handled below.
                final Map<String, String> session = (Map<String, String>) object;
                TaskConsumer.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null session, or one without param_user_id, keeps the current userId
                        // rather than clearing it.
                        if (session != null && session.containsKey("param_user_id")) {
                            userId = session.get("param_user_id");
                        }
                        TLog.e("CommentDataDefaultImpl", "query userId=" + userId);
                    }
                });
            }
        });
    }

    /**
     * A position past the end of the menu gives the empty string.
     */
    private String getReportItem(int position) {
        if (position < reportMenuItems.length) {
            return reportMenuItems[position];
        } else {
            return "";
        }
    }

    /**
     * Linear search that returns the first index whose menu text equals report, or -1. For a menu
     * of A, B, C, "B" gives 1 and "Z" gives -1.
     */
    private int indexOfReportItem(String report) {
        int result = -1;

        for (int i = 0; i < reportMenuItems.length; i++) {
            if (TextUtils.equals(reportMenuItems[i], report)) {
                result = i;
                break;
            }
        }

        return result;
    }

}
