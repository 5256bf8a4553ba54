/*
 * Base fragment that fixes the page lifecycle order. onCreate passes the arguments bundle to
 * handleArguments. onCreateView then inflates the subclass layout, calls initViews on it and,
 * unless autoLoad is turned off, calls loadData. Subclasses supply the layout id and both hooks.
 */
package com.tencent.wegame.quickpage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.wegame.common.fragment.FragmentEx;

abstract public class QuickPageFragment extends FragmentEx {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Checked only in onCreateView, so a subclass must set it to false before its view is created
     * to stop the automatic loadData call.
     */
    protected boolean autoLoad = true;

    abstract protected int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing arguments bundle is replaced by an empty one, so handleArguments never
        // receives null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        handleArguments(bundle, savedInstanceState);
    }

    protected void handleArguments(@NonNull Bundle bundle, Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);

        if (autoLoad) {
            loadData();
        }

        return view;
    }

    /**
     * Runs the action on the UI thread of the hosting activity; dropped once the fragment is
     * detached.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    abstract protected void loadData();

    abstract protected void initViews(View view);
}
