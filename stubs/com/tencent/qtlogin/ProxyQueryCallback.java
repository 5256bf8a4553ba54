// Stand-in for the QT sign-in library's ProxyQueryCallback (com.tencent.qtlogin), which is not in
// the first commit: hands the outcome of a proxy address lookup to the QTXAuthorizeManager that
// asked. Found addresses make a bound manager connect to them; none found ends the association as
// "network unavailable".
package com.tencent.qtlogin;

import java.util.List;

public class ProxyQueryCallback {

	private final QTXAuthorizeManager manager;

	public ProxyQueryCallback(QTXAuthorizeManager manager) {
		this.manager = manager;
	}

	void onQuerySucceeded(List<ProxyHost> hosts) {
		manager.postNetworkRecheck();
	}

	void onQueryFailed() {
		manager.onNetworkUnavailable();
	}
}
