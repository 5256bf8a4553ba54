/*
 * Session fragment that stores its tab position by forwarding getIndex and setIndex to a
 * TabIndexImpl, which starts at 0.
 */
package com.tencent.qt.sns.activity.info.ex.framework.helpers.tab;

import com.tencent.component.base.SessionFragment;

public class TabFragment extends SessionFragment implements TabIndex {
	protected TabIndex tabIndex = new TabIndexImpl();

	@Override
	public int getIndex() {
		return tabIndex.getIndex();
	}

	@Override
	public void setIndex(int index) {
		tabIndex.setIndex(index);
	}
	
}
