/*
 * List adapter for comment notifications that hands one shared selection-state array to every
 * CommentNotifyItem and, each time items are prepared, starts loading the profiles of the users
 * those notifications name. prepareItems gathers sender and receiver ids from each item's
 * NotifyInfo and passes them to UserInfoManager.loadContacts. When any new profile arrives, the
 * adapter redraws on the main thread so items rebind from the cache instead of showing
 * placeholders.
 */
package com.tencent.qt.sns.activity.comment.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.qt.sns.activity.comment.UserInfoManager;
import com.tencent.qt.sns.activity.comment.item.CommentNotifyItem;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.NotifyInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentNotifyListAdapter extends BaseItemAdapter {

    /**
     * One array shared by reference with every notification item; the items pass it to their
     * expandable text views together with the group position.
     */
    private SparseBooleanArray selectedStates = new SparseBooleanArray();

    public CommentNotifyListAdapter(Context context, List<BaseItem> items, ItemBuilder builder, Bundle arguments, BaseItem.Listener itemListener) {
        super(context, items, builder, arguments, itemListener);
    }

    public CommentNotifyListAdapter(Context context, ItemBuilder builder, Bundle arguments, BaseItem.Listener itemListener) {
        super(context, builder, arguments, itemListener);
    }

    @Override
    protected void prepareItem(Object item) {
        super.prepareItem(item);
        // Only notification items receive the array; other item types are prepared by the base
        // class alone.
        if(item instanceof CommentNotifyItem){
            ((CommentNotifyItem) item).setSelectedStates(selectedStates);
        }
    }

    @Override
    protected void prepareItems() {
        super.prepareItems();

        // The items list is in memory and no scheduler is used, so blockingGet completes
        // synchronously on the calling thread; raw types make the casts necessary.
        Set<String> userIdSet = (Set<String>) Observable.fromIterable(items)
                .filter(new Predicate() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return o instanceof CommentNotifyItem;
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return ((CommentNotifyItem)o).getNotifyInfo();
                    }
                })
                .reduce(new HashSet<String>(), new BiFunction() {
                    @Override
                    public Object apply(@NonNull Object o, @NonNull Object o2) throws Exception {
                        HashSet<String> userIds = (HashSet<String>)o;
                        NotifyInfo notifyInfo = (NotifyInfo) o2;
                        if(!TextUtils.isEmpty(notifyInfo.from_user_id)) {
                            userIds.add(notifyInfo.from_user_id);
                        }
                        if(!TextUtils.isEmpty(notifyInfo.to_user_id)) {
                            userIds.add(notifyInfo.to_user_id);
                        }
                        return userIds;
                    }
                }).blockingGet();

        // Ids already cached are not requested again; results are observed on the main thread
        // because notifyDataSetChanged must run there.
        UserInfoManager.getInstance().loadContacts(userIdSet).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        HashMap<String, SNSContact> userInfoMap = (HashMap<String, SNSContact>)o;
                        // An empty map means nothing new was fetched, because every id was cached
                        // or every batch failed, so no redraw is needed.
                        if(!userInfoMap.isEmpty()) {
                            notifyDataSetChanged();
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Load failures are ignored.
                    }
                });
    }
}
