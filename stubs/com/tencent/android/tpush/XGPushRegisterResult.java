// Stand-in for the push SDK's XGPushRegisterResult (com.tencent.android.tpush), which cannot be
// had: the account and token of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private final String account;
	private final String token;

	public XGPushRegisterResult(String account, String token) {
		this.account = account;
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [account=" + account + ", token=" + token + "]";
	}
}
