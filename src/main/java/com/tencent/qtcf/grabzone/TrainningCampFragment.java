/*
 * Fragment that inflates the grabzone_mission_collectclip layout and leaves every
 * VisiSenseFragment visibility hook empty, so showing and hiding trigger no extra work.
 */
package com.tencent.qtcf.grabzone;

import android.view.View;

import com.tencent.qt.sns.R;

public class TrainningCampFragment extends VisiSenseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.grabzone_mission_collectclip;
    }

    @Override
    protected void onContentViewCreated(View contentView) {

    }

    @Override
    public void onShowContent() {

    }

    @Override
    public void onHideContent() {

    }
}
