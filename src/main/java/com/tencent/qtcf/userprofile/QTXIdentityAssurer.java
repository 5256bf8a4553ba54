/*
 * Gets the user's account, uuid and identity for a listener. It answers at once from the
 * observable's current profile, or else subscribes and asks the observable to update. After the
 * first complete identity or any error it unsubscribes.
 */
package com.tencent.qtcf.userprofile;

import android.text.TextUtils;

import com.tencent.qt.sns.login.loginservice.sso.WtLicense;
import com.tencent.qtcf.common2.ALog;

public class QTXIdentityAssurer implements UserProfileObserver {
	private static final ALog.ALogger logger = new ALog.ALogger("CFUserProfile", "UserProfileObserver");

	private UserProfileObservable observable;
	private OnQTXIdentityListener listener;

	public QTXIdentityAssurer(UserProfileObservable observable) {
		this.observable = observable;
	}

	public void requestIdentity(OnQTXIdentityListener listener) {
		UserProfile profile = observable.getUserProfile();

		// With UserProfileManager, qtxProfile exists as soon as an identity is set up, even before
		// the profile details arrive, so this path answers from the cached identity.
		if (profile != null && profile.getQtxProfile() != null) {
			logger.info("requestQTXIdentity: use the last user profile, account="
					+ profile.getAccount());
			listener.onIdentity(profile.getAccount(), 
					profile.getQtxProfile().getUuid(),
					profile.getQtxProfile().getIdentity());
		} else {
			// Only one waiting listener is kept, so a second request made before the answer
			// replaces the first.
			this.listener = listener;
			observable.addObserver(this);
			observable.requestUpdate();
		}
	}

	@Override
	public void onWtProfile(String account, WtLicense license,
			WtUserProfile wtProfile) {
		// ignore
	}

	@Override
	public void onQTXIdentity(String account, String uuid, String identity) {
		// Notices with any empty field are skipped and the assurer keeps waiting, for example the
		// ones with null uuid and identity sent when profiles are cleared.
		if (!(TextUtils.isEmpty(account) || TextUtils.isEmpty(uuid) || TextUtils
				.isEmpty(identity))) {
			listener.onIdentity(account, uuid, identity);
			observable.removeObserver(this);
		}
	}

	@Override
	public void onQTXProfile(String account, String uuid,
			QTXUserProfile qtxProfile) {
		// ignore
	}

	@Override
	public void onProfileError(UserProfileError error) {
		// Every error unsubscribes, but only LOGIN_ABORTED reaches the listener, so after a
		// timeout the listener gets no callback.
		observable.removeObserver(this);
		switch (error) {
		case LOGIN_ABORTED:
			observable.removeObserver(this);
			listener.onError(error);
			break;
		default:
			break;
		}
	}

	public interface OnQTXIdentityListener {
		public void onIdentity(String account, String uuid, String identity);

		public void onError(UserProfileError error);
	}
}
