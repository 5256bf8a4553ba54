// Stand-in for the video download SDK's component manager (com.tencent.httpproxy.api), which cannot
// be had: told when the app comes to the front or goes to the back.
package com.tencent.httpproxy.api;

import android.content.Context;

public interface IComponentManager {

	void appToFront();

	void appToBack();

	/** Hands the server's configuration (JSON) to the download proxy. */
	void setServerConfig(String config, String extraConfig, Context context);
}
