// Stand-in for the video player SDK's TVK_UserInfo (com.tencent.qqlive.mediaplayer.api), which
// cannot be had: who is watching (account, login cookie, access token, whether a VIP).
package com.tencent.qqlive.mediaplayer.api;

public class TVK_UserInfo {

	private String uin = "";
	private String loginCookie = "";
	private String accessToken = "";
	private boolean vip;

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public String getLoginCookie() {
		return loginCookie;
	}

	public void setLoginCookie(String loginCookie) {
		this.loginCookie = loginCookie;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isVip() {
		return vip;
	}
}
