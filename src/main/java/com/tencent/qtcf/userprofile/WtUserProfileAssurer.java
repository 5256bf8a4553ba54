/*
 * Waits for a complete wt sign-in from the observable, hands the account, license and profile to
 * its listener once, and then unsubscribes. It never starts a request itself.
 */
package com.tencent.qtcf.userprofile;

import android.text.TextUtils;

import com.tencent.qt.sns.login.loginservice.sso.WtLicense;
import com.tencent.qtcf.common2.ALog;

public class WtUserProfileAssurer implements UserProfileObserver {
	private static final ALog.ALogger logger = new ALog.ALogger("CFUserProfile", "WtUserProfileAssurer");

	private UserProfileObservable observable;
	private OnWtUserProfileListener listener;
	
	public WtUserProfileAssurer(UserProfileObservable observable) {
		this.observable = observable;
	}
	
	@Override
	public void onWtProfile(String account, WtLicense license,
			WtUserProfile wtProfile) {
		// Incomplete notices, such as the one with nulls sent at logout, are skipped and the
		// assurer stays subscribed.
		if (!(TextUtils.isEmpty(account) 
				|| license == null
				|| wtProfile == null)) {
			listener.onProfile(account, license, wtProfile);
			
			observable.removeObserver(this);
		}
	}

	@Override
	public void onQTXIdentity(String account, String uuid, String identity) {
		// ignore
	}

	@Override
	public void onQTXProfile(String account, String uuid,
			QTXUserProfile qtxProfile) {
		// ignore
	}

	@Override
	public void onProfileError(UserProfileError error) {
		// Any error unsubscribes, but only LOGIN_ABORTED is passed on; other errors end the wait
		// with no callback.
		observable.removeObserver(this);
		switch (error) {
		case LOGIN_ABORTED:
			observable.removeObserver(this);
			listener.onError(error);
			break;
		default:
			// ignore other error
			break;
		}
	}

	public interface OnWtUserProfileListener {
		public void onProfile(String account, WtLicense wtLicense, WtUserProfile wtProfile);
		public void onError(UserProfileError error);
	}
}
