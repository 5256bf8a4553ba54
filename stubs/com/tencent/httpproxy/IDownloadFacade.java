// Stand-in for the video download SDK's IDownloadFacade (com.tencent.httpproxy), which cannot be had:
// a download and play proxy, as DownloadManager, PlayManager, DownloadConfig and FacadeFactory
// drive it.
package com.tencent.httpproxy;

import android.os.Looper;

import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IDownloadFacade {

	// setup

	void initHandler(Looper looper);

	void init(String localPath, String configPath, String config, List<UserDataClass> userData);

	void setUserData(List<UserDataClass> userData);

	String getVersion();

	void pushEvent(int event);

	// offline downloads

	IDownloadRecord createDownloadRecord();

	boolean startDownload(String recordId);

	boolean startDownloads(List<String> recordIds);

	boolean restartDownload(String recordId);

	boolean restartDownloads(List<String> recordIds);

	boolean stopDownload(String recordId, boolean flag);

	boolean stopDownloads(List<String> recordIds, boolean flag);

	boolean updateDownloadPosition(String recordId);

	void loadOfflineDownloads(boolean flag);

	IDownloadRecord[] getDownloadRecords();

	IDownloadRecord getDownloadRecord(String recordId);

	boolean addDownloadRecord(IDownloadRecord record);

	boolean updateDownloadRecord(IDownloadRecord record);

	boolean removeDownloadRecord(String recordId);

	boolean removeDownloadRecords(List<String> recordIds);

	boolean convertVideoCacheMP4v1(String first, String second, String third);

	boolean addFakeVideoInfo(String first, String second, long value);

	void setDownloadListener(IDownloadListener listener);

	void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener);

	void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener);

	void setLoadRecordsListener(ILoadRecordsListener listener);

	void removeVideoStorage(String storageId);

	void switchRecordStorage(IRecordSwitchHelper helper);

	void setVideoStorage(String storageId, String directory);

	void setVideoStorageState(String storageId, int state);

	void switchVideoStorage(String storageId);

	String getVideoStorageDirectory(String storageId);

	int getVideoStorageState(String storageId);

	List<String> getVideoStoragesList();

	HashMap<String, String> getVideoStorages_new();

	String getVideoPath();

	// online play

	void setPlayCapacity(int capacity);

	int startPlayEx_V5(int type, String videoURL, String fileID, String definition, boolean isLocalFile, boolean useP2P,
			String vid, Map<String, String> httpHead);

	String startPlayMutliPlay(String videoURL);

	void stopPlay(int playId);

	IGetvinfoResult getVideoInfo(int playId);

	void prepareMP4(int playId);

	void prepareHLS(int playId);

	String buildPlayURLMP4(int playId, boolean noPlayOrderSet);

	String buildPlayURLHLS(int playId);

	String buildCaptureImageURLMP4(int playId, boolean isRequestDefault);

	String[] buildPlayURLMP4Back(int playId);

	String[] buildPlayURLHLSBack(int playId);

	int getErrorCode(int playId);

	boolean isLocalVideo(int playId);

	long getCurrentOffset(int playId);

	long getTotalOffset(int playId);

	String getCurrentPlayCDNURL();

	void setAdvDownloadListener(IAdvDownloadListener listener);

	void setPlayListener(IPlayListener listener);

	void setPrepareListener(IPrepareListener listener);

	ITimecostReport getTimecostReport(int playId);

	void setCookie(String cookie);

	void setOpenApi(String httpUrl, String auth, String camp, String cid);

	int getDWType();
}
