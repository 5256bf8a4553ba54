/*
 * List adapter for short video rows, built from item styles and able to hand one click listener to
 * every short video style it holds.
 */
package com.tencent.qt.qtl.activity.shortvideo.list.view;

import android.content.Context;

import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.qtl.mvp.ListItemStyle;
import com.tencent.qt.qtl.mvp.StyleListAdapter;

import java.util.List;

public class ShortVideoListAdapter extends StyleListAdapter<ShortVideo> {

    public ShortVideoListAdapter(Context context, Class<? extends ListItemStyle>... styleClasses) {
        super(context, styleClasses);
    }

    public ShortVideoListAdapter(Context mContext, ListItemStyle... styles) {
        super(mContext, styles);
    }

    public ShortVideoListAdapter(Context context, List<? extends ListItemStyle> styles) {
        super(context, styles);
    }

    /**
     * Styles that are not ShortVideoItemStyle are skipped. The listener is applied only to styles
     * already in the list, so a style added later does not receive it; an empty style list does
     * nothing.
     */
    public void setClickListener(VideoViewClickListener clickListener) {
        if (!CollectionUtils.isEmpty(styles)) {
            for (ListItemStyle style : styles) {
                if (style instanceof ShortVideoItemStyle) {
                    ((ShortVideoItemStyle) style).setClickListener(clickListener);
                }
            }
        }
    }

    /**
     * Passes the list straight to setData.
     */
    public void setVideos(List<ShortVideo> shortVideos) {
        setData(shortVideos);
    }

}
