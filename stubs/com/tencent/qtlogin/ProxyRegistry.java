// Stand-in for the QT sign-in library's ProxyRegistry (com.tencent.qtlogin), which is not in the
// first commit: where the login proxy protocol would come from. No implementation of that protocol
// is in the first commit (its wire format is unknown), so getProtocol() fails and
// QTXAuthorizeManager cannot be initialized; nothing in the app creates one.
package com.tencent.qtlogin;

import java.util.List;

public class ProxyRegistry {

	private static final ProxyRegistry INSTANCE = new ProxyRegistry();

	public static ProxyRegistry getInstance() {
		return INSTANCE;
	}

	public static boolean isEmpty(List<ProxyHost> hosts) {
		return hosts == null || hosts.isEmpty();
	}

	public QTXProtocol getProtocol() {
		throw new IllegalStateException("no login proxy protocol is available");
	}
}
