/*
 * Hosts tabbed pages in a ViewPager under an optional title bar. onCreateView inflates the
 * subclass layout and builds the tabs first, through the CFTabHelper that ties indicator, pager
 * and child fragment manager together. It then sets up the title bar only if the root has a
 * nav_bar. Subclasses supply the layout, the tab list, and the tab item layout and binding, which
 * the tab view builder calls back into. Header and left-button heights depend on whether the
 * immersive status bar is supported.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabFragment;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.NavigationLeftButtonView;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.wegame.common.activity.StatusBarHelper;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.List;

public abstract class CFGameBaseInfoViewPagerFragment extends TabFragment {
    protected TitleView titleView;
    protected RelativeLayout headerLayout;
    protected NewsScrollPageIndicator tabIndicator;

    protected ViewPager newsPager;
    protected NavigationLeftButtonView leftButton;
    /**
     * One helper per fragment instance; initTabs attaches it before tabs are set.
     */
    protected CFTabHelper tabHelper = new CFTabHelper();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout id comes from getLayoutId(). Tabs are built before the
        // title so the pager exists even when there is no title bar.
        View rootView = inflater.inflate(getLayoutId(), container, false);

        initTabs(rootView);

        // The title is built only when the root is a ViewGroup containing nav_bar; otherwise
        // titleView stays null and the whole header block below is skipped.
        ViewGroup view = null;
        if (rootView instanceof ViewGroup) {
            view = (ViewGroup) rootView;
            ViewGroup navBar = (ViewGroup) view.findViewById(R.id.nav_bar);

            if (navBar != null) {
                titleView = new TitleView(navBar);
            }
        }

        if (titleView != null && view != null) {
            titleView.hideLeftButton();
            titleView.showStatusBar();
            // This block expects a layout with nav_bar to also contain user_view and header, since
            // both are dereferenced without null checks.
            leftButton = (NavigationLeftButtonView) view.findViewById(R.id.user_view);
            headerLayout = (RelativeLayout) view.findViewById(R.id.header);
            TitleBgUtil.applyDefaultTitleStyle(titleView);

            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            // With an immersive status bar, the header and button heights cover the status bar
            // plus the title. For example, a 24 px status bar and a 48 px title give 72 px. The
            // button is pushed down by the status bar height and indented 5 dp.
            if (StatusBarHelper.isSupportStatusBar()) {//支持沉浸式，需要适配状态栏高度
                params.height = TitleBkgCropHelper.getStatusBarHeight() + TitleBkgCropHelper.getTitleHeight();
                headerLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams leftButtonParams = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
                leftButtonParams.height = TitleBkgCropHelper.getStatusBarHeight() + TitleBkgCropHelper.getTitleHeight();
                leftButtonParams.setMargins(DeviceUtils.dp2px(getContext(), 5), TitleBkgCropHelper.getStatusBarHeight(), 0, 0);
                leftButton.setLayoutParams(leftButtonParams);
            } else {
                // Without immersive support, both heights come from the title_height dimension and
                // the button has no top margin.
                params.height = (int)getResources().getDimension(R.dimen.title_height);;
                headerLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams leftButtonParams = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
                leftButtonParams.height = (int)getResources().getDimension(R.dimen.title_height);
                leftButtonParams.setMargins(DeviceUtils.dp2px(getContext(), 5), 0, 0, 0);
                leftButton.setLayoutParams(leftButtonParams);
            }

            FragmentActivity activity = getActivity() ;
            // The left button is linked to the activity only when the host is MainActivity; under
            // any other host it is left unbound.
            if (activity instanceof MainActivity) {
                leftButton.setActivity((MainActivity) activity);
            }
        }

        return rootView;
    }

    protected abstract void bindTabView(View tabV, int position);

    protected abstract int getTabLayoutId();

    /**
     * Sets a cropped title_bar_bg_new bitmap as the background. Any failure is only logged,
     * leaving the view's background as it was.
     */
    public void setTitleBackground(View view) {
        if (view != null) {
            try {
                view.setBackgroundDrawable(new BitmapDrawable(TitleBkgCropHelper.getCroppedBackground(R.drawable.title_bar_bg_new)));
            } catch (Exception e) {
                TLog.e("CFGameBaseInfoViewPagerFragment", e.getMessage());
            }
        }
    }

    /**
     * Returns early while detached from an activity, leaving tabIndicator and newsPager null. The
     * helper must be attached before setTabs so the tabs have an indicator and pager to populate.
     */
    protected void initTabs(View view) {
        if (getActivity() == null) {
            return;
        }

        tabIndicator = (NewsScrollPageIndicator) view.findViewById(R.id.tab_container_view);
        setTitleBackground(tabIndicator);

        newsPager = (ViewPager) view.findViewById(R.id.news_pager);
        this.tabHelper.attachTo(tabIndicator, newsPager, getChildFragmentManager());

        List<Tab> tabs = getTabs();
        // The builder delegates to the subclass's getTabLayoutId and bindTabView for each tab
        // item.
        tabHelper.setTabs(tabs, new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public int getLayoutId() {
                return CFGameBaseInfoViewPagerFragment.this.getTabLayoutId();
            }

            @Override
            public void bindTab(View tabV, int position) {
                CFGameBaseInfoViewPagerFragment.this.bindTabView(tabV, position);
            }
        });

        // The strip is shown only for two or more tabs; null, empty or single-tab lists hide it.
        // For example, 1 tab gives GONE and 3 tabs give VISIBLE.
        boolean showTabs = tabs != null && tabs.size() >= 2;
        tabIndicator.setVisibility(showTabs ? View.VISIBLE : View.GONE);
    }


    protected abstract List<Tab> getTabs();

    @Override
    protected abstract int getLayoutId();
}
