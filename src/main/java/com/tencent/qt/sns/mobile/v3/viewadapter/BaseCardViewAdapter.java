/*
 * Builds a card item from layout_card_container. Each bind sets the two divider views from
 * showDivider. On the first bind it also inflates the body layout given at construction into the
 * card's ViewStub container, and later binds reuse that inflated view.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

public class BaseCardViewAdapter extends ViewAdapter {

    protected boolean showDivider = true;
    private final int bodyLayoutRes;

    public BaseCardViewAdapter(Context context, int bodyLayoutRes) {
        super(context, R.layout.layout_card_container);
        this.bodyLayoutRes = bodyLayoutRes;
    }

    /**
     * Returns the first entry of attachedViews, or null when the adapter has no attached view.
     */
    public View getFirstView() {
        return attachedViews.isEmpty() ? null : attachedViews.iterator().next();
    }


    public void setShowDivider(boolean showDivider){
        this.showDivider = showDivider;
        // refresh is called so the new flag is applied to views already on screen, not only to the
        // next bind.
        refresh();
    }

    protected static int getCardBodyContainerId() {
        return R.id.card_body_container_view;
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean has_bound) {
        bindDividers(holder, has_bound);
        findOrInflate(holder, getCardBodyContainerId(), bodyLayoutRes);
    }

    protected void bindDividers(ViewHolder holder, boolean has_bound) {
        holder.findView(R.id.top_divider_bar_view).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        holder.findView(R.id.section_container_view).setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    // inflates the given layout into the container if it is still a ViewStub
    private static View findOrInflate(ViewHolder holder, int containerId, int layoutRes) {
        // A layout id of 0 means the card has no body, so nothing is inflated and null is
        // returned.
        if (layoutRes == 0) return null;
        View container = holder.findView(containerId);
        if (container instanceof ViewStub) {
            ((ViewStub) container).setLayoutResource(layoutRes);
            container = ((ViewStub) container).inflate();
            // The inflated root takes the container id and is stored in the holder. Later binds
            // then find a non-stub view under that id and skip inflating.
            container.setId(containerId);
            holder.setView(containerId, container);
        }
        return container;
    }
}
