/*
 * List variant with the same fading back-to-top cursor that also ties short-video playback to
 * visibility and scrolling. onMtaStart marks the fragment visible and asks ShortVideoHelper to
 * update playback; onMtaStop marks it hidden and stops all videos. Tab switches route into those
 * two hooks. The scroll listener records the scroll state and updates playback only once scrolling
 * goes idle. It is registered through scrollManager, created in onSetupHeader, so setupListView
 * relies on that hook having run first.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.SimpleLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ShortVideoHelper;
import com.tencent.qt.sns.zone.ZoneManager;

public class ToTopGameBaseInfoListFragment extends GameBaseInfoListFragment implements ZoneManager.TabSwitchListener {

    private ImageView cursorView;
    private int scrollState;
    /**
     * Set true in onMtaStart and false in onMtaStop; exposed through isVisibleToUser.
     */
    private boolean visibleToUser;

    protected ListViewOnScrollListenerManager scrollManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info_list_to_top;
    }

    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
        scrollManager = new ListViewOnScrollListenerManager(listView.getRefreshableView());
    }

    @Override
    protected void setupListView(View view) {
        super.setupListView(view);
        cursorView = (ImageView) view.findViewById(R.id.iv_cursor);
        if (cursorView != null) {
            cursorView.setVisibility(View.VISIBLE);
            AndroidNewApi.setAlphaCompat(cursorView, 0);
            cursorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls with animation, unlike the grid variant's instant setSelection.
                    listView.getRefreshableView().smoothScrollToPosition(0);
                }
            });
        }
        LoadingLayout footerLayout = listView.getFooterLayout();
        // Only a SimpleLoadingLayout footer has its progress bar's indeterminate drawable cleared;
        // other footers are left as they are.
        if (footerLayout instanceof SimpleLoadingLayout) {
            ProgressBar progressbar = (ProgressBar) ((SimpleLoadingLayout) footerLayout).findViewById(R.id.pull_to_refresh_progress);
            progressbar.setIndeterminateDrawable(null);
        }
        scrollManager.addOnScrollListener(scrollListener);
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private float threshold = 10f;
        private float range = 5f;
        private float alpha = 0;

        private boolean shown = true;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ToTopGameBaseInfoListFragment.this.scrollState = scrollState;
            // Playback is recalculated only when the list comes to rest, not on each scroll or
            // fling frame.
            if (scrollState == SCROLL_STATE_IDLE) {
                ShortVideoHelper.updatePlayback(ToTopGameBaseInfoListFragment.this);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollState != SCROLL_STATE_FLING) {
            }
            // Same ramp as the grid variant: first visible 12 gives 0.4 and 15 or more gives 1.
            // Below 10 it falls back, 8 giving 0.6 and 5 giving 0.
            if (firstVisibleItem >= threshold) {
                if (alpha != 1) {
                    alpha = (firstVisibleItem - threshold) / range;
                    if (alpha > 1) {
                        alpha = 1;
                    }
                    AndroidNewApi.setAlphaCompat(cursorView, alpha);
                }
            } else {
                if (alpha != 0) {
                    alpha = 1 - (threshold - firstVisibleItem) / range;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    AndroidNewApi.setAlphaCompat(cursorView, alpha);
                }
            }
            // shown starts true, so the first callback with alpha 0 hides the cursor.
            if (alpha == 0 && shown) {
                cursorView.setVisibility(View.GONE);
                shown = false;
            } else if (!shown && alpha > 0) {
                cursorView.setVisibility(View.VISIBLE);
                shown = true;
            }
        }
    };


    public boolean isVisibleToUser() {
        return visibleToUser;
    }


    @Override
    protected void onMtaStart() {
        super.onMtaStart();
        visibleToUser = true;
        TLog.debug(logTag + "alex", "onVisible:" + getClass().getSimpleName());
        ShortVideoHelper.updatePlayback(this);
    }

    @Override
    protected void onMtaStop() {
        super.onMtaStop();
        visibleToUser = false;
        TLog.debug(logTag + "alex", "onInVisible:" + getClass().getSimpleName());
        ShortVideoHelper.stopAllVideos(this);
    }

    public ListView getListView() {
        // Null until listView has been created.
        return listView == null ? null : listView.getRefreshableView();
    }

    @Override
    public void onTabBegin(Activity preActivity) {
        TLog.debug(logTag, "onSwitchIn");
        onMtaStart();
    }

    @Override
    public void onTabEnd(Activity nextActivity) {
        TLog.debug(logTag, "onSwitchOut");
        onMtaStop();
    }
}
