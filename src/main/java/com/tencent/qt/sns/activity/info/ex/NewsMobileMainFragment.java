/*
 * Builds the mobile-game news home screen on top of CFInfoViewPagerFragment, supplying its channel
 * URL, channel id, title and bundled default tab config. When tab configs arrive, setTabConfigs
 * finds the first MobileCampaignTabCfg, installs a tab listener and subscribes to
 * NewActivityEvent, so the campaign tab shows a new tag until the user next opens it. bindTabView
 * records each bound tab view in tabViews. The listener and the tag and text-size helpers look
 * those views up by tab index. onDestroyView drops the event subscription.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewActivityEvent;
import com.tencent.qt.sns.activity.info.NewsSearchActivity;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.tabcfg.MobileCampaignTabCfg;
import com.tencent.qt.sns.activity.info.ex.tabcfg.TabCfg;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯手游专区主页
 */
public class NewsMobileMainFragment extends CFInfoViewPagerFragment {

    /**
     * Index of the last selected tab, set by the tab listener; it stays 0 until the first
     * selection.
     */
    int currentPosition;
    /**
     * Set when a NewActivityEvent arrives while the campaign tab is not selected; cleared, with
     * the new tag hidden, when that tab is next selected.
     */
    boolean needsRefresh;
    /**
     * Held so onDestroyView can unsubscribe the same instance.
     */
    private Subscriber<NewActivityEvent> newActivitySubscriber;

    /**
     * Tab views in bind order. The helpers index it by tab position, so entry i matches tab i only
     * when bindTabView runs once per tab in index order.
     */
    List<View> tabViews = new ArrayList<>();

    @Override
    @NonNull
    protected String getDataUrl() {
        return UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_channels.php");
    }

    /**
     * Also passed to NewsConst.checkNewActivity in setTabConfigs.
     */
    @Override
    protected int getChannelId() {
        return 2;
    }

    @Override
    protected String getTitle() {
        return "手游专区";
    }

    @Override
    @NonNull
    protected String getAssetName() {
        return "data/info_tab_cfg/cf_mobile_info_tab_cfg_default.json";
    }

    @Override
    protected void setTabConfigs(List<TabCfg> tabConfigs) {
        super.setTabConfigs(tabConfigs);
        // Stays -1 when no config is a MobileCampaignTabCfg, and only the first match counts; with
        // configs [A, Campaign, B] it becomes 1.
        int campaignIndex = -1;
        for (int i = 0; i < tabConfigs.size(); i++) {
            if (tabConfigs.get(i) instanceof MobileCampaignTabCfg) {
                campaignIndex = i;
                break;
            }
        }

        setupTabListener(campaignIndex);
        // Effectively final copy so the anonymous subscriber can capture it.
        final int campaignIndex2 = campaignIndex;
        NotificationCenter.getInstance().subscribe(NewActivityEvent.class, newActivitySubscriber = new Subscriber<NewActivityEvent>() {
            @Override
            public void onEvent(NewActivityEvent event) {
                // No tag when the user is already on the campaign tab. With campaignIndex2 at -1,
                // the tag call returns early but needsRefresh still becomes true.
                if (currentPosition != campaignIndex2) {
                    setNewTagVisible(true, campaignIndex2);
                    needsRefresh = true;
                }
            }
        });

        String idUrl = UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_getnews.php?id=5");
        // TextUtils.isEmpty treats null as empty too, so no check runs for a null or empty URL.
        if (!TextUtils.isEmpty(idUrl))
            NewsConst.checkNewActivity(idUrl, getChannelId());
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before super means the subscriber no longer touches torn-down tab views;
        // nulling the field makes a second call a no-op.
        if (null != newActivitySubscriber) {
            NotificationCenter.getInstance().unsubscribe(NewActivityEvent.class, newActivitySubscriber);
            newActivitySubscriber = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void bindTabView(View v, int index) {
        // Indexes past the current tab list are ignored, as are layouts without a filter_name
        // view; neither case is added to tabViews.
        List<Tab> tabs = getTabs();
        if (index >= tabs.size())
            return;

        TextView filterNameView = (TextView) v.findViewById(R.id.filter_name);
        if (filterNameView == null)
            return;

        // 12dp of horizontal padding, converted to pixels for the device density.
        int pd = DeviceManager.dpToPx(getContext(), 12.0F);
        v.setPadding(pd, 0, pd, 0);
        bindTabText(filterNameView, tabs.get(index));

        tabViews.add(v);

        // The first tab starts at 16dp, and the others keep the layout size until a selection
        // triggers the listener. The size test is always true here, since a view was just added.
        if (tabViews.size() > 0 && index == 0)
            setTabTextSize(16, index);
    }

    /**
     * Only InfoTab and FragmentTab carry a title; any other Tab leaves the text unchanged.
     */
    private void bindTabText(TextView filterNameView, Tab tab) {
        if (tab instanceof InfoTab) {
            InfoTab infoTab = (InfoTab) tab;
            filterNameView.setText(infoTab.title);
        } else if (tab instanceof FragmentTab) {
            filterNameView.setText(((FragmentTab) tab).getTitle());
        }
    }

    private void setupTabListener(final int campaignIndex) {
        tabHelper.setListener(new CFTabHelper.Listener() {
            @Override
            public void onTabSelected(int index, Tab tab) {
                currentPosition = index;
                // Selecting the campaign tab hides its new tag only if an event set it since the
                // last visit.
                if (currentPosition == campaignIndex) {
                    if (needsRefresh) {
                        setNewTagVisible(false, currentPosition);
                        needsRefresh = false;
                    }
                }
                // The selected tab gets 16dp and the others 14dp; selecting index 2 of four tabs
                // gives 14, 14, 16, 14. Only tabs already in tabViews are resized.
                for (int i = 0; i < tabViews.size(); i++)
                    if (i == index)
                        setTabTextSize(16, i);
                    else
                        setTabTextSize(14, i);
            }
        });
    }

    private void setNewTagVisible(boolean visible, int popition) {
        // -1 means there is no campaign tab
        if (popition < 0 || popition >= tabViews.size())
            return;
        // Looks up the new-tag image inside the recorded tab view.
        View view = tabViews.get(popition).findViewById(R.id.iv_new_tag);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Positions past the end are ignored; callers only pass non-negative indexes.
     */
    private void setTabTextSize(float size, int popition) {
        if (popition < tabViews.size()) {
            View filterNameView = tabViews.get(popition).findViewById(R.id.filter_name);
            // The size is applied only when filter_name is a Button, in dip units so it scales
            // with density.
            if (filterNameView instanceof android.widget.Button)
                ((android.widget.Button) filterNameView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }

    }

    @Override
    protected void onPrepareTitle() {
        super.onPrepareTitle();
        // Adds a search icon to the title bar that opens NewsSearchActivity and logs an MTA click
        // event.
        titleView.addIconButton(R.drawable.nav_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsSearchActivity.start(getContext());
                MtaHelper.traceEvent("资讯搜索_搜索入口点击");
            }
        });
    }

    @Override
    protected void setupContent() {
        super.setupContent();
    }
}
