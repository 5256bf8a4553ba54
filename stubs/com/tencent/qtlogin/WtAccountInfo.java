// Stand-in for the QT sign-in library's WtAccountInfo (com.tencent.qtlogin), which is not in the
// first commit: the account that signed in.
package com.tencent.qtlogin;

public class WtAccountInfo {

	public final String account;

	public WtAccountInfo(String account) {
		this.account = account;
	}
}
