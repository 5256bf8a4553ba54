package com.tencent.qt.qtl.activity.shortvideo.list;

import com.tencent.qt.qtl.activity.shortvideo.list.model.ShortVideoViewModel;
import com.tencent.qt.qtl.activity.shortvideo.list.view.ShortVideoItemStyle;

import java.io.Serializable;

/**
 * What a short-video list screen is built from: the view model that loads its videos and the
 * item style that draws them. Passed to the screen in its intent.
 */
public class ShortVideoListConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class<? extends ShortVideoViewModel> shortVideoViewModel;
    private final Class<? extends ShortVideoItemStyle> shortVideoItemStyle;

    public ShortVideoListConfig(Class<? extends ShortVideoViewModel> viewModel,
                                Class<? extends ShortVideoItemStyle> itemStyle) {
        this.shortVideoViewModel = viewModel;
        this.shortVideoItemStyle = itemStyle;
    }

    public Class<? extends ShortVideoViewModel> getShortVideoViewModel() {
        return shortVideoViewModel;
    }

    public Class<? extends ShortVideoItemStyle> getShortVideoItemStyle() {
        return shortVideoItemStyle;
    }
}
