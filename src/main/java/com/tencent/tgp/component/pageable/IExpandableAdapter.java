/*
 * A typed ExpandableListAdapter that adds no members to the platform interface.
 */
package com.tencent.tgp.component.pageable;

import android.widget.ExpandableListAdapter;

public interface IExpandableAdapter<GroupData, ChildBean> extends ExpandableListAdapter {

}
