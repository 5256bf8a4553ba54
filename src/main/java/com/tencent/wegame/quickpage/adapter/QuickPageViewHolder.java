package com.tencent.wegame.quickpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one inflated row view. The holder is kept as the view's tag, so a recycled row gets its
 * holder back from get().
 */
public class QuickPageViewHolder {
    private final View itemView;
    private final int spanSize;
    private final int layoutId;
    private int position;

    public QuickPageViewHolder(View itemView, int spanSize, int layoutId) {
        this.itemView = itemView;
        this.spanSize = spanSize;
        this.layoutId = layoutId;
        if (itemView != null) {
            itemView.setTag(this);
        }
    }

    /**
     * Reuses convertView's holder, else inflates a new row. A list recycles a row only for an item of
     * the same view type, so the holder is the one its entity made (a comment row's own holder
     * type among them), whatever layout id that holder was given.
     */
    public static QuickPageViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof QuickPageViewHolder) {
            QuickPageViewHolder holder = (QuickPageViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
        return create(context, convertView, parent, layoutId, position);
    }

    /**
     * Always inflates a new row of layoutId; returns null when there is no layout.
     */
    public static QuickPageViewHolder create(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (context == null || layoutId == 0) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        QuickPageViewHolder holder = new QuickPageViewHolder(view, 1, layoutId);
        holder.position = position;
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    public View getConvertView() {
        return itemView;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getPosition() {
        return position;
    }
}
