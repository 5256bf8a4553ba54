package com.tencent.qtcf.userprofile;

import com.tencent.qt.sns.login.loginservice.sso.WtLicense;

/**
 * account stays unset when no wt user info was available; flag and token are never filled.
 */
public class WtUserProfile {
	WtLicense license;
	String account;
	boolean flag;
	String token;
	
	public WtLicense getLicense() {
		return license;
	}
	public String getAccount() {
		return account;
	}
}
