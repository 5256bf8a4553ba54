/*
 * Carries a medal's image address, description and jump target as three plain strings. Its setters
 * and getters store and return values unchanged, with no null checks, and being Serializable lets
 * a whole instance go through Java serialization.
 */
package com.tencent.qt.qtl.activity.info.comment;

import com.tencent.common.model.NonProguard;

import java.io.Serializable;

/**
 * 可序列化的勋章信息
 */
public class SerializableMedalInfo implements NonProguard, Serializable {
	// 图片url
	private String medalUrl;
	// 勋章描述
	private String desc;
	// 跳转url
	private String intent;

	public String getMedalUrl() {
		return medalUrl;
	}

	public void setMedalUrl(String medalUrl) {
		this.medalUrl = medalUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}
}
