package com.tencent.qt.sns.activity.info;

import android.view.View;
import android.widget.ListView;

import com.tencent.qt.sns.activity.info.ex.framework.ShortVideoInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;

/**
 * Inline playback of the short videos in a news list: while the list is shown, the first short
 * video whose row is wholly on screen plays and every other one on screen is reset; when the
 * list is hidden, all of them stop.
 */
public class ShortVideoHelper {

    public static void updatePlayback(ToTopGameBaseInfoListFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (!fragment.isVisibleToUser()) {
            stopAllVideos(fragment);
            return;
        }
        ListView listView = fragment.getListView();
        if (listView == null) {
            return;
        }
        ShortVideoInfoItem toPlay = null;
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            Object item = listView.getItemAtPosition(first + i);
            if (!(item instanceof ShortVideoInfoItem)) {
                continue;
            }
            ShortVideoInfoItem videoItem = (ShortVideoInfoItem) item;
            View row = listView.getChildAt(i);
            boolean wholeRowShown = row != null && row.getTop() >= 0 && row.getBottom() <= listView.getHeight();
            if (toPlay == null && wholeRowShown) {
                toPlay = videoItem;
            } else {
                videoItem.reset();
            }
        }
        if (toPlay != null) {
            toPlay.play();
        }
    }

    public static void stopAllVideos(ToTopGameBaseInfoListFragment fragment) {
        if (fragment == null) {
            return;
        }
        ListView listView = fragment.getListView();
        if (listView == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            Object item = listView.getItemAtPosition(first + i);
            if (item instanceof ShortVideoInfoItem) {
                ((ShortVideoInfoItem) item).reset();
            }
        }
    }
}
