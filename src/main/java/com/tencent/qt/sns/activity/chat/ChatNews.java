/*
 * Plain data holder for a chat news entry with a title, summary, image URL, unread count and type.
 * It does no validation: strings stay null and ints stay 0 until set.
 */
package com.tencent.qt.sns.activity.chat;

public class ChatNews {
	private String title;

	private String summary;

	private String imageUrl;

	private int unreadCount;

	private int newsType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

}
