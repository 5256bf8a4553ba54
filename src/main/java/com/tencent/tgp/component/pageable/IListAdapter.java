/*
 * A typed ListAdapter that adds no members to the platform interface.
 */
package com.tencent.tgp.component.pageable;

import android.widget.ListAdapter;

public interface IListAdapter<ListItemData> extends ListAdapter {

}
