/*
 * Read and write access to a tab's integer position.
 */
package com.tencent.qt.sns.activity.info.ex.framework.helpers.tab;

public interface TabIndex {
	public void setIndex(int index);

	public int getIndex();
}
