package com.tencent.qt.sns.activity.info.data;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.httpproxy.DownloadManager;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.p2pproxy.DownloadRecord;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.activity.info.AddVideoDownloadEvent;
import com.tencent.qt.sns.activity.setting.VideoCacheSettingActivity;

/**
 * Adds a news video to the offline downloads (the video download center) in the definition
 * chosen in the cache settings, and starts it. A video already in the list is not added twice.
 */
public class VideoDownloader {

	public static void download(Context context, String vid, String channel, String sourceTag) {
		String definition = VideoCacheSettingActivity.getDefaultQuality();
		VideoRecord record = new VideoRecord(DownloadRecord.makeId(vid, definition), vid);
		// Every DownloadManager works on the one download facade, so this record shows up in the
		// download center's list.
		DownloadManager manager = new DownloadManager();
		TLog.i("VideoDownloader", "download vid:" + vid + " definition:" + definition + " channel:" + channel + " from:" + sourceTag);
		if (manager.addDownloadRecord(record)) {
			NotificationCenter.getInstance().post(new AddVideoDownloadEvent());
		}
		manager.startDownload(record.getRecordId());
	}

	/**
	 * The download of one video in one definition, not yet begun.
	 */
	static class VideoRecord implements IDownloadRecord {
		private final String recordId;
		private final String vid;

		VideoRecord(String recordId, String vid) {
			this.recordId = recordId;
			this.vid = vid;
		}

		@Override
		public String getRecordId() {
			return recordId;
		}

		@Override
		public String getVideoName() {
			return vid;
		}

		@Override
		public String getImageUrl() {
			return "";
		}

		@Override
		public String getEpisodeId() {
			return vid;
		}

		@Override
		public int getCurrState() {
			return 0;
		}

		@Override
		public long getCurrFileSize() {
			return 0;
		}

		@Override
		public long getTotalFileSize() {
			return 0;
		}
	}
}
