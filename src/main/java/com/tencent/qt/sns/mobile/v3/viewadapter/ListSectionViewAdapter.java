/*
 * A section whose body holds a list view and an empty view, driven by a four-value State. setItems
 * and setError update the items, state, message and error code, then refresh. bindHolder builds a
 * new item adapter over the shared items list and attaches it to the list view. It then uses a
 * CFPageHelper on the empty view to show loading, a plain empty hint, or an error with retry.
 * Subclasses change the item adapter through createItemAdapter and the empty-state content through
 * createPageHelper.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.HorzScrollView;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.base.EmptyStateView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListSectionViewAdapter extends BaseSectionViewAdapter {

    /**
     * The state is Loading until the first setItems or setError call. EmptyWhenSuc means a
     * successful load left no items, EmptyWhenError follows a nonzero error, and NotEmpty means
     * items remain.
     */
    public enum State {
        Loading,
        EmptyWhenSuc,
        EmptyWhenError,
        NotEmpty
    }

    @NonNull
    protected final Bundle extras = new Bundle();
    protected State state = State.Loading;
    /**
     * Stays 0 except after setError with a nonzero code; setItems resets it to 0.
     */
    protected int errorCode;
    @NonNull
    protected final List<BaseItem> items = new ArrayList<>();
    @NonNull
    protected final ItemBuilder itemBuilder;
    @NonNull
    protected final String defaultMessage;
    @NonNull
    protected String message;
    @Nullable
    protected final View.OnClickListener retryListener;
    protected final int listViewId;
    protected final int emptyViewId;

    public ListSectionViewAdapter(Context context,
                                  String title,
                                  int titleExtraLayoutRes,
                                  int bodyLayoutRes,
                                  int listViewId,
                                  int emptyViewId,
                                  @NonNull ItemBuilder itemBuilder,
                                  Bundle extras,
                                  String defaultMessage,
                                  View.OnClickListener retryListener,
                                  String seeAllText,
                                  View.OnClickListener footerClickListener) {
        super(context, title, titleExtraLayoutRes, bodyLayoutRes, seeAllText, footerClickListener);
        this.itemBuilder = itemBuilder;
        if (extras != null) {
            this.extras.putAll(extras);
        }
        this.defaultMessage = StringUtil.nullToEmpty(defaultMessage);
        this.message = this.defaultMessage;
        this.retryListener = retryListener;
        this.listViewId = listViewId;
        this.emptyViewId = emptyViewId;
    }

    public ListSectionViewAdapter(Context context,
                                  String title,
                                  int bodyLayoutRes,
                                  int listViewId,
                                  int emptyViewId,
                                  @NonNull ItemBuilder itemBuilder,
                                  Bundle extras,
                                  String defaultMessage,
                                  View.OnClickListener retryListener,
                                  String seeAllText,
                                  View.OnClickListener footerClickListener) {
        this(context, title, 0, bodyLayoutRes, listViewId, emptyViewId, itemBuilder,
                extras, defaultMessage, retryListener, seeAllText, footerClickListener);
    }

    // a negative maxCount keeps all items
    public void setItems(List<BaseItem> items, int maxCount) {
        this.items.clear();
        if (items != null) {
            // With five items, a maxCount of -1 keeps all 5, 3 keeps the first 3, and 10 is capped
            // to 5 by the min. A maxCount of 0 keeps none, which leads to EmptyWhenSuc.
            int count = maxCount < 0 ? items.size() : maxCount;
            this.items.addAll(items.subList(0, (Math.min(count, items.size()))));
            // Nulls are dropped after the cut, so maxCount 3 over a list with one null among its
            // first three entries leaves two items.
            this.items.removeAll(Collections.singleton(null));
        }

        state = this.items.isEmpty() ? State.EmptyWhenSuc : State.NotEmpty;
        message = defaultMessage;
        errorCode = 0;
        refresh();
    }

    protected int getListViewId() {
        return listViewId;
    }

    public void setError(int errorCode, String message) {
        // An errorCode of 0 is ignored completely: items, state and message stay as they were and
        // no refresh happens.
        if (errorCode != 0) {
            this.items.clear();
            state = State.EmptyWhenError;
            this.message = StringUtil.nullToEmpty(message);
            this.errorCode = errorCode;
            refresh();
        }
    }

    protected BaseItemAdapter createItemAdapter() {
        return new BaseItemAdapter(context, items, itemBuilder, extras, null);
    }

    @NonNull
    protected CFPageHelper createPageHelper(View listView) {
        return new CFPageHelper(listView) {
            @Override
            protected EmptyStateView.Data buildEmptyData(int errorCode, String message) {
                // Code 0 gives a hint with no action text. Code -5 swaps the message for a fixed
                // network hint plus retry text, and any other code shows the message with retry
                // text.
                switch (errorCode) {
                    case 0:
                        return new EmptyStateView.Data.Builder()
                                .setHint(message)
                                .build();
                    case -5:
                        return new EmptyStateView.Data.Builder()
                                .setHint("您的网络不太给力")
                                .setActionText("重试")
                                .build();
                    default:
                        return new EmptyStateView.Data.Builder()
                                .setHint(message)
                                .setActionText("重试")
                                .build();
                }
            }
        };
    }


    @Override
    protected void bindHolder(ViewHolder holder, boolean has_bound) {
        super.bindHolder(holder, has_bound);
        // A new adapter is built on every bind, so the list always reflects the current items.
        BaseItemAdapter itemAdapter = createItemAdapter();
        View listView = holder.findView(listViewId);
        // A list view of any other type, or a missing one, gets no adapter.
        if (listView instanceof AbsListView) {
            ((AbsListView) listView).setAdapter(itemAdapter);
        } else if (listView instanceof HorzScrollView) {
            ((HorzScrollView) listView).setAdapter(itemAdapter);
        }
        View emptyView = holder.findView(emptyViewId);
        if (emptyView != null) {
            emptyView.setBackgroundResource(android.R.color.white);
            // NotEmpty hides the empty view and has no case in the switch below, so the helper
            // does nothing then.
            emptyView.setVisibility(state == State.NotEmpty ? View.GONE : View.VISIBLE);
            CFPageHelper helper = createPageHelper(emptyView);
            switch (state) {
                case Loading:
                    helper.showLoading();
                    break;
                case EmptyWhenSuc:
                    // errorCode is 0 here, because setItems is the only path to EmptyWhenSuc and
                    // it resets the code.
                    helper.showEmptyStateWithoutAction(errorCode, message);
                    break;
                case EmptyWhenError:
                    helper.showEmptyStateWithAction(errorCode, message, retryListener);
            }
        }
    }
}
