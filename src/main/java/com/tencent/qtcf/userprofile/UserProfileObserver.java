/*
 * Callbacks for the wt sign-in, identity and full-profile stages, plus errors; cleared stages are
 * reported through the same callbacks with null values.
 */
package com.tencent.qtcf.userprofile;

import com.tencent.qt.sns.login.loginservice.sso.WtLicense;

public interface UserProfileObserver {
	void onWtProfile(String account, WtLicense wtLicense, WtUserProfile wtProfile);

	void onQTXIdentity(String account, String uuid, String identity);

	void onQTXProfile(String account, String uuid, QTXUserProfile qtxProfile);

	void onProfileError(UserProfileError error);
}
