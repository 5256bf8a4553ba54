/*
 * Shows the info feed in a ListView. Clicked items come from the parent view, ready views become
 * list headers, and scrolling can be reset to the top. During list setup it enables nested
 * scrolling on API 21 and later. When the hosting activity provides a floating header, it is
 * attached to the pull-to-refresh wrapper.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.qt.sns.R;

public class GameBaseInfoListFragment extends GameBaseInfoFragment<ListView>
        implements ResetScrollAble {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info_list;
    }

    @Override
    public Object onAdapterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looking up through the parent lets the ListView's header-wrapping adapter account for
        // the added header rows.
        return parent.getItemAtPosition(position);
    }

    @Override
    public void onViewReady(View view) {
        listView.getRefreshableView().addHeaderView(view);
    }

    @Override
    public void resetScroll() {
        // Does nothing before the view exists or before setupListView ran.
        if (getView() == null || listView == null) return;
        ListView listView = GameBaseInfoListFragment.this.listView.getRefreshableView();
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    protected void onSetupListView() {
        // Runs inside the base setupListView, before the adapter is set.
        super.onSetupListView();

        setupFloatingHeader();
    }

    @Override
    protected void setupListView(View content) {
        super.setupListView(content);
        ListView listView = this.listView.getRefreshableView();
        // setNestedScrollingEnabled exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }
    }

    private void setupFloatingHeader() {
        // Applies only when the activity implements FloatingHeaderHost and the pull-to-refresh
        // wrapper itself is a FloatingHeaderScrollView.
        if (getActivity() instanceof FloatingHeaderHost) {
            FloatingHeaderHost floatingHeaderHost = (FloatingHeaderHost) getActivity();
            if (listView instanceof FloatingHeaderScrollView) {
                ((FloatingHeaderScrollView) listView).setupFloatHeader(floatingHeaderHost.getFloatingHeader((FloatingHeaderScrollView) listView, null));
            }
        }
    }
}
