/*
 * Opens the comment input screen through a URI and, once the screen is up, reads its parameters
 * and submits a new comment or a reply through the registered CommentDataInterface.
 * startCommentInput asks for login, then starts the input activity with all values encoded as
 * query parameters, and init on that activity decodes the same parameters into fields.
 * submitComment sends the text. Its callback reports the outcome to the base class, broadcasts a
 * PostCommentSuccEvent with a locally built entity, and closes the screen after a short delay.
 */
package com.tencent.wegame.comment.input;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommitCommentCallback;
import com.tencent.wegame.comment.model.ReplyCommentEntity;
import com.tencent.wegame.comment.utils.CommentViewUtil;

import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

public abstract class CommentInputHelper extends BaseCommentInputHelper {
    protected int appId;
    protected String topicId;

    protected String toCommentId;
    protected String toCommentUuid;
    protected String toCommentContent;

    protected String mainCommentId;
    protected String mainCommentUuid;

    protected boolean toCommentPage = false;

    /**
     * Login is requested first, and the activity starts from the login callback. New comments use
     * request code 10001 with only the app, topic and page flag; replies use 10002 and add the
     * target and main-comment fields. A null nick becomes an empty string before encoding.
     */
    public static void startCommentInput(final Activity activity, int appId, String topicId, final String toCommentId,
                                         String toCommentNick, String toCommentUuid, String toCommentContent,
                                         String mainCommentId, String mainCommentUuid, boolean toCommentPage) {
        final String nickName = toCommentNick == null ? "" : toCommentNick;
        ProtoManager.getInstance().getCommentDataInterface().requestLogin(activity, new CommentViewUtil.LoginSuccCallback() {
            @Override
            public void onLoginResult(boolean isSuccess) {
                String protocol = activity.getResources().getString(R.string.comment_page_scheme) +
                        activity.getResources().getString(R.string.comment_input_page_host);
                if (TextUtils.isEmpty(toCommentId)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(protocol + String.format("?app_id=%d&topic_id=%s&to_comment_page=%s", appId, Uri.encode(topicId), String.valueOf(toCommentPage))));
                    activity.startActivityForResult(intent, 10001);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(protocol + String.format("?app_id=%d&topic_id=%s&to_comment_id=%s&to_comment_nick=%s&to_comment_uuid=%s&to_comment_content=%s&main_comment_id=%s&main_comment_uuid=%s&to_comment_page=%s",
                            appId, Uri.encode(topicId), Uri.encode(toCommentId), Uri.encode(nickName), Uri.encode(toCommentUuid),
                            Uri.encode(toCommentContent), Uri.encode(mainCommentId), Uri.encode(mainCommentUuid), String.valueOf(toCommentPage))));
                    activity.startActivityForResult(intent, 10002);
                }
            }
        });
    }

    /**
     * Reply entry without main-comment data; init then treats the replied comment as the main one.
     */
    public static void startCommentInput(final Activity activity, int appId, String topicId, final String toCommentId,
                                         String toCommentNick, String toCommentUuid, String toCommentContent, boolean toCommentPage) {
        startCommentInput(activity, appId, topicId, toCommentId, toCommentNick, toCommentUuid, toCommentContent, "", "", toCommentPage);
    }

    /**
     * Entry for a new top-level comment: all reply fields are empty, so the 10001 branch is taken.
     */
    public static void startCommentInput(final Activity activity, int appId, String topicId, boolean toCommentPage) {
        startCommentInput(activity, appId, topicId, "", "", "", "", toCommentPage);
    }

    @Override
    public void init(Activity activity) {
        // super.init runs first because it sets isReply, which the main-comment fallback below
        // depends on.
        super.init(activity);
        Uri uri = activity.getIntent().getData();

        // A missing or non-numeric app_id makes parseInt throw, and appId becomes -1.
        try {
            this.appId = Integer.parseInt(uri.getQueryParameter("app_id"));
        } catch (Exception e) {
            this.appId = -1;
        }
        this.topicId = uri.getQueryParameter("topic_id");

        this.toCommentId = uri.getQueryParameter("to_comment_id");
        this.toCommentUuid = uri.getQueryParameter("to_comment_uuid");
        this.toCommentContent = uri.getQueryParameter("to_comment_content");
        this.mainCommentId = uri.getQueryParameter("main_comment_id");
        this.mainCommentUuid = uri.getQueryParameter("main_comment_uuid");

        // Only the text true, in any letter case, turns on the jump to the comment list after
        // posting.
        this.toCommentPage = "true".equalsIgnoreCase(uri.getQueryParameter("to_comment_page"));

        // replying to a main comment: it is its own parent
        if (isReply && TextUtils.isEmpty(mainCommentId)) {
            mainCommentId = toCommentId;
            mainCommentUuid = toCommentUuid;
        }
    }

    /**
     * Sends the text through the data interface; if none is registered, nothing is sent and the
     * callback never runs.
     */
    @Override
    protected void submitComment(final String content) {
        showSending();
        CommitCommentCallback callback = new CommitCommentCallback() {
            @Override
            public void onCommitResult(boolean isSuccess, String msgId, String message, long uTime) {
                // Base handling comes first: it re-enables sending and, on success, clears the
                // draft and shows the success message.
                onPostResult(new Result(isSuccess, message));
                if (isSuccess) {
                    clearDraft();
                    showToast("发表评论成功");
                    // A server time ahead of the device clock is clamped to the current time, so
                    // the built entity never carries a time later than the device clock.
                    if (uTime > System.currentTimeMillis()) {
                        uTime = System.currentTimeMillis();
                    }
                    CommentEntity item;
                    // A reply becomes a ReplyCommentEntity linked to the main comment, and
                    // anything else becomes a plain CommentEntity; the event carries either one
                    // along with the raw ids.
                    if (isReply) {
                        item = buildReplyEntity(topicId, mainCommentId, mainCommentUuid, toCommentId, toCommentUuid, msgId, uTime, content);
                    } else {
                        item = buildCommentEntity(topicId, msgId, uTime, content);
                    }

                    EventBus.getDefault().post(new PostCommentSuccEvent(isReply, topicId, mainCommentId, mainCommentUuid,
                            toCommentId, toCommentUuid, msgId, uTime, content, item));

                    // After 800 ms the keyboard is hidden, RESULT_OK is set and the screen
                    // finishes. With toCommentPage set, the topic's comment list is then launched
                    // from the finishing activity.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();

                            if (toCommentPage) {
                                CommentListActivityHelper.launch(activity, appId, topicId);
                            }
                        }
                    }, 800);
                } else {
                    // On failure the send button comes back and the server message is shown, or a
                    // default text if that message is empty.
                    setSendEnabled(true);
                    showToast(TextUtils.isEmpty(message) ? "发表评论失败" : message);
                }
            }
        };

        CommentDataInterface cdi = ProtoManager.getInstance().getCommentDataInterface();
        if (cdi != null) {
            if (!isReply) {
                cdi.commitComment(activity, appId, topicId, content, callback);

                Properties properties = new Properties();
                properties.put("info_comment_id", this.topicId);
            } else {
                cdi.commitReply(activity, appId, topicId, content, toCommentId, toCommentUuid, toCommentContent,
                        mainCommentId, mainCommentUuid, callback);
                Properties properties = new Properties();
                properties.put("info_comment_id", this.topicId);
            }
        }
    }

    /**
     * Describes the just-posted comment locally: the author is the current user from the data
     * interface, the praise count starts at 0, and the id is the msgId from the server callback.
     */
    protected CommentEntity buildCommentEntity(String topicId, String msgId, long uTime, String content) {
        CommentDataInterface cdi = ProtoManager.getInstance().getCommentDataInterface();

        CommentEntity item = new CommentEntity();
        item.appId = this.appId;
        item.topicId = topicId;
        item.commentId = msgId;
        item.authorUuid = cdi.getUserId();
        item.paraisedCount = 0;
        item.content = content;
        item.postTime = uTime;
        return item;
    }

    protected ReplyCommentEntity buildReplyEntity(String topicId, String mainCommentId, String mainCommentUuid,
                                                  String toCommentId, String toUuid, String msgId, long uTime, String content) {
        CommentDataInterface cdi = ProtoManager.getInstance().getCommentDataInterface();

        ReplyCommentEntity item = new ReplyCommentEntity();
        item.appId = this.appId;
        item.topicId = topicId;
        item.commentId = msgId;
        item.authorUuid = cdi.getUserId();
        item.toCommentId = toCommentId;
        item.toUuid = toUuid;
        item.paraisedCount = 0;
        item.content = content;
        item.postTime = uTime;

        // The parent is a stub carrying only the topic, the main comment's id, and the main
        // comment's uuid stored as its author uuid.
        item.parentComment = new CommentEntity();
        item.parentComment.topicId = topicId;
        item.parentComment.authorUuid = mainCommentUuid;
        item.parentComment.commentId = mainCommentId;

        return item;
    }
}
