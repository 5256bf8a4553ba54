/*
 * Hosts the grab-zone screen. Showing its content starts a ZoneController and turns off
 * FixableViewPager paging, and hiding it turns paging back on and stops the controller.
 */
package com.tencent.qt.sns.activity.main;

import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.component.views.FixableViewPager;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.grabzone.VisiSenseFragment;
import com.tencent.qtcf.grabzone.ZoneController;

public class GrabZoneFragment extends VisiSenseFragment {
    private ZoneController zoneController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grabzonemain;
    }

    @Override
    public void onShowContent() {
        // The controller exists only after onContentViewCreated, so show and hide calls that come
        // earlier skip it.
        if (zoneController != null) {
            zoneController.start();
        }
        // Paging is switched on the class rather than on one pager instance, and onHideContent
        // switches it back.
        FixableViewPager.setAllowPaging(false);
    }

    @Override
    public void onHideContent() {
        FixableViewPager.setAllowPaging(true);
        if (zoneController != null) {
            zoneController.stop();
        }
    }

    @Override
    protected void onContentViewCreated(View view) {
        TLog.i("CfGrabZoneFragment", "onCreate");

        zoneController = ZoneController.newInstance();
        zoneController.attach(getActivity(), view);
    }

}
