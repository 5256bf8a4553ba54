package com.tencent.dslist;

/**
 * One row of a dslist adapter: its view type (for recycling), its item type (the layout it is
 * drawn from) and how it binds to a view holder.
 */
public interface Item {

    int getViewType();

    int getItemType();

    void bindView(ViewHolder viewHolder, int position, int total, boolean getFromConvertView);
}
