// Stand-in for the video download SDK's FactoryManager (com.tencent.httpproxy.api), which cannot be
// had. There is no download proxy here: the download manager holds the downloads added in this run
// (none can be added through the app's calls, so the list stays empty and removing works on it), the
// play manager reports no proxy core ("V0.0.0.0"), and the component manager only keeps whether the
// app is in front.
package com.tencent.httpproxy.api;

import java.util.ArrayList;
import java.util.List;

public class FactoryManager {

	private static final List<IDownloadRecord> records = new ArrayList<IDownloadRecord>();
	private static IDownloadListener downloadListener;
	private static volatile boolean appInFront = true;

	private static final IDownloadManager DOWNLOAD_MANAGER = new IDownloadManager() {
		@Override
		public synchronized void setDownloadListener(IDownloadListener listener) {
			downloadListener = listener;
		}

		@Override
		public IDownloadRecord[] getDownloadRecords() {
			synchronized (records) {
				return records.toArray(new IDownloadRecord[records.size()]);
			}
		}

		@Override
		public void removeDownloadRecords(List<String> recordIds) {
			List<String> removed = new ArrayList<String>();
			synchronized (records) {
				for (int i = records.size() - 1; i >= 0; i--) {
					if (recordIds.contains(records.get(i).getRecordId())) {
						removed.add(records.remove(i).getRecordId());
					}
				}
			}
			IDownloadListener listener = downloadListener;
			if (listener != null) {
				for (String id : removed) {
					listener.onDownloadRemoved(id);
				}
			}
		}
	};

	private static final IPlayManager PLAY_MANAGER = new IPlayManager() {
		@Override
		public String getCurrentVersion() {
			return "V0.0.0.0";
		}
	};

	private static final IComponentManager COMPONENT_MANAGER = new IComponentManager() {
		@Override
		public void appToFront() {
			appInFront = true;
		}

		@Override
		public void appToBack() {
			appInFront = false;
		}
	};

	public static IDownloadManager getDownloadManager() {
		return DOWNLOAD_MANAGER;
	}

	public static IPlayManager getPlayManager() {
		return PLAY_MANAGER;
	}

	public static IComponentManager getComponentManager() {
		return COMPONENT_MANAGER;
	}
}
