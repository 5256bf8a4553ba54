package com.tencent.qt.sns.activity.info.video;

import com.tencent.qt.sns.activity.info.NewsVideo;

/**
 * Posted through the NotificationCenter when the small player leaves full screen; carries the
 * video it shows (null before one is set).
 */
public class VideoEvent {
	public NewsVideo video;
}
