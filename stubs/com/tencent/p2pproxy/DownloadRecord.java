// Stand-in for the P2P proxy's DownloadRecord (com.tencent.p2pproxy), which cannot be had: one offline
// download, and the id a video's download gets ("<vid>.<format>").
package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IDownloadRecord;

public class DownloadRecord implements IDownloadRecord {

	private String recordId = "";
	private String videoName = "";
	private String imageUrl = "";
	private String episodeId = "";
	private int currState;
	private long currFileSize;
	private long totalFileSize;

	public static String makeId(String vid, String format) {
		return vid + "." + format;
	}

	@Override
	public String getRecordId() {
		return recordId;
	}

	@Override
	public String getVideoName() {
		return videoName;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String getEpisodeId() {
		return episodeId;
	}

	@Override
	public int getCurrState() {
		return currState;
	}

	@Override
	public long getCurrFileSize() {
		return currFileSize;
	}

	@Override
	public long getTotalFileSize() {
		return totalFileSize;
	}
}
