// Stand-in for the video download SDK's IDownloadListener (com.tencent.httpproxy.api), which cannot
// be had: told of changes to offline downloads.
package com.tencent.httpproxy.api;

import java.util.List;

public interface IDownloadListener {

	void onDownloadAdded(String recordId);

	void onDownloadBatchedRemoved(List<Object> removedList, List<Object> probeOrExistList);

	void onDownloadBatchedStarted(List<Object> addSuccessList, List<Object> probeOrExistList);

	void onDownloadBatchedStopped(List<Object> removedList, List<Object> probedList);

	void onDownloadError(String recordId);

	void onDownloadFailedToAdd(String recordId);

	void onDownloadFailedToRemove(String recordId);

	void onDownloadFailedToStart(String recordId);

	void onDownloadFailedToStop(String recordId);

	void onDownloadFinish(String recordId);

	void onDownloadProgress(String recordId);

	void onDownloadRemoved(String recordId);

	void onDownloadStarted(String recordId);

	void onDownloadStateChanged(String recordId);

	void onDownloadStoped(String recordId);
}
