// Stand-in for the video download SDK's IPlayManager (com.tencent.httpproxy.api), which cannot be
// had: the play proxy and its version.
package com.tencent.httpproxy.api;

public interface IPlayManager {

	String getCurrentVersion();
}
