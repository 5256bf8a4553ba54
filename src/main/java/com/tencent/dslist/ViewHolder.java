/*
 * Caches the child views of one root view and stores itself as a tag on that root. A tag key of 0
 * means the view's plain tag is used. obtain either inflates a new root, which creates a holder,
 * or reuses the holder found in an existing root's tag while updating its position. findView
 * remembers each lookup in a SparseArray, and the setters return the holder so calls can be
 * chained.
 */
package com.tencent.dslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private View rootView;
    private int position;

    protected ViewHolder(View rootView, int position, int tagKey) {
        this.rootView = rootView;
        this.position = position;
        // Registering itself as the root's tag is what lets obtain, hasHolderTag and getHolder
        // find this holder later.
        setHolderTag(this.rootView, tagKey, this);
    }

    private static void setHolderTag(View rootView, int tagKey, Object holder){
        if (rootView != null) {
            // Key 0 selects the plain tag, because View.setTag(int, Object) rejects keys that are
            // not application resource ids.
            if (tagKey == 0){
                rootView.setTag(holder);
            }
            else {
                rootView.setTag(tagKey, holder);
            }
        }
    }

    private static Object getHolderTag(View rootView, int tagKey){
        if (rootView == null){
            return null;
        }
        else {
            if (tagKey == 0){
                return rootView.getTag();
            }
            else {
                return rootView.getTag(tagKey);
            }
        }
    }

    protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position, int tagKey) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false), position, tagKey);
    }

    public static ViewHolder obtain(Context context, View rootView, ViewGroup parent, int layoutId, int position, int tagKey){

        ViewHolder holder = null;
        if (rootView == null){
            holder = new ViewHolder(context, parent, layoutId, position, tagKey);
        }
        else {
            Object holderTag = getHolderTag(rootView, tagKey);
            // A root without a holder under this key yields null, and the caller must handle that.
            if (holderTag instanceof ViewHolder) {
                holder = (ViewHolder)holderTag;
                holder.position = position;
            }
        }

        return holder;
    }

    public static boolean hasHolderTag(View rootView, int tagKey){
        return rootView != null && (getHolderTag(rootView, tagKey) instanceof ViewHolder);
    }

    public static ViewHolder attachHolder(View rootView, int position, int tagKey) {
        // Tags a new holder onto the view, replacing any holder already stored under the same key.
        return (rootView == null ? null : new ViewHolder(rootView, position, tagKey));
    }

    public static ViewHolder getHolder(View view, int holderTagKey) {
        return hasHolderTag(view, holderTagKey) ? ((ViewHolder)getHolderTag(view, holderTagKey)) : null;
    }

    public View getRootView(){
        return rootView;
    }

    public <T extends View> T findView(int viewId){
        View view = views.get(viewId);
        // An id that is not found is stored as null, which reads as a miss, so it is searched
        // again on each call.
        if (view == null){
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        //noinspection unchecked
        return (T)view;
    }

    public void setView(int viewId, View view){
        views.put(viewId, view);
    }

    public ViewHolder setText(int viewId, CharSequence value){
        TextView textView = this.findView(viewId);
        // Throws NullPointerException if the id is missing, and ClassCastException if the view is
        // not a TextView. The other setters behave the same way.
        textView.setText(value);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int imageResId){
        ImageView view = this.findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap){
        ImageView view = this.findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, @ColorInt int color){
        View view = this.findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility){
        View view = this.findView(viewId);
        view.setVisibility(visibility);
        return this;
    }
}
