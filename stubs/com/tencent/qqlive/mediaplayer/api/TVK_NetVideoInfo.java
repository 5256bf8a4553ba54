// Stand-in for the video player SDK's TVK_NetVideoInfo (com.tencent.qqlive.mediaplayer.api), which
// cannot be had: what is known of the video being played (title, duration, definitions).
package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;

public class TVK_NetVideoInfo {

	/** One definition (quality) a video can be played in. */
	public static class DefnInfo {
		private String mDefn = "";
		private String mDefnName = "";
		private String mDefnShowName = "";
		private int isVip;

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

		public void setIsVip(int vip) {
			this.isVip = vip;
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

	private String mTitle = "";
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
}
