/*
 * Kinds of failure delivered through onProfileError; the manager raises the two profile kinds.
 */
package com.tencent.qtcf.userprofile;

public enum UserProfileError {
	LOGIN_ABORTED,
	QTX_PROFILE_TIMEOUT,
	QTX_PROFILE_OTHER_ERROR
}
