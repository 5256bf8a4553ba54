/*
 * Holds the views of one short video row plus the bound position and video, which
 * ShortVideoItemStyle sets on each bind.
 */
package com.tencent.qt.qtl.activity.shortvideo.list.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.uicomponent.BaseViewHolder;

public class ShortVideoItemViewHolder extends BaseViewHolder {
    public View playView;
    /**
     * Stays -1 until the holder is first bound.
     */
    public int position = -1;
    public ImageView cover;
    public TextView title;
    public View commentView;
    public View moreView;
    public View durationView;
    public ShortVideo video;
}
