package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.common.base.AppVisibleObservable;
import com.tencent.common.log.TLog;
import com.tencent.common.model.observer.Observer;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.uploadLog.UploadLogFile;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.Tips.TipsManager;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.qbar.scan.BarcodeScanActivity;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.serviceproxy.KickUser;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.ExitComfirmActivity;
import com.tencent.qt.sns.activity.chat.ChatNotification;
import com.tencent.qt.sns.activity.collector.CollectorNewBadgeTipsHelper;
import com.tencent.qt.sns.activity.comment.CommentNotifyListManager;
import com.tencent.qt.sns.activity.comment.manager.CommentPermissionManager;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.data.NewsManager;
import com.tencent.qt.sns.activity.main.contacts.AddFriendActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.misson.list.ActiveUser;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.broadcast.BroadcastCenter;
import com.tencent.qt.sns.cfvoucher.SignNotify;
import com.tencent.qt.sns.cfvoucher.VoucherExpandableActivity;
import com.tencent.qt.sns.cfvoucher.proto.VoucherSignProxy;
import com.tencent.qt.sns.db.chat.DatabaseHelper;
import com.tencent.qt.sns.discover.DiscoverListLoader;
import com.tencent.qt.sns.discover.DiscoverNewEvent;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.LoginEvent;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.BattleNotification;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.mta.MtaReport;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.SystemFaces;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.CQRUtil;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.views.QTKickOffActivity;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.ChangeZoneEvent;
import com.tencent.qt.sns.zone.protocol.ReportZoneEventUtils;
import com.tencent.qtcf.common2.GeneralListener;
import com.tencent.qtcf.common2.NetWorkUtils;
import com.tencent.qtcf.common2.NetworkMonitor;
import com.tencent.qtcf.common2.ui.TipsActivity;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;
import com.tencent.qtcf.grabzone.ScaleController;
import com.tencent.qtcf.location.LocationUploadHelper;
import com.tencent.qtcf.popup.PopupManager;
import com.tencent.qtcf.promotion.DailyTipsControl;
import com.tencent.qtcf.promotion.PromotionManager;
import com.tencent.qtcf.promotion.PromotionPopControl;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.qtcf.system.CFPopup;
import com.tencent.qtcf.system.GlobalCfgManager;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMNewMessageEvent;
import com.tencent.sns.im.IMVerifyUserEvent;
import com.tencent.sns.im.contact.IMGroupUserChooseActivity;
import com.tencent.sns.im.model.proxyimpl.IMChatMgr;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Main screen hosting the left navigation drawer. Zone type 1 adds discover, voucher sign, tips
 * and promotion features; zone type 2 adds the area-based IM session sync.
 */
public class MainActivity extends TitleBarActivity {
    private static final String TAG = "MainActivity";
    /**
     * Static, so it is shared across instances and outlives this activity. A "sign_for_growth"
     * push sets it, and nothing in this class clears it.
     */
    public static boolean growthSignPending = false;
    public NavigationLeftFragment navigationFragment;
    private String pushContent = null;
    private String cfWebUrl = "";
    TextView unreadMessageView = null;
    TextView unreadDiscoverView = null;
    private boolean openLeftFragment = false;
    private UpdateWorker updateWorker;
    /**
     * Only reportPageResume reads and clears this.
     */
    boolean firstStart = true;
    private CommonDialog voucherDialog;
    private int voucherPopupId;
    private boolean zoneOneListenersRegistered = false;
    private NetworkMonitor networkMonitor;
    private View networkTipsBar;
    Subscriber<ChangeZoneEvent> zoneChangeSubscriber = new Subscriber<ChangeZoneEvent>() {
        @Override
        public void onEvent(ChangeZoneEvent zoneEvent) {
            bindUnreadViews();
        }
    };

    public static void launch(Context context, Bundle bundle, int targetZoneId) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Put after the bundle, so this value overrides a KEY_ENTER_ZONE already in the bundle.
        intent.putExtra("KEY_ENTER_ZONE", targetZoneId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        TLog.i(TAG, "onCreate instance = " + this + ", taskid=" + getTaskId());
        // Theme and the no-title feature are set before super.initContentView, because a window
        // feature must be requested before content is added.
        setTheme(com.tencent.qt.sns.R.style.CustomTheme_Default);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.initContentView();
        // Config is loaded before isCfwEnabled is read, and intent extras are read before
        // ZoneManager.init uses them.
        GlobalCfgManager.getInstance().updateCfg();
        Pair<Integer, Integer> zoneTabInfo = readIntentExtras();
        ZoneManager.getInstance().setCfwEnabled(GlobalCfgManager.isCfwRoleOpen());
        ZoneManager.getInstance().init(this, zoneTabInfo.first, zoneTabInfo.second);
        // Needs ZoneManager already initialised, since the steps inside branch on the zone type.
        initializeServices();
        MtaHelper.traceEvent("进入界面", (Properties) null);
        MtaReport.reportStartupStay(false);
        initNetworkMonitor();
        loadUserInfo();
        updateWorker = new UpdateWorker(this);
        initSystemFaces();

        prefetchNews();
        CFUserUtil.loadGameAreas(AuthorizeSession.getInstance().getSessionId(), null);

        // Log upload starts two seconds after setup, on the main looper.
        MainLooper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadDebugLog();
            }
        }, 2000);
    }

    private void initializeServices() {
        CFMTAHelper.setZoneId(ZoneManager.getInstance().getCurrentZone());
        if (navigationFragment != null) {
            navigationFragment.setZoneType(ZoneManager.getInstance().getCurrentZone());
        }
        setupMainContent();
        registerListeners();
        initImServices();
        openPendingWebUrl();
        ReportZoneEventUtils.reportLoginEvent();
        CommentPermissionManager.getInstance().fetchPermission();
    }

    private void openPendingWebUrl() {
        MainLooper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The URL opens before push content is handled. cfWebUrl is then nulled, so a
                // later post opens only a URL reread from a new intent.
                CfUtil.parseDirectUrl(MainActivity.this, cfWebUrl);
                cfWebUrl = null;
                handlePushContent();
            }
        }, 1000);
    }

    private void prefetchNews() {
        // Runs on TaskConsumer, off the calling thread.
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NewsManager.getInstance().removeNews(320);
            }
        });
    }

    private void handlePushContent() {
        // Empty content does nothing. A "sign_for_growth" action is taken by handlePushAction, and
        // pushContent is left as is. Anything else, including "cfpage" links and non-JSON text,
        // goes to CfUtil.parsePushContent and is then cleared.
        if (TextUtils.isEmpty(pushContent) || handlePushAction(pushContent)) {//处理了积分签到
        } else {
            CfUtil.parsePushContent(activity, pushContent);
            pushContent = null;
        }
    }

    private void initImServices() {
        // The IM user id is the uin as a string, and the database helper is per uin.
        LatteIM.getInstance().init(CFContext.getContext(),
                NumberUtils.longToString(Long.valueOf(AuthorizeSession.getInstance().getUin())),
                DatabaseHelper.getUserDir(AuthorizeSession.getInstance().getUin()),
                "user.db");
        IMChatMgr.getInstance().init();
        IMChatMgr.getInstance().startHello();
        // The IM refresh and the zone-2 area sync run one second later on the main looper, after
        // init and start above.
        MainLooper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IMChatMgr.getInstance().queryNewMsgSession();
                if (ZoneManager.getInstance().getCurrentZone() == 2) {
                    IMChatMgr.getInstance().changeAreaInfo(AuthorizeSession.getInstance().getUserId(), AuthorizeSession.getInstance().getSelectedGameProfile());
                    IMChatMgr.getInstance().queryCFMSessions(AuthorizeSession.getInstance().getUserId(), AuthorizeSession.getInstance().getSelectedGameProfile());
                    // Sessions are synced only when area info is present; the two calls above
                    // receive it even when it is null.
                    if ((AuthorizeSession.getInstance().getSelectedGameProfile() != null)) {
                        IMChatMgr.getInstance().queryPublicNewMsg();
                    }
                }
            }
        }, 1000);
    }

    private void loadUserInfo() {
        TLog.d(TAG, "initUserInfo userId:" + AuthorizeSession.getInstance().getUserId());
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Skipped when there is no user id. Only a non-null contact posts an update for
                // the left navigation.
                if (!TextUtils.isEmpty(AuthorizeSession.getInstance().getUserId())) {
                    LatteContactManager.getInstance().getContact(SNSContact.class, new SNSContactProfile(ContactMapType.appSnsFriend.ordinal()),
                            LatteIM.LoadDataType.GET_FROM_HYBRID, SNSContact.transID(AuthorizeSession.getInstance().getUserId()), AuthorizeSession.getInstance().getUserId(),
                            new LMResultCallBack<SNSContact>() {
                                @Override
                                public void onError(int i, String s) {
                                    TLog.d(TAG, "getUserInfo onError");
                                }

                                @Override
                                public void onResult(SNSContact snsContact, boolean b) {
                                    TLog.d(TAG, "getUserInfo onSuccess isFromCache:" + b);
                                    if (snsContact != null) {
                                        NavigationLeftUpdateEvent event = new NavigationLeftUpdateEvent();
                                        event.contact = snsContact;
                                        NotificationCenter.getInstance().post(event);
                                    }
                                }
                            });
                }
            }
        });
    }

    private void registerListeners() {
        if (ZoneManager.getInstance().getCurrentZone() == 1) {
            NotificationCenter.getInstance().subscribe(DiscoverNewEvent.class, discoverNewSubscriber);
            NotificationCenter.getInstance().subscribe(SignNotify.class, signNotifySubscriber);
            zoneOneListenersRegistered = true;
        }
        NotificationCenter.getInstance().subscribe(LoginEvent.KickOutEvent.class, kickOutSubscriber);
        NotificationCenter.getInstance().subscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
        // Two subscribers on one event: the first removes itself after one run, while the second
        // stays for every login.
        NotificationCenter.getInstance().subscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessReportSubscriber);
        BroadcastCenter.getInstance().addListener(17, broadcastListener);
        BroadcastCenter.getInstance().addListener(18, broadcastListener);
        NotificationCenter.getInstance().subscribe(IMNewMessageEvent.class, newMessageSubscriber);
        NotificationCenter.getInstance().subscribe(IMVerifyUserEvent.class, verifyUserSubscriber);
        NotificationCenter.getInstance().subscribe(ChangeZoneEvent.class, zoneChangeSubscriber);
    }

    private void unregisterListeners() {
        BroadcastCenter.getInstance().removeListener(18, broadcastListener);
        BroadcastCenter.getInstance().removeListener(17, broadcastListener);
        NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
        NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessReportSubscriber);
        NotificationCenter.getInstance().unsubscribe(LoginEvent.KickOutEvent.class, kickOutSubscriber);
        NotificationCenter.getInstance().unsubscribe(IMNewMessageEvent.class, newMessageSubscriber);
        NotificationCenter.getInstance().unsubscribe(IMVerifyUserEvent.class, verifyUserSubscriber);
        // Mirrors the zone check in registerListeners; the two zone-1-only subscriptions are
        // removed whenever they were added there in zone 1.
        if (zoneOneListenersRegistered) {
            NotificationCenter.getInstance().unsubscribe(SignNotify.class, signNotifySubscriber);
            NotificationCenter.getInstance().unsubscribe(DiscoverNewEvent.class, discoverNewSubscriber);
        }
        NotificationCenter.getInstance().unsubscribe(ChangeZoneEvent.class, zoneChangeSubscriber);
    }

    private void setupMainContent() {
        bindUnreadViews();
        showPromotionPop();
        if (ZoneManager.getInstance().getCurrentZone() == 1) {
            loadDiscover();
            initLocationAndPromotion();
            showDailyTips();
            signVoucherIfNeeded();
            // Added each time setupMainContent runs in zone 1; releaseTips clears it on destroy.
            AppVisibleObservable.getInstance().addObserver(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isAppVisible) {
                    TLog.d("zoey", "isAppVisible :" + isAppVisible);
                    // Going to the background stops tips and dismisses activity tips; coming back
                    // only restarts the tips manager.
                    if (isAppVisible == false) {
                        TipsManager.getInstance().stop();
                        TipsManager.getInstance().dismissActivityTips();
                    } else {
                        TipsManager.getInstance().start();
                    }
                }
            });

            TipsManager.getInstance().start();
        }
    }


    private void releaseTips() {
        if (zoneOneListenersRegistered) {
            TipsManager.getInstance().stop();
            TipsManager.getInstance().pauseActivityTips();
            // Removes every observer on the shared AppVisibleObservable, not only the one added in
            // setupMainContent.
            AppVisibleObservable.getInstance().clearObservers();
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("掌上穿越火线");
        setTitleBarVisible(false);
    }

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    @NonNull
    private Pair<Integer, Integer> readIntentExtras() {
        // Both values stay -1 when there is no intent or when reading the extras throws.
        int zone = -1;
        int lastOpenTabIndex = -1;
        try {
            if (getIntent() != null) {
                openLeftFragment = getIntent().getBooleanExtra("KEY_OPEN_LEFT_FRAGMENT", false);
                cfWebUrl = getIntent().getStringExtra("cf_web_url");
                pushContent = getIntent().getStringExtra("push_content");
                zone = getIntent().getIntExtra("KEY_ENTER_ZONE", -1);
                lastOpenTabIndex = getIntent().getIntExtra("prefer_tab", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Pair.create(zone, lastOpenTabIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        TLog.i(TAG, "onNewIntent instance = " + this + ", taskid=" + getTaskId());
        super.onNewIntent(intent);
        // setIntent makes readIntentExtras read this new intent instead of the one the activity
        // was created with.
        setIntent(intent);
        Pair<Integer, Integer> zoneTabInfo = readIntentExtras();
        // The title changes only when changeZone reports that the zone actually changed.
        updateZoneTitle(zoneTabInfo.first, zoneTabInfo.second);
        openLeftDrawerIfRequested();
        openPendingWebUrl();
        refreshNetworkTips();
    }

    private void openLeftDrawerIfRequested() {
        if (openLeftFragment) {
            MainLooper.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishingOrDestroyed() && navigationFragment != null) {
                        // The flag is cleared only when the drawer really opens; otherwise it
                        // stays set until the next intent rereads it.
                        openLeftFragment = false;
                        navigationFragment.setDrawerOpen(true);
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void reportPageResume() {
        // The first resume after creation is not reported; only later resumes call reportResume,
        // while every pause calls reportPause.
        if (this.firstStart) {
            this.firstStart = false;
        } else {
            ZoneManager.getInstance().reportCurrentTabBegin();
        }
    }

    @Override
    protected void reportPagePause() {
        ZoneManager.getInstance().reportCurrentTabEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureLoggedIn();
        try {
            ActiveUser.checkDailySignIn(this);
        } catch (Throwable e) {
            TLog.printStackTrace(e);
        }
        updateWorker.register();
        refreshNetworkTips();
    }

    private void ensureLoggedIn() {
        String sessionId = CFApplication.getCurrentAuthorizeSession(activity).getSessionId();

        // Login is forced when there is no session id, or when the connector is not in
        // proxy_success while the network is up. With a session id and no network, no login is
        // attempted.
        boolean connected = ConnectorService.getInstance(getApplicationContext()).getState() == ConnectorService.ConnectorState.proxy_success;
        if (TextUtils.isEmpty(sessionId) || (!connected && NetWorkHelper.isNetworkAvailable(CFApplication.getInstance()))) {
            TLog.i(TAG, "ensure login");
            ConnectorService.getInstance(this).tryLogin();
        }
    }

    /**
     * 是否处理推送内容
     */
    private boolean handlePushAction(String pushContent) {
        if (TextUtils.isEmpty(pushContent)) {
            return false;
        }
        // Page links are not JSON; returning false hands them to CfUtil.parsePushContent.
        if (pushContent.startsWith("cfpage")) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(pushContent);
            String action = JsonUtil.optString(jsonObject, "action", null);
            if (!StringUtil.isEmpty(action)) {
                if (action.equals("sign_for_growth")) {
                    growthSignPending = true;
                    // This Handler binds to the calling thread, which is the main looper when
                    // reached from openPendingWebUrl. After 500 ms the drawer opens only if the
                    // activity is not closing and the fragment exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishingOrDestroyed() && navigationFragment != null) {
                                navigationFragment.setDrawerOpen(true);
                            }
                        }
                    }, 500);
                    return true;
                }
            }

        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return false;
    }

    @Override
    public void onPause() {
        // Paused before super.onPause and resumed after super.onResume, so it works only while the
        // activity is in front.
        updateWorker.unregister();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Listeners are dropped first, so no event reaches this activity while tips and managers
        // are released.
        unregisterListeners();
        releaseTips();
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
        CommentPermissionManager.getInstance().clearPermitted();
        CommentNotifyListManager.getInstance().clear();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_v2;
    }

    @Override
    protected void initData() {
        TLog.v(TAG, "in initViews");
        // The drawer fragment must be in activity_main_v2 with this type; otherwise this line
        // throws.
        navigationFragment = (NavigationLeftFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationFragment.setupDrawer(R.id.navigation_drawer, R.id.main_activity_content, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    private void bindUnreadViews() {
        unreadMessageView = (TextView) findViewById(R.id.tv_unread_message);
        if (ZoneManager.getInstance().getCurrentZone() == 1) {
            unreadDiscoverView = (TextView) findViewById(R.id.tv_unread_discover);
        }
    }

    private void initLocationAndPromotion() {
        PromotionManager.getInstance().refresh();
        LocationHelper.getInstance().setContext(activity);
        new LocationUploadHelper().uploadLocation(null);
        ScaleController.getInstance().initOnce(activity);
        noOpHook();
    }

    private void uploadDebugLog() {
        // The appid comes from MTA config and is empty when unset.
        String appid = MtaHelper.getConfig("UploadLog", "");
        long uin = AuthorizeSession.getInstance().getUin();
        String logDir = CDirectoryUtil.logDir;
        UploadLogFile uploadLogFile = new UploadLogFile();
        uploadLogFile.start(MainActivity.this, uin, appid, logDir);
    }

    private void initNetworkMonitor() {
        networkTipsBar = findViewById(R.id.network_tips_bar);
        networkTipsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNetworkTips();
            }
        });

        // The initial state uses isNetworkAvailable, while refreshNetworkTips uses
        // isNetworkConnected.
        boolean isNetworkOk = NetWorkUtils.isNetworkAvailable(this);
        int status = isNetworkOk ? View.GONE : View.VISIBLE;
        networkTipsBar.setVisibility(status);

        // Created only once; a repeated call just replaces the listener.
        if (networkMonitor == null) {
            networkMonitor = new NetworkMonitor(activity);
        }

        networkMonitor.setListener(new NetworkMonitor.OnNetworkMonitorListener() {
            @Override
            public void onNetworkChanged(boolean isNetworkOk, boolean hasActivated) {
                int status = isNetworkOk ? View.GONE : View.VISIBLE;
                networkTipsBar.setVisibility(status);
            }
        });
    }

    public void refreshNetworkTips() {
        if (networkTipsBar != null) {
            boolean isNetworkOk = NetWorkUtils.isNetworkConnected(activity);
            int status = isNetworkOk ? View.GONE : View.VISIBLE;
            networkTipsBar.setVisibility(status);
        }
    }

    private void openNetworkTips() {
        startActivity(new Intent(this, TipsActivity.NetworkTipsActivity.class));
    }

    private void showDailyTips() {
        DailyTipsControl.requestDailyTips(this, new GeneralListener<Boolean>() {
            @Override
            public void onResult(Boolean popAvailable) {
                if (popAvailable) {
                    DailyTipsControl.showDailyPopup(activity);

                }
            }
        });
    }

    private void showPromotionPop() {
        PromotionPopControl.queryNeedShow(new GeneralListener<Void>() {
            @Override
            public void onResult(Void ignored) {
                // The popup is skipped once the activity is closing.
                if (!isFinishingOrDestroyed()) {
                    PromotionPopControl.showPopup(activity);
                }
            }
        });
    }

    private static void initSystemFaces() {
        SystemFaces.load(1);
    }

    private void noOpHook() {

    }


    private void updateZoneTitle(int zoneId, int lastOpenTabIndex) {
        if (ZoneManager.getInstance().switchZone(zoneId, lastOpenTabIndex)) {
            String zoneTitle = ZoneManager.getInstance().getTabName(zoneId, lastOpenTabIndex);
            setTitle(zoneTitle);
        }
    }

    /**
     * Does not call super, so no view or fragment state is saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void loadDiscover() {
        new DiscoverListLoader().loadDiscover(true);
    }

    private void signVoucherIfNeeded() {
        // Signs only when logged in and bound; proxySuccessSubscriber calls this again after the
        // first successful login.
        if (AuthorizeSession.getInstance().isLoggedIn() && AuthorizeSession.getInstance().getSelectedGameProfile() != null) {
            new VoucherSignProxy().requestSignNotify();
        }
    }

    private CollectorNewBadgeTipsHelper badgeTipsHelper = new CollectorNewBadgeTipsHelper();

    private void goToHome() {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the menu is ready and closes an open drawer. Otherwise it sends
        // the user home without finishing this activity.
        if (navigationFragment != null) {
            if (navigationFragment.isMenuReady()) {
                return;
            }
            if (navigationFragment.isDrawerOpen()) {
                navigationFragment.setDrawerOpen(false);
                return;
            }
        }
        goToHome();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key asks for exit confirmation; an OK result under request code 2 quits the
        // app.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, ExitComfirmActivity.class);
            startActivityForResult(intent, 2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openBarcodeScan() {
        Intent intent = new Intent(this, BarcodeScanActivity.class);
        startActivityForResult(intent, 1);
    }

    public void openAddFriend() {
        Intent intent = new Intent(this, AddFriendActivity.class);
        startActivityForResult(intent, 1);
    }

    public void openCreateGroupChat() {
        IMGroupUserChooseActivity.startForNewGroup(this);
        MtaHelper.traceEvent("用户创建群聊", (Properties) null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by openBarcodeScan and openAddFriend. Any OK result with it is
        // treated as a scanned code read from the "code" extra, so data must be non-null here.
        if (1 == requestCode
                && resultCode == RESULT_OK) {
            String code = data.getStringExtra("code");
            showProgressDialog();
            String url = CQRUtil.getQrCodeProxyUrl(code);
            // Reachability is checked before the fetch. The progress dialog is dismissed on both
            // paths; when online, that happens in the callback.
            if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                dismissProgressDialog();
                UIUtil.showToast(CFContext.getContext(),
                        "网络异常，二维码解析失败", false);
            } else {
                CQRUtil.fetchQrScheme(url, new CommonCallback<String>() {
                    @Override
                    public void onResult(boolean succ, String result) {
                        TLog.d(TAG, "pullUrlResult succed:" + succ
                                + ";result:" + result);
                        dismissProgressDialog();
                        if (succ) {
                            CfUtil.parseDirectUrl(MainActivity.this, result);
                        } else {
                            UIUtil.showToast(CFContext.getContext(),
                                    "二维码解析失败", false);
                        }
                    }
                });
            }
        } else if (2 == requestCode && resultCode == RESULT_OK) {
            TLog.i(TAG, "user request exit, finishing...");
            // The relaunch with exit is requested first, then the activity finishes, then the
            // process is killed. A kill failure is only logged.
            LaunchActivity.restartWithExit(this);
            finish();
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable e) {
                TLog.e(TAG, "exception ocurrs when kill self: " + e);
            }
        }
    }

    /*****
     * 其他类型消息通知begin*************************
     ************/
    private int unreadMessageCount = 0;

    private Subscriber<IMNewMessageEvent> newMessageSubscriber = new Subscriber<IMNewMessageEvent>() {
        @Override
        public void onEvent(IMNewMessageEvent newMessageEvent) {
            if (isFinishingOrDestroyed()) {
                return;
            }
            unreadMessageCount = newMessageEvent.messageCount;
            // The count replaces the previous value rather than adding to it, and the badge view
            // is touched only through runOnUiThread.
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (unreadMessageView != null) {
                        refreshUnreadBadge();
                    }
                }
            });
        }
    };

    private Subscriber<DiscoverNewEvent> discoverNewSubscriber = new Subscriber<DiscoverNewEvent>() {
        @Override
        public void onEvent(DiscoverNewEvent newEvent) {
            if (unreadDiscoverView != null) {
                unreadDiscoverView.setVisibility(View.VISIBLE);
                // "N" marks new discover content; nothing in this class hides it again.
                unreadDiscoverView.setText("N");
            }
        }
    };

    private void showKickedOffPopup() {
        CFPopup kickOff = CFPopup.KICKED_OFF;
        // Asks to show the kick-off popup at once. Failures while stopping tips or clearing
        // cookies are printed and do not stop the kick-off screen from opening.
        CFContext.getPopupManager().requestShowCurrently(kickOff.needCoverOther(), kickOff.getPriority(),
                new PopupManager.OnPopupOccasionListener() {
                    @Override
                    public void onShow(int popupId) {
                        try {
                            TipsManager.getInstance().stop();
                            TipsManager.getInstance().pauseActivityTips();
                            WebUtils.clearCookiesLegacy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(MainActivity.this, QTKickOffActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("popup_id", popupId);
                        intent.putExtra("tips", "你的账号在其他设备登录了掌上穿越火线,请重新登录。");
                        MainActivity.this.startActivity(intent);
                    }

                    @Override
                    public void onHide(int popupId) {
                    }
                });
    }


    private int unreadVerifyCount = 0;

    private Subscriber<IMVerifyUserEvent> verifyUserSubscriber = new Subscriber<IMVerifyUserEvent>() {
        @Override
        public void onEvent(IMVerifyUserEvent verifyUserEvent) {
            // This value is added to unreadMessageCount in refreshUnreadBadge. The badge refresh
            // runs on the main thread, where NotificationCenter delivers the event.
            unreadVerifyCount = verifyUserEvent.action;
            refreshUnreadBadge();
        }
    };

    private void showUnreadMessageCount(int count) {
        unreadMessageView.setVisibility(View.VISIBLE);
        // Caps the text: 42 shows "42", while 100 or 150 shows "99+".
        unreadMessageView.setText(count > 99 ? "99+" : count + "");
    }

    private void refreshUnreadBadge() {
        if (unreadMessageView != null) {
            int totalCount = 0;
            totalCount += unreadVerifyCount;
            totalCount += unreadMessageCount;
            // A zero or negative total hides the badge as INVISIBLE, so it keeps its layout space.
            if (totalCount <= 0) {
                unreadMessageView.setVisibility(View.INVISIBLE);
            } else {
                showUnreadMessageCount(totalCount);
            }
        }
    }

    private Subscriber<SignNotify> signNotifySubscriber = new Subscriber<SignNotify>() {
        @Override
        public void onEvent(final SignNotify status) {
            if (isFinishingOrDestroyed()) {
                return;
            }
            // Unsubscribes itself on the first event, so the voucher popup is offered at most once
            // per activity. unregisterListeners still unsubscribes it while zoneOneListenersRegistered is set.
            NotificationCenter.getInstance().unsubscribe(SignNotify.class, signNotifySubscriber);

            if (ZoneManager.getInstance().getCurrentZone() == 1) {
                showVoucherSignPopup(String.valueOf(status.status));
            }
        }
    };

    private void showVoucherSignPopup(final String count) {
        // Dismissing the old dialog first fires its dismiss listener while voucherPopupId still
        // holds the old id. That hides the old popup before the new id is stored below.
        if (voucherDialog != null) {
            voucherDialog.dismiss();
            voucherDialog = null;
        }

        CFPopup signVoucher = CFPopup.VOUCHER_SIGN;
        voucherPopupId = CFContext.getPopupManager().enqueuePopup(signVoucher.getDelay(), signVoucher.getPriority(),
                new PopupManager.OnPopupOccasionListener() {
                    @Override
                    public void onShow(int popupId) {
                        // Shown only while visible to the user, and the dialog is built fresh for
                        // each show.
                        if (isVisible()) {
                            voucherDialog = DialogFactory.createVoucherSignDialog(activity);

                            TextView title = (TextView) voucherDialog.findViewById(R.id.tv_title);
                            TextView countView = (TextView) voucherDialog.findViewById(R.id.tv_count);
                            TextView role = (TextView) voucherDialog.findViewById(R.id.tv_role);
                            TextView confirm = (TextView) voucherDialog.findViewById(R.id.tv_confirm);

                            title.setText("领奖提示");
                            countView.setText(count);
                            role.setVisibility(View.GONE);
                            confirm.setText("前往领取");
                            confirm.setOnClickListener(new SafeClickListener() {
                                @Override
                                protected void onClicked(View v) {
                                    if (!isFinishingOrDestroyed()) {
                                        voucherDialog.dismiss();
                                        VoucherExpandableActivity.launch(MainActivity.this, true);
                                        MtaHelper.traceEvent("火线币_签到提醒点击");
                                    }
                                }
                            });

                            voucherDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Every dismissal, including the one from the confirm button,
                                    // hides the popup entry, so the next queued popup shows.
                                    CFContext.getPopupManager().notifyPopupHidden(voucherPopupId);
                                }
                            });

                            voucherDialog.show();
                        }
                    }

                    @Override
                    public void onHide(int popupId) {
                    }
                });
    }

    private Subscriber<LoginEvent.ProxySuccessEvent> proxySuccessSubscriber = new Subscriber<LoginEvent.ProxySuccessEvent>() {
        @Override
        public void onEvent(LoginEvent.ProxySuccessEvent event) {
            // Removes itself before the finishing check, so only the first proxy success after
            // creation can trigger a voucher sign, even if the activity is closing then.
            // proxySuccessReportSubscriber stays subscribed and reports on every login.
            NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);

            if (isFinishingOrDestroyed()) {
                return;
            }

            TLog.i(TAG, String.format("[onEvent] event=%s", event));
            if (ZoneManager.getInstance().getCurrentZone() == 1) {
                signVoucherIfNeeded();
            }
        }
    };

    private Subscriber<LoginEvent.ProxySuccessEvent> proxySuccessReportSubscriber = new Subscriber<LoginEvent.ProxySuccessEvent>() {
        @Override
        public void onEvent(LoginEvent.ProxySuccessEvent event) {
            ReportZoneEventUtils.reportLoginEvent();
        }
    };

    Subscriber<LoginEvent.KickOutEvent> kickOutSubscriber = new Subscriber<LoginEvent.KickOutEvent>() {
        @Override
        public void onEvent(LoginEvent.KickOutEvent event) {
            // The popup is requested before the connector disconnects.
            showKickedOffPopup();
            ConnectorService.getDefault().logout();
        }
    };

    // 17: account kicked off, 18: battle push
    private BroadcastCenter.BroadcastListener broadcastListener = new BroadcastCenter.BroadcastListener() {
        @Override
        public void onReceive(int command, byte[] message) {
            try {
                if (command == 17) {
                    // A parse failure lands in the catch below, so no kick-out event is posted and
                    // notifications are left in place.
                    KickUser kickUser = WireHelper.getWire().parseFrom(message, KickUser.class);
                    String alertTips = kickUser.message_info.utf8();
                    LoginEvent.KickOutEvent kickOutEvent = new LoginEvent.KickOutEvent(alertTips);
                    NotificationCenter.getInstance().post(kickOutEvent);
                    ChatNotification.getInstance().clearNotification();
                    BattleNotification.getInstance().cancelTodayBattleNotification();
                } else if (command == 18) {
                    // Battle pushes pass the raw bytes on unparsed.
                    BattleNotification.getInstance().onReceiveCfmAppGameLogout(message);
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
    };
}
