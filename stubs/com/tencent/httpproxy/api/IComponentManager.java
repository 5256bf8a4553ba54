// Stand-in for the video download SDK's component manager (com.tencent.httpproxy.api), which cannot
// be had: told when the app comes to the front or goes to the back.
package com.tencent.httpproxy.api;

public interface IComponentManager {

	void appToFront();

	void appToBack();
}
