/*
 * Extends NewsVideo with a list of further videos, null until assigned.
 */
package com.tencent.qt.sns.activity.info.video;

import com.tencent.qt.sns.activity.info.NewsVideo;

import java.util.List;

public class VideoDetail extends NewsVideo {
	public List<NewsVideo> videos = null;
}
