// Stand-in for the P2P proxy's DownloadFacade (com.tencent.p2pproxy), which cannot be had (its native
// core is not here, so FacadeFactory finds no P2P proxy and never asks for it). It would work as the
// stand-in proxy without P2P does.
package com.tencent.p2pproxy;

import com.tencent.httpproxy.AutoFacade;

public class DownloadFacade extends AutoFacade {

	private static DownloadFacade instance;

	public static synchronized DownloadFacade instance() {
		if (instance == null) {
			instance = new DownloadFacade();
		}
		return instance;
	}
}
