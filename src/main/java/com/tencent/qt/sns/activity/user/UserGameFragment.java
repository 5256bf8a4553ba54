/*
 * Base for the pages of UserGameDataView, holding the view that owns the page and the show and
 * hide hooks it calls.
 */
package com.tencent.qt.sns.activity.user;

import com.tencent.component.base.CFFragment;

public abstract class UserGameFragment extends CFFragment {
    public UserGameDataView dataView;

    public void setDataView(UserGameDataView dataView) {
        this.dataView = dataView;
    }

    protected abstract void onShow();

    public abstract int getTabTitleRes();

    public void onHide() {
    }
}
