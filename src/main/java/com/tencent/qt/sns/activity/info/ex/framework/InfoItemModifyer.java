/*
 * Callback that receives a BaseInfoItem so the caller can change it.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

public interface InfoItemModifyer {

	public void modify(BaseInfoItem item);
}
