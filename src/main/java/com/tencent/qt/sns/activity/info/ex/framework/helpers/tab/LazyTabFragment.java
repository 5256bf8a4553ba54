/*
 * Lazy-loading fragment that carries a tab index by forwarding get and set to a TabIndexImpl,
 * whose index starts at 0.
 */
package com.tencent.qt.sns.activity.info.ex.framework.helpers.tab;

import com.tencent.common.base.LazyLoadFragment;

public abstract class LazyTabFragment extends LazyLoadFragment implements TabIndex{
	protected TabIndex tabIndex =  new TabIndexImpl();

	@Override
	public int getIndex() {
		return tabIndex.getIndex();
	}

	@Override
	public void setIndex(int index) {
		tabIndex.setIndex(index);
	}
	
}
