/*
 * Holds at most one full-screen view, and videoView being non-null is what makes isVideoFullscreen
 * true. Showing adds the view over the activity's android.R.id.content so it fills it. Hiding
 * removes and forgets it. Each of the two reports to the callback.
 */
package com.tencent.qt.sns.activity.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A WebChromeClientEx that shows a page's full-screen video view over the activity's content and
 * tells the activity when full screen is entered or left.
 */
public class VideoEnabledWebChromeClientEx extends WebChromeClientEx {

    public interface ToggledFullscreenCallback {
        void onFullscreenToggled(boolean enterFullscreen);
    }

    private final ToggledFullscreenCallback toggledFullscreenCallback;
    private View videoView;

    public VideoEnabledWebChromeClientEx(Activity activity, ToggledFullscreenCallback toggledFullscreenCallback) {
        super(activity);
        this.toggledFullscreenCallback = toggledFullscreenCallback;
    }

    public boolean isVideoFullscreen() {
        return videoView != null;
    }

    public void onShowCustomView(View view) {
        // A second show first hides the earlier view. The callback then hears false and then true,
        // and only one view stays attached.
        if (videoView != null) {
            onHideCustomView();
        }
        videoView = view;
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.onFullscreenToggled(true);
        }
    }

    public void onHideCustomView() {
        // Hiding with nothing shown does nothing and does not fire the callback.
        if (videoView == null) {
            return;
        }
        // The view is removed from whatever parent it has now, which may no longer be the content
        // view.
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeView(videoView);
        }
        // Cleared before the callback runs, so isVideoFullscreen already returns false inside it.
        videoView = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.onFullscreenToggled(false);
        }
    }
}
