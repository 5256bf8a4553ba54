// Stand-in for the video player SDK's TVK_PlayerVideoInfo (com.tencent.qqlive.mediaplayer.api),
// which cannot be had: what to play (video id, program id, play type, whether DRM is asked).
package com.tencent.qqlive.mediaplayer.api;

public class TVK_PlayerVideoInfo {

	private String vid = "";
	private String cid = "";
	private int playType;
	private boolean drm;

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

}
