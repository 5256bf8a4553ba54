// Stand-in for the video download SDK's inner FactoryManager (com.tencent.httpproxy.apiinner), which
// cannot be had: the same play manager as com.tencent.httpproxy.api.FactoryManager's.
package com.tencent.httpproxy.apiinner;

import com.tencent.httpproxy.api.IPlayManager;

public class FactoryManager {

	public static IPlayManager getPlayManager() {
		return com.tencent.httpproxy.api.FactoryManager.getPlayManager();
	}
}
