/*
 * Header or footer view that shows nothing until a refresh starts. Its default image is a
 * transparent color and its pull and release hooks do nothing. Only refreshingImpl and resetImpl
 * change what is shown, swapping the image and the progress view in turn.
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
import com.tencent.mvc.R;

@SuppressLint("ViewConstructor")
public class IMLoadingLayout extends CFLoadingLayout {

    public IMLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    protected int getLayoutResId(PullToRefreshBase.Mode mode, TypedArray attrs) {
        return com.tencent.qt.sns.R.layout.im_pull_to_refresh_vertical;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.color.transparent;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {}

    @Override
    protected void onPullImpl(float scaleOfLayout) {}

    @Override
    protected void pullToRefreshImpl() {}

    @Override
    protected void refreshingImpl() {
        // Only an AnimationDrawable is started; any other drawable is left as it is.
        Drawable animation = mHeaderImage.getDrawable();
        if (animation != null && animation instanceof AnimationDrawable) {
            ((AnimationDrawable) animation).start();
        }
        // INVISIBLE keeps the image's layout space while the progress view is shown.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void releaseToRefreshImpl() {}

    @Override
    protected void resetImpl() {
        // Stopping and then rewinding to frame 0 makes the next refresh play the animation from
        // its first frame, not from where it stopped.
        Drawable animation = mHeaderImage.getDrawable();
        if (animation != null && animation instanceof AnimationDrawable) {
            ((AnimationDrawable) animation).stop();
            ((AnimationDrawable) animation).selectDrawable(0);
        }
        // GONE frees the progress view's space again before the image returns.
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderImage.setVisibility(View.VISIBLE);
    }

}
