/*
 * Callback for input panels: onInput delivers typed items, onDelete removes.
 */
package com.tencent.qt.sns.activity.chat;

public interface InputAction {
	public void onInput(int type, Object data);
	
	public void onDelete();
}
