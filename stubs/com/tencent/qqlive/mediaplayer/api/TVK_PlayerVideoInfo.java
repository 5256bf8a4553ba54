// Stand-in for the video player SDK's TVK_PlayerVideoInfo (com.tencent.qqlive.mediaplayer.api),
// which cannot be had: what to play (video id, program id, play type, whether DRM is asked), and the
// parameters its advertisement requests carry (none are given here).
package com.tencent.qqlive.mediaplayer.api;

import java.util.Map;

public class TVK_PlayerVideoInfo {

	private String vid = "";
	private String cid = "";
	private int playType;
	private boolean drm;
	private Map<String, String> adRequestParamMap;
	private Map<String, Object> adParamsMap;
	private Map<String, String> adReportInfoMap;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setDrm(boolean drm) {
		this.drm = drm;
	}

	public Map<String, String> getAdRequestParamMap() {
		return adRequestParamMap;
	}

	public Map<String, Object> getAdParamsMap() {
		return adParamsMap;
	}

	public Map<String, String> getAdReportInfoMap() {
		return adReportInfoMap;
	}
}
