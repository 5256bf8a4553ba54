// Stand-in for the X5 web view SDK's WebSettings (com.tencent.smtt.sdk), which cannot be had:
// hands every call on to the settings of the system web view inside.
package com.tencent.smtt.sdk;

public class WebSettings {

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setDefaultTextEncodingName(String encoding) {
		settings.setDefaultTextEncodingName(encoding);
	}

	public void setDomStorageEnabled(boolean flag) {
		settings.setDomStorageEnabled(flag);
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	public String getUserAgentString() {
		return settings.getUserAgentString();
	}

	public void setUserAgentString(String ua) {
		settings.setUserAgentString(ua);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		settings.setLoadWithOverviewMode(overview);
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public boolean getLoadsImagesAutomatically() {
		return settings.getLoadsImagesAutomatically();
	}

	public void setLoadsImagesAutomatically(boolean flag) {
		settings.setLoadsImagesAutomatically(flag);
	}
}
