/*
 * Drives the main screen's per-zone bottom tabs, content fragments and side navigation menu from
 * one shared instance that holds the current zone (1, 2 or 3, with 0 meaning none) and the
 * fragment now shown. init rebuilds the zone table and calls switchZone, which asks the zone's
 * ZoneMetaData to switch tabs; on a zone change that clears old fragments, rebuilds the tab bar
 * and reports the change to the server, and then the chosen FragmentTab2 hides, shows or adds a
 * fragment. Page tracking begins and ends around each fragment change. setCfwEnabled must be
 * called before init, and setMenuContainer before refreshNavMenu.
 */
package com.tencent.qt.sns.zone;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.protocol.report.EventID;
import com.tencent.qt.base.protocol.report.ReportSwitch;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.NewsCFWMainFragment;
import com.tencent.qt.sns.activity.info.ex.NewsMainFragment;
import com.tencent.qt.sns.activity.info.ex.NewsMobileMainFragment;
import com.tencent.qt.sns.activity.main.NavigationLeftFragment;
import com.tencent.qt.sns.activity.user.MyInfoFragment;
import com.tencent.qt.sns.cfweb.myinfo.CFWMyInfoFragment;
import com.tencent.qt.sns.discover.DiscoverFragment;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.MobileBattleFragment;
import com.tencent.qt.sns.mobile.discover.MobileDiscoverFragment;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.utils.PoolHelper;
import com.tencent.qt.sns.zone.protocol.ChangeZoneEvent;
import com.tencent.qt.sns.zone.protocol.ReportZoneEventProtocol;
import com.tencent.qtcf.system.MTACfgManager;
import com.tencent.sns.im.IMCommunityFragment;
import com.tencent.tgp.network.ProtocolCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoneManager {

    private static ZoneManager sInstance = null;
    protected QTActivity activity;
    private ViewGroup tabContainer;
    private ViewGroup menuContainer;
    private View divider;
    private FragmentManager fragmentManager;
    private View[] tabViews;
    private View[] menuItemViews;

    private int currentZone;
    private Fragment currentFragment;

    /**
     * Receives the tabId of a tapped navigation menu item; taps are ignored while it is null.
     */
    private OnMenuItemClick onMenuItemClick;

    /**
     * Maps zone ids 1, 2 and 3 to tab ids 21, 22 and 23; getTabIdForZone falls back to 21 for any
     * other zone.
     */
    private static final SparseIntArray zoneTabIds = new SparseIntArray() {{
        put(1, 21);
        put(2, 22);
        put(3, 23);
    }};

    /**
     * Lazily creates the single shared instance; only this accessor is synchronized, not the
     * methods that change its state.
     */
    public static synchronized ZoneManager getInstance() {
        if (sInstance == null)
            sInstance = new ZoneManager();
        return sInstance;
    }

    /**
     * Set only from a successful server reply in reportZoneEvent; once true, reportZoneEvent
     * returns before sending any request, so no reply can clear it again for the life of this
     * instance.
     */
    private boolean reportSwitchOff;
    /**
     * Read only by initZones, so a change takes effect at the next init, where it decides whether
     * zone 3 gets a second tab.
     */
    private boolean cfwEnabled = false;
    public void setCfwEnabled(boolean enabled) {
        this.cfwEnabled = enabled;
    }

    /**
     * Returns 0 when nothing is stored for the account, so a caller gets an id that switchZone
     * rejects and init replaces with zone 1.
     */
    public static int readLastZone(String account) {
        Serializable zoneValue = PoolHelper.get(String.format("LastChosenZone_%s", account));
        int zoneId = 0;
        if (zoneValue != null) {
            zoneId = Integer.parseInt(zoneValue.toString());
        }
        TLog.v("ZoneManager", "readLastZone: " + zoneId + ", account:" + account);

        // A stored zone 3 is discarded while MTACfgManager reports it disabled, so the caller
        // falls back as if no zone were saved.
        if (zoneId == 3 && !MTACfgManager.isEnabled()) {
            zoneId = 0;
            TLog.v("ZoneManager", String.format("[readLastZone] cfw disable, so zone reset to %s", zoneId));
        }
        return zoneId;
    }

    /**
     * Writes the id under the per-account key that readLastZone reads, and also under a fixed key
     * that is the same for every account.
     */
    public static void saveChosenZone(int zoneId, String account) {
        PoolHelper.put(String.format("LastChosenZone_%s", account), zoneId);
        PoolHelper.put("KEY_LAST_ZONE_PREFIX_WITHOUT_ACCOUNT", zoneId);
        TLog.v("ZoneManager", "saveChosenZone: " + zoneId + ", account:" + account);
    }

    public void reportCurrentTabBegin() {
        reportTabBegin(currentZone);
    }

    /**
     * The event name is built from the current fragment's simple class name and tabIndex, and
     * reportTabEnd builds it the same way, so a begin and its end only match when both get the
     * same fragment and the same tabIndex.
     */
    public void reportTabBegin(int tabIndex) {
        if (currentFragment != null) {
            String tabId = CFMTAHelper.prefixEventName(currentFragment.getClass().getSimpleName(), tabIndex);
            MtaHelper.trackBeginPage(activity, tabId);
            TLog.d("ZoneManager", "onCurTabBegin:" + tabId);
            if (currentFragment instanceof TabSwitchListener) {
                ((TabSwitchListener) currentFragment).onTabBegin(activity);
            }
        }
    }

    public void reportCurrentTabEnd() {
        reportTabEnd(currentZone);
    }

    /**
     * Must run while currentFragment still points at the fragment being left;
     * FragmentTab2.switchTo and ZoneMetaData.removeFragments both call it before replacing or
     * clearing that field.
     */
    public void reportTabEnd(int tabIndex) {
        if (currentFragment != null) {
            String tabId = CFMTAHelper.prefixEventName(currentFragment.getClass().getSimpleName(), tabIndex);
            MtaHelper.trackEndPage(activity, tabId);
            TLog.d("ZoneManager", "onCurTabEnd:" + tabId);
            if (currentFragment instanceof TabSwitchListener) {
                ((TabSwitchListener) currentFragment).onTabEnd(activity);
            }
        }
    }

    /**
     * Example: init(activity, 7, 2) finds no zone 7, so it uses zone 1, and tab 2 is valid there.
     * init(activity, 3, 1) with cfwEnabled false gives zone 3 a single tab, so tab 1 falls back to
     * 0.
     */
    public void init(QTActivity activity, int initialZone, int initialTab) {
        initZones();
        // initZones runs first so that zoneMetas, which is empty until then, reflects the current
        // cfwEnabled flag.
        ZoneMetaData metaData = zoneMetas.get(initialZone);
        if (metaData == null) {
            metaData = zoneMetas.get(1);
            initialZone = 1;
        }

        int realInitialTab = initialTab;
        if (!metaData.isValidTab(realInitialTab))
            realInitialTab = 0;
        // Zero is not a zone id, so the following switchZone always sees a zone change: it builds
        // the tab views and adds the first fragment, publishes ChangeZoneEvent, and skips the
        // server zone-change report because the previous zone is 0.
        this.currentZone = 0;
        TLog.i("ZoneManager", String.format("[init] currentZone=%s", currentZone));


        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        // Both lookups are used without a null check, so the activity layout must contain both
        // views. They stay hidden until buildTabViews decides from the tab count whether to show
        // them.
        this.tabContainer = (ViewGroup) activity.findViewById(R.id.ll_bottom_tab_container);
        this.divider = activity.findViewById(R.id.divider);
        tabContainer.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        TLog.d("ZoneManager", String.format("[init] about to switchZone(zoneId=%s, tabIdx=%s)", initialZone, realInitialTab));
        switchZone(initialZone, realInitialTab);

    }

    /**
     * Only resets the fields; fragments stay in the fragment manager and no page end is tracked.
     * Because the zone becomes 0, the next switchZone is treated as a zone change.
     */
    public void unInit() {
        this.currentZone = 0;
        this.currentFragment = null;
        TLog.i("ZoneManager", String.format("[unInit] currentZone=%s", currentZone));
    }

    /**
     * 当前应当显示的区组.
     */
    public int getCurrentZone() {
        return currentZone;
    }

    /**
     * Returns false and leaves currentZone unchanged for an unknown zone or an out-of-range tab. A
     * tab change within the same zone only swaps fragments and publishes nothing.
     */
    public boolean switchZone(int zoneId, int tabIdx) {
        ZoneMetaData meta = zoneMetas.get(zoneId);
        if (meta == null) {
            TLog.e("ZoneManager", String.format("[switchZone] unrecognized zoneId=%s", zoneId));
            return false;
        }

        // Captured before switchToTab, which itself reads currentZone to tell whether the zone is
        // changing.
        int lastZone = currentZone;
        boolean ok = meta.switchToTab(tabIdx);
        if (ok) {
            this.currentZone = zoneId;
            TLog.i("ZoneManager", String.format("[switchZone] suc. currentZone=%s, lastZone=%s", currentZone, lastZone));
            // Subscribers and the tracking helper are only told about a real zone change; a tap on
            // another tab of the same zone skips this block.
            if (this.currentZone != lastZone) {
                NotificationCenter.getInstance().publish(new ChangeZoneEvent());
                TLog.d("ZoneManager", "publish change event");
                CFMTAHelper.setZoneId(currentZone);
            }
        }
        return ok;
    }

    /**
     * Returns the default title for an unknown zone; ZoneMetaData.getTabTitle returns the same
     * default for an index out of range.
     */
    public String getTabName(int zoneId, int tabIndex) {
        ZoneMetaData meta = zoneMetas.get(zoneId);
        if (meta == null) {
            return "掌上穿越火线";
        } else {
            return meta.getTabTitle(tabIndex);
        }
    }

    /**
     * Stays empty until initZones replaces it, so switchZone and getTabName see every zone as
     * unknown before init.
     */
    private SparseArray<ZoneMetaData> zoneMetas = new SparseArray<>();

    /**
     * Sends nothing when reporting has been switched off by the server, when account is empty, or
     * when no platform profile is selected.
     */
    public void reportZoneEvent(int eventId, String account) {
        if (reportSwitchOff) {
            TLog.i("ZoneManager", "report switch is off");
            return;
        }

        if (TextUtils.isEmpty(account)) {
            return;
        }

        AccountRole.PlatProfile profile = AuthorizeSession.getInstance().getSelectedPlatProfile();
        if (profile == null) {
            return;
        }

        ReportZoneEventProtocol.Param param = new ReportZoneEventProtocol.Param();
        param.uuid = account;
        // The app openid is only attached when the account being reported is the session's own
        // account.
        if (account.equals(AuthorizeSession.getInstance().getSessionId())) {
            param.appOpenid = AuthorizeSession.getInstance().getTgpOpenid();
        }

        // The uin is filled only for QQ accounts; other account types send the profile openid
        // alone.
        if (profile.accountType == AccountType.AccountType_QQ.getValue()) {
            param.uin = profile.uin;
        }
        param.cfmOpenid = profile.openId;
        param.eventId = eventId;

        new ReportZoneEventProtocol().request(param, new ProtocolCallback<ReportZoneEventProtocol.Result>() {
            @Override
            public void onSuccess(ReportZoneEventProtocol.Result result) {
                // The latest reply decides whether later reports are sent; a failed request leaves
                // the flag unchanged.
                reportSwitchOff = (result.reportSwitch == ReportSwitch.ReportSwitch_OFF.getValue());
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }


    /**
     * Holds one zone's ordered tab list; the list index is the tab index used by switchZone,
     * isValidTab and the tab-bar views.
     */
    private class ZoneMetaData {
        final int zoneId;
        final List<FragmentTab2> tabs;

        public ZoneMetaData(int zoneId, List<FragmentTab2> tabs) {
            this.zoneId = zoneId;
            this.tabs = tabs;
        }

        public String getTabTitle(int tabIndex) {
            if (tabIndex < 0 || tabIndex >= tabs.size()) {
                return "掌上穿越火线";
            }
            FragmentTab2 tab = tabs.get(tabIndex);
            if (tab == null) {
                return "掌上穿越火线";
            }
            return tab.getTitle();
        }

        /**
         * Queues removal of every fragment in the manager except the navigation drawer's, so a new
         * zone starts with an empty content area.
         */
        private void removeFragments() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> list = fragmentManager.getFragments();
            if (CollectionUtils.isNotEmpty(list)) {
                for (Fragment fragment : list) {
                    if (fragment != null && !(fragment instanceof NavigationLeftFragment)) {
                        transaction.remove(fragment);
                    }
                }
            }
            // Tracking is ended and currentFragment cleared only after commit succeeds; if commit
            // throws, the exception is printed and both are left as they were.
            try {
                transaction.commit();

                reportCurrentTabEnd();
                currentFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Recreates the bottom tab bar for this zone and replaces the tabViews array that
         * switchToTab uses to mark the selected tab.
         */
        private void buildTabViews() {
            tabContainer.removeAllViews();
            tabViews = new View[tabs.size()];
            for (int i = 0; i < tabs.size(); i++) {
                tabViews[i] = LayoutInflater.from(activity).inflate(tabs.get(i).layoutRes, tabContainer, false);
                tabContainer.addView(tabViews[i]);
                // Copied into a final local so each listener keeps its own index; currentZone is
                // read at click time, so a tap always targets the zone shown at that moment.
                final int tabIndex = i;
                tabViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.d("ZoneManager", String.format("[onTab] about to switchZone(zoneId=%s, tabIdx=%s)", currentZone, tabIndex));
                        switchZone(currentZone, tabIndex);
                    }
                });
            }

            // Example: zone 3 with cfwEnabled false has one tab, so the bar and divider are
            // hidden, while zones 1 and 2 have four tabs and show them.
            boolean showTab = tabs.size() >= 2; // 至少要有两个tab才显示
            tabContainer.setVisibility(showTab ? View.VISIBLE : View.GONE);
            divider.setVisibility(showTab ? View.VISIBLE : View.GONE);
        }

        /**
         * Accepts 0 up to tabs.size() - 1; a null tab list makes every index invalid.
         */
        public boolean isValidTab(int tabIdx) {
            return tabs != null && tabIdx>=0 && tabIdx<tabs.size();
        }

        /**
         * Returns false without touching any view or fragment for an invalid index; otherwise it
         * always returns true, even if the new fragment could not be created.
         */
        public boolean switchToTab(int tabIdx) {
            TLog.i("ZoneManager", String.format("[ZoneMetaData] [switchToZone] about to switch to (zoneId=%s, tabIdx=%s) from currentZone=%s", zoneId, tabIdx, currentZone));
            boolean isValidTab = isValidTab(tabIdx);
            if (!isValidTab) {
                TLog.e("ZoneManager", String.format("[ZoneMetaData] [switchToZone] invalid tabIdx=%s for zoneId=%s", tabIdx, zoneId));
                return false;
            } else {
                if (currentZone != zoneId) {
                    // Runs while currentZone still holds the old zone, so the page end is tracked
                    // for the fragment and zone being left; switchZone updates currentZone only
                    // after this method returns true.
                    removeFragments();
                    buildTabViews();

                    TLog.d("ZoneManager", "need report switch event, current:" + currentZone + ", target=" + zoneId);
                    // Zone 0 means nothing was shown before, so the first zone chosen after init
                    // or unInit is not reported to the server. Zone ids other than 1, 2 and 3 fall
                    // through the switch without a report.
                    if (currentZone != 0) {
                        switch (zoneId) {
                            case 1:
                                reportZoneEvent(EventID.EventID_CFChange_PC_GameArea.getValue(), AuthorizeSession.getInstance().getSessionId());
                                break;
                            case 2:
                                reportZoneEvent(EventID.EventID_CFChange_MOBILE_GameArea.getValue(), AuthorizeSession.getInstance().getSessionId());
                                break;
                            case 3:
                                reportZoneEvent(EventID.EventID_CFChange_WEB_GameArea.getValue(), AuthorizeSession.getInstance().getSessionId());
                                break;
                        }
                    }
                }


                // Exactly one tab view, the one at tabIdx, ends up selected; this runs on every
                // call, including taps within the same zone.
                for (int i = 0; i < tabViews.length; i++) {
                    tabViews[i].setSelected(i == tabIdx);
                }
                // The zone id is what switchTo passes on to reportTabEnd and reportTabBegin, the
                // same value reportCurrentTabBegin and reportCurrentTabEnd take from currentZone,
                // so all page events for a fragment carry the same prefix.
                tabs.get(tabIdx).switchTo(zoneId);
                return true;
            }
        }
    }

    /**
     * Describes one bottom tab: the fragment class to show, the tag it is stored under, the tab
     * view layout and the title.
     */
    private class FragmentTab2 {
        protected final String tag;
        protected final Class<?> fragmentClass;
        protected final int layoutRes;
        protected final String title;

        public FragmentTab2(String tag, Class<?> clazz, int layoutRes, String title) {
            this.tag = tag;
            this.fragmentClass = clazz;
            this.layoutRes = layoutRes;
            this.title = title;
        }

        /**
         * Uses the fragment class's simple name as the tag, so tabs that share a class, such as
         * IMCommunityFragment in zones 1 and 2, also share a tag.
         */
        public FragmentTab2(Class<?> fragmentClass, int layoutRes, String title) {
            this(fragmentClass.getSimpleName(), fragmentClass, layoutRes, title);
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Does nothing when the current fragment already has this tab's class, so a second tap on
         * the selected tab keeps the same fragment and does not restart tracking.
         */
        public void switchTo(int tabIdx) {
            if (currentFragment == null || !currentFragment.getClass().equals(fragmentClass)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                    reportTabEnd(tabIdx);
                }

                // A fragment already added under this tag is shown again rather than recreated,
                // which keeps its state across tab switches within a zone.
                Fragment newFragment = fragmentManager.findFragmentByTag(tag);
                if (newFragment == null) {
                    try {
                        // Reflection needs an accessible no-argument constructor. If it fails, the
                        // commit still runs with only the hide queued, currentFragment becomes
                        // null and reportTabBegin skips tracking.
                        newFragment = (Fragment) fragmentClass.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (newFragment != null) {
                        transaction.add(R.id.content, newFragment, tag);
                    }
                } else {
                    transaction.show(newFragment);
                }
                // currentFragment is replaced and tracking begun only after a successful commit; a
                // throwing commit leaves the old fragment recorded as current.
                try {
                    transaction.commit();
                    currentFragment = newFragment;
                    reportTabBegin(tabIdx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the whole table on every call. Zones 1 and 2 always get four tabs; zone 3 gets one,
     * or two when cfwEnabled is set.
     */
    private void initZones() {
        zoneMetas = new SparseArray<ZoneMetaData>() {{
            List<FragmentTab2> tabs1 = new ArrayList<>();
            tabs1.add(new FragmentTab2(NewsMainFragment.class, R.layout.main_tab_view_cf_news, "端游专区"));
            tabs1.add(new FragmentTab2(IMCommunityFragment.class, R.layout.main_tab_view_cf_community, "好友"));
            tabs1.add(new FragmentTab2(DiscoverFragment.class, R.layout.main_tab_view_cf_discover, "基地"));
            tabs1.add(new FragmentTab2(MyInfoFragment.class, R.layout.main_tab_view_cf_role, "角色"));
            put(1, new ZoneMetaData(1, tabs1));

            List<FragmentTab2> tabs2 = new ArrayList<>();
            tabs2.add(new FragmentTab2(NewsMobileMainFragment.class, R.layout.main_tab_view_cf_news, "手游专区"));
            tabs2.add(new FragmentTab2(IMCommunityFragment.class, R.layout.main_tab_view_cf_community, "好友"));
            tabs2.add(new FragmentTab2(MobileDiscoverFragment.class, R.layout.main_tab_view_cf_discover, "基地"));
            tabs2.add(new FragmentTab2(MobileBattleFragment.class, R.layout.main_tab_view_cf_role, "角色"));
            put(2, new ZoneMetaData(2, tabs2));

            List<FragmentTab2> tabs3 = new ArrayList<>();
            tabs3.add(new FragmentTab2(NewsCFWMainFragment.class, R.layout.main_tab_view_cf_news, "手游专区"));
            // The flag is read here at build time, so tab counts only change when init runs again.
            if (cfwEnabled) {
                tabs3.add(new FragmentTab2(CFWMyInfoFragment.class, R.layout.main_tab_view_cf_role, "角色"));
            }
            put(3, new ZoneMetaData(3, tabs3));
        }};
    }

    /**
     * The value passed is the tapped Item's tabId, not a list position; for example the first
     * WeChat PC item passes 1, not 0.
     */
    public interface OnMenuItemClick {
        void onItemClick(int tabId);
    }

    /**
     * Implemented by tab fragments that want their own callbacks; reportTabBegin and reportTabEnd
     * call them right after page tracking starts or ends.
     */
    public interface TabSwitchListener {
        void onTabBegin(Activity activity);

        void onTabEnd(Activity activity);
    }

    /**
     * Six menus, one per zone and login type: ids 1, 3 and 5 are for zones 1, 2 and 3, and ids 2,
     * 4 and 6 are the WeChat versions. Each Item's last argument is its tabId. The Item objects
     * are created once and rebound to new views whenever their menu is shown.
     */
    private SparseArray<NavMenu> navMenus = new SparseArray<NavMenu>() {{
        // 端游
        ArrayList<Item> items1 = new ArrayList<Item>();
        items1.add(new Item(R.drawable.icon_nav_score_grow, "积分中心", 0));
        items1.add(new Item(R.drawable.icon_nav_collection, "我的收藏", 1));
        items1.add(new Item(R.drawable.icon_nav_msg, "评论通知", 3));
        items1.add(new Item(R.drawable.icon_nav_visitor, "访客记录", 4));
        items1.add(new Item(R.drawable.icon_nav_mission, "我的任务", 5));
        items1.add(new Item(R.drawable.icon_nav_feedback, "意见反馈", 6));
        put(1, new NavMenu(items1));

        // 端游-微信登录
        ArrayList<Item> items2 = new ArrayList<Item>();
        items2.add(new Item(R.drawable.icon_nav_collection, "我的收藏", 1));
        items2.add(new Item(R.drawable.icon_nav_msg, "评论通知", 3));
        items2.add(new Item(R.drawable.icon_nav_visitor, "访客记录", 4));
        items2.add(new Item(R.drawable.icon_nav_mission, "我的任务", 5));
        items2.add(new Item(R.drawable.icon_nav_feedback, "意见反馈", 6));
        put(2, new NavMenu(items2));

        // 手游
        ArrayList<Item> items3 = new ArrayList<Item>();
        items3.add(new Item(R.drawable.icon_nav_score_grow, "积分中心", 0));
        items3.add(new Item(R.drawable.icon_nav_collection, "我的收藏", 1));
        items3.add(new Item(R.drawable.icon_nav_msg, "评论通知", 3));
        items3.add(new Item(R.drawable.icon_nav_mission, "我的任务", 5));
        items3.add(new Item(R.drawable.icon_nav_feedback, "意见反馈", 6));
        put(3, new NavMenu(items3));

        // 手游-微信登录
        ArrayList<Item> items4 = new ArrayList<Item>();
        items4.add(new Item(R.drawable.icon_nav_collection, "我的收藏", 1));
        items4.add(new Item(R.drawable.icon_nav_msg, "评论通知", 3));
        items4.add(new Item(R.drawable.icon_nav_mission, "我的任务", 5));
        items4.add(new Item(R.drawable.icon_nav_feedback, "意见反馈", 6));
        put(4, new NavMenu(items4));

        // CFW
        final ArrayList<Item> items5 = new ArrayList<Item>();
        items5.add(new Item(R.drawable.icon_nav_score_grow, "积分中心", 0));
        items5.add(new Item(R.drawable.icon_nav_collection, "我的收藏", 1));
        items5.add(new Item(R.drawable.icon_nav_msg, "评论通知", 3));
        items5.add(new Item(R.drawable.icon_nav_mission, "我的任务", 5));
        items5.add(new Item(R.drawable.icon_nav_feedback, "意见反馈", 6));
        put(5, new NavMenu(items5));

        // CFW-微信登录
        final ArrayList<Item> items6 = new ArrayList<Item>();
        items6.add(new Item(R.drawable.icon_nav_msg, "评论通知", 3));
        items6.add(new Item(R.drawable.icon_nav_mission, "我的任务", 5));
        items6.add(new Item(R.drawable.icon_nav_feedback, "意见反馈", 6));
        put(6, new NavMenu(items6));
    }};

    /**
     * Wraps one menu's item list; the same list object is returned by getNavMenuItems.
     */
    private class NavMenu {
        ArrayList<Item> items;

        public NavMenu(ArrayList<Item> items) {
            this.items = items;
        }

        /**
         * Needs menuContainer to have been set first. Clears the container and binds each shared
         * Item to a freshly inflated view, so an Item's view fields always point at the most
         * recent build.
         */
        private void buildViews() {
            menuContainer.removeAllViews();
            menuItemViews = new View[items.size()];
            for(int i = 0; i < items.size(); i++) {
                menuItemViews[i] =  LayoutInflater.from(activity).inflate(R.layout.navigation_menu_item_view, menuContainer, false);
                menuContainer.addView(menuItemViews[i]);
                final Item item = items.get(i);
                item.bindView(menuItemViews[i]);
                menuItemViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClick != null) {
                            onMenuItemClick.onItemClick(item.getTabId());
                        }
                    }
                });
            }
        }

        public void show() {
            buildViews();
        }
    }

    /**
     * Holds one menu entry's icon, title and tabId, plus the views it was last bound to and an
     * optional monitor that supplies its badge count and tip text.
     */
    public static class Item {

        TextView readPointView;
        TextView titleView; //标题
        public TextView hintView; //提示
        ImageView iconView;

        private String title;
        private int tabId;
        private int iconResId;

        /**
         * Stays null until set from outside; without it the item shows no red dot and its hint
         * view is left untouched.
         */
        public NavigationLeftFragment.ItemReadStatusMonitor statusMonitor = null;
        public View itemView;

        /**
         * The tabId becomes both the view id and the value sent to OnMenuItemClick.
         */
        Item(int iconResId, String title, int tabId) {
            this.iconResId = iconResId;
            this.title = title;
            this.tabId = tabId;
        }

        /**
         * Must run before refreshStatus can change anything, since the view fields are null until
         * then. The item view's id is set to tabId, so it can be found by that id inside the menu
         * container.
         */
        public void bindView(View view) {
            itemView = view;
            this.readPointView = (TextView) itemView.findViewById(R.id.nav_left_item_readpoint);
            this.titleView = (TextView) itemView.findViewById(R.id.nav_left_item_tv);
            this.hintView = (TextView) itemView.findViewById(R.id.nav_left_item_hint);
            this.iconView = (ImageView) itemView.findViewById(R.id.nav_left_item_icon);

            this.itemView.setId(tabId);
            this.titleView.setText(this.title);
            this.iconView.setImageResource(this.iconResId);
        }

        public int getTabId() {
            return tabId;
        }

        /**
         * Returns 0 when no monitor is attached, which hides the dot in refreshStatus.
         */
        public int getReadPointCount() {
            return null != this.statusMonitor ? statusMonitor.getBadgeCount() : 0;
        }

        /**
         * The dot is only a marker: its text is cleared and it shows whenever the count is above
         * 0.
         */
        public void refreshStatus() {
            if (readPointView != null) {
                if (getReadPointCount() > 0) {
                    readPointView.setVisibility(View.VISIBLE);
                    readPointView.setText("");
                } else {
                    // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not
                    // shift when the badge toggles.
                    readPointView.setVisibility(View.INVISIBLE);
                }
            }

            // The hint is hidden when the tip text is null or empty, and left as it was when no
            // monitor is attached.
            if (hintView != null && statusMonitor != null) {
                if (!TextUtils.isEmpty(statusMonitor.getTipText())) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(statusMonitor.getTipText());
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must be called before refreshNavMenu, whose menu build clears and fills this container.
     */
    public void setMenuContainer(ViewGroup menuContainer) {
        this.menuContainer = menuContainer;
    }

    /**
     * Example: zone 2 with a WeChat account picks menu 4, otherwise menu 3. Any zone other than 1,
     * 2 or 3 gives -1, which matches no menu, so the container keeps whatever it showed before.
     */
    public void refreshNavMenu(int zoneId) {
        AuthorizeSession session = AuthorizeSession.getInstance();
        int navMenuId = -1;
        if (zoneId == 1) {
            navMenuId = session.getAccountType()==AccountType.AccountType_WeChat.getValue()? 2:1;
        } else if (zoneId == 2) {
            navMenuId = session.getAccountType()==AccountType.AccountType_WeChat.getValue()? 4:3;
        } else if (zoneId == 3) {
            navMenuId = session.getAccountType()==AccountType.AccountType_WeChat.getValue()? 6:5;
        }

        // Rebuilds every item view on each call, so state shown on the old views, such as badges,
        // must be refreshed again afterwards.
        NavMenu menu = navMenus.get(navMenuId);
        if (menu != null) {
            menu.show();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClick onMenuItemClick) {
        this.onMenuItemClick = onMenuItemClick;
    }

    /**
     * Uses the same zone and account-type mapping as refreshNavMenu. It returns the menu's own
     * list rather than a copy, and a new empty list for an unknown zone.
     */
    public List<Item> getNavMenuItems(int zoneId) {
        AuthorizeSession session = AuthorizeSession.getInstance();
        int navMenuId = -1;
        if (zoneId == 1) {
            navMenuId = session.getAccountType()==AccountType.AccountType_WeChat.getValue()? 2:1;
        } else if (zoneId == 2) {
            navMenuId = session.getAccountType()==AccountType.AccountType_WeChat.getValue()? 4:3;
        } else if (zoneId == 3) {
            navMenuId = session.getAccountType()==AccountType.AccountType_WeChat.getValue()? 6:5;
        }

        NavMenu menu = navMenus.get(navMenuId);
        if (menu != null) {
            return menu.items;
        }
        return new ArrayList<Item>();
    }

    /**
     * Zones other than 1, 2 and 3, including 0 before init or after unInit, map to 21.
     */
    public static int getTabIdForZone(int zone){
        return zoneTabIds.get(zone, 21);
    }

    /**
     * Reads the zone from the shared instance, so the result changes after every successful
     * switchZone and after unInit.
     */
    public static int getCurrentTabId() {
        return getTabIdForZone(ZoneManager.getInstance().getCurrentZone());
    }
}
