/*
 * Abstract base fragment that implements the zone tab-switch listener with empty onTabBegin and
 * onTabEnd bodies, so subclasses may override either one.
 */
package com.tencent.qt.sns.discover;

import android.app.Activity;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.zone.ZoneManager;

public abstract class BaseDiscoverFragment extends CFFragment implements ZoneManager.TabSwitchListener {
    @Override
    public void onTabBegin(Activity activity) {
    }

    @Override
    public void onTabEnd(Activity activity) {
    }
}
