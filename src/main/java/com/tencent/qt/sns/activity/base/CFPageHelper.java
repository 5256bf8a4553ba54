/*
 * Switches a page between a loading state and an empty state, using views injected by id from the
 * container given to the constructor. showLoading hides the empty view, shows the loading
 * container and starts its frame animation. The empty-state methods turn a result code into hint
 * and action text, optionally attach a retry listener, and then hide loading. They also stop the
 * animation and reset it to its first frame.
 */
package com.tencent.qt.sns.activity.base;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;

public class CFPageHelper implements CFItemListFragment.PageHelper {

    @InjectView(R.id.empty_state_view)
    protected EmptyStateView emptyStateView;

    @InjectView(R.id.loading_state_container_view)
    protected ViewGroup loadingContainer;

    @InjectView(R.id.loading_anim_view)
    protected ImageView loadingAnim;

    protected final View rootView;

    public CFPageHelper(View container) {
        this.rootView = container;
        // All three annotated views must be present in the container, because the show methods use
        // them without null checks.
        InjectUtil.inject(this, container);
    }

    @Override
    public void showLoading() {
        emptyStateView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        Drawable drawable = loadingAnim.getDrawable();
        // The animation runs only if the loading image's drawable is an AnimationDrawable; any
        // other drawable is just shown static.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public void showEmptyStateWithAction(int resultCode, String wordingToast, View.OnClickListener retryAction) {
        EmptyStateView.Data data = buildEmptyData(resultCode, wordingToast);
        // Copies the built wording into a new builder so the retry listener can be added without
        // changing the mapping in buildEmptyData.
        showEmptyStateData(new EmptyStateView.Data.Builder(data).setActionListener(retryAction).build());
    }

    public void showEmptyStateWithoutAction(int resultCode, String wordingToast) {
        // Uses the same wording as showEmptyStateWithAction but attaches no action listener.
        EmptyStateView.Data data = buildEmptyData(resultCode, wordingToast);
        showEmptyStateData(new EmptyStateView.Data.Builder(data).build());
    }

    /**
     * Maps the result code to wording. -5 gives a weak-network hint with retry text, and 0 gives a
     * no-data hint with no action text. Any other code, negative or positive, gives a load-failure
     * hint with retry text.
     */
    protected EmptyStateView.Data buildEmptyData(int resultCode, String wordingToast) {
        EmptyStateView.Data data;
        switch (resultCode) {
            case -5:
                data = new EmptyStateView.Data.Builder()
                        .setHint("您的网络不太给力")
                        .setActionText("重试")
                        .build();
                break;
            case 0:
                data = new EmptyStateView.Data.Builder()
                        .setHint("暂无数据，敬请期待")
                        .build();
                break;
            default:
                data = new EmptyStateView.Data.Builder()
                        .setHint("内容加载失败")
                        .setActionText("重试")
                        .build();
                break;
        }
        return data;
    }

    protected void showEmptyStateData(EmptyStateView.Data data) {
        loadingContainer.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateView.setData(data);
        // Stopping and selecting frame 0 leaves the animation at its start, so the next
        // showLoading begins from the first frame.
        Drawable drawable = loadingAnim.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).selectDrawable(0);
        }
    }
}
