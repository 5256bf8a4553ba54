/*
 * Shows one recommended video's cover in a rounded image view and opens that video's page when the
 * image is tapped. The cover is loaded by loadImage, which setupContent and setRecommendVideo both
 * call, and it does nothing until both the video and the injected view exist. Because of that, the
 * video may be set before or after the views are created. Taps are ignored while no video is set
 * or the fragment has no activity.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.os.Bundle;
import android.view.View;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.ex.loader.RecommendVideoDataLoader;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class AdsVideoFragment extends CFFragment {
    @InjectView(viewId = R.id.imageView)
    private RoundedImageView imageView;

    private RecommendVideoDataLoader.RecommendVideo recommendVideo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hero_video_ads;
    }

    @Override
    protected void onContentViewCreated(View view) {
        // imageView stays null until injection runs, so this must come before the click listener
        // is attached.
        InjectUtil.injectViews(this, view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || recommendVideo == null) {
                    return;
                }
                // The fixed label passed with the video id tells the video page where the launch
                // came from.
                HeroVideoActivity.launchFromVideo(getActivity(), recommendVideo.vid, "轮播推荐");
            }
        });
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        loadImage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the video whose cover is shown and whose page a click opens. Once the views exist the
     * new cover loads at once.
     */
    public void setRecommendVideo(RecommendVideoDataLoader.RecommendVideo recommendVideo) {
        this.recommendVideo = recommendVideo;
        loadImage();
    }

    private void loadImage() {
        // This skips quietly when setRecommendVideo runs before the view is injected; setupContent
        // calls this again later.
        if (recommendVideo == null || imageView == null) {
            return;
        }

        TGPImageLoader.displayImage(recommendVideo.picUrl, imageView, R.drawable.image_default_icon);
    }
}
