/*
 * Supplies the comment notification list to a list view as a single page. fetchItemList subscribes
 * to the manager's notification stream, turns each MsgBoxContent into a list item through the
 * given ItemBuilder and reports the items via the callback. It then marks the user's notifications
 * as read in the app cache. Errors reach the callback as failure code -1.
 */
package com.tencent.qt.sns.activity.comment.proxy;

import android.content.Context;
import android.os.Bundle;

import com.tencent.common.AppCacheManager;
import com.tencent.common.log.TLog;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.Callback;
import com.tencent.dslist.GetItemListProxy;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemListResult;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.protocol.msgnotifysvr_pubg_protos.MsgBoxContent;
import com.tencent.qt.sns.activity.comment.CommentNotifyListManager;
import com.tencent.qt.sns.activity.comment.GetCommentNotifyListProtocol;
import com.tencent.wegame.common.protocol.ProtocolResult;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class CommentNotifyListProxy implements GetItemListProxy {

    @Override
    public void fetchItemList(final Context context, final Bundle extra, final ItemBuilder itemBuilder, boolean has_more, Object page_context, final Callback<ItemListResult> callback) {
        CommentNotifyListManager.getInstance().getNotifyList().subscribe(new Consumer<GetCommentNotifyListProtocol.Result>() {
            @Override
            public void accept(@NonNull GetCommentNotifyListProtocol.Result result) throws Exception {
                handleResult(result);
            }

            public void handleResult(@NonNull GetCommentNotifyListProtocol.Result result) {
                ItemListResult listResult = new ItemListResult();
                // hasMore false tells the caller that no further page exists.
                listResult.hasMore = false;
                listResult.extra = null;
                listResult.items = FPUtils.map(result.msgBoxContentList, new FPUtils.MapOp<MsgBoxContent, BaseItem>() {
                    @Override
                    public BaseItem apply(MsgBoxContent msgBoxContent) {
                        return itemBuilder.createItem(context, extra, msgBoxContent);
                    }
                });
                // The unread flag is cleared only after the items have been delivered and only on
                // success; a failed fetch leaves it untouched.
                callback.onSuccess(listResult);

                TLog.log("CommentNotifyListProxy", "[postReq] [accept] has read comment notify");
                // The key combines the result's uuid with a fixed suffix, so the flag is kept per
                // user.
                AppCacheManager.getInstance().setBoolean(AppCacheManager.buildSimpleKey(result.uuid, "comment_notify_has_unread"), false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(@NonNull Throwable throwable) {
                callback.onFailure(-1, ProtocolResult.ERROR_MSG__UNKNOWN);
            }
        });
    }


}
