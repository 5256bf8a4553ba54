/*
 * Fragment base that parses its arguments in onCreate and tracks when it is both resumed and
 * visible to the user. It reports each start and end of that visibility to a listener class set
 * globally. The trackBegin flag pairs each begin with at most one end, whether the end comes from
 * pausing or from the visibility hint turning false. On detach it clears the private child
 * fragment manager, and isDestroyed_ combines its own destroy flag with the host activity's state.
 */
package com.tencent.dslist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.lang.reflect.Field;

public class DSFragment extends Fragment implements FragmentVisibleChangeListener {

    /**
     * Shared across all instances. While it is null, visibility events are dropped.
     */
    private static Class<? extends FragmentVisibleChangeListener> visibleChangeListenerClazz;

    protected final String TAG = getClass().getSimpleName();
    private boolean trackBegin;
    private boolean destroyed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is only logged: creation continues even when parsing fails, so subclasses
        // must cope with unset fields.
        boolean done = parseArgs(getArguments());
        Log.i(TAG, String.format("[onCreate] parseArgs=%s", done));
    }

    protected boolean parseArgs(Bundle args) {
        return true;
    }

    public static void setVisibleChangeListenerClazz(Class<? extends FragmentVisibleChangeListener> visibleChangeListenerClazz) {
        DSFragment.visibleChangeListenerClazz = visibleChangeListenerClazz;
    }

    private static FragmentVisibleChangeListener buildVisibleChangeListener() {
        try {
            // A fresh listener is made for each event through its no-arg constructor. Construction
            // errors are printed and treated as no listener.
            return visibleChangeListenerClazz != null ? visibleChangeListenerClazz.newInstance() : null;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A hint set before the fragment resumes does not start tracking. onResume starts it
            // later if the hint is still true.
            if (this.isResumed()) {
                this.onTrackBegin();
            }
        } else {
            onTrackEnd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onTrackEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onTrackBegin();
        }
    }

    private void onTrackBegin() {
        // Guards against double reporting: if the fragment is resumed and visible, a second
        // setUserVisibleHint(true) is ignored.
        if (!trackBegin) {
            trackBegin = true;
            onVisibleBegin(this);
        }
    }

    private void onTrackEnd() {
        if (trackBegin) {
            trackBegin = false;
            onVisibleEnd(this);
        }
    }

    @Override
    public void onVisibleBegin(@NonNull Fragment fragment) {
        FragmentVisibleChangeListener listener = buildVisibleChangeListener();
        if (listener != null) {
            listener.onVisibleBegin(fragment);
        }
    }

    @Override
    public void onVisibleEnd(@NonNull Fragment fragment) {
        FragmentVisibleChangeListener listener = buildVisibleChangeListener();
        if (listener != null) {
            listener.onVisibleEnd(fragment);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fixInnerCrash();
    }

    // resets the private child fragment manager through reflection once detached
    private void fixInnerCrash() {
        try {
            // Any failure, such as a missing field, is printed, and the detach carries on.
            Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * True once onDestroy has run, or while there is no host activity or it is finishing. False
     * only for a live fragment on a running activity.
     */
    public boolean isDestroyed_() {
        boolean result = true;
        if (!destroyed) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                result = false;
            }
        }
        return result;
    }
}
