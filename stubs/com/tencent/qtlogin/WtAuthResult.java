// Stand-in for the QT sign-in library's WtAuthResult (com.tencent.qtlogin), which is not in the
// first commit: the signatures (tickets) a sign-in handed back.
package com.tencent.qtlogin;

import oicq.wlogin_sdk.request.WUserSigInfo;

public class WtAuthResult {

	public final WUserSigInfo sigInfo;

	public WtAuthResult(WUserSigInfo sigInfo) {
		this.sigInfo = sigInfo;
	}
}
