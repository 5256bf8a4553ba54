// Stand-in for the QQ connect SDK's Tencent (com.tencent.tauth), which cannot be had. There is no
// QQ client on this machine. Sign-in accepts the account the run gives, as the system property
// "qqconnect.openid": the listener gets that open id and a fresh access token; with none given,
// sign-in fails. A share completes when that account is given and the share names its image (a local
// file that exists, or a URL); otherwise it fails.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class Tencent {

	public static final String ACCOUNT_PROPERTY = "qqconnect.openid";
	private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAtMillis;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn: seconds from now, as text. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		try {
			this.expiresAtMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		} catch (NumberFormatException e) {
			this.expiresAtMillis = 0;
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAtMillis;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String givenOpenId = System.getProperty(ACCOUNT_PROPERTY);
		if (givenOpenId == null) {
			listener.onError(new UiError(-1, "no QQ client", "no account was given to sign in"));
			return -1;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		setOpenId(givenOpenId);
		setAccessToken(token, String.valueOf(TOKEN_LIFETIME_SECONDS));
		try {
			JSONObject response = new JSONObject();
			response.put("openid", givenOpenId);
			response.put("access_token", token);
			response.put("expires_in", TOKEN_LIFETIME_SECONDS);
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String localImage = params.getString("imageLocalUrl");
		boolean hasImage = localImage != null ? new File(localImage).isFile() : params.getString("imageUrl") != null;
		if (System.getProperty(ACCOUNT_PROPERTY) == null || !hasImage) {
			listener.onError(new UiError(-1, "share failed", "no account was given, or the share has no image"));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}
}
