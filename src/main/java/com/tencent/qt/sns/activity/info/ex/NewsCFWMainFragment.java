/*
 * A view-pager screen for one info channel. It gives the parent a data URL, channel id 3, a title
 * and a tab config asset path. Each bound tab view is padded, given its tab's title and appended
 * to tabViews. The selection listener then enlarges the selected title to 16 and sets the others
 * to 14, and can hide a new tag on one chosen tab.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.tabcfg.TabCfg;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微端专区
 */
public class NewsCFWMainFragment extends CFInfoViewPagerFragment {
    int currentPosition;
    boolean newTagPending;
    List<View> tabViews = new ArrayList<View>();

    @Override
    @NonNull
    protected String getDataUrl() {
        return UrlUtil.resolveUrl("/php_cgi/cfw_news/php/varcache_channels.php");
    }
    @Override
    protected int  getChannelId()
    {
        return 3;
    }

    @Override
    protected String getTitle() {
        return "微端专区";
    }

    @Override
    @NonNull
    protected String getAssetName() {
        return "data/info_tab_cfg/cf_web_info_tab_cfg_default.json";
    }

    @Override
    protected void setTabConfigs(List<TabCfg> tabConfigs) {
        super.setTabConfigs(tabConfigs);
        // The listener is registered each time configs are set; CFTabHelper keeps a single
        // listener, so this replaces any earlier one.
        observeTabSelection(-1);
    }

    @Override
    protected void bindTabView(View view, int position) {
        List<Tab> tabs = getTabs();
        // Positions past the current tab list are not bound or recorded.
        if (position < tabs.size()) {
            TextView tv = (TextView) view.findViewById(R.id.filter_name);
            if (tv != null) {

                int padding = DeviceManager.dpToPx(getContext(), 20);
                view.setPadding(padding, 0, padding, 0);
                bindTabName(tv, tabs.get(position));
                // tabViews indices stand in for tab positions in setTabTextSize and
                // setNewTagVisible, so this relies on views being bound in position order.
                tabViews.add(view);
                // The first tab starts at the selected size, 16.
                if(tabViews.size() > 0 && position == 0)
                    setTabTextSize(16, position);
            }
        }
    }

    private void bindTabName(TextView tv, Tab tab) {
        // Titles come from the InfoTab field or the FragmentTab getter; other tab types leave the
        // text as it is.
        if (tab instanceof InfoTab) {
            InfoTab infoTab = (InfoTab) tab;
            tv.setText(infoTab.title);
        } else if (tab instanceof FragmentTab) {
            FragmentTab fragmentTab = (FragmentTab) tab;
            tv.setText(fragmentTab.getTitle());
        }
    }


    private void observeTabSelection(final int newNoticeIndex) {
        tabHelper.setListener(new CFTabHelper.Listener() {
            @Override
            public void onTabSelected(int index, Tab tab) {
                currentPosition = index;
                // The new tag is hidden once, on the first selection of that tab while a tag is
                // pending.
                if (currentPosition == newNoticeIndex && newTagPending) {
                    setNewTagVisible(false, currentPosition);
                    newTagPending = false;
                }
                // For example, with 3 tab views and index 1 selected, the sizes become 14, 16 and
                // 14.
                for(int i = 0; i < tabViews.size(); i++) {
                    if(i == index)
                        setTabTextSize(16, i);
                    else
                        setTabTextSize(14, i);
                }
            }
        });
    }

    private void setNewTagVisible(boolean visible, int index) {
        // Indices without a recorded view are ignored.
        if (index < tabViews.size()) {
            tabViews.get(index).findViewById(R.id.iv_new_tag).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    private void setTabTextSize(float textSize, int index)
    {
        if (index < tabViews.size())
        {
            View tabView = tabViews.get(index).findViewById(R.id.filter_name);
            // The size is applied only when the title view is a Button, in dip units.
            if(tabView instanceof Button)
                (( Button) tabView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        }
    }
}
