/*
 * A base class for binding one layout to views. Each view gets a ViewHolder stored under the
 * view-adapter tag key, and the subclass's bindHolder is called for every bind. createView
 * inflates and binds a new view. attach records existing views, binding them if needed, and
 * refresh runs onRefresh and then rebinds every recorded view.
 */
package com.tencent.dslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.dslistframework.R;

import java.util.HashSet;
import java.util.Set;

public abstract class ViewAdapter {

    protected final int layoutId;
    protected final Context context;
    /**
     * Being a set, attaching the same view twice keeps a single entry, so refresh binds each view
     * once.
     */
    protected Set<View> attachedViews = new HashSet<>();

    public ViewAdapter(Context context, int layoutId){
        this.context = context;
        this.layoutId = layoutId;
    }

    protected void onRefresh(){

    }

    public void refresh(){
        // onRefresh runs before rebinding, so a subclass can update its data before bindHolder
        // sees the views.
        onRefresh();

        for (View view : attachedViews){
            initHolder(view);
        }
    }

    public Context getContext(){
        return context;
    }

    public View createView(ViewGroup parent){
        return createView(parent, false);
    }

    public View createView(ViewGroup parent, boolean attachToParent){
        return createView(parent, attachToParent, layoutId);
    }

    public View createView(ViewGroup parent, boolean attachToParent, int layoutId){
        // With a null recycled view, ViewHolder.obtain always inflates a new root, and it is bound
        // with holderInited false.
        View view = obtainView(null, parent, layoutId);
        if (attachToParent){
            // the holder was already bound by obtainView
            attach(view, true);
        }

        return view;
    }

    public void attach(View view){
        attach(view, false);
    }

    protected void attach(View view, boolean holderInited){
        if (view != null) {
            attachedViews.add(view);
            if (!holderInited) {
                initHolder(view);
            }
        }
    }

    protected void initHolder(View view){
        // A view that the adapter did not create gets a new holder here at position 0.
        // holderInited then reports false, so bindHolder treats this as the first bind.
        boolean holderInited = ViewHolder.hasHolderTag(view, R.id._view_adapter_view_holder_tag_);
        if (!holderInited) {
            ViewHolder.attachHolder(view, 0, R.id._view_adapter_view_holder_tag_);
        }
        ViewHolder vh = ViewHolder.getHolder(view, R.id._view_adapter_view_holder_tag_);
        if (vh != null) {
            // Passes layoutId 0 regardless of the view's original layout.
            prepareHolder(vh, holderInited, 0);
        }
    }

    protected View obtainView(View recycledView, ViewGroup parent, int layoutId){
        System.currentTimeMillis();

        ViewHolder holder = ViewHolder.obtain(context, recycledView, parent, layoutId, 0, R.id._view_adapter_view_holder_tag_);

        if (holder != null) {
            // holderInited is true only when an existing view with a holder tag was reused.
            prepareHolder(holder, recycledView != null, layoutId);
            return holder.getRootView();
        }

        return null;
    }

    protected void prepareHolder(ViewHolder holder, boolean holderInited, int layoutId){
        System.currentTimeMillis();
        bindHolder(holder, holderInited);
    }

    protected abstract void bindHolder(ViewHolder holder, boolean holderInited);
}
