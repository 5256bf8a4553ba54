// Stand-in for the video download SDK's IDownloadRecord (com.tencent.httpproxy.api), which cannot be
// had: one offline video download (state 3 = finished).
package com.tencent.httpproxy.api;

public interface IDownloadRecord {

	String getRecordId();

	String getVideoName();

	String getImageUrl();

	String getEpisodeId();

	int getCurrState();

	long getCurrFileSize();

	long getTotalFileSize();
}
