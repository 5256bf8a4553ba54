/*
 * Horizontal-list variant of the list section in which all constructors end at the first one. That
 * constructor gives the parent R.id.horz_list_view and R.id.horz_empty_view as the list and empty
 * views. The shorter forms pass 0 for the title-extra layout, meaning none. The shortest form
 * takes layout_horz_list_section_container as the body, so callers supply only the item layout,
 * the item class and the texts.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.dslist.BaseItem;
import com.tencent.qt.sns.R;

public class HorzListSectionViewAdapter extends SimpleListSectionViewAdapter {

    public HorzListSectionViewAdapter(Context context,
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
        // The body layout given here should contain both ids, since they name the views that items
        // and the empty state are bound to at bind time.
        super(context, title, titleExtraLayoutRes, bodyLayoutRes, R.id.horz_list_view, R.id.horz_empty_view,
                itemLayoutRes, itemClass, extras, defaultMessage, retryListener, seeAllText, footerClickListener);
    }

    public HorzListSectionViewAdapter(Context context,
                                      String title,
                                      int bodyLayoutRes,
                                      int itemLayoutRes,
                                      Class<? extends BaseItem> itemClass,
                                      Bundle extras,
                                      String defaultMessage,
                                      View.OnClickListener retryListener,
                                      String seeAllText,
                                      View.OnClickListener footerClickListener) {
        // 0 as titleExtraLayoutRes leaves the title-extra stub alone.
        this(context, title, 0, bodyLayoutRes, itemLayoutRes, itemClass,
                extras, defaultMessage, retryListener, seeAllText, footerClickListener);
    }

    public HorzListSectionViewAdapter(Context context,
                                      String title,
                                      int itemLayoutRes,
                                      Class<? extends BaseItem> itemClass,
                                      Bundle extras,
                                      String defaultMessage,
                                      View.OnClickListener retryListener,
                                      String seeAllText,
                                      View.OnClickListener footerClickListener) {
        // The stock horizontal container layout is the default body and holds the list and empty
        // views under the ids above.
        this(context, title, 0, R.layout.layout_horz_list_section_container, itemLayoutRes, itemClass,
                extras, defaultMessage, retryListener, seeAllText, footerClickListener);
    }

}
