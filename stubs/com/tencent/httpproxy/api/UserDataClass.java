// Stand-in for the video download SDK's UserDataClass (com.tencent.httpproxy.api), which cannot be
// had: one item of user data handed to the download proxy (type 1 holds a number written in
// decimal, type 0 a text), under a key.
package com.tencent.httpproxy.api;

public class UserDataClass {

	private final int type;
	private final String key;
	private final String value;

	public UserDataClass(int type, String key, String value) {
		this.type = type;
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
