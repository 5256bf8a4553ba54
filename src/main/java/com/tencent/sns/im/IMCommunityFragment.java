/*
 * Hosts the IM screen: a ViewPager with a conversation tab and, depending on the current zone, one
 * of two contacts tabs, plus a title bar with a popup menu and a role selector. onCreate
 * subscribes to verify-user and account-group events, and onDestroy unsubscribes both.
 * onContentViewCreated injects the indicator and pager, which setupTabs, run from
 * onActivityCreated, then binds through CFTabHelper. The verify event drives the red point on the
 * second tab, while role selection, group-change events and onTabBegin share selectedUuid,
 * gameProfile and needReload to decide when the role title must reload.
 */
package com.tencent.sns.im;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.CFTabHelper;
import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.NewsScrollPageIndicator;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.contacts.GameFriendAreaChangeEvent;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.view.RoleTabTitleView;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.ui.CustomScrollPageIndicator;
import com.tencent.qt.sns.views.ActionItem;
import com.tencent.qt.sns.views.TitlePopup;
import com.tencent.qt.sns.zone.AccountGroupChangeEvent;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.im.contact.IMCFMContactsFragment;
import com.tencent.sns.im.contact.IMPCContactsFragment;
import com.tencent.sns.im.conversation.IMConversationFragment;
import com.tencent.sns.im.model.proxyimpl.IMChatMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * As a ZoneManager.TabSwitchListener, its onTabBegin rechecks the selected role and may refresh
 * the role title.
 */
public class IMCommunityFragment extends CFFragment implements ZoneManager.TabSwitchListener {
    /**
     * Filled by InjectUtil.inject in onContentViewCreated and null before that; setupTabs and
     * updateRedPoint both depend on it.
     */
    @InjectView(id = R.id.tab_container_view)
    protected NewsScrollPageIndicator tabIndicator;

    @InjectView(id = com.tencent.mvc.R.id.viewpager)
    protected ViewPager viewPager;

    protected TitleView titleView;
    /**
     * Binds indicator, pager and child fragments once setupTabs has called attachTo.
     */
    protected CFTabHelper tabHelper = new CFTabHelper<>();

    /**
     * Created in setupTabs; the title-bar menu button opens it, so that button relies on setupTabs
     * having run.
     */
    private TitlePopup titlePopup;

    /**
     * Last value received from IMVerifyUserEvent.action; anything above zero shows the red point.
     */
    private int unreadCount = 0;
    /**
     * Stores the event's action value and redraws the red point at once, so the badge follows the
     * latest event only.
     */
    private Subscriber<IMVerifyUserEvent> verifyUserSubscriber = new Subscriber<IMVerifyUserEvent>(){
        @Override
        public void onEvent(IMVerifyUserEvent event) {
            unreadCount = event.action;
            updateRedPoint();
        }
    };

    /**
     * 更新红点显示
     */
    public void updateRedPoint () {
        boolean isNewVerify = unreadCount > 0;
        // Index 1 is the contacts tab from getTabs; in a zone other than 1 or 2 only one tab
        // exists, and nothing is changed unless getTabView returns a view.
        CustomScrollPageIndicator.TabView tab = tabIndicator.getTabView(1);
        if (null != tab) {
            tab.findViewById(R.id.red_point).setVisibility(isNewVerify ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private ArrayList<Tab> tabs = null;
    private List<Tab> getTabs() {
        // Built once and cached, so the zone read at the first call fixes the contacts tab for
        // this instance. Example: zone 1 gives conversation plus IMPCContactsFragment, zone 2
        // gives conversation plus IMCFMContactsFragment, any other zone gives only the
        // conversation tab.
        if (tabs == null) {
            tabs = new ArrayList<Tab>() {
                {
                    add(new FragmentTab("聊天", IMConversationFragment.class, "好友_聊天tab点击"));
                    if(ZoneManager.getInstance().getCurrentZone() == 1) {
                        add(new FragmentTab("通讯录", IMPCContactsFragment.class, "好友_通讯录tab点击"));
                    } else if(ZoneManager.getInstance().getCurrentZone() == 2) {
                        add(new FragmentTab("通讯录", IMCFMContactsFragment.class, "好友_通讯录tab点击"));
                    }
                }};

        }
        return tabs;
    }

    @Override
    protected int getLayoutId () {
        return R.layout.activity_message_center;
    }

    @Override
    protected void setupContent () {
        super.setupContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unsubscribes in onDestroy so neither listener outlives the fragment.
        NotificationCenter.getInstance().subscribe(IMVerifyUserEvent.class, verifyUserSubscriber);
        NotificationCenter.getInstance().subscribe(AccountGroupChangeEvent.class, groupChangeSubscriber);
    }

    @Override
    public void onActivityCreated ( final Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        // setupTabs uses tabIndicator and viewPager, which are injected in onContentViewCreated.
        setupTabs();
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().unsubscribe(IMVerifyUserEvent.class, verifyUserSubscriber);
        NotificationCenter.getInstance().unsubscribe(AccountGroupChangeEvent.class, groupChangeSubscriber);
        super.onDestroy();
    }

    //设置tab
    private void setupTabs(){
        // Connects the helper to the indicator, pager and child fragment manager before the tabs
        // are handed over.
        tabHelper.attachTo(tabIndicator, viewPager, getChildFragmentManager());
        tabHelper.setTabs(getTabs(), new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_community_tab;
            }

            @Override
            public void bindTab(View tabContentView, int index) {
                // Reads the cached tabs field directly, so an index past its end leaves the tab
                // view untouched.
                if (tabs == null || index >= tabs.size())
                    return;

                // Width 0 with weight 1 makes the tabs split the row equally, e.g. two tabs take
                // half each.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1f;
                tabContentView.setLayoutParams(layoutParams);

                Button labelView = (Button) tabContentView.findViewById(R.id.filter_name);
                if (labelView != null) {
                    Tab tab = tabs.get(index);
                    setTabLabel(labelView, tab);
                }
            }

            private void setTabLabel(Button view, Tab tab) {
                // Only a FragmentTab with a non-empty title sets the text; any other tab leaves
                // the button text as it was.
                if (tab instanceof FragmentTab) {
                    FragmentTab fTab = ((FragmentTab) tab);
                    final String title = fTab.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        view.setText(title);
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        titlePopup = new TitlePopup(getActivity(), -2, -2);
        titlePopup.setListBackground(R.drawable.community_menu_bg);
        // Order matters: menuClickListener dispatches on these positions, 0 to 3.
        titlePopup.addAction(new ActionItem(getActivity(), "发起群聊", R.drawable.title_bar_group));
        titlePopup.addAction(new ActionItem(getActivity(), "添加好友", R.drawable.title_bar_add));
        titlePopup.addAction(new ActionItem(getActivity(), "扫一扫", R.drawable.title_bar_qdr));
        titlePopup.addAction(new ActionItem(getActivity(), "邀请好友", R.drawable.title_bar_recommend));
        titlePopup.setOnItemClickListener(menuClickListener);
    }

    private TitlePopup.OnItemOnClickListener menuClickListener = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            // Positions follow the addAction order in setupTabs, and each action is reported as an
            // event after it runs; the casts require the host activity to be MainActivity.
            if (position == 0) {
                ((MainActivity)getActivity()).openCreateGroupChat();
                CFMTAHelper.reportEvent("好友_菜单_创建群聊");
            } else if(position == 1) {
                ((MainActivity)getActivity()).openAddFriend();
                CFMTAHelper.reportEvent("好友_菜单_添加好友");
            } else if(position == 2) {
                ((MainActivity)getActivity()).openBarcodeScan();
                CFMTAHelper.reportEvent("好友_菜单_扫一扫");
            } else if(position == 3) {
                showInviteShare();
                CFMTAHelper.reportEvent("好友_菜单_邀请好友");
            }
        }
    };



    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        InjectUtil.inject(this, contentView);
        // The nav bar view becomes the TitleView's container and is also handed to the role
        // selector.
        View nav_bar_ref=contentView.findViewById(com.tencent.mvc.R.id.nav_bar);

        titleView = new TitleView((ViewGroup) nav_bar_ref);
        TitleBgUtil.applyDefaultTitleStyle(titleView);
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.showAt(v);
                MtaHelper.traceEvent("收纳菜单点击次数", (Properties) null);
            }
        };
        // The added icon opens titlePopup anchored at the tapped view.
        titleView.addPaddedIconButton(R.drawable.add_menu_icon, menuClick);
        TitleBgUtil.addLeftNavButton(titleView, getContext());
        setupRoleTitle(nav_bar_ref);
    }

    /**
     * 当前选中的uuid
     */
    private String selectedUuid;
    /**
     * 选中的角色信息
     */
    private AccountRole.GameProfile gameProfile;

    /**
     * Created in setupRoleTitle; onTabBegin only refreshes it once it exists.
     */
    RoleTabTitleView roleTitleView;
    private void setupRoleTitle(View nav_bar_ref){
        roleTitleView = new RoleTabTitleView(getActivity(), nav_bar_ref, false);
        roleTitleView.setNotificationEnabled(false);
        roleTitleView.setShowAddButton(true);
        roleTitleView.setSelectListener(new RoleTabTitleView.OnRoleSelectPopupListener() {
            @Override
            public void onRoleSelected(AccountRole.GameProfile gameProfile, String uuid) {
                // Ignores selections once the activity is gone; otherwise records the role for the
                // comparison in onTabBegin, publishes GameFriendAreaChangeEvent, and in zone 2
                // also passes the new area to IMChatMgr.
                if(!isActivityGone()) {
                    IMCommunityFragment.this.gameProfile = gameProfile;
                    selectedUuid = uuid;
                    TLog.debug(instanceTag, "onRoleSelected uuid:" + uuid + ";gameProfile:" + gameProfile);
                    NotificationCenter.getInstance().publish(new GameFriendAreaChangeEvent());
                    //区的信息改变 通知IM
                    if(ZoneManager.getInstance().getCurrentZone() == 2) {
                        IMChatMgr.getInstance().changeAreaInfo(uuid, IMCommunityFragment.this.gameProfile);
                    }
                }
            }

            @Override
            public void onLoadFailed() {

            }
        });
        // Initial load of the role list; later reloads come from onTabBegin.
        roleTitleView.refresh();
    }

    private ShareBaseTool shareTool;
    /**
     * 点击邀请
     */
    private void showInviteShare() {
        // Created on the first invite and reused afterwards.
        if (shareTool == null) {
            shareTool = new ShareBaseTool(getActivity());
            shareTool.setShareDialogTitle("邀请好友");
        }
        shareTool.share(15, null, getView(), "掌上穿越火线", "", "http://game.example/app", "我发现了CFer新基地，这里有最新的资讯、最全的战绩和最精彩的活动。你也来玩吧！");
    }

    @Override
    public void onTabBegin(Activity activity) {
        TLog.debug(instanceTag, "onSwitchIn mSelectUuid:" + selectedUuid);
        // Compares the stored uuid and profile with current role data through CFUserUtil; a
        // change, or a pending needReload, triggers a refresh.
        boolean isRoleChange = CFUserUtil.isRoleGameInfoChanged(selectedUuid, gameProfile);
        TLog.debug(instanceTag, "onSwitchIn isRoleChange:" + isRoleChange + ";needReload:" + needReload);
        if (roleTitleView != null && (isRoleChange || needReload)) {
            TLog.debug(instanceTag, "onSwitchIn requestRoleList");
            // Cleared before refreshing so one group-change event causes one reload.
            needReload = false;
            roleTitleView.refresh();
        }
    }

    @Override
    public void onTabEnd(Activity activity) {

    }

    /**
     * Set by groupChangeSubscriber and consumed by onTabBegin, which defers the reload until the
     * tab is next begun.
     */
    private boolean needReload = false;
    private Subscriber<AccountGroupChangeEvent> groupChangeSubscriber = new Subscriber<AccountGroupChangeEvent>() {
        @Override
        public void onEvent(AccountGroupChangeEvent event) {
            TLog.debug(instanceTag, "AccountGroupChangeEvent onEvent:" + event.toString()+";mSelectUuid:"+selectedUuid);
            // Only removal of the currently selected uuid matters: the selection falls back to the
            // session id and a reload is flagged. Example: selectedUuid "u1" with an event
            // isAdd=false, uuid "u1" sets needReload; an event for "u2" is ignored.
            if(!event.isAdd && !TextUtils.isEmpty(event.uuid)&& event.uuid.equals(selectedUuid)){
                selectedUuid = AuthorizeSession.getInstance().getSessionId();
                needReload = true;
            }
        }
    };
}
