/*
 * Comment fragment whose CommentManager links moderation actions to CommentManagerRequest calls
 * and the CommentPermissionManager singleton. Delete, silence and unsilence first show a
 * confirmation dialog and send nothing unless the positive button is pressed; adding likes sends
 * right away. Each outcome reaches the caller's Callback: error code 0 gives a fixed success text,
 * other codes pass the server message or a fallback text, and a transport failure reports -1.
 * Silence and unsilence also update the permission manager's user list, which isSilentAuthor
 * reads. For the fragment's lifetime the static CommentInputActivity.darkTheme flag is switched
 * off and then restored.
 */
package com.tencent.qt.sns.activity.comment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.common.ui.dialog.DialogHelper;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.qt.sns.activity.comment.manager.CommentManagerRequest;
import com.tencent.qt.sns.activity.comment.manager.CommentPermissionManager;
import com.tencent.qt.sns.activity.info.comment.views.CommentInputActivity;
import com.tencent.wegame.comment.CommentFragment;
import com.tencent.wegame.comment.manage.Callback;
import com.tencent.wegame.comment.manage.CommentManager;

public class CFCommentFragment extends CommentFragment {

    /**
     * Holds the darkTheme value seen at onCreate so onDestroy can put it back.
     */
    private boolean savedInputFlag = false;

    @Override
    protected CommentManager createCommentManager() {

        return new CommentManager() {

            @Override
            public boolean isSuperUser() {
                return CommentPermissionManager.getInstance().isPermitted();
            }

            @Override
            public boolean isSilentAuthor(String userId) {
                // Reads the same user-id set that setSilent adds to and cancelSilent removes from,
                // so it reflects silences made on this device.
                return CommentPermissionManager.getInstance().isPermittedUserId(userId);
            }

            @Override
            public void deleteComment(final String appId, final String topicId, final String commentId, final boolean isReply, final Callback callback) {
                // Choosing cancel or dismissing the dialog sends nothing and never invokes the
                // callback.
                DialogHelper.createDialog(CFCommentFragment.this.getContext(), null, "你确认要删除该内容吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            CommentManagerRequest.deleteNewsCommentBySuperUser(appId, topicId, commentId, isReply, new CallbackOnUIThread<com.tencent.common.httpprotocol.Result>() {
                                @Override
                                public void handleSuccess(@NonNull com.tencent.common.httpprotocol.Result result) {
                                    if (callback != null) {
                                        // Code 0 is success; any other code is passed on with the
                                        // server message, or "删除失败" when the message is empty.
                                        if (result.getErrorCode() == 0) {
                                            callback.onSuccess("删除成功");
                                        } else {
                                            String toastTips = TextUtils.isEmpty(result.getErrorMsg()) ? "删除失败" : result.getErrorMsg();
                                            callback.onError(result.getErrorCode(), toastTips);
                                        }
                                    }
                                }

                                @Override
                                public void handleFailure(int errorCode, String error) {
                                    if (callback != null) {
                                        // The transport error code and text are dropped; the
                                        // caller always gets -1 with a fixed text.
                                        callback.onError(-1, "删除失败");
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void setSilent(final String appId, final String topicId, final String commentId, final boolean isReply, final String userId, final Callback callback) {
                DialogHelper.createDialog(CFCommentFragment.this.getContext(), null, "你确认禁言该用户72小时吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            CommentManagerRequest.setNewsCommentSilent(appId, topicId, commentId, isReply, new CallbackOnUIThread<com.tencent.common.httpprotocol.Result>() {
                                @Override
                                public void handleSuccess(@NonNull com.tencent.common.httpprotocol.Result result) {
                                    if (callback != null) {
                                        if (result.getErrorCode() == 0) {
                                            callback.onSuccess("禁言成功");
                                            // Records the user locally so isSilentAuthor returns
                                            // true without another request.
                                            CommentPermissionManager.getInstance().addPermittedUserId(userId);
                                        } else {
                                            // Code 1 still reaches the caller through onError, but
                                            // the user is also recorded as silenced.
                                            if (result.getErrorCode() == 1) {
                                                CommentPermissionManager.getInstance().addPermittedUserId(userId);
                                            }
                                            String toastTips = TextUtils.isEmpty(result.getErrorMsg()) ? "禁言失败" : result.getErrorMsg();
                                            callback.onError(result.getErrorCode(), toastTips);
                                        }
                                    }
                                }

                                @Override
                                public void handleFailure(int errorCode, String error) {
                                    if (callback != null) {
                                        callback.onError(-1, "禁言失败");
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void cancelSilent(final String appId, final String topicId, final String commentId, final boolean isReply, final String userId, final Callback callback) {
                DialogHelper.createDialog(CFCommentFragment.this.getContext(), null, "你确认要取消该用户禁言吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            CommentManagerRequest.cancelNewsCommentSilent(appId, topicId, commentId, isReply, new CallbackOnUIThread<com.tencent.common.httpprotocol.Result>() {
                                @Override
                                public void handleSuccess(@NonNull com.tencent.common.httpprotocol.Result result) {
                                    if (callback != null) {
                                        if (result.getErrorCode() == 0) {
                                            callback.onSuccess("取消禁言成功");
                                            // The user is removed only on success, so a failed
                                            // unsilence leaves the local mark in place.
                                            CommentPermissionManager.getInstance().removePermittedUserId(userId);
                                        } else {
                                            String toastTips = TextUtils.isEmpty(result.getErrorMsg()) ? "取消禁言失败" : result.getErrorMsg();
                                            callback.onError(result.getErrorCode(), toastTips);
                                        }
                                    }
                                }

                                @Override
                                public void handleFailure(int errorCode, String error) {
                                    if (callback != null) {
                                        callback.onError(-1, "取消禁言失败");
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void addTenLike(String appId, String topicId, String commentId, boolean isReply, final Callback callback) {
                // No confirmation dialog here, unlike the other actions.
                CommentManagerRequest.addTenLikeToNewsComment(appId, topicId, commentId, isReply, new CallbackOnUIThread<com.tencent.common.httpprotocol.Result>() {
                    @Override
                    public void handleSuccess(@NonNull com.tencent.common.httpprotocol.Result result) {
                        if (callback != null) {
                            if (result.getErrorCode() == 0) {
                                callback.onSuccess("加赞成功");
                            } else {
                                String toastTips = TextUtils.isEmpty(result.getErrorMsg()) ? "加赞失败" : result.getErrorMsg();
                                callback.onError(result.getErrorCode(), toastTips);
                            }
                        }
                    }

                    @Override
                    public void handleFailure(int errorCode, String error) {
                        if (callback != null) {
                            callback.onError(-1, "加赞失败");
                        }

                    }
                });
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static and shared: it is saved, then cleared so the input screen opened from
        // here uses the non-dark theme.
        savedInputFlag = CommentInputActivity.darkTheme;
        CommentInputActivity.darkTheme=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the saved value; any change made to the flag by other code meanwhile is
        // overwritten.
        CommentInputActivity.darkTheme=savedInputFlag;
    }

}
