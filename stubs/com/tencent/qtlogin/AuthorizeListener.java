// Stand-in for the QT sign-in library's AuthorizeListener (com.tencent.qtlogin), which is not in
// the first commit: what an AuthorizeSession tells its owner.
package com.tencent.qtlogin;

import android.content.Intent;
import android.graphics.Bitmap;

public interface AuthorizeListener {

	/** No stored sign-in could be used: the user has to sign in (with a password when needPasswd). */
	void onAuthStarted(boolean needPasswd);

	void onWtAuthSuccess(WtAccountInfo info, WtAuthResult result, AuthorizeSession.SessionOperation operation);

	void onWtAuthError(WtAuthError error, AuthorizeSession.SessionOperation operation);

	void onVerifyImageCode(Bitmap image, boolean allowInputForCode);

	/** Quick sign-in wants this screen started for a result. */
	void onQuickAuthRequestIntent(Intent intent);

	void onQTXAuthSuccess(String uuid, String openid);

	void onQTXAuthFailed(QTXAuthorizeManager.QTXAuthError error);

	void onDisconnected();
}
