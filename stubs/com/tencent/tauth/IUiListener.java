// Stand-in for the QQ connect SDK's IUiListener (com.tencent.tauth), which cannot be had: the
// outcome of a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
