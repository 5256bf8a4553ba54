/*
 * Turns resume, pause and hidden-state changes into onShowContent and onHideContent calls and
 * keeps the visible flag that isShown returns.
 */
package com.tencent.qtcf.grabzone;

import android.os.Bundle;

import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.component.base.OnVisibilityChangeListener;

/**
 * 描述当前Fragment是否可见
 *
 */
public class VisiSenseFragment extends CFFragment implements OnVisibilityChangeListener {
    private static final String tag = VisiSenseFragment.class.getSimpleName();
    private boolean visible;
    /**
     * True from onCreate until the fragment is hidden, so onResume shows only a fragment that is
     * not hidden; it turns true again when the fragment is unhidden.
     */
    private boolean createdVisible;

    public boolean isShown() {
        return this.visible;
    }

    public void onResume() {
        super.onResume();
        if (createdVisible) {
            TLog.e(this.tag, "onResume:  notifyShow");
            show();
        }
    }

    public void onPause() {
        hide();
        super.onPause();
    }

    public void onHiddenChanged(boolean isHidden) {
        TLog.e(this.tag, "onHiddenChanged: " + isHidden);
        if (isHidden) {
            createdVisible = false;
            hide();
            super.onHiddenChanged(isHidden);
        } else {
            super.onHiddenChanged(isHidden);
            show();
            createdVisible = true;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdVisible = true;
    }

    private void show() {
        TLog.e(this.tag, "onShow");
        // onShowContent runs before visible is set, and hide clears it before onHideContent, so
        // isShown reads false inside both hooks.
        onShowContent();
        this.visible = true;
    }

    private void hide() {
        TLog.e(this.tag, "onHide");
        visible = false;
        onHideContent();
    }

    public void onShowContent() {

    }

    public void onHideContent() {

    }
}
