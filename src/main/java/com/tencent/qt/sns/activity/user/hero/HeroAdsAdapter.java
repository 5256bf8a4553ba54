/*
 * Pager adapter for the recommendation carousel: setVideos keeps up to five videos and each page
 * is a freshly inflated view showing one video's picture. Pages are the views themselves, so
 * isViewFromObject compares by identity and destroyItem removes the view it is handed.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.datacenter.ex.loader.RecommendVideoDataLoader;

import java.util.ArrayList;
import java.util.List;

public class HeroAdsAdapter extends PagerAdapter {
    Context context;
    List<RecommendVideoDataLoader.RecommendVideo> recommendVideos;


    public HeroAdsAdapter(Context context) {
        this.context = context;
        recommendVideos = new ArrayList<>();
    }

    /**
     * Trims the passed list in place, so with 7 videos the caller's list is cut to its first 5 and
     * the pager shows 5 pages; null or empty input leaves no pages.
     */
    public void setVideos(List<RecommendVideoDataLoader.RecommendVideo> videos) {
        recommendVideos.clear();
        if (videos != null && videos.size() != 0) {
            // Keep at most five videos
            if (videos.size() > 5) {
                videos.subList(5, videos.size()).clear();
            }
            recommendVideos.addAll(videos);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recommendVideos != null ? recommendVideos.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for every page, never recycled, and tagged with its position.
        View view = View.inflate(context, R.layout.list_news_ad, null);

        container.addView(view, 0);

        final RecommendVideoDataLoader.RecommendVideo video;
        // Positions past the list get no video, so their image stays as inflated.
        if (position < recommendVideos.size()) {
            video = recommendVideos.get(position);
        } else video = null;

        ImageView iconIV = (ImageView) view.findViewById(R.id.news_icon_iv);
        iconIV.setScaleType(ImageView.ScaleType.FIT_XY);

        if (video != null && !TextUtils.isEmpty(video.picUrl)) {
            ImageLoader.getInstance().displayImage(video.picUrl, iconIV);
        }

        view.setTag(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
