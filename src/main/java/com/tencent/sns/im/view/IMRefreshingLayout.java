/*
 * Top-of-list refresh view, built by IMPullToRefreshHelper for PULL_FROM_START. Its default image
 * is the loading_anim drawable, and it reacts only when a refresh starts and when it resets.
 * refreshingImpl starts the animation and shows the progress view; resetImpl stops and rewinds it
 * and brings the image back.
 */
package com.tencent.sns.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.CFLoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.qt.sns.R;

@SuppressLint("ViewConstructor")
public class IMRefreshingLayout extends CFLoadingLayout {

    public IMRefreshingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    protected int getLayoutResId(PullToRefreshBase.Mode mode, TypedArray attrs) {
        return R.layout.im_pull_to_refresh_vertical;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.loading_anim;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {}

    @Override
    protected void onPullImpl(float scaleOfLayout) {}

    @Override
    protected void pullToRefreshImpl() {}

    @Override
    protected void refreshingImpl() {
        // The start call is made only when the drawable really is an AnimationDrawable.
        Drawable animation = mHeaderImage.getDrawable();
        if (animation != null && animation instanceof AnimationDrawable) {
            ((AnimationDrawable) animation).start();
        }
        // The image is hidden while it animates, and INVISIBLE keeps its layout space.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void releaseToRefreshImpl() {}

    @Override
    protected void resetImpl() {
        // Rewinding to frame 0 after stop makes every refresh begin at the first frame.
        Drawable animation = mHeaderImage.getDrawable();
        if (animation != null && animation instanceof AnimationDrawable) {
            ((AnimationDrawable) animation).stop();
            ((AnimationDrawable) animation).selectDrawable(0);
        }
        // The progress view is removed from layout with GONE before the image is shown again.
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderImage.setVisibility(View.VISIBLE);
    }

}
