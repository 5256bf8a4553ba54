/*
 * Shows ad pages that page forward by themselves and opens the ad that is tapped. setAds fills the
 * adapter, shows or hides the view and starts the timer. The autoTurn runnable and scheduleTurn
 * keep one pending turn on the main-thread handler while there are two or more ads. A touch pauses
 * the timer on down and restarts it on up or cancel, and an up close to the down point counts as a
 * tap. release and detaching stop the timer, and after release new ads are ignored.
 */
package com.tencent.qt.sns.activity.info.views;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.tencent.qt.sns.activity.info.NewsAdPageAdapter;
import com.tencent.qt.sns.activity.info.data.NewsAdsInfo;
import com.tencent.qt.sns.activity.info.data.NewsLoader;
import com.tencent.qt.sns.activity.info.data.NewsUtils;

import java.util.List;

/**
 * The ad slides on top of a news list: a pager of the ads that turns by itself every few
 * seconds while not touched. Tapping a slide opens it as a news entry and reports the click.
 */
public class NewsAdsView extends FrameLayout {
    private static final long AUTO_TURN_MS = 5000L;

    private final FragmentActivity activity;
    private final String title;
    private final ViewPager pager;
    private final NewsAdPageAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NewsLoader newsLoader = new NewsLoader();
    private boolean released;

    /**
     * Re-posts itself after each run through scheduleTurn, so a turn follows every five seconds;
     * the modulo wraps the last page back to the first, e.g. page 2 of 3 goes to 0.
     */
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (!released && count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            scheduleTurn();
        }
    };

    public NewsAdsView(FragmentActivity activity, String title) {
        super(activity);
        this.activity = activity;
        this.title = title;
        // 160 dp tall, e.g. 320 px at density 2; AbsListView layout params because the view is
        // meant to be placed in a list view.
        int height = (int) (160 * activity.getResources().getDisplayMetrics().density);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        pager = new ViewPager(activity);
        adapter = new NewsAdPageAdapter(activity);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Stays hidden until setAds gives it at least one ad.
        setVisibility(View.GONE);
    }

    public void setAds(List<NewsAdsInfo> ads) {
        if (released) {
            return;
        }
        adapter.setAds(ads);
        setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        scheduleTurn();
    }

    public void setAdsList(List<NewsAdsInfo> ads) {
        setAds(ads);
    }

    public void release() {
        released = true;
        handler.removeCallbacks(autoTurn);
    }

    private void scheduleTurn() {
        // Dropping any pending turn first keeps at most one queued, so repeated calls do not speed
        // up the paging.
        handler.removeCallbacks(autoTurn);
        if (!released && adapter.getCount() > 1) {
            handler.postDelayed(autoTurn, AUTO_TURN_MS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(autoTurn);
            downX = ev.getX();
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleTurn();
            if (action == MotionEvent.ACTION_UP && isTap(ev)) {
                openCurrentAd();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openCurrentAd() {
        int index = pager.getCurrentItem();
        List<NewsAdsInfo> ads = adapter.getAds();
        if (index >= 0 && index < ads.size()) {
            NewsAdsInfo ad = ads.get(index);
            newsLoader.reportAdsClick(ad);
            NewsUtils.openNews(activity, ad, title, index);
        }
    }

    private float downX;
    private float downY;

    private boolean isTap(MotionEvent up) {
        // A tap is an up within 10 dp of the down point on both axes; a longer move is left to the
        // pager as a drag.
        float slop = 10 * getResources().getDisplayMetrics().density;
        return Math.abs(up.getX() - downX) < slop && Math.abs(up.getY() - downY) < slop;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoTurn);
    }
}
