// Stand-in for the video player SDK's VideoInfo (com.tencent.qqlive.mediaplayer.vodcgi), which cannot
// be had: a video's play information as the answer to a getvinfo request gives it (formats, server
// URLs, sections, logos, states), and the play URLs made from it. Download type 3 is HLS.
package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.Logo;

import java.util.ArrayList;

public class VideoInfo {

	/** The HLS part of a server URL: the play list path, its state, key and kind. */
	public static class HlsNode {
		private String pt = "";
		private int st;
		private String hk = "";
		private String stype = "";

		public String getPt() {
			return pt;
		}

		public void setPt(String pt) {
			this.pt = pt;
		}

		public void setSt(int st) {
			this.st = st;
		}

		public String getHk() {
			return hk;
		}

		public void setHk(String hk) {
			this.hk = hk;
		}

		public void setStype(String stype) {
			this.stype = stype;
		}
	}

	/** One server a video can be fetched from. */
	public static class ReferUrl {
		private String url = "";
		private int dt;
		private int dtc;
		private int vt;
		private String path = "";
		private String spip = "";
		private int spport;
		private HlsNode hlsNode;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setDt(int dt) {
			this.dt = dt;
		}

		public void setDtc(int dtc) {
			this.dtc = dtc;
		}

		public void setVt(int vt) {
			this.vt = vt;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setSpip(String spip) {
			this.spip = spip;
		}

		public void setSpport(int spport) {
			this.spport = spport;
		}

		public HlsNode getHlsNode() {
			return hlsNode;
		}

		public void setHlsNode(HlsNode hlsNode) {
			this.hlsNode = hlsNode;
		}
	}

	/** One format (definition) the video is served in; sl 1 marks the one served now. */
	public static class ReferFormat {
		private int id;
		private String name = "";
		private String cname = "";
		private int sl;
		private int lmt;

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setCname(String cname) {
			this.cname = cname;
		}

		public int getSl() {
			return sl;
		}

		public void setSl(int sl) {
			this.sl = sl;
		}

		public void setLmt(int lmt) {
			this.lmt = lmt;
		}
	}

	/** One section of a video served in pieces. */
	public static class Section {
		private double duration;
		private int size;
		private String keyId = "";
		private String fileName = "";

		public void setDuration(double duration) {
			this.duration = duration;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public void setKeyId(String keyId) {
			this.keyId = keyId;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}

	private TVK_NetVideoInfo netVideoInfo;
	private DefnInfo curDefinition;
	private String vinfoXml = "";
	private String vid = "";
	private String title = "";
	private String lnk = "";
	private String targetId = "";
	private int danmuState;
	private int chargeState;
	private int state;
	private double duration;
	private long fileSize;
	private int pLType;
	private String pLString = "";
	private int prePlayTime;
	private int exem;
	private int downloadType;
	private int drm;
	private int enc;
	private int iflag;
	private int type;
	private int videoType;
	private int videoCount;
	private int videoWidth;
	private int videoHeight;
	private String fileName = "";
	private String br = "";
	private String vkey = "";
	private String level = "";
	private String sha = "";
	private String sp = "";
	private String token = "";
	private String playUrl = "";
	private String[] backPlayUrls;
	private String hlsPlayUrl = "";
	private int logoX;
	private int logoY;
	private int logoWidth;
	private int logoHeight;
	private boolean logoShow;
	private boolean hevc;
	private boolean hasBase;

	private final ArrayList<DefnInfo> definitionList = new ArrayList<DefnInfo>();
	private final ArrayList<ReferUrl> referUrlList = new ArrayList<ReferUrl>();
	private final ArrayList<ReferFormat> referFormatList = new ArrayList<ReferFormat>();
	private final ArrayList<Section> sectionList = new ArrayList<Section>();
	private final ArrayList<Logo> logoList = new ArrayList<Logo>();

	public TVK_NetVideoInfo getNetVideoInfo() {
		return netVideoInfo;
	}

	public void setNetVideoInfo(TVK_NetVideoInfo netVideoInfo) {
		this.netVideoInfo = netVideoInfo;
	}

	public DefnInfo getCurDefinition() {
		return curDefinition;
	}

	public void setCurDefinition(DefnInfo curDefinition) {
		this.curDefinition = curDefinition;
	}

	public void setVinfoXml(String vinfoXml) {
		this.vinfoXml = vinfoXml;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLnk() {
		return lnk;
	}

	public void setLnk(String lnk) {
		this.lnk = lnk;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getDanmuState() {
		return danmuState;
	}

	public void setDanmuState(int danmuState) {
		this.danmuState = danmuState;
	}

	public int getChargeState() {
		return chargeState;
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

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getPLType() {
		return pLType;
	}

	public void setPLType(int pLType) {
		this.pLType = pLType;
	}

	public String getPLString() {
		return pLString;
	}

	public void setPLString(String pLString) {
		this.pLString = pLString;
	}

	public int getPrePlayTime() {
		return prePlayTime;
	}

	public void setPrePlayTime(int prePlayTime) {
		this.prePlayTime = prePlayTime;
	}

	public int getExem() {
		return exem;
	}

	public void setExem(int exem) {
		this.exem = exem;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public void setDrm(int drm) {
		this.drm = drm;
	}

	public void setEnc(int enc) {
		this.enc = enc;
	}

	public void setIflag(int iflag) {
		this.iflag = iflag;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getBr() {
		return br;
	}

	public void setBr(String br) {
		this.br = br;
	}

	public String getVkey() {
		return vkey;
	}

	public void setVkey(String vkey) {
		this.vkey = vkey;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSha() {
		return sha;
	}

	public void setSha(String sha) {
		this.sha = sha;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setBackPlayUrls(String[] backPlayUrls) {
		this.backPlayUrls = backPlayUrls;
	}

	public void setHlsPlayUrl(String hlsPlayUrl) {
		this.hlsPlayUrl = hlsPlayUrl;
	}

	public void setLogoX(int logoX) {
		this.logoX = logoX;
	}

	public void setLogoY(int logoY) {
		this.logoY = logoY;
	}

	public void setLogoWidth(int logoWidth) {
		this.logoWidth = logoWidth;
	}

	public void setLogoHeight(int logoHeight) {
		this.logoHeight = logoHeight;
	}

	public void setLogoShow(boolean logoShow) {
		this.logoShow = logoShow;
	}

	public void setHevc(boolean hevc) {
		this.hevc = hevc;
	}

	public void setHasBase(boolean hasBase) {
		this.hasBase = hasBase;
	}

	public ArrayList<DefnInfo> getDefinitionList() {
		return definitionList;
	}

	public ArrayList<ReferUrl> getReferUrlList() {
		return referUrlList;
	}

	public void addReferUrl(ReferUrl referUrl) {
		referUrlList.add(referUrl);
	}

	public void addReferFormat(ReferFormat format) {
		referFormatList.add(format);
	}

	public void addSection(Section section) {
		sectionList.add(section);
	}

	public void addLogo(Logo logo) {
		logoList.add(logo);
	}

	public boolean isHlsFormat() {
		return downloadType == 3;
	}

	/** The first server's URL, "" without servers. */
	public String getFirstUrl() {
		return referUrlList.isEmpty() ? "" : referUrlList.get(0).getUrl();
	}

	/** The first server's URL followed by its HLS play list path. */
	public String getHlsUrl() {
		if (referUrlList.isEmpty()) {
			return "";
		}
		ReferUrl first = referUrlList.get(0);
		return first.getHlsNode() == null ? first.getUrl() : first.getUrl() + first.getHlsNode().getPt();
	}

	/** The name of the format served now, else the current definition's key, else "". */
	public String getFmt() {
		for (ReferFormat format : referFormatList) {
			if (format.getSl() == 1) {
				return format.getName();
			}
		}
		if (curDefinition != null) {
			return curDefinition.getmDefn();
		}
		return "";
	}
}
