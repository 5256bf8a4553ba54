/*
 * Deprecated subclass of FragmentEx that delays building page content until the fragment is
 * user-visible and its activity is alive. Both onCreateView and setUserVisibleHint try to load.
 * The first try that finds a view, a true hint and a live activity calls onContentLoaded once and
 * activates the fragment. onDestroyView clears the view and the loaded flag, so the next view
 * creation loads again.
 */
package com.tencent.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tencent.common.R;
import com.tencent.common.log.TLog;

/***
 * lazy load fragment
 */
@Deprecated
public abstract class LazyLoadFragment extends FragmentEx  {

    public final String logTag = "lazy_" + getClass().getSimpleName();

    private View contentView;
    private boolean contentLoaded;
    /**
     * Turns true the first time the hint is true and is never reset.
     */
    private boolean userVisibleSeen;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean old = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            userVisibleSeen = true;
        }
        // A page that becomes visible after its view exists loads here rather than in
        // onCreateView.
        loadContentIfNeeded();

        if (contentLoaded) {
            dispatchVisibilityChange(old, isVisibleToUser);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container, savedInstanceState);
        loadContentIfNeeded();
        TLog.info(logTag, "onCreateView is called");
        return contentView;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_stub, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        contentLoaded = false;
    }

    protected View inflateStub(int layoutId) {
        View stub = null;
        // Call this from onContentLoaded, because contentView is null outside the view's lifetime.
        // A stub that was already inflated has left the tree, so a second call returns null.
        ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.content_placeholder_stub);
        if(viewStub != null){
            viewStub.setLayoutResource(layoutId);
            stub = viewStub.inflate();
        }
        return stub;
    }

    private void loadContentIfNeeded() {
        if (!contentLoaded && contentView != null) {
            if (getUserVisibleHint() && !isActivityGone()) {
                TLog.info(logTag, "onLoadContent");

                onContentLoaded(contentView);
                // Passing false as the old state makes a visible hint activate the fragment.
                // contentLoaded is set only after onContentLoaded returns.
                dispatchVisibilityChange(false, getUserVisibleHint());
                contentLoaded = true;
            }
        }
    }

    /**
     * 分发可见性变更信息。
     *
     * @param old     旧的可见性状态
     * @param visible 现在的可见性状态
     */
    private void dispatchVisibilityChange(boolean old, boolean visible) {
        if (old != visible) {
            if (visible) {
                activate();
            } else {
                deactivate();
            }
        }
    }

    protected abstract void onContentLoaded(View contentView);
}
