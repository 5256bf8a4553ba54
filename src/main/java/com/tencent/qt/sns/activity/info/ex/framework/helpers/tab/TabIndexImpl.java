/*
 * Plain holder for a tab position; index is 0 until setIndex is called.
 */
package com.tencent.qt.sns.activity.info.ex.framework.helpers.tab;

public class TabIndexImpl implements TabIndex {
	protected int index = 0;

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}
	
}
