/*
 * Framework (non-support) fragment that hosts an MVPBlock the same way MVPFragment does, with two
 * differences. It keeps its own copy of the visibility hint, which starts as true. It can also
 * register itself on the default EventBus: registration happens in onCreate, after the block is
 * built, when the "enableEventBus" argument is true. onDestroy unregisters only if registration
 * took place.
 */
package com.tencent.common.mvp;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public abstract class MVPFragment2<M extends Model, B extends Browser>
        extends Fragment
        implements MVPBlock.Delegator<M, B>, Refreshable {

    private MVPBlock<M, B> mvpBlock;

    private boolean destroyed;
    private boolean eventBusRegistered;

    /**
     * Records hints that arrive before onCreate so that initBlock can apply them; the default is
     * visible.
     */
    private boolean userVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg == null) arg = new Bundle();
        initArguments(arg, savedInstanceState);
        initBlock();

        if (isEventBusEnabled()) {
            registerEventBus();
        }
    }

    /**
     * Subclasses may override this. The default reads the "enableEventBus" argument and returns
     * false when there are no arguments.
     */
    protected boolean isEventBusEnabled() {
        Bundle arg = getArguments();
        return arg != null && arg.getBoolean("enableEventBus", false);
    }

    private void initBlock() {
        mvpBlock = new MVPBlock<>(this);
        mvpBlock.setUserVisible(userVisible);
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
        // Set before super.onDestroy, so the flag is already true during the superclass teardown.
        destroyed = true;
        super.onDestroy();
        mvpBlock.release();

        // The flag limits unregistering to a fragment that actually registered in onCreate.
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the null check, so a hint given before onCreate still reaches the block
        // through initBlock.
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // prevent to use before initialization
        if (mvpBlock != null) {
            mvpBlock.setUserVisible(isVisibleToUser);
        }
    }

    /**
     * The flag makes repeated calls register only once.
     */
    private void registerEventBus() {
        if (!eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

}
