/*
 * Generic list-page base that adds no members to PageableFragment.
 */
package com.tencent.tgp.component.pageable;

public abstract class BaseListFragment<ListItemData> extends PageableFragment {
}
