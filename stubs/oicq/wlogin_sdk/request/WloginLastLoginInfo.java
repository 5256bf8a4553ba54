// Stand-in for the QQ sign-in SDK's WloginLastLoginInfo (oicq.wlogin_sdk.request), which cannot be
// had: the account that signed in last on this device.
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {

	public String mAccount;

	public WloginLastLoginInfo(String account) {
		this.mAccount = account;
	}
}
