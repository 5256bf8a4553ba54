/*
 * Fragment base that owns one LifecycleRegistry, created in the constructor and returned by every
 * getLifecycle call, so observers always attach to the same registry.
 */
package com.tencent.qt.base.Lifecycle;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;

import com.tencent.common.base.FragmentEx;

public class LifecycleFragmentExt extends FragmentEx implements LifecycleRegistryOwner{
    private LifecycleRegistry lifecycleRegistry;
    public LifecycleFragmentExt() {
        super();
        this.lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return this.lifecycleRegistry;
    }
}
