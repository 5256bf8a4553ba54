/*
 * Tab fragment that defers building its real content until it has a view and is visible to the
 * user, then turns later visibility changes into activate and deactivate calls. onCreateView
 * returns a placeholder root holding a ViewStub. tryLoadContent is called from both onCreateView
 * and setUserVisibleHint and runs onLoadContent once per view lifetime. Tab index calls go to a
 * TabIndexImpl.
 */
package com.tencent.component.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tencent.common.log.TLog;
import com.tencent.mvc.R;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndexImpl;

public abstract class CFLazyTabFragment extends CFFragment implements TabIndex {
    protected TabIndex tabIndex = new TabIndexImpl();

    @Override
    public int getIndex() {
        return tabIndex.getIndex();
    }

    @Override
    public void setIndex(int index) {
        tabIndex.setIndex(index);
    }

    private View rootView;
    /**
     * Set once onLoadContent has run. It is cleared in onDestroyView so a recreated view loads
     * again.
     */
    private boolean contentLoaded;
    private boolean hasBeenVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean old = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
        // Captured before tryLoadContent because the call that loads content already fires
        // activate there. So a change is forwarded only if content existed beforehand. Example:
        // becoming visible after an earlier load calls activate once; becoming hidden calls
        // deactivate.
        boolean wasLoaded = contentLoaded;
        tryLoadContent();

        if (wasLoaded) {
            handleUserVisibilityChange(old, isVisibleToUser);
        }
    }

    /**
     * Final so every subclass goes through createContentView and the lazy load. Override
     * createContentView to change the root.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        tryLoadContent();

        TLog.i(instanceTag, "onCreateView is called");
        return rootView;
    }

    /**
     * The default root must contain the content_placeholder_stub ViewStub that inflateContentStub
     * looks up.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.view_stub, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        contentLoaded = false;
    }


    /**
     * Returns null when the stub is gone, as after an earlier inflate, since an inflated ViewStub
     * removes itself from the hierarchy. Must be called while rootView is set, for example from
     * onLoadContent.
     */
    protected View inflateContentStub(int id) {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.content_placeholder_stub);
        if (stub == null) {
            return null;
        }
        stub.setLayoutResource(id);
        return stub.inflate();
    }

    /**
     * 尝试加载内容
     */
    private void tryLoadContent() {
        // Needs an unloaded view, a true user-visible hint, and isActivityGone() false; otherwise
        // it waits for the next call.
        if (!contentLoaded && rootView != null && getUserVisibleHint() && !isActivityGone()) {
            TLog.i(instanceTag, "onLoadContent");
            onLoadContent(rootView);
            // The first load counts as a hidden-to-visible change, since the hint is true here, so
            // activate runs once content exists.
            handleUserVisibilityChange(false, true);
            contentLoaded = true;
        }
    }

    private void handleUserVisibilityChange(boolean old, boolean isVisibleToUser) {
        if (old != isVisibleToUser) {
            if (isVisibleToUser)
                activate();
            else
                deactivate();
        }
    }

    /**
     * 加载具体的内容
     *
     * @param view 根组件
     */
    protected abstract void onLoadContent(View view);
}
