/*
 * Declares callbacks for a response body: range, data chunks and progress.
 */
package com.tencent.common.network;

public interface ContentHandler {
	boolean onRange(long total, long contentLength);
	boolean onData(byte[] b, int off, int len);
	void onProgress(int current, int total);
}
