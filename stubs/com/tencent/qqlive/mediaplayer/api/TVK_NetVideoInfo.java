// Stand-in for the video player SDK's TVK_NetVideoInfo (com.tencent.qqlive.mediaplayer.api), which
// cannot be had: what is known of the video being played (title, duration, definitions, states,
// logos to lay over it, and the hosts it is downloaded from).
package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TVK_NetVideoInfo {

	/** One definition (quality) a video can be played in. */
	public static class DefnInfo {
		private String mDefn = "";
		private String mDefnName = "";
		private String mDefnShowName = "";
		private int isVip;
		private int mDefnId;
		private long fileSize;

		public String getmDefn() {
			return mDefn;
		}

		public void setmDefn(String defn) {
			this.mDefn = defn;
		}

		public String getmDefnName() {
			return mDefnName;
		}

		public void setmDefnName(String name) {
			this.mDefnName = name;
		}

		public String getmDefnShowName() {
			return mDefnShowName;
		}

		public void setmDefnShowName(String name) {
			this.mDefnShowName = name;
		}

		public int isVip() {
			return isVip;
		}

		public void setVip(int vip) {
			this.isVip = vip;
		}

		public void setmDefnId(int defnId) {
			this.mDefnId = defnId;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}
	}

	/** A video recommended after this one ends. */
	public static class RecommadInfo {
		private String vid = "";
		private String title = "";

		public String getVid() {
			return vid;
		}

		public String getTitle() {
			return title;
		}
	}

	/** A logo laid over the video: its place and size in video pixels, alpha (0-100), and image. */
	public static class Logo {
		private int x;
		private int y;
		private int width;
		private int heigth;
		private int alpha;
		private int id;
		private String md5 = "";
		private String logoUrl = "";
		private String logoHttpsUrl = "";

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeigth() {
			return heigth;
		}

		public void setHeigth(int heigth) {
			this.heigth = heigth;
		}

		public int getAlpha() {
			return alpha;
		}

		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMd5() {
			return md5;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

		public String getLogoHttpsUrl() {
			return logoHttpsUrl;
		}

		public void setLogoHttpsUrl(String logoHttpsUrl) {
			this.logoHttpsUrl = logoHttpsUrl;
		}
	}

	private String mTitle = "";
	private String mLnk = "";
	private String mPLString = "";
	private String wanIP = "";
	private int mPLType;
	private int danmuState;
	private int chargeState;
	private int state;
	private int prePlayTime;
	private long fileSize;
	private boolean isHevc;
	private final Map<Integer, String> videoDownloadHosts = new HashMap<Integer, String>();
	private int mExem;
	private int duration;
	private DefnInfo curDefinition;
	private final ArrayList<DefnInfo> definitionList = new ArrayList<DefnInfo>();

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String title) {
		this.mTitle = title;
	}

	public int getmExem() {
		return mExem;
	}

	public void setmExem(int exem) {
		this.mExem = exem;
	}

	public void setmLnk(String lnk) {
		this.mLnk = lnk;
	}

	public void setmPLString(String plString) {
		this.mPLString = plString;
	}

	public void setmPLType(int plType) {
		this.mPLType = plType;
	}

	public void setDanmuState(int danmuState) {
		this.danmuState = danmuState;
	}

	public void setChargeState(int chargeState) {
		this.chargeState = chargeState;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setPrePlayTime(int prePlayTime) {
		this.prePlayTime = prePlayTime;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setIsHevc(boolean isHevc) {
		this.isHevc = isHevc;
	}

	public void setWanIP(String wanIP) {
		this.wanIP = wanIP;
	}

	/** The host the video is downloaded from at the given server index. */
	public void addVideoDownloadHostItem(int index, String host) {
		videoDownloadHosts.put(index, host);
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public DefnInfo getCurDefinition() {
		return curDefinition;
	}

	public void setCurDefinition(DefnInfo definition) {
		this.curDefinition = definition;
	}

	public ArrayList<DefnInfo> getDefinitionList() {
		return definitionList;
	}

	public void addDefinition(DefnInfo definition) {
		definitionList.add(definition);
	}
}
