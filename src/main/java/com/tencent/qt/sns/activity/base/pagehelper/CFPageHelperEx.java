/*
 * Switches a page region between a loading state and an empty or error state. The constructor
 * fills the annotated child views from the given view. show displays the loading container and
 * starts its frame animation. showEmptyState hides the loading container, stops and rewinds the
 * animation, and asks the EmptyDataProvider for the hint and an optional labelled action for a
 * result code, which it passes to the EmptyStateView as one Data.
 */
package com.tencent.qt.sns.activity.base.pagehelper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyStateView;

public class CFPageHelperEx implements PageHelperEx {
    protected final Context context;
    protected final View view;
    /**
     * When true, hide, show and showEmptyState never change the root view's visibility, leaving
     * that to the host.
     */
    protected final boolean embedded;
    protected final EmptyDataProvider dataProvider;

    @InjectView(id = R.id.empty_state_view)
    protected EmptyStateView emptyStateView;
    @InjectView(id = R.id.loading_state_container_view)
    protected ViewGroup loadingContainer;
    @InjectView(id = R.id.loading_anim_view)
    protected ImageView loadingAnimView;

    public CFPageHelperEx(Context context, View view, boolean embedded, EmptyDataProvider dataProvider){
        this.context = context;
        this.view = view;
        this.embedded = embedded;
        this.dataProvider = dataProvider;
        // Must run here because every other method dereferences the injected fields.
        InjectUtil.inject(this, view);
    }

    public CFPageHelperEx(Context context, View view, EmptyDataProvider dataProvider) {
        this(context, view, false, dataProvider);
    }

    /**
     * In embedded mode this does nothing at all.
     */
    public void hide(){
        if (!embedded){
            this.view.setVisibility(View.GONE);
        }
    }

    public void show(){
        if (!embedded){
            this.view.setVisibility(View.VISIBLE);
        }

        // The empty state is hidden first so only the loading state is on screen.
        this.emptyStateView.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.VISIBLE);
        this.startLoadingAnimation();
    }

    /**
     * Only an AnimationDrawable is started; any other drawable stays static.
     */
    protected void startLoadingAnimation(){
        Drawable drawable = this.loadingAnimView.getDrawable();
        if (drawable instanceof AnimationDrawable){
            ((AnimationDrawable) drawable).start();
        }
    }

    public void showEmptyState(int code, String message){
        if (!this.embedded){
            this.view.setVisibility(View.VISIBLE);
        }

        this.loadingContainer.setVisibility(View.GONE);

        stopLoadingAnimation();

        this.emptyStateView.setVisibility(View.VISIBLE);
        EmptyStateView.Data.Builder builder = new EmptyStateView.Data.Builder();

        builder.setHint(this.dataProvider.getMessage(code, message));

        // A null action leaves the builder's empty text and null listener, so hasAction is false
        // and the button is hidden.
        final Pair<CharSequence, Runnable> action = this.dataProvider.getAction(code, message);
        if (action != null){
            // With a null runnable the button still shows, because the wrapping listener is not
            // null, but a click does nothing.
            builder.setActionText(action.first).setActionListener(new SafeClickListener(){
                @Override
                protected void onClicked(View v) {
                    if (action.second != null) {
                        action.second.run();
                    }
                }
            });
        }

        this.emptyStateView.setData(builder.build());

    }

    protected void stopLoadingAnimation(){
        Drawable drawable = this.loadingAnimView.getDrawable();
        if (drawable instanceof AnimationDrawable){
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).selectDrawable(0);
        }
    }

}
