// Stand-in for the video download SDK's IDownloadManager (com.tencent.httpproxy.api), which cannot
// be had: the offline downloads.
package com.tencent.httpproxy.api;

import java.util.List;

public interface IDownloadManager {

	void setDownloadListener(IDownloadListener listener);

	IDownloadRecord[] getDownloadRecords();

	boolean removeDownloadRecords(List<String> recordIds);
}
