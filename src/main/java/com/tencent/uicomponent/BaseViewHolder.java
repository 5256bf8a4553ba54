/*
 * Base for holders that inflate one layout into rootView and then let InjectUtil bind it. The
 * entry points pass a layout id down to inflateLayoutWithId. That method does nothing when a root
 * view already exists or the id is 0, so a holder inflates at most once.
 */
package com.tencent.uicomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.base.BaseApp;
import com.tencent.common.util.inject.InjectUtil;

public abstract class BaseViewHolder {
    protected View rootView;
    private int layoutId;

    public void inflateLayout(Context context, ViewGroup parent) {
        this.inflateLayoutWithAttach(context, parent, false);
    }

    public void inflateLayoutWithAttach(Context context, ViewGroup parent, boolean attach) {
        // The layoutId field is used when non-zero. Otherwise the id comes from InjectUtil for
        // this holder.
        int layoutId = this.layoutId == 0 ? InjectUtil.getLayoutId(this) : this.layoutId;
        this.inflateLayoutWithId(context, layoutId, parent, attach);
    }

    public void inflateLayoutWithId(Context context, int layoutId, ViewGroup parent, boolean attach) {
        if (this.rootView != null || layoutId == 0) {
            return;
        }
        LayoutInflater layoutInflater = null;
        if (context != null) {
            layoutInflater = LayoutInflater.from(context);
        } else {
            // With a null context, the BaseApp instance supplies the inflater.
            layoutInflater = LayoutInflater.from(BaseApp.getInstance());
        }
        if (attach) {
            // When a root is given, inflate attaches the new view to parent and returns the
            // parent. The new view is therefore read back as the parent's last child, and parent
            // must be non-null here.
            layoutInflater.inflate(layoutId, parent);
            View itemView = parent.getChildAt(parent.getChildCount() - 1);
            this.setRootView(itemView);
            return;
        }

        View view = layoutInflater.inflate(layoutId, parent, false);
        this.setRootView(view);
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
        // Injection runs every time a root is set, including roots set directly by callers.
        InjectUtil.inject(this, rootView);
    }

    public View getRootView() {
        return this.rootView;
    }

}
