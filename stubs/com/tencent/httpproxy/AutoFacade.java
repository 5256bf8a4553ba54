// Stand-in for the video download SDK's AutoFacade (com.tencent.httpproxy), which cannot be had: the
// download and play proxy that FacadeFactory hands out. There is no proxy core here (no P2P, no
// downloader, no local play server):
// - offline download records are kept in memory for this run; adding, updating and removing them
//   works and is told to the download listener; a download cannot be started (no downloader), which
//   is told as a failed start;
// - video storages (id, directory, state) are kept, the current one gives the video path;
// - a play started through the proxy is played straight from its own URL: the play URL built for it
//   is the URL it was started with; no play information (getvinfo) is fetched, so there is none.
package com.tencent.httpproxy;

import android.os.Handler;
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
import com.tencent.p2pproxy.DownloadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AutoFacade implements IDownloadFacade {

	private static final String VERSION = "V0.0.0.0";

	private final Map<String, IDownloadRecord> records = new LinkedHashMap<String, IDownloadRecord>();
	private final Map<String, String> storageDirs = new LinkedHashMap<String, String>();
	private final Map<String, Integer> storageStates = new HashMap<String, Integer>();
	private final Map<String, String> userData = new HashMap<String, String>();
	private final Map<Integer, String> plays = new HashMap<Integer, String>();
	private final Map<Integer, Boolean> localPlays = new HashMap<Integer, Boolean>();

	private Handler handler;
	private String localPath;
	private String configPath;
	private String config;
	private String currentStorage;
	private String currentPlayUrl = "";
	private String cookie;
	private int playCapacity;
	private int nextPlayId = 1;

	private volatile IDownloadListener downloadListener;
	private IAdvDownloadListener advDownloadListener;
	private IPlayListener playListener;
	private IPrepareListener prepareListener;
	private ISwitchVideoDirectoryListener switchVideoDirectoryListener;
	private ISwitchRecordDirectoryListener switchRecordDirectoryListener;
	private ILoadRecordsListener loadRecordsListener;

	@Override
	public synchronized void initHandler(Looper looper) {
		handler = new Handler(looper);
	}

	@Override
	public synchronized void init(String localPath, String configPath, String config, List<UserDataClass> data) {
		this.localPath = localPath;
		this.configPath = configPath;
		this.config = config;
		setUserData(data);
	}

	@Override
	public synchronized void setUserData(List<UserDataClass> data) {
		if (data != null) {
			for (UserDataClass item : data) {
				userData.put(item.getKey(), item.getValue());
			}
		}
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	/** No download runs here, so pausing, resuming or a P2P preference change nothing. */
	@Override
	public void pushEvent(int event) {
	}

	// offline downloads

	@Override
	public IDownloadRecord createDownloadRecord() {
		return new DownloadRecord();
	}

	@Override
	public boolean startDownload(String recordId) {
		IDownloadListener listener = downloadListener;
		if (listener != null) {
			listener.onDownloadFailedToStart(recordId);
		}
		return false;
	}

	@Override
	public boolean startDownloads(List<String> recordIds) {
		boolean started = false;
		for (String id : recordIds) {
			started |= startDownload(id);
		}
		return started;
	}

	@Override
	public boolean restartDownload(String recordId) {
		return startDownload(recordId);
	}

	@Override
	public boolean restartDownloads(List<String> recordIds) {
		return startDownloads(recordIds);
	}

	/** Nothing is downloading, so a known record is stopped already. */
	@Override
	public synchronized boolean stopDownload(String recordId, boolean flag) {
		return records.containsKey(recordId);
	}

	@Override
	public boolean stopDownloads(List<String> recordIds, boolean flag) {
		boolean stopped = true;
		for (String id : recordIds) {
			stopped &= stopDownload(id, flag);
		}
		return stopped;
	}

	@Override
	public synchronized boolean updateDownloadPosition(String recordId) {
		return records.containsKey(recordId);
	}

	/** The records live in memory only, so there is nothing stored to load. */
	@Override
	public void loadOfflineDownloads(boolean flag) {
	}

	@Override
	public synchronized IDownloadRecord[] getDownloadRecords() {
		return records.values().toArray(new IDownloadRecord[records.size()]);
	}

	@Override
	public synchronized IDownloadRecord getDownloadRecord(String recordId) {
		return records.get(recordId);
	}

	@Override
	public boolean addDownloadRecord(IDownloadRecord record) {
		boolean added = false;
		String id = record == null ? null : record.getRecordId();
		synchronized (this) {
			if (id != null && id.length() > 0 && !records.containsKey(id)) {
				records.put(id, record);
				added = true;
			}
		}
		IDownloadListener listener = downloadListener;
		if (listener != null) {
			if (added) {
				listener.onDownloadAdded(id);
			} else {
				listener.onDownloadFailedToAdd(id);
			}
		}
		return added;
	}

	@Override
	public boolean updateDownloadRecord(IDownloadRecord record) {
		boolean updated = false;
		String id = record == null ? null : record.getRecordId();
		synchronized (this) {
			if (id != null && records.containsKey(id)) {
				records.put(id, record);
				updated = true;
			}
		}
		IDownloadListener listener = downloadListener;
		if (updated && listener != null) {
			listener.onDownloadStateChanged(id);
		}
		return updated;
	}

	@Override
	public boolean removeDownloadRecord(String recordId) {
		boolean removed;
		synchronized (this) {
			removed = records.remove(recordId) != null;
		}
		IDownloadListener listener = downloadListener;
		if (listener != null) {
			if (removed) {
				listener.onDownloadRemoved(recordId);
			} else {
				listener.onDownloadFailedToRemove(recordId);
			}
		}
		return removed;
	}

	@Override
	public boolean removeDownloadRecords(List<String> recordIds) {
		List<String> removed = new ArrayList<String>();
		synchronized (this) {
			for (String id : recordIds) {
				if (records.remove(id) != null) {
					removed.add(id);
				}
			}
		}
		IDownloadListener listener = downloadListener;
		if (listener != null) {
			for (String id : removed) {
				listener.onDownloadRemoved(id);
			}
		}
		return removed.size() == recordIds.size();
	}

	/** There is no cache converter here. */
	@Override
	public boolean convertVideoCacheMP4v1(String first, String second, String third) {
		return false;
	}

	/** There is no play information store here. */
	@Override
	public boolean addFakeVideoInfo(String first, String second, long value) {
		return false;
	}

	@Override
	public void setDownloadListener(IDownloadListener listener) {
		downloadListener = listener;
	}

	@Override
	public synchronized void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
		switchVideoDirectoryListener = listener;
	}

	@Override
	public synchronized void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
		switchRecordDirectoryListener = listener;
	}

	@Override
	public synchronized void setLoadRecordsListener(ILoadRecordsListener listener) {
		loadRecordsListener = listener;
	}

	@Override
	public synchronized void removeVideoStorage(String storageId) {
		storageDirs.remove(storageId);
		storageStates.remove(storageId);
		if (storageId != null && storageId.equals(currentStorage)) {
			currentStorage = null;
		}
	}

	/** The records live in memory, so there are no record files to move. */
	@Override
	public void switchRecordStorage(IRecordSwitchHelper helper) {
	}

	@Override
	public synchronized void setVideoStorage(String storageId, String directory) {
		storageDirs.put(storageId, directory);
	}

	@Override
	public synchronized void setVideoStorageState(String storageId, int state) {
		storageStates.put(storageId, state);
	}

	@Override
	public synchronized void switchVideoStorage(String storageId) {
		if (storageDirs.containsKey(storageId)) {
			currentStorage = storageId;
		}
	}

	@Override
	public synchronized String getVideoStorageDirectory(String storageId) {
		return storageDirs.get(storageId);
	}

	@Override
	public synchronized int getVideoStorageState(String storageId) {
		Integer state = storageStates.get(storageId);
		return state == null ? -1 : state;
	}

	@Override
	public synchronized List<String> getVideoStoragesList() {
		return new ArrayList<String>(storageDirs.keySet());
	}

	@Override
	public synchronized HashMap<String, String> getVideoStorages_new() {
		return new HashMap<String, String>(storageDirs);
	}

	@Override
	public synchronized String getVideoPath() {
		if (currentStorage != null && storageDirs.get(currentStorage) != null) {
			return storageDirs.get(currentStorage);
		}
		return localPath;
	}

	// online play

	@Override
	public synchronized void setPlayCapacity(int capacity) {
		playCapacity = capacity;
	}

	@Override
	public synchronized int startPlayEx_V5(int type, String videoURL, String fileID, String definition, boolean isLocalFile,
			boolean useP2P, String vid, Map<String, String> httpHead) {
		int playId = nextPlayId++;
		plays.put(playId, videoURL);
		localPlays.put(playId, isLocalFile);
		currentPlayUrl = videoURL == null ? "" : videoURL;
		return playId;
	}

	@Override
	public synchronized String startPlayMutliPlay(String videoURL) {
		currentPlayUrl = videoURL == null ? "" : videoURL;
		return videoURL;
	}

	@Override
	public synchronized void stopPlay(int playId) {
		plays.remove(playId);
		localPlays.remove(playId);
	}

	/** No play information is fetched here. */
	@Override
	public IGetvinfoResult getVideoInfo(int playId) {
		return null;
	}

	/** The video plays from its own URL, so there is nothing to prepare. */
	@Override
	public void prepareMP4(int playId) {
	}

	@Override
	public void prepareHLS(int playId) {
	}

	@Override
	public synchronized String buildPlayURLMP4(int playId, boolean noPlayOrderSet) {
		return plays.get(playId);
	}

	@Override
	public synchronized String buildPlayURLHLS(int playId) {
		return plays.get(playId);
	}

	@Override
	public synchronized String buildCaptureImageURLMP4(int playId, boolean isRequestDefault) {
		return plays.get(playId);
	}

	/** Only the video's own URL is known, so there are no backup URLs. */
	@Override
	public String[] buildPlayURLMP4Back(int playId) {
		return new String[0];
	}

	@Override
	public String[] buildPlayURLHLSBack(int playId) {
		return new String[0];
	}

	/** 0 for a play that was started, -1 for an unknown one. */
	@Override
	public synchronized int getErrorCode(int playId) {
		return plays.containsKey(playId) ? 0 : -1;
	}

	@Override
	public synchronized boolean isLocalVideo(int playId) {
		Boolean local = localPlays.get(playId);
		return local != null && local;
	}

	/** Nothing is downloaded through the proxy. */
	@Override
	public long getCurrentOffset(int playId) {
		return 0;
	}

	@Override
	public long getTotalOffset(int playId) {
		return 0;
	}

	@Override
	public synchronized String getCurrentPlayCDNURL() {
		return currentPlayUrl;
	}

	@Override
	public synchronized void setAdvDownloadListener(IAdvDownloadListener listener) {
		advDownloadListener = listener;
	}

	@Override
	public synchronized void setPlayListener(IPlayListener listener) {
		playListener = listener;
	}

	@Override
	public synchronized void setPrepareListener(IPrepareListener listener) {
		prepareListener = listener;
	}

	/** No step timings are taken here. */
	@Override
	public ITimecostReport getTimecostReport(int playId) {
		return null;
	}

	@Override
	public synchronized void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public synchronized void setOpenApi(String httpUrl, String auth, String camp, String cid) {
		this.cookie = auth;
	}

	/** The download type FacadeFactory has selected. */
	@Override
	public int getDWType() {
		return FacadeFactory.getCurrentSelectType();
	}
}
