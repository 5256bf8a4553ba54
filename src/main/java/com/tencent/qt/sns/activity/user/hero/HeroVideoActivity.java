/*
 * Hosts four hero-time video pages (recommend, friend, follow, me) in a ViewPager with a matching
 * row of tab headers. Header clicks and swipes both end in selectTab, which moves the selected
 * markers, acts on the fragment for that page and traces a tab-switch event. HeroPagerAdapter
 * builds the fragments and records their tags, so the activity can reach a live fragment later
 * through getFragmentAt, which gives null until that page has been instantiated. The friend and
 * follow fragments report unread state back through friendListener and followListener, which drive
 * the two red dots. A RoleTabTitleView in the nav bar feeds the chosen game profile to the friend
 * fragment.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.view.RoleTabTitleView;
import com.tencent.qt.sns.activity.user.weapon.StoreItem;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.datacenter.ex.loader.FriendVideoDataLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HeroVideoActivity extends TitleBarActivity {
    /**
     * True only while followListener has shown the follow red dot; selecting the follow tab clears
     * it, so the red-dot click event is traced at most once each time the dot appears.
     */
    private boolean followRedDotVisible;

    @InjectView(viewId = R.id.tab_hero_vedio_recommend)
    private TextView recommendTab;
    @InjectView(viewId = R.id.tab_hero_vedio_friend)
    private TextView friendTab;
    @InjectView(viewId = R.id.tab_hero_vedio_me)
    private TextView meTab;
    @InjectView(viewId = R.id.tab_hero_video_follow)
    private TextView followTab;
    @InjectView(viewId = R.id.icon_title_selected_0)
    private View recommendSelectedIcon;
    @InjectView(viewId = R.id.icon_title_selected_1)
    private View friendSelectedIcon;
    @InjectView(viewId = R.id.icon_title_selected_2)
    private View followSelectedIcon;
    @InjectView(viewId = R.id.icon_title_selected_3)
    private View titleSelectedIcon3;
    @InjectView(viewId = R.id.icon_hero_video_read_status)
    private View heroVideoReadStatus;
    @InjectView(viewId = R.id.icon_follow_read_status)
    private View followReadStatus;
    HeroPagerAdapter pagerAdapter;
    RoleTabTitleView roleTabTitleView;
    AccountRole.GameProfile selectedProfile;
    private int currentTab = 0;   // 0: 推荐 1: 好友 2: 关注 3: 我的
    protected RecommendHeroTimeFragment recommendFragment = null;
    protected List<StoreItem> storeItems = null;
    private FriendVideoDataLoader friendVideoLoader = null;

    public static void launchFromVideo(Context context, String fileUuid, String from) {
        // With no saved area the URL carries 0, unlike updateReadStatus, which treats -1 as
        // nothing saved.
        int areaId = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), 0);
        String url = null;
        // Debug builds point at the pre host; both URLs embed the same fixed game id plus the file
        // uuid and area passed through String.format.
        if (!AppConfig.isDebugMode()) {
            url = String.format("http://www.video.example/v/hero/cf_index.html?ADTAG=video.hero.cfmobile&game_id=2104833&file_uuid=%s&area=%s", fileUuid, areaId);
        } else {
            url = String.format("http://pre.video.example/v/hero/cf_index.html?ADTAG=video.hero.cfmobile&game_id=2104833&file_uuid=%s&area=%s", fileUuid, areaId);
        }
        WebUtils.openWebPage(context, url, "火线时刻视频");

        // mta事件
        Properties properties = new Properties();
        // A null or empty source still traces the event, just without a from property.
        if(!TextUtils.isEmpty(from)) {
            properties.setProperty("from", from);
        }
        MtaHelper.traceEvent("火线_视频点击次数", properties);

        TLog.i("HERO_TIME", "click video form:" + from);
        TaskDoneManager.sendTaskDone(4);
    }

    public static void start(Context c) {
        Intent i = new Intent(c, HeroVideoActivity.class);
        c.startActivity(i);
    }

    @Override
    public void initContentView() {
        super.initContentView();
        getWindow().setBackgroundDrawable(null);
        // The loader has to exist before initData2, because updateReadStatus dereferences it.
        friendVideoLoader = new FriendVideoDataLoader(AuthorizeSession.getInstance().getUin());
        initData2();

        MtaHelper.traceEvent("火线_模块点击次数");
    }

    private void updateReadStatus() {
        // -1 marks that no area is saved; then the loader gets no area and the friend dot keeps
        // whatever visibility it already has. For a saved area 5, the loader is switched to area 5
        // and the dot is hidden if its newest video is read, shown otherwise.
        int areaId = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), -1);
        if (areaId != -1) {
            friendVideoLoader.setAreaId(areaId);
            heroVideoReadStatus.setVisibility(friendVideoLoader.isLatestRead() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        storeItems = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills every @InjectView field of this activity, viewPager included; initData and
        // selectTab dereference these views, so they depend on this having run first.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hero_video;
    }

    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;

    @Override
    protected void initData() {
        super.initData();

        FragmentManager fragmentManager = super.getSupportFragmentManager();
        pagerAdapter = new HeroPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With three pages kept on each side of the current one, all four pages stay instantiated
        // once the pager has laid out, so getFragmentAt keeps finding them after that.
        viewPager.setOffscreenPageLimit(3);

        // Called directly because no page-change listener is set yet; it marks the first tab and
        // traces one tab event. No page fragment exists at this point, and case 0 touches none.
        selectTab(0);

        // Swipes and the header clicks below both end here; ViewPager calls onPageSelected only
        // when the page actually changes, so clicking the tab already shown does nothing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        recommendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        friendTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        followTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        meTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });

        setupRoleTabTitle();
    }

    private void setupRoleTabTitle() {
        View navBarView = findViewById(R.id.nav_bar);
        roleTabTitleView = new RoleTabTitleView(this, navBarView, false);
        roleTabTitleView.setNotificationEnabled(false);
        roleTabTitleView.setShowAddButton(false);
        roleTabTitleView.setSelectListener(new RoleTabTitleView.OnRoleSelectPopupListener() {
            @Override
            public void onRoleSelected(AccountRole.GameProfile profile, String info) {
                // Page 1 is the friend fragment; if it has not been instantiated yet the callback
                // is dropped and selectedProfile is not updated.
                FriendHeroTimeFragment fragment = (FriendHeroTimeFragment) pagerAdapter.getFragmentAt(1);
                if (fragment == null)
                    return;
                // Decided only while no profile is held: a null profile shows the message that
                // friends have no hero-time videos yet and disables the role popup, and a real one
                // enables it. While a profile is held, popup enablement is left as it is.
                if (selectedProfile == null) {
                    if (profile == null) {
                        fragment.showErrorMessage("您的好友还没有录制过火线时刻的视频呢");
                        roleTabTitleView.setPopupEnabled(false);
                    } else {
                        roleTabTitleView.setPopupEnabled(true);
                    }
                }

                // Reference comparison: the same profile object again causes no reload, while any
                // other object, or null after a profile, is stored and handed to the fragment.
                if (selectedProfile != profile) {
                    selectedProfile = profile;
                    fragment.setGameProfile(true, selectedProfile);
                }
            }

            @Override
            public void onLoadFailed() {
                FriendHeroTimeFragment fragment = (FriendHeroTimeFragment) pagerAdapter.getFragmentAt(1);
                if (fragment == null)
                    return;
                // A failed role load only shows the try-again-later message on the friend page.
                fragment.showErrorMessage("暂时没有拉到视频，请稍后再试");
            }
        });
        roleTabTitleView.setZoneType(1);
        roleTabTitleView.refresh();
    }

    protected void initData2() {
        updateReadStatus();
    }

    /**
     * Every header and marker is reset first, so exactly one tab ends up selected for indexes 0 to
     * 3. Any other index leaves all of them off and traces the event with page "unkonw". Tab 0
     * only moves markers; tabs 1 to 3 also act on their fragment, each guarded against that
     * fragment not existing yet.
     */
    private void selectTab(int index) {
        this.currentTab = index;
        this.recommendSelectedIcon.setVisibility(View.GONE);
        this.friendSelectedIcon.setVisibility(View.GONE);
        this.followSelectedIcon.setVisibility(View.GONE);
        this.titleSelectedIcon3.setVisibility(View.GONE);
        Properties properties = new Properties();
        String pageTitle = "unkonw";

        this.recommendTab.setSelected(false);
        this.friendTab.setSelected(false);
        this.followTab.setSelected(false);
        this.meTab.setSelected(false);

        switch (index) {
            case 0:
                pageTitle = "推荐";
                this.recommendSelectedIcon.setVisibility(View.VISIBLE);
                this.recommendTab.setSelected(true);
                break;
            case 1:
                pageTitle = "好友";
                this.friendSelectedIcon.setVisibility(View.VISIBLE);
                // The friend dot is hidden on entering the tab even when the fragment is missing,
                // while the newest video is marked read only on a live fragment.
                this.heroVideoReadStatus.setVisibility(View.INVISIBLE);
                this.friendTab.setSelected(true);

                FriendHeroTimeFragment fragment 	= (FriendHeroTimeFragment)pagerAdapter.getFragmentAt(1);
                if (fragment != null) {
                    fragment.setLatestRead(true);
                }
                break;
            case 2:
                pageTitle = "关注";
                // Tab 2 lights titleSelectedIcon3 (id icon_title_selected_3), while tab 3 lights
                // followSelectedIcon.
                this.titleSelectedIcon3.setVisibility(View.VISIBLE);
                this.followTab.setSelected(true);
                FollowHeroTimeFragment followFragment 	= (FollowHeroTimeFragment)pagerAdapter.getFragmentAt(2);
                if(followFragment != null) {
                    followFragment.reload(true);

                    // Unlike the friend dot, the follow dot is hidden, and the red-dot click
                    // traced, only when the follow fragment exists; a reload is forced on every
                    // switch to this tab.
                    this.followReadStatus.setVisibility(View.INVISIBLE);
                    if(followRedDotVisible) {
                        MtaHelper.traceEvent("火线_关注红点点击次数");
                        followRedDotVisible = false;
                    }
                }
                break;
            case 3:
                pageTitle = "我的";
                this.followSelectedIcon.setVisibility(View.VISIBLE);
                this.meTab.setSelected(true);
                UserHeroTimeFragment userFragment = (UserHeroTimeFragment)pagerAdapter.getFragmentAt(3);
                if (userFragment != null) {
                    userFragment.showLoginRequired();
                }
                break;
            default:
                break;
        }
        // Every call traces one tab-switch event, the initial selectTab(0) from initData included.
        properties.put("page", pageTitle);
        MtaHelper.traceEvent("火线_TAB切换", properties);
    }

    /**
     * Here read == true hides the friend dot, which is the opposite of followListener. While
     * the friend tab is showing, the dot is left alone and the fragment marks the newest video read.
     */
    FriendHeroTimeFragment.HeroTabListener friendListener 	= new FriendHeroTimeFragment.HeroTabListener() {
        @Override
        public void showRecommendPage(int position) {
            // selectTab runs here directly and, when the page actually changes, once more from
            // onPageSelected, so that switch traces two tab events.
            selectTab(position);
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onLatestReadChanged(boolean read) {
            // Drops a callback that arrives before the views are injected or the adapter is built.
            if(heroVideoReadStatus != null && pagerAdapter != null) {
                if(currentTab != 1) {
                    heroVideoReadStatus.setVisibility(read ? View.INVISIBLE : View.VISIBLE);
                } else {
                    FriendHeroTimeFragment fragment 	= (FriendHeroTimeFragment)pagerAdapter.getFragmentAt(1);
                    if (fragment != null) {
                        fragment.setLatestRead(true);
                    }
                }
            }
        }
    };

    FollowHeroTimeFragment.ReadStateListener followListener 	= new FollowHeroTimeFragment.ReadStateListener() {
        @Override
        public void onReadStateChanged(boolean enabled) {
            if(followReadStatus != null && pagerAdapter != null) {
                if(currentTab != 2) {
                    // Here enabled == true shows the follow dot, and followRedDotVisible mirrors
                    // it only in this branch.
                    followReadStatus.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                    followRedDotVisible = enabled;
                } else {
                    // On the follow tab the new state is not shown as a dot: the fragment reloads,
                    // the dot is forced hidden and followRedDotVisible stays as it was.
                    FollowHeroTimeFragment fragment 	= (FollowHeroTimeFragment)pagerAdapter.getFragmentAt(2);
                    if (fragment != null) {
                        fragment.reload(true);
                        followReadStatus.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (viewPager != null && recommendFragment != null && viewPager.getCurrentItem() == 0) {
        }
        super.onBackPressed();
    }

    /**
     * Maps the four pager positions to new fragments and keeps the tag FragmentPagerAdapter gives
     * each one, so a fragment can be found again through the FragmentManager instead of by holding
     * a reference to it.
     */
    class HeroPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        /**
         * Position to fragment tag; filled only from instantiateItem and never cleared.
         */
        private Map<Integer, String> fragmentTags = new HashMap<Integer, String>();

        public HeroPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        public HeroPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class either hands back the fragment the manager already holds for this
            // position or builds one through getItem; the tag is recorded in both cases.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                this.fragmentTags.put(position, tag);
            }
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            return this.createFragment(position);
        }

        @Override
        public int getCount() {
            // Must stay in step with the four branches of createFragment and the cases of
            // selectTab.
            return 4;
        }

        private Fragment createFragment(int position) {
            try {
                CFFragment fragment = null;
                // Positions are matched by raising index one step per page: 0 recommend, 1 friend,
                // 2 follow, 3 me. A position above 3 matches nothing and gets null.
                int index = 0;
                if (position == index) {
                    fragment = new RecommendHeroTimeFragment();
                    Bundle args = new Bundle();
                    fragment.setArguments(args);
                    return fragment;
                }
                index += 1;
                if (position == index) {
                    FriendHeroTimeFragment f = new FriendHeroTimeFragment();
                    Bundle args = new Bundle();
                    f.setArguments(args);
                    // loadFriendVideos is called with the logged-in uin as soon as the fragment is
                    // built, before it is attached, and the listener links its read state to the
                    // friend dot.
                    f.loadFriendVideos(AuthorizeSession.getInstance().getUin());
                    f.setListener(friendListener);
                    return f;
                }
                // 关注
                index += 1;
                if (position == index) {
                    FollowHeroTimeFragment f = new FollowHeroTimeFragment();
                    Bundle args = new Bundle();
                    f.setArguments(args);
                    f.setListener(followListener);
                    return f;
                }
                index += 1;
                if (position == index) {
                    UserHeroTimeFragment f = new UserHeroTimeFragment();
                    Bundle args = new Bundle();
                    f.setArguments(args);
                    // The me page always targets the logged-in account's uin and session.
                    f.setTargetUser(AuthorizeSession.getInstance().getUin(), AuthorizeSession.getInstance().getSessionId());
                    return f;
                }
            } catch (Exception e) {
                // Any exception while building a fragment is only printed, and null is returned in
                // its place.
                e.printStackTrace();
            }
            return null;
        }

        public Fragment getFragmentAt(int position) {
            String tag = getFragmentTag(position);
            // Null means the page has not been instantiated yet, which is why every caller checks
            // the result before using it.
            if (tag == null) {
                return null;
            }
            return this.fragmentManager.findFragmentByTag(tag);
        }

        private String getFragmentTag(int position) {
            // This is the tag FragmentPagerAdapter gave the fragment, recorded in instantiateItem,
            // or null if the fragment has not been instantiated yet.
            return this.fragmentTags.get(position);
        }
    }

}
