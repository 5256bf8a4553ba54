/*
 * Forwards header setup to ToTopGameBaseInfoListFragment unchanged, adding no behavior of its own.
 */
package com.tencent.qt.sns.activity.info.ex;

import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;

public class CFGameBaseInfoListFragment extends ToTopGameBaseInfoListFragment {

    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
    }
}
