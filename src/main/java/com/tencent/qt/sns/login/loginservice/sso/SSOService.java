/*
 * Abstract base with no state, plus the listener that reports a login's failure or success.
 */
package com.tencent.qt.sns.login.loginservice.sso;

public abstract class SSOService {

	public SSOService() {
	}

	public interface SSOServiceListener {

		void onFailure(int errCode, String errMsg);

		void onSuccess(long uin, byte[] openId);
	}
}
