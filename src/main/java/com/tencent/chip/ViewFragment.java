/*
 * Fragment whose view comes from its hosting activity. When the activity implements ViewHost,
 * onCreateView delegates to createView with the fragment's container, and onDestroyView calls
 * destroyView after the framework's teardown. With any other activity, the fragment returns no
 * view and skips that call.
 */
package com.tencent.chip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewFragment extends Fragment
{

    public interface ViewHost
    {
        View createView(ViewGroup container);

        void destroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        return activity instanceof ViewHost ? ((ViewHost) activity).createView(container) : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final FragmentActivity activity = getActivity();
        if (activity instanceof ViewHost) {
            ((ViewHost) activity).destroyView();
        }
    }
}
