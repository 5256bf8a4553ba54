/*
 * Grid-shaped list section in which every constructor ends at the first one. That constructor
 * hands the parent the ids of the grid view and its empty view, so the items and the empty state
 * are bound there. The shorter constructors set the title-extra layout to 0, meaning none. The
 * shortest one also uses layout_grid_section_container as the body, so callers give only the item
 * layout and item class.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.dslist.BaseItem;
import com.tencent.qt.sns.R;

public class GridSectionViewAdapter extends SimpleListSectionViewAdapter {

    public GridSectionViewAdapter(Context context,
                                  String title,
                                  int titleExtraLayoutRes,
                                  int bodyLayoutRes,
                                  int itemLayoutRes,
                                  Class<? extends BaseItem> itemClass,
                                  Bundle extras,
                                  String defaultMessage,
                                  View.OnClickListener retryListener,
                                  String seeAllText,
                                  View.OnClickListener footerClickListener) {
        // The body layout given here should contain R.id.grid_view and R.id.grid_empty_view, since
        // these ids name the views that the items and the empty state are bound to.
        super(context, title, titleExtraLayoutRes, bodyLayoutRes, R.id.grid_view, R.id.grid_empty_view, itemLayoutRes, itemClass,
                extras, defaultMessage, retryListener, seeAllText, footerClickListener);
    }

    public GridSectionViewAdapter(Context context,
                                  String title,
                                  int bodyLayoutRes,
                                  int itemLayoutRes,
                                  Class<? extends BaseItem> itemClass,
                                  Bundle extras,
                                  String defaultMessage,
                                  View.OnClickListener retryListener,
                                  String seeAllText,
                                  View.OnClickListener footerClickListener) {
        // Passing 0 as titleExtraLayoutRes leaves the title-extra stub uninflated.
        this(context, title, 0, bodyLayoutRes, itemLayoutRes, itemClass,
                extras, defaultMessage, retryListener, seeAllText, footerClickListener);
    }

    public GridSectionViewAdapter(Context context,
                                  String title,
                                  int itemLayoutRes,
                                  Class<? extends BaseItem> itemClass,
                                  Bundle extras,
                                  String defaultMessage,
                                  View.OnClickListener retryListener,
                                  String seeAllText,
                                  View.OnClickListener footerClickListener) {
        // Uses the stock grid container layout as the section body, which already holds the grid
        // and empty views under the ids above.
        this(context, title, 0, R.layout.layout_grid_section_container, itemLayoutRes, itemClass,
                extras, defaultMessage, retryListener, seeAllText, footerClickListener);
    }
}
