/*
 * Support fragment that hosts an MVPBlock and acts as its Delegator, supplying the presenter,
 * model and browser. onCreate runs initArguments and then builds the block. onCreateView inflates
 * getLayoutId() and binds the view to the block. onDestroyView and onDestroy forward to the block.
 * Visibility hints are passed to the block once it exists.
 */
package com.tencent.common.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.base.FragmentEx;

public abstract class MVPFragment<M extends Model, B extends Browser>
        extends FragmentEx
        implements MVPBlock.Delegator<M, B>, Refreshable {

    private MVPBlock<M, B> mvpBlock;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // Subclasses always receive a non-null bundle: an empty one is passed when no arguments
        // were set, and it is not stored on the fragment.
        if (arg == null) arg = new Bundle();
        // initArguments runs before the block is built, so any subclass fields it sets are ready
        // when the Delegator methods are called.
        initArguments(arg, savedInstanceState);
        initBlock();
    }

    private void initBlock() {
        mvpBlock = new MVPBlock<>(this);
        B browser = getCurrentBrowser();
        // A browser that is also a FragmentSoil gets seeds read from the real arguments plus the
        // child fragment manager; the seeds are null when the fragment has no arguments.
        if (browser instanceof FragmentSoil) {
            Bundle arguments = getArguments();
            FragmentSeed[] seeds = FragmentSeed.fromBundle(arguments);
            FragmentSoil soil = (FragmentSoil) browser;
            soil.attachSeeds(getChildFragmentManager(), seeds);
        }

        // Hints that arrived before onCreate were skipped because the block was still null, so the
        // current hint is copied into the block here.
        mvpBlock.setUserVisible(getUserVisibleHint());
    }

    protected void initArguments(@NonNull Bundle args, Bundle savedInstanceState) {

    }

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindView(view);
        return view;
    }

    public B getCurrentBrowser() {
        if (mvpBlock == null) {
            return null;
        }

        return mvpBlock.getBrowser();
    }

    /**
     * Depends on onCreate having run, because mvpBlock is null before then.
     */
    protected void bindView(View v) {
        mvpBlock.bindView(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mvpBlock.destroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mvpBlock.release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // prevent to use before initialization
        if (mvpBlock != null) {
            mvpBlock.setUserVisible(isVisibleToUser);
        }
    }
}
