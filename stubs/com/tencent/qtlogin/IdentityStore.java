// Stand-in for the QT sign-in library's IdentityStore (com.tencent.qtlogin), which is not in the
// first commit: the proxy identity (uuid, openid) of the signed-in user, kept in the app's
// preferences between runs.
package com.tencent.qtlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class IdentityStore {

	private final SharedPreferences prefs;
	private String uuid;
	private String openid;

	public IdentityStore(Context context) {
		prefs = context.getSharedPreferences("qtlogin_identity", Context.MODE_PRIVATE);
	}

	public void load() {
		uuid = prefs.getString("uuid", null);
		openid = prefs.getString("openid", null);
	}

	public void save() {
		prefs.edit().putString("uuid", uuid).putString("openid", openid).apply();
	}

	public boolean hasIdentity() {
		return !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(openid);
	}

	public String getUuid() {
		return uuid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setIdentity(String uuid, String openid) {
		this.uuid = uuid;
		this.openid = openid;
	}

	public void clear() {
		uuid = null;
		openid = null;
	}
}
