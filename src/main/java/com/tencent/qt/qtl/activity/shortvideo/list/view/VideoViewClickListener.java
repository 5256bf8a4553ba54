package com.tencent.qt.qtl.activity.shortvideo.list.view;

/**
 * Hears the taps on a short-video row. The item style's "next video" tap is onPlayNext, and its
 * "resume" tap plays the row's video again (onVideoViewClick), unless a listener handles them
 * itself.
 */
public interface VideoViewClickListener {

    void onVideoViewClick(ShortVideoItemViewHolder holder);

    void onPlayClick(ShortVideoItemViewHolder holder);

    void onPlayNext(ShortVideoItemViewHolder holder);

    default void onNextVideoClick(ShortVideoItemViewHolder holder) {
        onPlayNext(holder);
    }

    default void onResumeClick(ShortVideoItemViewHolder holder) {
        onVideoViewClick(holder);
    }
}
