/*
 * Carousel header that pages through recommended videos with HeroAdsAdapter, shows a row of
 * indicator dots and advances one page every 5 seconds on the main looper. setData copies the list
 * and rebuilds the whole view, inflating the layout again and making a new adapter, pager
 * listeners and dots. Because the adapter trims the shared videos list to five, the dot count and
 * the index used for taps match the pages. The auto-scroll task reposts itself until
 * stopAutoScroll removes it.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.thread.MainLooper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ChildViewPager;
import com.tencent.qt.sns.datacenter.ex.loader.RecommendVideoDataLoader;

import java.util.ArrayList;
import java.util.List;

public class HeroAdsView extends RelativeLayout {
    ChildViewPager viewPager;
    LinearLayout indicatorLayout;


    Context context;

    HeroAdsAdapter adapter;
    List<RecommendVideoDataLoader.RecommendVideo> videos;

    public HeroAdsView(Context context) {
        super(context);
        adapter = null;
        this.context = context;
        initView();
    }

    /**
     * Copies the given list into this view's own list, then discards all child views and builds
     * them anew from that copy.
     */
    public void setData(List<RecommendVideoDataLoader.RecommendVideo> videos) {
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        }
        this.videos.clear();
        this.videos.addAll(videos);
        removeAllViews();
        initView();
    }

    /**
     * Moves to the next page and wraps to the first after the last: with 5 pages, page 4 goes to
     * 0. It posts itself again after 5000 ms, so it keeps running until removed.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int index = viewPager.getCurrentItem();
            int count = adapter.getCount();

            if (++index >= count) {
                index = 0;
            }

            viewPager.setCurrentItem(index, true);
            MainLooper.getInstance().postDelayed(autoScrollTask, 5000);
        }
    };

    /**
     * Removes only autoScrollTask from MainLooper, leaving other pending callbacks and messages.
     */
    public void stopAutoScroll() {
        MainLooper.getInstance().removeCallbacks(autoScrollTask);
    }

    /**
     * Called from the constructor with no videos yet, which gives an empty pager and no dots, and
     * again from setData after each copy.
     */
    private void initView() {
        inflate(context, R.layout.news_head_layout, this);

        viewPager = (ChildViewPager) findViewById(R.id.vp_image_flip);

        indicatorLayout = (LinearLayout) findViewById(R.id.v_indicator);
        adapter = new HeroAdsAdapter(context);

        viewPager.setAdapter(adapter);

        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch(int index) {
                // index is the pager position, which lines up with videos because the adapter
                // trimmed that same list.
                onVideoClick(videos.get(index));
            }

        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });

        // setVideos shortens videos to five before its size is read for the dots.
        adapter.setVideos(videos);
        if (videos != null) {
            buildIndicators(videos.size());
        }

        // Removing first keeps a single pending task when the view is rebuilt.
        MainLooper.getInstance().removeCallbacks(autoScrollTask);
        MainLooper.getInstance().postDelayed(autoScrollTask, 5000);
    }


    private void onVideoClick(RecommendVideoDataLoader.RecommendVideo recommendVideo) {
        if (recommendVideo != null && context != null) {
            HeroVideoActivity.launchFromVideo(context, recommendVideo.vid, "轮播推荐");
        }
    }

    private ImageView[] indicatorDots;

    /**
     * Builds one dot per page with 2dp side padding and the first one selected; with a single page
     * the dot is made invisible.
     */
    private void buildIndicators(int count) {
        if (indicatorLayout == null) return;

        indicatorLayout.removeAllViews();
        indicatorDots = new ImageView[count];

        for (int i = 0; i < count; i++) {
            ImageView imageview = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            imageview.setLayoutParams(params);
            imageview.setImageResource(R.drawable.ads_circle_normal);
            int paddingPX = DeviceManager.dpToPx(context, 2);
            imageview.setPadding(paddingPX, 0, paddingPX, 0);

            if (count != 1) {
                imageview.setVisibility(View.VISIBLE);
            } else {
                imageview.setVisibility(View.INVISIBLE);
            }
            if (i == 0) {
                imageview.setImageResource(R.drawable.ads_circle_select);
            } else {
                imageview.setImageResource(R.drawable.ads_circle_normal);
            }
            imageview.bringToFront();
            indicatorDots[i] = imageview;
            indicatorLayout.addView(imageview);
        }
    }

    /**
     * Marks the dot at index as selected and every other dot as normal; an index outside the array
     * selects none.
     */
    private void selectIndicator(int index) {
        if (indicatorDots == null) return;

        for (int i = 0; i < indicatorDots.length; i++) {
            if (i == index) {
                indicatorDots[i]
                        .setImageResource(R.drawable.ads_circle_select);
            } else {
                indicatorDots[i]
                        .setImageResource(R.drawable.ads_circle_normal);
            }
        }
    }
}
