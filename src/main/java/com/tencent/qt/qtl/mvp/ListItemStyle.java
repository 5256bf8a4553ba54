/*
 * Defines one row style for a styled list: matchesItem decides whether the style renders an item,
 * createViewHolder builds the row's holder and bindViewHolder fills it. ListBrowser hands each
 * style the browser's action listener through setViewActionListener.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.common.mvp.ViewActionListener;
import com.tencent.uicomponent.BaseViewHolder;

public abstract class ListItemStyle<Item, Holder extends BaseViewHolder> {
    private ViewActionListener viewActionListener;

    public void setViewActionListener(ViewActionListener viewActionListener) {
        this.viewActionListener = viewActionListener;
    }

    public abstract Holder createViewHolder(Context context, LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(Context context, int position, int viewType,
                                        @NonNull Item info, @NonNull Holder holder);

    public abstract boolean matchesItem(@NonNull Item item);
}
