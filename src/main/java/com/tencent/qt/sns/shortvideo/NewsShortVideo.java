/*
 * A ShortVideo whose comment app id is the current tab id from ZoneManager, read on each call.
 */
package com.tencent.qt.sns.shortvideo;

import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.sns.zone.ZoneManager;

public class NewsShortVideo extends ShortVideo{
    @Override
    public int getNewsCommentAppId() {
        return ZoneManager.getCurrentTabId();
    }
}
