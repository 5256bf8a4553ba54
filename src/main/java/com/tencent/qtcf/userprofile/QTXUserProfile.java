/*
 * Holds a user's profile in package-private fields filled by UserProfileManager: account, uuid and
 * identity first, then the rest once user data arrives.
 */
package com.tencent.qtcf.userprofile;

import java.util.Date;

public class QTXUserProfile {
	String account;
	String uuid;
	String identity;
	String name;
	boolean firstLogin;
	boolean male;
	String picUrl;
	String country;
	String province;
	String city;
	Date birthday;
	String userTips;
	
	public String getUuid() {
		return uuid;
	}
	public String getIdentity() {
		return identity;
	}
	public String getName() {
		return name;
	}
	public boolean isFirstLogin() {
		return firstLogin;
	}
}
