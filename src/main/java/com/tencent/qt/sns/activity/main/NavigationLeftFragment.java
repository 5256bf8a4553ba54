/*
 * Drives the main screen's left navigation drawer. It shows the signed-in user's avatar, name,
 * age, gender, level progress and VIP badge, offers sign-in, scan, settings and growth entries,
 * and switches among three zones. Data comes from loaders, the contact manager and
 * NotificationCenter events. It is kept in fields such as contact, vipUser and signinState, then
 * pushed into the injected views by updateUserInfo, updateSignButton and updateVipIcon. Zone menu
 * items come from ZoneManager, and each may carry an ItemReadStatusMonitor that supplies its
 * badge; monitors subscribe when built and must be released. The host must call setupDrawer before
 * opening, closing or sliding the drawer has any effect.
 */
package com.tencent.qt.sns.activity.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.common.AppCacheManager;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.qbar.scan.BarcodeScanActivity;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.batch_getgift_source;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.CommentNotifyListManager;
import com.tencent.qt.sns.activity.editinfo.EditMyInfoActivity;
import com.tencent.qt.sns.activity.feedback.FeedBackActivity;
import com.tencent.qt.sns.activity.info.comment.views.MyCommentActivity;
import com.tencent.qt.sns.activity.info.ex.NewsCollectionDetailActivity;
import com.tencent.qt.sns.activity.setting.SettingActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.growth.LevelUpgradeEvent;
import com.tencent.qt.sns.activity.user.growth.MyGrowthActivity;
import com.tencent.qt.sns.activity.user.growth.ScoreCenterActivity;
import com.tencent.qt.sns.activity.user.growth.ScoreDataLoader;
import com.tencent.qt.sns.activity.user.growth.ScoreProfile;
import com.tencent.qt.sns.activity.user.growth.UpgradeGiftDialog;
import com.tencent.qt.sns.activity.user.misson.MissionActivity;
import com.tencent.qt.sns.activity.user.view.GameAreaChangedEvent;
import com.tencent.qt.sns.activity.user.vip.CFNotVipActivity;
import com.tencent.qt.sns.activity.user.vip.CFVipActivity;
import com.tencent.qt.sns.activity.user.visitors.GetVisitorsRecProfile;
import com.tencent.qt.sns.activity.user.visitors.VisitorsActivity;
import com.tencent.qt.sns.broadcast.BroadcastCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.CFVipUserLoader;
import com.tencent.qt.sns.datacenter.ex.loader.SigninStateDataLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.db.user.SigninState;
import com.tencent.qt.sns.login.loginservice.LoginEvent;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CQRUtil;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.ChangeZoneEvent;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.MTACfgManager;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class NavigationLeftFragment extends CFFragment  {

    @InjectView(viewId = R.id.btn_user_sign)
    private TextView signButton;

    @InjectView(viewId = R.id.tv_level_info_tip)
    private TextView levelInfoTip;

    /**
     * Holds the one sign popup built by createSignPopup. dismissSignPopup closes it and clears the
     * field, and building a new popup always closes the previous one first.
     */
    private PopupWindow signPopup;

    @InjectView(viewId = R.id.head_icon)
    RoundedImageView headIcon;

    @InjectView(viewId = R.id.layout_year)
    View yearLayout;

    /**
     * Profile of the signed-in user, read from the local contact store and from the network. It is
     * null until one of those loads returns a contact, and updateUserInfo hides the level tip
     * while it is null.
     */
    protected SNSContact contact;

    @InjectView(viewId = R.id.user_info_name)
    private TextView userNameText;

    @InjectView(viewId = R.id.user_info_year)
    private TextView userYearText;


    @InjectView(viewId = R.id.ic_user_vip)
    private ImageView vipIcon;

    @InjectView(viewId = R.id.iv_gender)
    private ImageView genderIcon;


    @InjectView(viewId = R.id.progress_level)
    private ProgressBar levelProgress;

    @InjectView(viewId = R.id.ic_level_icon)
    private ImageView levelIcon;


    @InjectView(viewId = R.id.layout_container_growth)
    private View growthLayout;


    @InjectView(viewId = R.id.tv_scan)
    private LinearLayout scanLayout;

    @InjectView(viewId = R.id.tv_setting)
    private LinearLayout settingLayout;

    @InjectView(viewId = R.id.iv_zone_pc)
    private ImageView zonePcIcon;
    @InjectView(viewId = R.id.iv_zone_mobile)
    private ImageView zoneMobileIcon;
    @InjectView(viewId = R.id.iv_zone_cfw)
    private ImageView zoneCfwIcon;
    @InjectView(viewId = R.id.growth_container)
    private View growthContainer;

    @InjectView(viewId = R.id.drawer_root)
    private View drawerRoot;

    /**
     * Selected zone, 1, 2 or 3, set by the zone icons or by ZoneManager. It starts at 0, so the
     * first setZoneType call with any of those values always redraws.
     */
    private int zoneIndex;
    /**
     * Last VIP record delivered by CFVipUserLoader. While it is null the VIP icon shows the
     * level-0 image and tapping the icon does nothing.
     */
    CFVipUser vipUser = null;

    /**
     * 存放列表项
     */
    private List<ZoneManager.Item> zoneItems = new ArrayList<ZoneManager.Item>();

    /**
     * One-shot listener subscribed in onCreate. On the first proxy login success it unsubscribes
     * itself, then forces a network refresh of user data if the activity is still alive.
     */
    private Subscriber<LoginEvent.ProxySuccessEvent> loginSuccessSubscriber = new Subscriber<LoginEvent.ProxySuccessEvent>() {
        @Override
        public void onEvent(LoginEvent.ProxySuccessEvent proxySuccessEvent) {
            NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, loginSuccessSubscriber);
            if (!isActivityGone()) {
                refreshUserData(true);
            }
        }
    };

    private View.OnClickListener zoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the tapped icon to a zone index and a label for reporting. Any other view keeps
            // the current index and an empty label, so no switch happens, but the click is still
            // reported below.
            int newZoneIndex;
            String zone = "";
            switch (v.getId()) {
                case R.id.iv_zone_pc:
                    newZoneIndex = 1;
                    zone = "端游";
                    break;
                case R.id.iv_zone_mobile:
                    newZoneIndex = 2;
                    zone = "手游";
                    break;
                case R.id.iv_zone_cfw:
                    newZoneIndex = 3;
                    zone = "微端";
                    break;
                default:
                    newZoneIndex = zoneIndex;
                    break;
            }

            // zoneIndex is updated at once, so another tap on the same icon during the delay finds
            // no change and posts nothing. The drawer is asked to close first; icon selection, the
            // ZoneManager switch and the saved choice run 500 ms later on the main looper.
            if (newZoneIndex != zoneIndex) {
                zoneIndex = newZoneIndex;
                setDrawerOpen(false);
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshZoneViews();

                        ZoneManager.getInstance().switchZone(zoneIndex, 0);
                        // The choice is saved only once a contact has loaded, because it is keyed
                        // by contact.userId.
                        if (contact != null) {
                            ZoneManager.saveChosenZone(zoneIndex, contact.userId);
                        }
                    }
                }, 500L);
            }

            // Reported on every tap, including taps on the zone that is already selected.
            Properties properties = new Properties();
            properties.setProperty("zone", zone);
            CFMTAHelper.reportEvent("专区切换点击", properties);
        }
    };

    /**
     * Routes ZoneManager menu taps by item type: 0 score center, 1 favorites, 3 comments, 4
     * visitors, 5 tasks, 6 feedback. Any other type, including 2, is ignored.
     */
    private ZoneManager.OnMenuItemClick menuItemClickListener = new ZoneManager.OnMenuItemClick() {
        @Override
        public void onItemClick(int type) {
            switch (type) {
                case 0:
                    onScoreCenterClick();
                    break;
                case 1:
                    openMyFavorites();
                    break;
                case 3:
                    openMyComments();
                    break;
                case 4:
                    onVisitorsClick();
                    break;
                case 5:
                    openMyTasks();
                    break;
                case 6:
                    openFeedback();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared monitors that reloadZoneItems attaches to the items with tab id 0 and 3. Both
     * subscribe as soon as they are built, so they listen even before any menu item uses them, and
     * onDestroyView releases them.
     */
    private ScoreReadStatusMonitor scoreMonitor = new ScoreReadStatusMonitor();
    private CommentNotifyMonitor commentMonitor = new CommentNotifyMonitor();

    boolean menuReady = false;



    /**
     * Blocks a second sign-in request while one is running. It is cleared 250 ms after a result
     * arrives, or at once if the activity is already gone.
     */
    private boolean signinInProgress = false;

    /**
     * On each ChangeZoneEvent, syncs the selected icon with ZoneManager's current zone and saves
     * that zone for the loaded user. setZoneType redraws only when the index actually changes.
     */
    Subscriber<ChangeZoneEvent> zoneChangeSubscriber = new Subscriber<ChangeZoneEvent>() {
        @Override
        public void onEvent(ChangeZoneEvent changeZoneEvent) {
            TLog.d("TagConstants.ChatTag", "get ChangeZoneEvent");
            setZoneType(ZoneManager.getInstance().getCurrentZone());
            if (contact != null) {
                ZoneManager.saveChosenZone(zoneIndex, contact.userId);
            }
        }
    };

    /**
     * Local copy of the sign-in reminder flag behind the popup toggle; it flips only after the
     * server accepts the change.
     */
    private boolean receiveSigninAlert = false;

    /**
     * On any status except NetworkNotReachable, the score item's monitor is rebuilt and queried
     * again. Registered in onResume and removed in onPause.
     */
    NetworkHelper.NetworkInductor networkListener = new NetworkHelper.NetworkInductor() {
        @Override
        public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
            if (status != NetworkHelper.NetworkStatus.NetworkNotReachable)
                reloadScoreItem();
        }
    };
    /**
     * Receives the contact fetched from the network. The field is replaced even by a null result
     * and the views are redrawn. An update event carrying the contact is published only when
     * checkRss is false and a contact arrived.
     */
    LMResultCallBack<SNSContact> contactCallback = new LMResultCallBack<SNSContact>() {

        @Override
        public void onResult(SNSContact contact, boolean checkRss) {

            NavigationLeftFragment.this.contact = contact;

            updateUserInfo();
            if (!checkRss && contact != null) {
                NavigationLeftUpdateEvent event = new NavigationLeftUpdateEvent();
                event.contact = contact;
                NotificationCenter.getInstance().publish(event);
            }
        }

        @Override
        public void onError(int i, String s) {

        }
    };

    /**
     * Adds up the read-point counts of the current zone's menu items; an empty list gives 0.
     */
    public int sumItemValues() {
        int sum = 0;
        for (ZoneManager.Item item : zoneItems) {
            sum += item.getReadPointCount();
        }
        return sum;
    }

    /**
     * Publishes an update event with no contact attached, so subscribers re-read badge and user
     * state.
     */
    public void notifyLeftUpdate() {
        NavigationLeftUpdateEvent event = new NavigationLeftUpdateEvent();
        NotificationCenter.getInstance().publish(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both subscriptions are removed in onDestroyView; the login subscriber may already have
        // removed itself after its first event.
        NotificationCenter.getInstance().subscribe(LoginEvent.ProxySuccessEvent.class, loginSuccessSubscriber);
        NotificationCenter.getInstance().subscribe(ChangeZoneEvent.class, zoneChangeSubscriber);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_navigation_left;
    }

    @Override
    protected void onContentViewCreated(View root) {
        initViews(root);
    }

    /**
     * Injection must run first, because every listener below is attached to an injected field.
     */
    private void initViews(View root) {
        InjectUtil.injectViews(this, root);

        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditInfo();
                MtaHelper.traceEvent("个人资料点击次数");
            }
        });

        ViewUtil.setBackground(drawerRoot, R.drawable.left_drawer_bg, R.color.background);

        // Opens the VIP page for a VIP user and the non-VIP page otherwise. Both need an activity,
        // a session id and a loaded vipUser, so taps are ignored until the VIP loader has
        // answered.
        vipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sessionId = AuthorizeSession.getInstance().getSessionId();
                FragmentActivity activity = getActivity();
                if (activity != null && sessionId != null && vipUser != null) {
                    if (vipUser != null && vipUser.isVip) {
                        CFVipActivity.startWithUser(activity, vipUser);
                    } else {
                        CFNotVipActivity.start(activity);
                    }
                }
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySignin();
            }
        });

        growthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    MyGrowthActivity.start(activity, "侧边栏");
                }
            }
        });

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null)
                    startActivity(new Intent(activity, SettingActivity.class));
            }
        });
        zonePcIcon.setOnClickListener(zoneClickListener);
        zoneMobileIcon.setOnClickListener(zoneClickListener);
        zoneCfwIcon.setOnClickListener(zoneClickListener);
        // The third zone icon is clickable only if MTACfgManager.isEnabled() returns true when the
        // views are built.
        zoneCfwIcon.setEnabled(MTACfgManager.isEnabled());

        // ZoneManager draws the zone menu into this container and reports taps back through
        // menuItemClickListener.
        ViewGroup container = (ViewGroup) root.findViewById(R.id.ll_menu_container);
        ZoneManager.getInstance().setMenuContainer(container);
        ZoneManager.getInstance().setOnMenuItemClickListener(menuItemClickListener);

        // The growth section is shown or hidden once, from the session's account-type check when
        // the views are built.
        if (AuthorizeSession.getInstance().isQQAccount()) {
            growthContainer.setVisibility(View.VISIBLE);
        } else {
            growthContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.CustomTheme_Default;
    }

    /**
     * Entry point for outside callers. It redraws only on a real change, so passing the current
     * zone again does nothing.
     */
    public void setZoneType(int zone) {
        if (this.zoneIndex != zone) {
            this.zoneIndex = zone;
            refreshZoneViews();
        }
    }

    /**
     * For index 1, 2 or 3 exactly one icon is selected; any other index leaves the icons
     * unchanged. Then the items and their monitors are rebuilt, item states are refreshed, and
     * ZoneManager redraws the menu for the zone.
     */
    private void refreshZoneViews() {
        if (zoneIndex == 1) {
            zonePcIcon.setSelected(true);
            zoneMobileIcon.setSelected(false);
            zoneCfwIcon.setSelected(false);
        } else if (zoneIndex == 2) {
            zoneMobileIcon.setSelected(true);
            zonePcIcon.setSelected(false);
            zoneCfwIcon.setSelected(false);
        } else if (zoneIndex == 3) {
            zoneCfwIcon.setSelected(true);
            zonePcIcon.setSelected(false);
            zoneMobileIcon.setSelected(false);
        }
        reloadZoneItems();
        refreshItemStates();
        ZoneManager.getInstance().refreshNavMenu(zoneIndex);
    }

    private void openMyFavorites() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            NewsCollectionDetailActivity.start(activity);
            MtaHelper.traceEvent("我的收藏点击");
        }
    }

    private void openMyComments() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MyCommentActivity.launch(activity);
        }
    }

    private void openMyTasks() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, MissionActivity.class));
            MtaHelper.traceEvent("我的任务点击次数", null);
        }
    }

    private void openFeedback() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, FeedBackActivity.class));
            MtaHelper.traceEvent("我的任务点击次数", null);
        }
    }

    /**
     * Replaces the list with ZoneManager's items for the current zone. The shared score monitor
     * goes to tab id 0 and the comment monitor to tab id 3; other items keep the monitor they came
     * with. The visitors item (tab id 4) gets its monitor later, in updateVisitorItem.
     */
    private void reloadZoneItems() {
        zoneItems.clear();
        zoneItems.addAll(ZoneManager.getInstance().getNavMenuItems(zoneIndex));

        for (ZoneManager.Item item : zoneItems) {
            if (item.getTabId() == 0) {
                item.statusMonitor = scoreMonitor;
            } else if (item.getTabId() == 3) {
                item.statusMonitor = commentMonitor;
            }
        }
    }

    /**
     * When a state is known and is not UNSIGN, the popup opens in its already-signed form without
     * a request. Otherwise, including when no state has loaded yet, loadSigninState sends the
     * request.
     */
    public void trySignin() {
        if (isActivityGone()) {
            return;
        }

        if (signinState != null && SigninState.State.UNSIGN != signinState.signin_state) {
            showSignPopup(signinState, true);
        } else {
            loadSigninState();
        }
    }

    /**
     * With a pending gift, the upgrade gift dialog comes first; otherwise the score center opens
     * at once with the monitor's score and the badge is cleared. Both paths need the item with tab
     * id 0 and its monitor, and without them nothing opens.
     */
    public void onScoreCenterClick() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        MtaHelper.traceEvent("积分中心点击次数");

        if (scoreMonitor.hasGift) {
            // The title is built from giftLevel; for example, giftLevel 3 gives a title starting
            // with "L3".
            UpgradeGiftDialog.createWithMessage(ZoneManager.getInstance().getCurrentZone(),String.format("L%s升级礼包", scoreMonitor.giftLevel),
                    scoreMonitor.giftLevel, activity, batch_getgift_source.FROM_SCORE_CENTER)
                    .loadAndShow(new UpgradeGiftDialog.onFinished() {
                        @Override
                        public void onResult(boolean success, boolean show) {
                            if (!isActivityGone()) {
                                ZoneManager.Item tabItem = findItemByType(0);
                                if (tabItem != null) {
                                    final ItemReadStatusMonitor monitor = tabItem.statusMonitor;
                                    if (monitor != null ) {
                                        // If the gift could not be claimed, a notice dialog is
                                        // shown, and its button opens the score center and clears
                                        // the badge. On success the badge is cleared and the score
                                        // center is not opened.
                                        if (!success) {
                                            UIUtil.showNoticeDialog(activity, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    ScoreCenterActivity.start(activity, monitor.getScore());
                                                    monitor.markRead();
                                                }
                                            },"暂无礼包","该等级的礼包正在装填中，敬请期待哟~", null, "确定");
                                        }
                                        else {
                                            monitor.markRead();
                                        }
                                    }
                                }
                            }
                        }
                    });
        } else {
            ZoneManager.Item tabItem = findItemByType(0);
            if (tabItem != null) {
                ItemReadStatusMonitor monitor = tabItem.statusMonitor;
                if (monitor != null) {
                    ScoreCenterActivity.start(activity, monitor.getScore());
                    monitor.markRead();
                }
            }
        }
    }

    public boolean isMenuReady(){
        return menuReady;
    }

    public void onDrawerReset() {

    }

    /**
     * Needs a usable account and a live activity. It then loads the user's game area behind a
     * progress dialog, because the visitors page needs that area's uuid and areaId.
     */
    private void onVisitorsClick() {

        Activity context = getActivity();
        if (!CfUtil.checkAccountAvailable(context)) {
            return;
        }

        if (isActivityGone()) {
            return;
        }

        showProgressDialog(null);

        CFUserUtil.loadGameAreas(AuthorizeSession.getInstance().getSessionId(), new CommonCallback<GameAreaEx>() {
            @Override
            public void onResult(boolean success, GameAreaEx data) {
                if (!isActivityGone()) {
                    dismissProgressDialog();

                    // A successful load with no data means the user has no game profile, and that
                    // gets a different toast from a failed load.
                    if (data == null) {
                        if (success) {
                            UIUtil.showToast(getActivity(), "未有游戏资料!", false);
                        } else {
                            UIUtil.showToast(getActivity(), "加载游戏数据失败", false);
                        }
                    } else {
                        VisitorsActivity.start(getActivity(), data.uuid, data.areaId);
                    }
                }
            }
        });

        MtaHelper.traceEvent("我的访客点击");
    }

    /**
     * onActivityResult matches request code 1 to read the scanned code.
     */
    private void startScan() {
        Intent intent = new Intent(getActivity(), BarcodeScanActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Linear search that returns the first item with the given tab id, or null when none matches,
     * including after onDestroyView has cleared the list.
     */
    public ZoneManager.Item findItemByType(int type) {
        for (ZoneManager.Item item : zoneItems) {
            if (item.getTabId() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * With request code 3, onActivityResult drops the cached avatar and reloads the contact once
     * editing returns RESULT_OK.
     */
    private void openEditInfo() {
        Intent intent = new Intent(getActivity(), EditMyInfoActivity.class);
        startActivityForResult(intent, 3);
        MtaHelper.traceEvent("个人资料点击次数");
    }

    /**
     * Only RESULT_OK results are handled: request code 3 comes from openEditInfo and request code
     * 1 from startScan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        if (3 == requestCode) {
            // The old avatar is removed from the image loader's memory and disk caches under its
            // URL, so displayImage must fetch the edited picture instead of reusing the old one.
            if (contact != null) {
                String headUrl = contact.getHeadUrl(0);
                if (headUrl != null) {
                    ImageLoader.getInstance().getMemoryCache().remove(headUrl);
                    File file = ImageLoader.getInstance().getDiskCache().get(headUrl);
                    if (file != null && file.exists())
                        if (!file.delete()) {
                            TLog.d(instanceTag, "delete error");
                        }
                }
            }
            // The locally stored contact is shown at once; the network fetch that follows replaces
            // it through contactCallback.
            contact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(AuthorizeSession.getInstance().getSessionId()));
            if (contact != null) {
                updateUserInfo();
            }
            LatteContactManager.getInstance().getContact(SNSContact.class, new SNSContactProfile(ContactMapType.appSnsFriend.ordinal()),
                    LatteIM.LoadDataType.GET_FROM_NET, SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()), AuthorizeSession.getInstance().getSessionKey(), contactCallback);
        } else if (1 == requestCode) {
            // The scanned text arrives in the "code" extra and becomes a proxy URL. Offline, the
            // dialog is closed and an error toast shown; otherwise the resolved scheme is opened
            // by CfUtil.parseDirectUrl.
            String qr = data.getStringExtra("code");
            showProgressDialog(null);

            String qrUrl = CQRUtil.getQrCodeProxyUrl(qr);
            if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                dismissProgressDialog();
                UIUtil.showToast(CFContext.getContext(), "网络异常，二维码解析失败", false);
            } else {
                CQRUtil.fetchQrScheme(qrUrl, new CommonCallback<String>() {
                    @Override
                    public void onResult(boolean success, String scheme) {
                        dismissProgressDialog();
                        if (success) {
                            CfUtil.parseDirectUrl(getActivity(), scheme);
                        } else {
                            UIUtil.showToast(CFContext.getContext(), "二维码解析失败", false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the SIGNED state gives the greyed signed look; a null state or any other state shows
     * the active orange button.
     */
    private void updateSignButton() {
        boolean signed = signinState != null
                && signinState.signin_state == SigninState.State.SIGNED;
        signButton.setText(signed ? "已签到" : "签到");
        signButton.setBackgroundResource(signed ? R.drawable.disable_border_bg : R.drawable.cf_dark_orange_btn);
        signButton.setTextColor(signed ? getResources().getColor(R.color.text_normal_gray) : getResources().getColor(R.color.white));
    }
    /**
     * Latest sign-in state from either loader, null until the first load answers. trySignin,
     * updateSignButton and the popup toggle all read it.
     */
    private SigninState signinState;

    /**
     * Does nothing without a session id. Offline, it only shows a network error and sends no
     * request; while a request is running, further calls are ignored.
     */
    private void loadSigninState() {
        String userId = AuthorizeSession.getInstance().getSessionId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        SigninStateDataLoader loader = new SigninStateDataLoader(CFContext.getContext(), userId);
        if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
            UIUtil.showNetworkError(getActivity());
        } else if (!signinInProgress) {
            signinInProgress = true;
            showProgressDialog(null);
            loader.load(new DataLoader.DataListner<SigninState>() {

                @Override
                public void onResult(DataLoader.ResultType type, SigninState data) {
                    if (isActivityGone()) {
                        signinInProgress = false;
                        return;
                    }

                    dismissProgressDialog();
                    // The guard is lifted 250 ms after the result, so a tap within that time of
                    // the dialog closing is still ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            signinInProgress = false;
                        }
                    }, 250L);

                    // Only a non-null SIGNED result counts as success: the button updates and the
                    // popup shows the points earned. Any other result, including null, shows a
                    // failure toast and forces a remote refresh of the state.
                    if (data != null) {
                        signinState =data;
                        updateSignButton();
                        if (signinState.signin_state == SigninState.State.SIGNED) {
                            if (MainActivity.growthSignPending) {
                                MtaHelper.traceEvent("成长_点击签到提醒并完成签到", null);
                            }
                            showSignPopup(signinState, false);
                            updateSignButton();
                            return;
                        }
                    }
                    UIUtil.showToast(getActivity(), "签到失败", false);
                    refreshSigninState(true);
                }
            });
        }
    }

    /**
     * Dims the window to 70% opacity while the popup is up. Dismissal restores full opacity and
     * forces a network refresh of user data. Nothing is shown if no popup could be built (no
     * activity or no state) or the sign button is not injected.
     */
    protected void showSignPopup(SigninState state, boolean signed) {
        final PopupWindow pop = createSignPopup(state, signed);
        if (signButton == null || pop == null) {
            return;
        }
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        pop.showAtLocation(signButton, Gravity.CENTER, 0, 0);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                refreshUserData(true);
            }
        });
    }

    private void dismissSignPopup() {
        if (signPopup != null) {
            signPopup.dismiss();
            signPopup = null;
        }
    }

    /**
     * Any earlier popup is closed first, so signPopup refers to at most one window. signed=true
     * gives a short already-signed message in a 250 x 160 dp window; signed=false gives points,
     * tips and an optional reminder toggle in 250 x 200 dp.
     */
    private PopupWindow createSignPopup(SigninState state, boolean signed) {
        Activity activity = getActivity();
        if (activity == null || state == null) {
            return null;
        }

        dismissSignPopup();

        View content_view = activity.getLayoutInflater().inflate(R.layout.popup_sign, null);
        content_view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSignPopup();
            }
        });

        TextView tvSubTip = ((TextView) content_view.findViewById(R.id.tv_sign_get_score));
        TextView tvScoreGot = (TextView) content_view.findViewById(R.id.tv_sign_tip);
        final TextView tvSetSignAlert = (TextView) content_view.findViewById(R.id.tv_check_is_open_sign_notify);
        if (signed) {
            tvSubTip.setVisibility(View.GONE);
            tvScoreGot.setText("今日签到已完成,\n明日才能再签哦~");
        } else {

            // Only the "+N" part is enlarged to 35 dp. For score_got 5 the text is "+5分",
            // textStart is 2, and the span covers characters 0 to 2.
            SpannableStringBuilder spb = new SpannableStringBuilder();
            spb.append("+" + state.score_got);
            int textStart = spb.length();
            spb.append("分");
            spb.setSpan(new AbsoluteSizeSpan(35, true), 0, textStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSubTip.setText(spb);

            if (!StringUtil.isEmpty(state.tips)) {
                // Html.fromHtml would collapse raw newlines, so each newline is turned into a <br>
                // tag first.
                String tips = state.tips.replaceAll("\\n", "<br>");
                tvScoreGot.setVisibility(View.VISIBLE);
                tvScoreGot.setText(Html.fromHtml(tips));
            } else {
                tvScoreGot.setVisibility(View.GONE);
            }
        }

        // The reminder toggle appears only in the points form and only when the state offers the
        // entry; its icon starts from the server's flag.
        if (!signed && state.show_set_flag_entrace) {
            tvSetSignAlert.setVisibility(View.VISIBLE);
            receiveSigninAlert = state.receive_signin_alert_flag;
            Drawable drawable = getResources().getDrawable(receiveSigninAlert ? R.drawable.select_icon_red : R.drawable.unselect_icon_red);
            tvSetSignAlert.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tvSetSignAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScoreProfile scoreProfile = new ScoreProfile();
                    // Sends the opposite of the current flag. The local flag, signinState and the
                    // icon change only after a successful, non-null reply, so a failed request
                    // leaves the toggle as it was.
                    scoreProfile.setReceiveSigninAlert(!receiveSigninAlert,
                            AuthorizeSession.getInstance().getSessionId(), new CommonCallback<Boolean>() {
                                @Override
                                public void onResult(boolean success, Boolean o) {
                                    if (success && o != null) {
                                        receiveSigninAlert = !receiveSigninAlert;
                                        signinState.receive_signin_alert_flag = receiveSigninAlert;
                                        Drawable drawable = getResources().getDrawable(receiveSigninAlert ? R.drawable.select_icon_red : R.drawable.unselect_icon_red);
                                        tvSetSignAlert.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    }
                                }
                            });
                }
            });
        } else {
            tvSetSignAlert.setVisibility(View.GONE);
        }

        int w = DeviceManager.dpToPx(activity, 250.0f);
        int h = DeviceManager.dpToPx(activity, signed ? 160.0f : 200.0f);
        PopupWindow pop = new PopupWindow(content_view, w, h);
        // With a background, focus and outside touches enabled, a touch outside the popup
        // dismisses it, which runs the dismiss listener set in showSignPopup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.update();
        signPopup = pop;

        return signPopup;
    }

    /**
     * forceRefresh selects a REMOTE load, otherwise HYBRID. A result replaces signinState only if
     * it is LOAD_SUCCESS or no state exists yet, so another result type can fill an empty state
     * but never overwrite a loaded one.
     */
    private void refreshSigninState(final boolean forceRefresh) {
        String userId = AuthorizeSession.getInstance().getSessionId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        DataLoader.LoadType loadType = forceRefresh ? DataLoader.LoadType.REMOTE : DataLoader.LoadType.HYBRID;
        final SigninStateDataLoader loader = new SigninStateDataLoader(CFContext.getContext(), userId);
        loader.load(loadType, new DataLoader.DataListner<SigninState>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, SigninState data) {
                if (isActivityGone()) {
                    return;
                }
                if (data != null
                        && (resultType == DataLoader.ResultType.LOAD_SUCCESS || signinState == null)) {
                    signinState = data;
                    updateSignButton();
                }
            }
        });
    }

    /**
     * Needs a session id. It refreshes the sign-in state and score item, loads the VIP record (a
     * null record is ignored), shows the stored contact at once, and fetches the contact from the
     * network when refreshFromNet is true.
     */
    private void refreshUserData(final boolean refreshFromNet) {
        DataLoader.LoadType loadType = refreshFromNet ? DataLoader.LoadType.REMOTE : DataLoader.LoadType.HYBRID;
        String userId = AuthorizeSession.getInstance().getSessionId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        refreshSigninState(refreshFromNet);
        reloadScoreItem();

        final CFVipUserLoader vipLoader = new CFVipUserLoader(userId);
        vipLoader.load(loadType, new DataLoader.DataListner<CFVipUser>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, CFVipUser data) {
                if (isActivityGone()) {
                    return;
                }
                if (data == null) {
                    return;
                }
                setVipUser(data);
            }
        });

        contact = LatteContactManager.getInstance().getContactById(
                SNSContact.class, SNSContact.transID(AuthorizeSession.getInstance().getSessionId()));
        if (contact != null) {
            updateUserInfo();
        }
        if (refreshFromNet) {
            LatteContactManager.getInstance().getContact(
                    SNSContact.class,
                    new SNSContactProfile(ContactMapType.appSnsFriend.ordinal()),
                    LatteIM.LoadDataType.GET_FROM_NET,
                    SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()),
                    AuthorizeSession.getInstance().getSessionKey(),
                    contactCallback);
        }
    }

    /**
     * The network listener is registered only while resumed. User data is fetched from the network
     * only when the drawer is open; the update event and view refresh run on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        NetworkHelper.sharedHelper().addNetworkInductor(networkListener);

        if (isDrawerOpen()) {
            refreshUserData(true);
        }

        notifyLeftUpdate();

        refreshAll();
    }

    @Override
    public void onPause() {
        NetworkHelper.sharedHelper().removeNetworkInductor(networkListener);
        super.onPause();
    }

    public void refreshAll() {
        updateUserInfo();
        refreshItemStates();
    }

    /**
     * Each current item re-reads its status; with an empty list nothing happens.
     */
    private void refreshItemStates() {
        for (ZoneManager.Item item : zoneItems) {
            item.refreshStatus();
        }
    }

    private void setVipUser(CFVipUser vipUser) {
        this.vipUser = vipUser;
        updateVipIcon(vipUser);
    }

    /**
     * Returns early before the views are injected. With no contact, only the level tip is hidden
     * and the other views keep their last values.
     */
    private void updateUserInfo() {
        if (headIcon == null) return;

        if (contact != null) {
            if (contact.userName != null) {
                userNameText.setText(contact.userName);
            }
            if (!TextUtils.isEmpty(contact.getHeadUrl(0))) {
                ImageLoader.getInstance().displayImage(contact.getHeadUrl(0), headIcon);
            } else {
                headIcon.setImageResource(R.drawable.image_default_icon);
            }

            updateVipIcon(vipUser);

            // Gender 1 selects the male icon and background; every other value selects the female
            // ones.
            if (contact.gender == 1) {
                genderIcon.setImageResource(R.drawable.male);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_boy);
            } else {
                genderIcon.setImageResource(R.drawable.female);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_girl);
            }

            userYearText.setText("" + contact.getAge());

            // Points needed to pass the level's upper bound. With maxInternal 200 and integral 150
            // the tip shows 51; at 201 or more the result is not positive and the tip is hidden.
            int minus = contact.maxInternal - contact.integral + 1;
            if (minus > 0) {
                levelInfoTip.setVisibility(View.VISIBLE);
                levelInfoTip.setText(Html.fromHtml("差<font color='#c2792b'>" + minus + "</font>分升级"));
            } else
                levelInfoTip.setVisibility(View.GONE);

            if (contact.getGradeIconUrl() != null) {
                levelIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(contact.getGradeIconUrl(), levelIcon);
            } else {
                levelIcon.setVisibility(View.INVISIBLE);
            }

            levelProgress.setProgress(calcLevelProgress(contact));
        } else {
            levelInfoTip.setVisibility(View.GONE);
        }
    }

    /**
     * Percentage of the way from minInternal to maxInternal: min 100, max 200, integral 150 gives
     * 50. An empty or inverted range, or a score below min, gives 0. A score above max, such as
     * 250, computes 150 and is capped at 100.
     */
    private int calcLevelProgress(SNSContact contact) {
        int result = 100;
        if (contact.maxInternal <= contact.minInternal || contact.integral < contact.minInternal) {
            result = 0;
        } else {
            result = (int) ((contact.integral - contact.minInternal) * 100.0 / (contact.maxInternal - contact.minInternal));
            result = result > 100 ? 100 : result;
        }

        return result;
    }

    /**
     * Does nothing before injection. Levels 1 to 6 each have their own icon; a null record, a
     * non-VIP user or any other level shows the level-0 icon.
     */
    private void updateVipIcon(CFVipUser vipUser) {

        if (userNameText == null)
            return;

        if (vipUser == null || !vipUser.isVip) {
            vipIcon.setImageResource(R.drawable.ic_vip0);
            return;
        }

        switch (vipUser.level) {
            case 1:
                vipIcon.setImageResource(R.drawable.ic_vip1);
                break;
            case 2:
                vipIcon.setImageResource(R.drawable.ic_vip2);
                break;
            case 3:
                vipIcon.setImageResource(R.drawable.ic_vip3);
                break;
            case 4:
                vipIcon.setImageResource(R.drawable.ic_vip4);
                break;
            case 5:
                vipIcon.setImageResource(R.drawable.ic_vip5);
                break;
            case 6:
                vipIcon.setImageResource(R.drawable.ic_vip6);
                break;
            default:
                vipIcon.setImageResource(R.drawable.ic_vip0);
                break;
        }
    }

    /**
     * Releases the score item's old monitor before a new one is stored in scoreMonitor and
     * queried. If the current zone has no item with tab id 0, nothing is rebuilt and the old
     * scoreMonitor stays.
     */
    private void reloadScoreItem() {
        if (isActivityGone()) {
            return;
        }

        ZoneManager.Item tabItem = findItemByType(0);
        if (tabItem != null) {
            if (tabItem.statusMonitor != null) {
                tabItem.statusMonitor.release();
                tabItem.statusMonitor = null;
            }
            scoreMonitor = new ScoreReadStatusMonitor();
            tabItem.statusMonitor = scoreMonitor; // 重新加载积分item
            scoreMonitor.queryStatus();
        }
    }

    /**
     * The host calls this with its drawer view id, content view id and DrawerLayout. Until then
     * isDrawerOpen returns false, setDrawerOpen does nothing and sliding does not move the
     * content.
     */
    public void setupDrawer(int id, int contentId, DrawerLayout layout) {
        if (getActivity() != null) {
            drawerView = getActivity().findViewById(id);
            contentView = getActivity().findViewById(contentId);
            drawerLayout = layout;

            drawerLayout.setFocusableInTouchMode(false);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

                private boolean dragging = false;

                @Override
                public void onDrawerStateChanged(int i) {
                    // The open event is reported as "滑动" only when a drag preceded it; the flag
                    // is cleared once the drawer is idle again.
                    if (i == DrawerLayout.STATE_DRAGGING) {
                        dragging = true;
                    } else if (i == DrawerLayout.STATE_IDLE) {
                        dragging = false;
                    }
                }

                @Override
                public void onDrawerSlide(View view, float v) {
                    onDrawerOffset(v);
                }

                // Each opening fetches user data from the network and snaps the content to full
                // offset. It also reports whether a drag or a click opened it and reloads the game
                // area, so the visitors item gets a monitor for that area.
                @Override
                public void onDrawerOpened(View view) {
                    refreshUserData(true);
                    onDrawerOffset(1.0f);
                    updateUserInfo();
                    Properties properties = new Properties();
                    properties.put("方式", dragging ? "滑动" : "点击");
                    MtaHelper.traceEvent("个人中心展开次数", properties);

                    CFUserUtil.loadGameAreas(AuthorizeSession.getInstance().getSessionId(), new CommonCallback<GameAreaEx>() {
                        @Override
                        public void onResult(boolean success, GameAreaEx data) {
                            if (!isActivityGone()) {
                                if (data != null) {
                                    updateVisitorItem(data);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDrawerClosed(View view) {
                    onDrawerOffset(0.0f);
                }
            });
        }
    }

    /**
     * Clamps the offset to 0..1 and shifts the content by drawerWidth times the offset; 0.5 with a
     * 300 px width moves it 150 px. An offset under 0.0001 counts as closed and posts an update
     * event 100 ms later.
     */
    private void onDrawerOffset(float offset) {
        if (contentView != null) {
            if (offset > 1) {
                offset = 1;
            } else if (offset < 0) {
                offset = 0;
            }
            if (offset < 0.0001f) {
                drawerClosed = true;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityGone())
                            notifyLeftUpdate();
                    }
                }, 100L);
            } else {
                drawerClosed = false;
            }
            ViewHelper.setTranslationX(contentView, drawerWidth * offset);
        }
    }

    /**
     * Gives the visitors item a fresh monitor for the given area and queries its unread count.
     * With no area, the old monitor is only released and the badges are redrawn. Nothing happens
     * if the zone has no item with tab id 4.
     */
    private void updateVisitorItem(GameAreaEx currentArea) {

        if (isActivityGone())
            return;

        ZoneManager.Item item = findItemByType(4);
        if (item == null) {
            return;
        }

        if (item.statusMonitor != null) {
            item.statusMonitor.release();
            item.statusMonitor = null;
        }

        if (currentArea != null) {
            VisitoryReadStatusMonitor monitor = new VisitoryReadStatusMonitor(currentArea.areaId);
            item.statusMonitor = monitor;
            monitor.queryStatus();
        } else {
            refreshItemStates();
            notifyLeftUpdate();
        }
    }

    private boolean drawerClosed = true;

    /**
     * Acts only after setupDrawer, and only when the requested state differs from the current one.
     */
    public void setDrawerOpen(boolean open) {
        if (drawerLayout != null && drawerView != null && open != isDrawerOpen()) {
            if (open) {
                drawerLayout.openDrawer(drawerView);
            } else {
                drawerLayout.closeDrawer(drawerView);
            }
        }
    }

    /**
     * Returns false before setupDrawer and after onDestroyView, because drawerLayout is null then.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    private View drawerView;
    private View contentView;
    private DrawerLayout drawerLayout;
    /**
     * Read from the application context when the fragment object is built, before any view exists.
     */
    private int drawerWidth = CFContext.getContext().getResources().getDimensionPixelSize(R.dimen.main_navigation_left_width);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dropping the drawer references makes setDrawerOpen do nothing and isDrawerOpen return false.
     * Every item monitor is released, and the shared monitors are released separately when no item
     * carried them, since the loop would miss them. Clearing the list afterwards makes
     * findItemByType return null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        drawerView = null;
        drawerLayout = null;

        for (ZoneManager.Item item : zoneItems) {
            if (item.statusMonitor != null) {
                item.statusMonitor.release();
            }
        }
        if (findItemByType(0) == null) {
            scoreMonitor.release();
        }
        if (findItemByType(3) == null) {
            commentMonitor.release();
        }
        zoneItems.clear();

        NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, loginSuccessSubscriber);
        NotificationCenter.getInstance().unsubscribe(ChangeZoneEvent.class, zoneChangeSubscriber);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Supplies a menu item's badge: the count, the tip text, and the score passed to the score
     * center. markRead clears the badge after the user acts, and release drops the subscriptions
     * made at construction.
     */
    public interface ItemReadStatusMonitor {

        public void release();

        public int getBadgeCount();

        public void markRead();

        public String getTipText();

        public int getScore();
    }

    // 侧边栏等级升级礼包提示
    public class ScoreReadStatusMonitor implements Subscriber<LevelUpgradeEvent>, ItemReadStatusMonitor {
        /**
         * score and tipText describe the newest unread gain; only queryStatus sets giftLevel,
         * which onScoreCenterClick uses for the dialog.
         */
        private int score;
        private boolean hasGift = false;
        private String tipText = "";
        private int giftLevel = 0;

        /**
         * Subscribes on construction, so every instance must be released or it keeps receiving
         * level events.
         */
        public ScoreReadStatusMonitor() {
            NotificationCenter.getInstance().subscribe(LevelUpgradeEvent.class, this);
        }

        @Override
        public void release() {
            NotificationCenter.getInstance().unsubscribe(LevelUpgradeEvent.class, this);
        }

        @Override
        public int getBadgeCount() {
            // The badge count is 1 while a gift is waiting and 0 otherwise; new points alone add
            // no count.
            return hasGift ? 1 : 0;
        }

        public void onStatusChanged() {
            refreshItemStates();
            notifyLeftUpdate();
        }

        /**
         * Clears the local state and the loader's new-score flag, then redraws the items. Unlike
         * onStatusChanged, it publishes no update event.
         */
        @Override
        public void markRead() {

            hasGift = false;
            tipText = "";
            score = 0;

            ScoreDataLoader.getInstance().clearNewScoreStatus();

            refreshItemStates();
        }

        @Override
        public String getTipText() {
            return tipText;
        }

        @Override
        public int getScore() {
            return score;
        }

        @Override
        public void onEvent(LevelUpgradeEvent levelUpgradeEvent) {
            // Only positive levels raise the gift badge; zero or negative levels are ignored.
            if (levelUpgradeEvent.level > 0) {
                hasGift = true;
                tipText = "获得L" + levelUpgradeEvent.level + "升级礼包";
                onStatusChanged();
            }
        }

        /**
         * A positive gift takes priority and sets the badge, gift level, tip and score. Otherwise
         * the gift flag is cleared; a positive score such as 20 sets a points tip with 20. With
         * both at zero, nothing else changes and nothing is redrawn.
         */
        public void queryStatus() {
            ScoreDataLoader.getInstance().queryNewScoreStatus(new ScoreDataLoader.OnScoreStatusListener() {
                @Override
                public void onScoreStatusResult(int score, int gift) {
                    if (gift > 0) {
                        hasGift = true;
                        giftLevel = gift;
                        tipText = "获得L" + gift + "升级礼包";
                        ScoreReadStatusMonitor.this.score = score;
                        onStatusChanged();
                    } else {
                        hasGift = false;
                        if (score > 0) {
                            ScoreReadStatusMonitor.this.score = score;
                            tipText = "新增" + score + "积分";
                            onStatusChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Badge source for the visitors item, tied to the game area given at construction. When an
     * area-change event arrives, this monitor is released and replaced.
     */
    public class VisitoryReadStatusMonitor implements Subscriber<GameAreaChangedEvent>, ItemReadStatusMonitor {

        private GetVisitorsRecProfile visitorsProfile;

        /**
         * Subscribes on construction, so each instance must be released, as updateVisitorItem and
         * onDestroyView do.
         */
        public VisitoryReadStatusMonitor(Integer areaId) {
            visitorsProfile = new GetVisitorsRecProfile(areaId, AuthorizeSession.getInstance().getSessionId());
            NotificationCenter.getInstance().subscribe(GameAreaChangedEvent.class, this);
        }

        @Override
        public void release() {
            NotificationCenter.getInstance().unsubscribe(GameAreaChangedEvent.class, this);
        }

        @Override
        public int getBadgeCount() {
            // Returns the count kept by the profile, which fetchUnreadCount in queryStatus
            // updates.
            return visitorsProfile.getUnreadCount();
        }

        @Override
        public void markRead() {
        }

        @Override
        public String getTipText() {
            return null;
        }

        @Override
        public int getScore() {
            return 0;
        }

        //接收专区改变时的事件
        @Override
        public void onEvent(GameAreaChangedEvent gameAreaChangedEvent) {
            // updateVisitorItem releases this monitor and installs a new one for the new area.
            updateVisitorItem(gameAreaChangedEvent.currentArea);
        }

        /**
         * Redraws once the fetch answers, whether or not it succeeded.
         */
        public void queryStatus() {
            visitorsProfile.fetchUnreadCount(new CommonCallback<Integer>() {
                @Override
                public void onResult(boolean success, Integer data) {
                    onStatusChanged();
                }
            });
        }

        public void onStatusChanged() {
            refreshItemStates();
            notifyLeftUpdate();
        }
    }

    /**
     * Keeps the comment-notification unread flag in AppCacheManager under a per-session key. A
     * broadcast writes true to the cache; the cache's change stream then sets the local flag on
     * the main thread and redraws the badge.
     */
    public class CommentNotifyMonitor implements ItemReadStatusMonitor, BroadcastCenter.BroadcastListener {

        /**
         * Built from the session id when the monitor is constructed, so it follows the user who
         * was signed in at that moment.
         */
        private final String unreadKey = AppCacheManager.buildSimpleKey(
                AuthorizeSession.getInstance().getSessionId(), "comment_notify_has_unread");

        private boolean unread;

        /**
         * Subscribed at construction and disposed in release. Only changes to unreadKey are used,
         * and their value must be a Boolean. When it turns true, the notification list is
         * refreshed before the badge is redrawn.
         */
        private Disposable cacheSubscription = AppCacheManager.getInstance().getChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ?>>() {
                    @Override
                    public void accept(@NonNull Pair<String, ?> updateEvent) {
                        if (!isActivityGone() && unreadKey.equals(updateEvent.first)) {
                            TLog.info(String.format("%s|CommentNotify", instanceTag),
                                    String.format("[onAppCacheUpdate] %s=%s", updateEvent.first, updateEvent.second));
                            unread = (Boolean) updateEvent.second;
                            if (unread)
                                CommentNotifyListManager.getInstance().refresh();
                            notifyLeftUpdate();
                            refreshItemStates();
                        }
                    }
                });

        public CommentNotifyMonitor() {
            // Registered at construction and removed again in release.
            BroadcastCenter.getInstance().addListener(19, this);
        }

        @Override
        public void release() {
            BroadcastCenter.getInstance().removeListener(19, this);
            cacheSubscription.dispose();
        }

        @Override
        public int getBadgeCount() {
            return unread ? 1 : 0;
        }

        /**
         * Clears only the local flag; the cached value under unreadKey stays as it was.
         */
        @Override
        public void markRead() {
            unread = false;
            notifyLeftUpdate();
            refreshItemStates();
        }

        @Override
        public String getTipText() {
            return null;
        }

        @Override
        public int getScore() {
            return 0;
        }

        /**
         * The body is not read. Any broadcast on this command while the activity is alive sets the
         * cached flag to true, which reaches the badge through cacheSubscription.
         */
        @Override
        public void onReceive(int cmdId, byte[] body) {
            if (!isActivityGone()) {
                TLog.info(String.format("%s|CommentNotify", instanceTag), "[onBroadcast] has unread comment notify");
                AppCacheManager.getInstance().setBoolean(unreadKey, true);
            }
        }
    }
}
