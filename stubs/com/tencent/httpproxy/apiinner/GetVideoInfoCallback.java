// Stand-in for the video download SDK's GetVideoInfoCallback (com.tencent.httpproxy.apiinner), which
// cannot be had: gets the answer to a play information (getvinfo) request: a result object, the raw
// answer text, or an error.
package com.tencent.httpproxy.apiinner;

public interface GetVideoInfoCallback {

	void onResult(int playId, Object result);

	void onVinfoXml(int playId, String vinfoXml);

	void onError(int playId, int error, String vinfoXml);
}
