/*
 * A snapshot of the account with its wt and profile objects, built by getUserProfile.
 */
package com.tencent.qtcf.userprofile;

public class UserProfile {
	String account;
	WtUserProfile wtProfile;
	QTXUserProfile qtxProfile;

	public String getAccount() {
		return account;
	}

	public QTXUserProfile getQtxProfile() {
		return qtxProfile;
	}
}
