/*
 * A tab exposes its fragment and accepts a selected or unselected state.
 */
package com.tencent.qt.sns.activity.info.ex.framework.helpers.tab;

import com.tencent.common.base.FragmentEx;

public interface Tab<T extends FragmentEx> {
	public T getFragment();
	public void setSelected(boolean select);
}
