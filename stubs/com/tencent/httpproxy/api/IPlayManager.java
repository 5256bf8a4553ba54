// Stand-in for the video download SDK's IPlayManager (com.tencent.httpproxy.api), which cannot be
// had: the play proxy (com.tencent.httpproxy.PlayManager implements it), its version, and what it
// knows of a video's offline download (a finished record of the video in that definition; the
// stand-in records hold no duration, so it is 0).
package com.tencent.httpproxy.api;

import com.tencent.httpproxy.FacadeFactory;

import java.util.Map;

public interface IPlayManager {

	int getDlnaUrl(int nPort, String videoUrl, String fileId, String definition, boolean isLive, boolean ifExportClipData,
			String useTime, Map<String, String> headerData);

	/** The version of the proxy in use, "" when none. */
	default String getCurrentVersion() {
		return FacadeFactory.getCurrentVersion();
	}

	default boolean isOfflineRecord(String vid, String definition) {
		String recordId = FacadeFactory.makeDownloadRecordId(FacadeFactory.getCurrentSelectType(), vid, definition);
		IDownloadRecord record = FacadeFactory.getAutoFacade().getDownloadRecord(recordId);
		return record != null && record.getCurrState() == 3;
	}

	default int getRecordDuration(String vid, String definition) {
		return 0;
	}
}
