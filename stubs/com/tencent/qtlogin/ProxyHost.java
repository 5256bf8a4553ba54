// Stand-in for the QT sign-in library's ProxyHost (com.tencent.qtlogin), which is not in the first
// commit: one address of the login proxy.
package com.tencent.qtlogin;

public class ProxyHost {

	public final String host;
	public final int port;

	public ProxyHost(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
