/*
 * Manages one tagged progress spinner per page view. showLoading and initView create it on first
 * use inside a ViewGroup page and then show or hide it, while hideLoading only looks it up and
 * never creates one. Null pages, and pages that are not ViewGroups, are ignored.
 */
package com.tencent.qt.sns.activity.info.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows and hides a loading spinner over a page. The spinner is added once to the page's view
 * (when it is a ViewGroup) and found again by its tag.
 */
public class PageHelper {

    private static final String LOADING_TAG = "page_helper_loading";

    public static void initView(View page) {
        View loading = getLoadingView(page);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public static void showLoading(View page) {
        View loading = getLoadingView(page);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            // Moved to the front so the spinner draws over the page's other children.
            loading.bringToFront();
        }
    }

    public static void hideLoading(View page) {
        if (page == null) {
            return;
        }
        View loading = page.findViewWithTag(LOADING_TAG);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the page a background picture.
     */
    public static void setPageBackground(View page, int drawableRes) {
        if (page != null) {
            page.setBackgroundResource(drawableRes);
        }
    }

    private static View getLoadingView(View page) {
        if (page == null) {
            return null;
        }
        View loading = page.findViewWithTag(LOADING_TAG);
        // Only a ViewGroup can hold the new spinner; for any other view null is returned and the
        // callers do nothing.
        if (loading == null && page instanceof ViewGroup) {
            ProgressBar progressBar = new ProgressBar(page.getContext());
            progressBar.setTag(LOADING_TAG);
            ViewGroup.LayoutParams params;
            // In a FrameLayout the spinner is centred; other groups get plain wrap-content params
            // and place it by their own layout rules.
            if (page instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ((ViewGroup) page).addView(progressBar, params);
            loading = progressBar;
        }
        return loading;
    }
}
