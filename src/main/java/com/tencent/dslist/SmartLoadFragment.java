/*
 * A fragment base class that builds its content layout either at once or lazily. parseArgs chooses
 * a strategy from the fast-load flag in the arguments. The direct helper inflates getLayoutResId()
 * inside onCreateView. The stub helper returns a placeholder holding a ViewStub and inflates the
 * real layout into it only once the view exists and the user-visible hint is true. Both paths call
 * initView and then onPostInitView. onDestroyView resets the helper, so a stub-based fragment
 * loads its content again the next time its view is created.
 */
package com.tencent.dslist;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tencent.dslistframework.R;

public abstract class SmartLoadFragment extends DSFragment {

    protected static final String BUNDLE_KEY_FAST_LOAD_FLAG = "fast_load_flag";

    /**
     * The stub strategy stays in effect when the arguments are null or super.parseArgs returns
     * false.
     */
    @NonNull
    private FragmentHelper fragmentHelper = new StubFragmentHelper();

    /**
     * Writes the flag into the given bundle and returns that same bundle, so calls can be chained.
     */
    public static Bundle fillArgs(@NonNull Bundle args, boolean isFastLoad){
        args.putBoolean(BUNDLE_KEY_FAST_LOAD_FLAG, isFastLoad);
        return args;
    }

    @Override
    protected boolean parseArgs(Bundle arguments) {

        boolean result = super.parseArgs(arguments);
        if (result){
            if (arguments != null) {
                boolean isFastLoad = arguments.getBoolean(BUNDLE_KEY_FAST_LOAD_FLAG, false);
                if (isFastLoad) {
                    fragmentHelper = new DirectFragmentHelper();
                } else {
                    fragmentHelper = new StubFragmentHelper();
                }
            }
        }

        return result;
    }

    protected abstract @LayoutRes
    int getLayoutResId();

    protected void initView(View root){

    }

    protected void onPostInitView(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once isDestroyed_() reports true, no view is created.
        if (isDestroyed_()){
            return null;
        }
        return fragmentHelper.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is updated before the helper runs, so the stub helper's getUserVisibleHint()
        // check sees the new value.
        fragmentHelper.setUserVisible(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the stub reference and the loaded flag, so the next onCreateView starts from a
        // fresh placeholder.
        fragmentHelper.release();
    }

    private interface FragmentHelper {

        @NonNull
        View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

        void setUserVisible(boolean isVisibleToUser);

        void release();
    }

    private class DirectFragmentHelper implements FragmentHelper {

        @Override
        @NonNull
        public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Not attached to the container, because the fragment framework adds the returned view
            // itself.
            View contentView = inflater.inflate(getLayoutResId(), container, false);
            initView(contentView);

            onPostInitView();

            return contentView;
        }

        @Override
        public void setUserVisible(boolean isVisibleToUser) {

        }

        @Override
        public void release() {

        }
    }

    private class StubFragmentHelper implements FragmentHelper {

        private View stubView;
        /**
         * Inflating a ViewStub replaces it with the content, so this flag stops a second attempt
         * on a stub that is already gone.
         */
        private boolean contentLoaded;

        @Override
        @NonNull
        public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            stubView = inflater.inflate(R.layout.layout_view_stub, container, false);
            // If the fragment is already visible, the content loads here; otherwise loading waits
            // for setUserVisible(true).
            tryLoadContent();
            return stubView;
        }

        @Override
        public void setUserVisible(boolean isVisibleToUser) {
            tryLoadContent();
        }

        @Override
        public void release() {
            stubView = null;
            contentLoaded = false;
        }

        private void tryLoadContent(){
            // Loads only when all of these hold: not yet loaded, a placeholder exists, the
            // fragment is visible and it is not destroyed.
            if (!contentLoaded && stubView != null && getUserVisibleHint() && !isDestroyed_()) {
                loadContent();
                // The flag is set even when no stub was found, so there is no retry for this view.
                contentLoaded = true;
            }
        }

        private void loadContent(){
            View contentView = inflateViewStub(getLayoutResId());
            if (contentView != null){
                initView(contentView);

                onPostInitView();
            }
        }

        private View inflateViewStub(@LayoutRes int layoutId){
            ViewStub stub = (ViewStub) stubView.findViewById(R.id._view_stub_);
            View newView = null;
            if (stub != null) {
                stub.setLayoutResource(layoutId);
                newView = stub.inflate();
            }

            return newView;
        }
    }
}
