// Stand-in for the X5 web view SDK's CookieManager (com.tencent.smtt.sdk), which cannot be had:
// hands every call on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {

	private static CookieManager instance;

	public static synchronized CookieManager getInstance() {
		if (instance == null) {
			instance = new CookieManager();
		}
		return instance;
	}

	private android.webkit.CookieManager system() {
		return android.webkit.CookieManager.getInstance();
	}

	public void setAcceptCookie(boolean accept) {
		system().setAcceptCookie(accept);
	}

	public void setCookie(String url, String value) {
		system().setCookie(url, value);
	}

	@SuppressWarnings("deprecation")
	public void removeAllCookie() {
		system().removeAllCookie();
	}
}
