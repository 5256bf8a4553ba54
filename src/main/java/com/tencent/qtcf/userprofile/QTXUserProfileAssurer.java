/*
 * Waits for one profile notice from the observable and ignores wt and identity events. On the
 * first profile or error it unsubscribes and passes the result to its listener when one is set.
 */
package com.tencent.qtcf.userprofile;

import com.tencent.qt.sns.login.loginservice.sso.WtLicense;
import com.tencent.qtcf.common2.ALog;

public class QTXUserProfileAssurer implements UserProfileObserver {
	private static final ALog.ALogger logger = new ALog.ALogger("CFUserProfile", "QTXUserProfileAssurer");

	private UserProfileObservable observable;
	private OnQTXUserProfileListener listener;
	
	public QTXUserProfileAssurer(UserProfileObservable observable) {
		this.observable = observable;
	}
	
	@Override
	public void onWtProfile(String account, WtLicense license,
			WtUserProfile wtProfile) {
		// ignore
	}

	@Override
	public void onQTXIdentity(String account, String uuid, String identity) {
		// ignore
	}

	@Override
	public void onQTXProfile(String account, String uuid,
			QTXUserProfile qtxProfile) {
		// Any profile notice counts, including the one with a null profile sent when profiles are
		// cleared.
		logger.info("onQTXUserProfileUpdate: account=" + account
				+ ", uuid=" + uuid);

		// Removal happens inside a notify loop, so the manager queues it and applies it once the
		// loop ends.
		observable.removeObserver(this);
		if (listener != null) {
			listener.onProfile(account, uuid, qtxProfile);
		}
	}

	@Override
	public void onProfileError(UserProfileError error) {
		observable.removeObserver(this);
		if (listener != null) {
			listener.onError(error);
		}
	}
	
	public interface OnQTXUserProfileListener {
		public void onProfile(String account, String uuid, QTXUserProfile qtxProfile);
		public void onError(UserProfileError error);
	}
}
