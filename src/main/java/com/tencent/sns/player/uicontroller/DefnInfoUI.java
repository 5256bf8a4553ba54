/*
 * Plain holder for one definition option: the raw definition string, the name shown to users and
 * an int VIP flag. Each is exposed through a getter and setter.
 */
package com.tencent.sns.player.uicontroller;

/**
 * 清晰度的信息
 * 
 */
public class DefnInfoUI {
	/* 清晰度String */
	private String mDefn;
	/* 清晰度信息展现给用户用的 */
	private String mDefnShowName;
	/* 是否为vip清晰度 */
	private int isVip;

	public String getmDefn() {
		return mDefn;
	}

	public void setmDefn(String mDefn) {
		this.mDefn = mDefn;
	}

	public String getmDefnShowName() {
		return mDefnShowName;
	}

	public void setmDefnShowName(String mDefnShowName) {
		this.mDefnShowName = mDefnShowName;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}
}
