/*
 * Shows survival-mode friend rankings as swipeable tabs, one per MobileSurvivalRankMode constant,
 * under a title marking the list as updated daily. After the base class sets up content, initViews
 * injects the tab strip and pager, attaches SimpleTabHelper to them, and builds each page's
 * fragment arguments from a shared zone context plus that tab's mode. Tab switches are reported to
 * MTA through the nested MtaReporter. Reporting failures are caught and logged so they cannot
 * disturb navigation.
 */
package com.tencent.qt.sns.mobile.battle;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.component.base.CFTab;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.SimpleTabHelper;
import com.tencent.dslist.TabPageMetaData;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalRankItem;
import com.tencent.qt.sns.mobile.battle.proxy.MobileSurvivalRankProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MobileSurvivalRankTabActivity extends TitleBarActivity {

    /**
     * The tag is fixed as a string, unlike the sibling activity's runtime-class tag, so subclasses
     * log under this name.
     */
    private static final String TAG = String.format("%s|MobileSurvivalRankTabActivity", "battle");

    private UserMobileZoneContext zoneContext;

    @InjectView(id = R.id.tab_title_container_view)
    private LinearLayout tabContainer;
    @InjectView(id = R.id.tab_content_view_pager)
    private ViewPager viewPager;

    /**
     * The helper owns the tab strip, pager and fragment wiring once attach() is called. Tabs must
     * be set only after attaching.
     */
    private SimpleTabHelper<CFTab> tabHelper = new SimpleTabHelper<>();

    private boolean parseIntent() {
        // The zone context is built with no profile, unlike the single-list page, which passes the
        // selected game profile.
        zoneContext = new UserMobileZoneContext();

        TLog.i(TAG, "[parseIntent] userMobileZoneContext=%s", zoneContext);
        return true;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
        setTitle("荒岛好友榜(每天更新)");
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        boolean ret = parseIntent();
        TLog.i(TAG, String.format("[onCreate] parseIntent=%s", ret));
        if (!ret) {
            finish();
        } else {
            initViews(getWindow().getDecorView());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_survival_rank_tab;
    }

    private void initViews(View rootView) {
        InjectUtil.inject(this, rootView);
        // tabContainer and viewPager are filled by the inject call just above; attaching before
        // injection would pass null views.
        tabHelper.attach(this, tabContainer, viewPager, getSupportFragmentManager());
        // Each selection reports the new tab's title; oldTab and positions are not used.
        tabHelper.setListener(new SimpleTabHelper.Listener<CFTab>() {
            @Override
            public void onTabSelected(int oldPosition, CFTab oldTab, int position, CFTab tab) {
                MtaReporter.reportTabSwitch(tab.getTitle());
            }
        });

        List<Pair<CFTab, TabPageMetaData>> itemList = new ArrayList<>();
        MobileSurvivalRankMode[] modes = MobileSurvivalRankMode.values();
        // Tabs follow enum declaration order, so the first constant (season score) becomes the
        // first page. Adding a constant adds a tab automatically.
        for (MobileSurvivalRankMode mode : modes) {
            Bundle fragmentBundle = new Bundle();
            BattleCommon.putUserMobileZoneContext(fragmentBundle, zoneContext);
            BattleCommon.putSurvivalRankMode(fragmentBundle, mode);

            Bundle args = new Bundle();
            BaseItemListFragment.fillArgs(
                    args,
                    R.layout.fragment_ds_pull_to_refresh_list,
                    SimpleItemBuilder.createDefault(R.layout.layout_mobile_survival_rank_item, MobileSurvivalRankItem.class),
                    MobileSurvivalRankProxy.class,
                    fragmentBundle);

            // The mode name serves as both the tab label and the page title, so one string
            // controls both.
            itemList.add(Pair.create(
                    new CFTab(mode.getName()),
                    new TabPageMetaData(mode.getName(), CFItemListFragment.class, args)));
        }
        tabHelper.setTabs(itemList, itemList.size());
    }

    //------------------------------------------------------------------------------------------------------------------
    //---------------------------------------------    MTA    ------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    private static class MtaReporter {

        /**
         * Logs the event and its properties before handing them to MtaHelper, so each report also
         * appears in the debug log.
         */
        private static void send(String eventId, Properties properties) {
            TLog.d(TAG, String.format("[MTA] %s = %s", eventId, properties));
            MtaHelper.traceEvent(eventId, properties);
        }

        /**
         * mobile_battle_survival_rank_tab_switch
         */
        public static void reportTabSwitch(String tabName) {
            // Any exception in building or sending the event is logged and swallowed, so a
            // reporting failure never breaks tab selection.
            try {
                final String eventId = "mobile_battle_survival_rank_tab_switch";
                Properties properties = new Properties();
                // A null title is sent as an empty value, which keeps the property present in
                // every event.
                properties.setProperty("title", StringUtil.nullToEmpty(tabName));
                send(eventId, properties);
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }

    }
}
