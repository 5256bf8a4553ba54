/*
 * Switches a list row between three overlay views: the loaded cover image, a default image and a
 * play-icon layer. The holder calls showVideo, showPlayIcon or hideAll depending on play state.
 * The image-load listener then calls showImage to swap the default image for the cover. All views
 * are looked up once from the row's root view.
 */
package com.tencent.qt.sns.shortvideo;

import android.view.View;
import android.widget.ImageView;

import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.qtl.ui.UiUtil;
import com.tencent.qt.sns.R;

public class CFVideoImgHepler {
    protected final View itemView;
    public ImageView videoImage;
    public View defaultImage;
    public View playIconLayout;
    public CFVideoImgHepler(View itemView){
        this.itemView = itemView;
        videoImage = (ImageView) itemView.findViewById(R.id.video_img);
        defaultImage = itemView.findViewById(R.id.video_defalut_img);
        playIconLayout = itemView.findViewById(R.id.play_icon_layout);
    }

    /**
     * 展示整好默认图的view
     */
    public void showVideo(String videoUrl, final View.OnClickListener clickListener, ImageLoadingListener imageListener){
        // The cover stays hidden while it loads and the default image shows in its place;
        // showImage swaps them later.
        videoImage.setVisibility(View.INVISIBLE);
        defaultImage.setVisibility(View.VISIBLE);
        // cf_big_logo is passed to the loader as the drawable for the load.
        UiUtil.displayImage(videoImage, videoUrl, R.drawable.cf_big_logo, imageListener);
        // The wrapper lets a null click listener be passed; the tap is then ignored.
        playIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });
        playIconLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 展示播放图标，背景透明
     */
    public void showPlayIcon(final View.OnClickListener clickListener){
        // Both images are hidden, so only the play icon shows over the row.
        videoImage.setVisibility(View.INVISIBLE);
        defaultImage.setVisibility(View.INVISIBLE);
        playIconLayout.setVisibility(View.VISIBLE);
        playIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(v);
                }
                // The icon hides itself after a tap even when no listener was given.
                playIconLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /*
    * 全部隐藏
    * */
    public void hideAll(){
        videoImage.setVisibility(View.INVISIBLE);
        defaultImage.setVisibility(View.INVISIBLE);
        playIconLayout.setVisibility(View.INVISIBLE);
        // Dropping the listener stops taps on the hidden layer from replaying an earlier play or
        // resume action.
        playIconLayout.setOnClickListener(null);
    }

    /**
     * @param defalutImg true 显示封面图片
     *                   false 显示默认图
     */
    public void showImage(boolean defalutImg){
        // true shows the loaded cover and hides the default image; false does the opposite.
        if(defalutImg){
            videoImage.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.INVISIBLE);
        }else{
            videoImage.setVisibility(View.INVISIBLE);
            defaultImage.setVisibility(View.VISIBLE);
        }
    }
}
