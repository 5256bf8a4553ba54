/*
 * Entry fragment for the PC news zone, supplying the data URL, channel id 1, title and default
 * tab-config asset to CFInfoViewPagerFragment. Once the tab configs arrive, it finds the campaign
 * tab and installs a listener that shows the selected tab's title at 16dp and the others at 14dp.
 * It also subscribes to NewActivityEvent, so a new badge appears on the campaign tab while another
 * tab is selected and is cleared when the campaign tab is opened. The subscription is dropped in
 * onDestroyView, and the title bar gains a search icon.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.activity.info.NewActivityEvent;
import com.tencent.qt.sns.activity.info.NewsSearchActivity;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.tabcfg.PCCampaignTabCfg;
import com.tencent.qt.sns.activity.info.ex.tabcfg.TabCfg;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 端游资讯总入口
 */
public class NewsMainFragment extends CFInfoViewPagerFragment {

    /**
     * Kept so onDestroyView can unsubscribe exactly this subscriber.
     */
    private Subscriber<NewActivityEvent> activitySubscriber;

    @NonNull
    @Override
    protected String getDataUrl() {
        return UrlUtil.resolveUrl("/php_cgi/cf_news/php/varcache_channels.php");
    }

    @Override
    protected int getChannelId() {
        // Channel 1 also makes checkNewActivity read the "news" array of the response.
        return 1;
    }

    @Override
    protected String getTitle() {
        return "端游专区";
    }

    @NonNull
    @Override
    protected String getAssetName() {
        return "data/info_tab_cfg/cf_pc_info_tab_cfg_default.json";
    }

    @Override
    protected void setTabConfigs(List<TabCfg> tabs) {
        super.setTabConfigs(tabs);

        // Stays -1 when no PCCampaignTabCfg is present; then the listener never matches and
        // setNewTagVisible ignores the index.
        int pcCampaignIndex = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) instanceof PCCampaignTabCfg) {
                pcCampaignIndex = i;
                break;
            }
        }
        setupTabListener(pcCampaignIndex);
        final int campaignIndex = pcCampaignIndex;
        // An event shows the badge and sets pendingRefresh only while another tab is selected; the
        // tab listener clears both when the campaign tab is chosen.
        NotificationCenter.getInstance().subscribe(NewActivityEvent.class, activitySubscriber = new Subscriber<NewActivityEvent>() {
            @Override
            public void onEvent(NewActivityEvent newActivityEvent) {

                if (currentTab != campaignIndex) {
                    setNewTagVisible(true, campaignIndex);
                    pendingRefresh = true;
                }
            }
        });
        // Runs after the subscription above so an event posted by this check is received. It asks
        // for page 1 of the list with id "15".
        NewsConst.checkNewActivity(UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/varcache_getnews.php?id=%s&page=%s", "15", 1)), getChannelId());
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the parent tears down its views, so no later event touches tabViews.
        if (activitySubscriber != null) {
            NotificationCenter.getInstance().unsubscribe(NewActivityEvent.class, activitySubscriber);
            activitySubscriber = null;
        }
        super.onDestroyView();

    }

    @Override
    protected void bindTabView(View view, int tabIndex) {

        final List<Tab> tabs = getTabs();
        if (tabIndex < tabs.size()) {
            TextView nameView = (TextView) view.findViewById(com.tencent.qt.sns.R.id.filter_name);
            if (nameView != null) {
                int padding = DeviceManager.dpToPx(getContext(), 12.0f);
                // Applies 12dp of horizontal padding on both sides of each tab.
                view.setPadding(padding, 0, padding, 0);

                setTabTitle(nameView, tabs.get(tabIndex));
                // setNewTagVisible and setTabTextSize index tabViews by tab index, which matches
                // only while views are bound in tab order starting at 0.
                tabViews.add(view);

                // Tab 0 starts at the 16dp selected size before any selection event arrives.
                if (tabViews.size() > 0 && tabIndex == 0) {
                    setTabTextSize(16.0f, tabIndex);
                }
            }
        }
    }

    private void setTabTitle(TextView nameView, Tab tab) {
        // InfoTab supplies its title field and FragmentTab its getTitle(); any other Tab type
        // leaves the text unchanged.
        if (tab instanceof InfoTab) {
            nameView.setText(((InfoTab) tab).title);
        } else if (tab instanceof FragmentTab) {
            nameView.setText(((FragmentTab) tab).getTitle());
        }
    }

    List<View> tabViews = new ArrayList<>();
    /**
     * Starts at 0, the first tab, and is updated on every tab selection.
     */
    int currentTab;
    /**
     * Set by a NewActivityEvent while the campaign tab is not shown, and cleared once that tab is
     * selected.
     */
    boolean pendingRefresh;

    private void setupTabListener(final int pcCampaignIndex) {
        tabHelper.setListener(new CFTabHelper.Listener() {
            @Override
            public void onTabSelected(int tabIndex, Tab tab) {
                currentTab = tabIndex;
                // Example: with the campaign at index 2, an event on tab 0 shows the badge on tab
                // 2; selecting tab 2 then hides it and resets pendingRefresh.
                if (currentTab == pcCampaignIndex && pendingRefresh) {
                    setNewTagVisible(false, currentTab);
                    pendingRefresh = false;
                }

                // Only bound tab views are resized, so tabs without a view are skipped.
                for (int i = 0; i < tabViews.size(); i++) {
                    if (i == tabIndex) {
                        setTabTextSize(16.0f, i);
                    } else {
                        setTabTextSize(14.0f, i);
                    }
                }
            }
        });
    }

    private void setNewTagVisible(boolean visible, int tabIndex) {
        // Indices past the bound tab views are ignored, and so is -1 (no campaign tab yet).
        if (tabIndex >= 0 && tabIndex < tabViews.size()) {
            View newTag = tabViews.get(tabIndex).findViewById(com.tencent.qt.sns.R.id.iv_new_tag);
            newTag.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setTabTextSize(float textSize, int tabIndex) {
        if (tabIndex < tabViews.size()) {
            View titleView = tabViews.get(tabIndex).findViewById(com.tencent.qt.sns.R.id.filter_name);
            // Only a Button title is resized; a title view of any other type keeps its size.
            if (titleView instanceof Button) {
                ((Button) titleView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        }
    }

    @Override
    protected void onPrepareTitle() {
        super.onPrepareTitle();
        // The search icon opens NewsSearchActivity and records a tracking event for the tap.
        titleView.addIconButton(com.tencent.qt.sns.R.drawable.nav_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsSearchActivity.start(getContext());
                MtaHelper.traceEvent("资讯搜索_搜索入口点击");

            }
        });
    }

}
