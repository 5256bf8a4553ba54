/*
 * Holds one share-grid entry: the numeric type ShareBaseTool dispatches on (1 to 7 as set by
 * ShareWindow), an icon drawable id and a label.
 */
package com.tencent.qt.sns.share;

public class ShareInfo {
	private int type;
	private int iconRes;
	private String title;
	
	public interface ShareType {
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIconRes() {
		return iconRes;
	}
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
