/*
 * Drives a user profile page that shows either the signed-in user's own game role (self mode) or
 * another user's profile. Views are injected and the title bar is built when the content view is
 * created. setUserId then creates the loaders, and loadAccountData asks for the account's roles,
 * which resolveRoleSelection turns into accountKey, roleKey and selectedRoleId. Game cards arrive
 * through setCardList, and updateContentState decides between the profile layout, the empty state,
 * a hidden-data message or a load error. Once a card is selected, loadCardData fetches VIP, praise
 * and game data. The package-private listener classes hold this fragment and reach its private
 * methods through the static bridges.
 */
package com.tencent.qt.sns.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleBar;
import com.tencent.common.base.title.TitleButtonHelper;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.ThreadPool;
import com.tencent.common.util.DisplayUtils;
import com.tencent.component.base.CFFragment;
import com.tencent.component.utils.ImageUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.IMManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.LoadCallback;
import com.tencent.latte.im.contact.ContactListener;
import com.tencent.latte.im.contact.LMContactMap;
import com.tencent.qt.alg.util.DeviceUtils;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.report.EventID;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.InfoUtils;
import com.tencent.qt.sns.activity.info.ex.BitmapCropper;
import com.tencent.qt.sns.activity.info.ex.framework.image.HeadImageLoader;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.NavigationLeftButtonView;
import com.tencent.qt.sns.activity.setting.AccountGroupComparator;
import com.tencent.qt.sns.activity.user.pk.CFPraiseDetail;
import com.tencent.qt.sns.activity.user.pk.CFPraiseProfile;
import com.tencent.qt.sns.activity.user.view.GameAreaLayout;
import com.tencent.qt.sns.activity.user.view.RoleListPopup;
import com.tencent.qt.sns.activity.user.view.UserTabsView;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.LoaderManager;
import com.tencent.qt.sns.datacenter.ex.loader.UserDataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.CFVipUserLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.utils.ContactTextUtils;
import com.tencent.qt.sns.utils.DimensionUtils;
import com.tencent.qt.sns.zone.AccountGroupChangeEvent;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.ZoneReporter;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.ContactMap;
import com.tencent.sns.im.model.proxyimpl.FriendManager;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoCommonFragment extends CFFragment {
    /**
     * Contact whose name, head image, gender and age fill the header in other-user mode;
     * updateUserInfo does nothing useful while it is null, and onActivityResult replaces it with
     * the signed-in user's contact.
     */
    protected SNSContact contact;

    @InjectView(id = R.id.head_icon)
    RoundedImageView headIcon;
    @InjectView(id = R.id.user_info_name)
    TextView nameView;
    @InjectView(id = R.id.user_info_extra_for_owner)
    TextView ownerExtraView;

    @InjectView(id = R.id.layoutPaddingTop)
    private View paddingTopLayout;

    @InjectView(id = R.id.empty_layout_user_data)
    private View emptyLayout;

    @InjectView(id = R.id.empty_text_user_data)
    private TextView emptyText;

    @InjectView(id = R.id.user_info_extra)
    private TextView extraInfoView;

    @InjectView(id = R.id.user_info_year)
    private TextView yearView;

    @InjectView(id = R.id.iv_gender)
    private ImageView genderIcon;

    @InjectView(id = R.id.layout_user_top)
    private View userTopLayout;

    @InjectView(id = R.id.ll_bottom_left)
    LinearLayout bottomLeftLayout;

    @InjectView(id = R.id.mBtnVisit)
    TextView visitButton;

    @InjectView(id = R.id.ic_user_vip)
    private ImageView vipIcon;

    @InjectView(id = R.id.layout_name)
    View nameLayout;

    @InjectView(id = R.id.pull_refresh_scrollview)
    CFPullToRefreshScrollView scrollView;

    @InjectView(id = R.id.gamecard_area)
    protected GameAreaLayout gameAreaLayout;

    @InjectView(id = R.id.userGameDataView)
    protected UserGameDataView gameDataView;
    @InjectView(id = R.id.relativeLayout1)
    ViewGroup contentLayout;
    @InjectView(id = R.id.layout_user_action)
    ViewGroup actionLayout;
    @InjectView(id = R.id.tag_group)
    UserTabsView tabsView;
    @InjectView(id = R.id.iv_cursor)
    View cursorView;

    @InjectView(id = R.id.layout_user_action_top_line)
    View actionTopLine;
    @InjectView(id = R.id.tv_battle_parise)
    TextView praiseText;
    @InjectView(id = R.id.option_battle_praise)
    View praiseOption;

    /**
     * Built by hand in onContentViewCreated rather than injected, so it is null until the content
     * view exists; setNavTitleArrow and showUserLayout check for that.
     */
    TitleBar titleBar;
    @InjectView(id = R.id.layout_year)
    View yearLayout;

    /**
     * Null until setCardList receives a non-empty list, and set back to null by resetState;
     * updateContentState reads null or empty as "no cards yet".
     */
    List<GameAreaEx> cardList;
    GameAreaLoadManager cardListLoader;

    AccountGroupComparator accountComparator;
    ContactMap contactMap;

    protected String userId = null;
    protected UserDataLoader dataLoader;
    protected AccountGroupProfile zoneDataLoader;
    RoleListPopup rolePopup;
    /**
     * Card whose data is displayed; setSelectedCard compares by reference, so only a different
     * object triggers a reload.
     */
    GameAreaEx selectedCard = null;
    /**
     * -1 means no role is chosen; resolveRoleSelection stores an area id here (getAreaId), and
     * pickDefaultCard matches it against GameAreaEx.areaId.
     */
    int selectedRoleId = -1;
    String accountKey;
    String roleKey;
    /**
     * When true, the next refreshAccountState reloads the account roles and clears it before doing
     * so.
     */
    boolean needReload;
    @InjectView(id = R.id.icon_user_nav_back)
    View navBackIcon;
    @InjectView(id = R.id.tv_uder_nav_right)
    TextView navRightText;
    @InjectView(id = R.id.icon_uder_nav_right)
    private ImageView navRightIcon;

    /**
     * Roles of every account of the signed-in user; resolveRoleSelection scans it, and
     * showRolePicker hands it to the popup.
     */
    List<AccountRole> accountRoles = new ArrayList<AccountRole>();

    ContactMap friendContactMap = new ContactMap(ContactMapType.appSnsFriend.ordinal());
    EmptyStateHelper emptyStateHelper = null;

    private boolean unusedFlag = false;

    ContactListener contactListener = new ContactChangeListener(this);

    /**
     * Defaults to true. initData reads it once to choose the title-bar setup and whether to listen
     * for contact changes, so setSelfMode has to run before the content view is created to affect
     * those.
     */
    private boolean selfMode = true;

    TextView verifyInput = null;

    /**
     * Cleared on pause and when the fragment is hidden; onRefreshCancel marks a stop only while
     * this is true.
     */
    private boolean visibleFlag = true;

    /**
     * Only the first loadData call is deferred on the main thread; later calls go to the thread
     * pool.
     */
    private boolean firstLoad = true;
    /**
     * Selects the empty state in updateContentState when there are no cards.
     */
    boolean noDataLoaded = false;
    /**
     * emptyShown and headerShown make showEmptyState and showUserLayout run once each;
     * onContentViewCreated and resetState clear them so a new view or account rebuilds the layout.
     */
    private boolean emptyShown = false;
    private boolean headerShown = false;
    /**
     * Passed to loadBattleState as its reset flag and cleared right after, so the action bar is
     * hidden once per card change, not on every data load.
     */
    private boolean needRefreshCard = true;

    /**
     * Last VIP result kept so that updateUserInfo can reapply the icon without another request.
     */
    CFVipUser userVipInfo = null;

    /**
     * 点赞相关
     */
    CFPraiseDetail praiseState = null;
    /**
     * Blocks a second praise request while one is outstanding; onPraiseClick still toggles the
     * local count while it is set.
     */
    boolean praiseRequesting = false;

    /**
     * Only onRefreshStart posts to this handler, which lets onRefreshCancel drop everything queued
     * on it with one call.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private boolean isStopped = false;

    LoadCallback<SNSContact> contactCallback = new SelfContactLoadCallback(this);

    /**
     * Runs the delayed first load and the GameDataRefreshTask posted after each finished load.
     */
    Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Active from initData and released in onDestroyView; setLoadingState asks it whether a load
     * is running to pick the placeholder text.
     */
    public LoaderManager dataCallback = new DataListener();

    /**
     * Set by onLoadError and cleared by onLoadStart; updateContentState shows the network error
     * only when there are no cards and noDataLoaded is false.
     */
    public boolean loadError = false;

    UserDataLoader.Listener loaderListener = new UserDataLoadListener(this);

    /**
     * Subscribed in onCreate and unsubscribed in onDestroyView.
     */
    private Subscriber<AccountGroupChangeEvent> accountChangeListener = new AccountChangeSubscriber(this);

    /**
     * Static bridges that let the listener and callback classes of this package reach this
     * fragment's private methods; each has the name of the private method it calls.
     */
    static View createVerificationView(UserInfoCommonFragment fragment, Activity activity, SNSContact contact) {
        return fragment.createVerificationView(activity, contact);
    }

    static GameAreaEx pickDefaultCard(UserInfoCommonFragment fragment, List list) {
        return fragment.pickDefaultCard(list);
    }

    static void onPraiseClick(UserInfoCommonFragment fragment, View view) {
        fragment.onPraiseClick(view);
    }

    static void setUserVipInfo(UserInfoCommonFragment fragment, CFVipUser vipUser) {
        fragment.setUserVipInfo(vipUser);
    }

    static void reportGameAreaEvent(UserInfoCommonFragment fragment, String name) {
        fragment.reportGameAreaEvent(name);
    }

    static void loadGameCards(UserInfoCommonFragment fragment, String accountKey, int platId) {
        fragment.loadGameCards(accountKey, platId);
    }

    static void setNavTitleArrow(UserInfoCommonFragment fragment, boolean down) {
        fragment.setNavTitleArrow(down);
    }

    static void loadAccountData(UserInfoCommonFragment fragment, boolean fromRemote, boolean resolveRole) {
        fragment.loadAccountData(fromRemote, resolveRole);
    }

    static void setCursorMargin(UserInfoCommonFragment fragment, boolean noAction) {
        fragment.setCursorMargin(noAction);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    protected void onContentViewCreated(View view) {
        // Injection has to come first, because everything that follows, initData included, reads
        // the injected view fields.
        InjectUtil.injectViews(this, view);
        InfoUtils.setupView(view.findViewById(R.id.head_bottom));
        View customTitleBar = view.findViewById(R.id.nav_bar);
        titleBar = new TitleBar((ViewGroup) customTitleBar);
        // Title text colour -1 is the ARGB int 0xFFFFFFFF, opaque white.
        titleBar.setBackgroundColor(DeviceUtils.getColor(CFContext.getContext(), R.color.title_bar_bg_color));
        titleBar.setTitleColor(-1);
        titleBar.applyStyle();
        ViewGroup.LayoutParams layoutParams = titleBar.getView().getLayoutParams();
        // Forces the bar to the height TitleBar reports for this activity, whatever the layout
        // file set.
        layoutParams.height = TitleBar.getHeight(getActivity());
        titleBar.getView().setLayoutParams(layoutParams);
        titleBar.setTitle("");
        titleBar.getView().setOnClickListener(new TitleBarClickListener(this));

        ZoneReporter.bindTitleBar(titleBar);

        // Resetting these lets a recreated view run showUserLayout or showEmptyState again;
        // initData runs last because it relies on titleBar.
        emptyShown = false;
        headerShown = false;
        initData();
    }

    /**
     * Reuses one popup, but attaches new listeners and the current accountRoles on every call. The
     * popup first shows the roles already held. The remote reload started afterwards, with
     * resolveRole true, reports through AccountRolesCallback. The title arrow flips up while the
     * popup is open.
     */
    public void showRolePicker() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (rolePopup == null) {
                rolePopup = new RoleListPopup(activity);
            }
            rolePopup.setSelectable(true);

            rolePopup.setOnRoleChangeListener(new RoleCheckListener(this));
            rolePopup.setDismissListener(new RolePopupStateListener(this));
            rolePopup.updateRoles(accountRoles);
            rolePopup.show(titleBar.getView());

            setNavTitleArrow(false);
            loadAccountData(true, true);

        }
    }

    /**
     * 汇报点击游戏区记录
     *
     * @param name
     */
    private void reportGameAreaEvent(String name) {
        // Zone 1, 2 and 3 map to the PC, mobile and web game-area event ids; any other zone value
        // reports nothing.
        int cfPlatId = ZoneManager.getInstance().getCurrentZone();
        switch (cfPlatId) {
            case 1:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_PC_GameArea.getValue(), name);
                break;
            case 2:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_MOBILE_GameArea.getValue(), name);
                break;
            case 3:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_WEB_GameArea.getValue(), name);
                break;
            default:
                break;

        }

    }

    /**
     * Registered only in other-user mode, but onDestroyView removes it in every mode.
     */
    private void registerContactListener() {
        IMManager.getInstance().addContactListener(contactListener);
    }

    /**
     * Runs once per content view, after injection and after titleBar is built; emptyStateHelper is
     * created here, and showUserLayout uses it without a null check.
     */
    protected void initData() {
        contactMap = new ContactMap(ContactMapType.appSnsFriend.ordinal());
        accountComparator = new AccountGroupComparator(AuthorizeSession.getInstance().getSessionId());

        // Only the pull-from-start gesture at first; setRefreshEnabled(true) adds pull-from-end.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gameDataView.setUserInfoCommonFragment(this);
        PraiseClickListener praiseClickListener = new PraiseClickListener(this);
        // Activates the load listener before any click or refresh handler can start a load.
        dataCallback.setActive(true);
        praiseOption.setOnClickListener(praiseClickListener);

        headIcon.setOnClickListener(new HeadIconClickListener(this));

        visitButton.setOnClickListener(new VisitClickListener(this));

        nameLayout.setOnClickListener(new NameLayoutClickListener(this));

        if (!selfMode) registerContactListener();

        scrollView.setOnRefreshListener(new ScrollRefreshListener(this));
        scrollView.setOnRefreshListener(new PullRefreshListener(this));

        // 设置下拉刷新的标签文本
        ILoadingLayout loadFooter = scrollView.getLoadingLayoutProxy(true, false);
        loadFooter.setRefreshingLabel("加载");
        loadFooter.setPullLabel("向下拉刷新");
        loadFooter.setReleaseLabel("释放刷新");

        // If userId is not set yet, setUserId makes this call later.
        if (userId != null)
            setActionVisible(isSelfMode());

        cursorView.setVisibility(View.INVISIBLE);
        cursorView.setOnClickListener(new CursorClickListener(this));

        emptyStateHelper = new EmptyStateHelper(this);

        // In self mode under MainActivity the left slot gets the navigation button, and the title
        // shrinks to wrap its text so the arrow drawable sits beside it. The casts assume the
        // parent uses RelativeLayout params; any exception there is printed and the default layout
        // stays.
        if (isSelfMode()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                View iconView = new NavigationLeftButtonView(getActivity());
                titleBar.setLeftView(iconView);
                try {
                    RelativeLayout.LayoutParams titleLayoutParams =
                            (RelativeLayout.LayoutParams) ((ViewGroup) iconView.getParent()).getLayoutParams();
                    titleLayoutParams.leftMargin = DeviceUtils.dp2px(getContext(), 5);

                    TextView titleView = (TextView) titleBar.findView(R.id.nav_title);
                    ViewGroup.LayoutParams paramsTitle = titleView.getLayoutParams();
                    paramsTitle.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    titleView.setLayoutParams(paramsTitle);
                    titleView.setCompoundDrawablePadding(DeviceUtils.dp2px(activity, 5));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (activity != null) {
                BackClickListener backClickListener = new BackClickListener(this);
                TitleButtonHelper.setLeftButton(titleBar.getView(), R.drawable.nav_back_btn_selector, backClickListener);
            }
            setTitleBackground();
            titleBar.setTitle("角色");
        }
    }

    /**
     * 设置标题栏背景
     */
    private void setTitleBackground() {
        // Scales the background to screen width by 210 dp for the header. It then crops a strip of
        // the title-bar background height from that same bitmap, so the bar and the header below
        // it line up. On an out-of-memory error or any exception it logs and keeps the default
        // backgrounds.
        if (titleBar != null) {
            try {
                Bitmap bitmap = ImageUtils.scale(BitmapFactory.decodeResource(BaseApp.getInstance().getResources(), R.drawable.mobile_user_info_bg),
                        DisplayUtils.getScreenWidth(BaseApp.getInstance()), DisplayUtils.dp2px(BaseApp.getInstance(), 210));
                userTopLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                Bitmap titleBitmap = BitmapCropper.crop(bitmap, 0, TitleBar.getBackgroundHeight(getContext()));
                titleBar.setBackgroundDrawable(new BitmapDrawable(titleBitmap));
            } catch (OutOfMemoryError error) {
                TLog.e("TitleBgUtil", error.getMessage());
            } catch (Exception error) {
                TLog.e("TitleBgUtil", error.getMessage());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the loader listener and drops gameDataView's back-reference before the views go
        // away, then removes the contact listener and the account-change subscription.
        if (dataCallback != null)
            dataCallback.onRelease();
        if (gameDataView != null) {
            gameDataView.setUserInfoCommonFragment(null);
        }
        super.onDestroyView();
        IMManager.getInstance().removeContactListener(contactListener);
        NotificationCenter.getInstance().unsubscribe(AccountGroupChangeEvent.class, accountChangeListener);
    }

    /**
     * Enabling switches to both directions and sets the bottom labels. Disabling returns to
     * pull-from-start rather than turning pulling off; showEmptyState sets DISABLED directly.
     */
    public void setRefreshEnabled(boolean enable) {
        if (scrollView != null) {
            scrollView.setMode(enable ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            if (enable) {
                // 设置加载更多的标签文本
                ILoadingLayout headerFooter = scrollView.getLoadingLayoutProxy(false, true);
                headerFooter.setRefreshingLabel("加载");
                headerFooter.setPullLabel("上拉加载更多");
                headerFooter.setReleaseLabel("释放加载");
            }
        }
    }

    public void setSelfMode(boolean selfMode) {
        this.selfMode = selfMode;
    }

    public boolean isSelfMode() {
        return selfMode;
    }

    /**
     * 好友认证信息视图
     *
     * @param activity
     * @return
     */
    private View createVerificationView(Activity activity, SNSContact friend) {
        // Inflated with no parent. The EditText is kept in verifyInput so the caller can read the
        // typed message later, and each call replaces it.
        View view = LayoutInflater.from(activity).inflate(R.layout.content_verification, null);
        RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.imageView1);
        HeadImageLoader.display(friend.getHeadUrl(0), imageView, R.drawable.image_default_icon);
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        textView.setText(friend.userName);
        verifyInput = (EditText) view.findViewById(R.id.editText1);
        return view;
    }

    private void setActionVisible(boolean self) {
        FragmentActivity activity = getActivity();
        // Does nothing before the views and the activity exist; setUserId and initData each call
        // it, so whichever runs last applies it.
        if (visitButton == null || activity == null)
            return;

        // Other-user mode shows the visit button and the back icon, removes the head-icon click
        // set in initData, and wires the bottom-left area; self mode hides both and shows the down
        // arrow.
        if (!self) {
            visitButton.setVisibility(View.VISIBLE);

            NavBackClickListener backClickListener = new NavBackClickListener(this);
            navBackIcon.setOnClickListener(backClickListener);
            navBackIcon.setVisibility(View.VISIBLE);
            headIcon.setOnClickListener(null);
            BottomLeftClickListener leftClickListener = new BottomLeftClickListener(this);

            bottomLeftLayout.setOnClickListener(leftClickListener);
        } else {
            visitButton.setVisibility(View.INVISIBLE);
            navBackIcon.setVisibility(View.INVISIBLE);
            setNavTitleArrow(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().subscribe(AccountGroupChangeEvent.class, accountChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setVisibleFlag(!hidden);
    }

    public void setVisibleFlag(boolean visibleFlag) {
        // The check is redundant: the result is the same as assigning directly.
        if (visibleFlag != this.visibleFlag)
            this.visibleFlag = visibleFlag;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAccountState();
    }

    /**
     * Self mode reloads when the stored account key differs from accountKey or the stored role id
     * differs from selectedRoleId. For example, a stored key "B" against accountKey "A" clears the
     * keys to "" and -1 and reloads remotely without resolving a role. In other-user mode only
     * needReload can trigger the reload.
     */
    protected void refreshAccountState() {
        boolean refresh = false;

        AuthorizeSession auth = AuthorizeSession.getInstance();
        String newAccountKey = AccountHelper.getAccountKey(auth.getUserId());

        if (isSelfMode() && !TextUtils.isEmpty(newAccountKey)) {
            boolean accountChange = !newAccountKey.equals(accountKey);

            refresh = accountChange || selectedRoleId != AccountHelper.getRoleId(auth.getUserId());
        }

        // 如果账号变更，则全部设置为空
        if (refresh) {
            accountKey = "";
            selectedRoleId = -1;
            roleKey = "";
        }
        if (needReload || refresh) {
            needReload = false;
            loadAccountData(true, false);
        }

        // Refreshes the UI on every resume; the onLoadFinished(false) call below runs
        // updateContentState a second time and also completes any pull refresh.
        updateContentState();
        updateUserInfo();
        if (dataCallback != null) {
            dataCallback.onLoadFinished(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        setVisibleFlag(false);
    }

    /**
     * Each call builds fresh loaders; loadAccountData skips silently until this has run.
     */
    public void setUserId(String userId) {
        // Each call builds fresh loaders; the zone loader is tagged with this class's simple name.
        // Nothing loads until this has run, because loadData and loadAccountData both check state
        // it sets.
        dataLoader = new UserDataLoader(userId);
        zoneDataLoader = new AccountGroupProfile(getClass().getSimpleName());
        this.userId = userId;
        setActionVisible(isSelfMode());
        loadData(false);
    }

    protected void loadData(boolean fromNet) {
        if (userId == null)
            return;

        // 首次加载延迟执行，之后在后台线程执行
        if (firstLoad) {
            firstLoad = false;
            // A 100 ms post on the main looper for the first load; fromNet is passed through to
            // the task.
            delayHandler.postDelayed(new DelayedLoadTask(this, fromNet), 100);
        } else {
            ThreadPool.getInstance().execute(new LoadDataTask(this, fromNet));
        }
    }

    private void loadAccountData(boolean fromRemote, boolean resolveRole) {
        AuthorizeSession authManager = AuthorizeSession.getInstance();
        if (authManager != null && zoneDataLoader != null) {
            int cfPlatId = ZoneManager.getInstance().getCurrentZone();
            // The cache flag passed is the inverse of fromRemote, and resolveRole tells the
            // callback whether to run role resolution on the result. Before setUserId,
            // zoneDataLoader is null and nothing is requested.
            zoneDataLoader.requestRolesForGame(authManager.getSessionId(), cfPlatId, !fromRemote,
                    new AccountRolesCallback(this, resolveRole));
        }
    }

    /**
     * 重置状态，用于账号和角色变更
     */
    final void resetState() {
        // Clears the card state and both one-time layout flags, so the following
        // updateContentState goes through the no-card branches; the loading placeholder then shows
        // its no-data message.
        selectedCard = null;
        cardList = null;
        headerShown = false;
        emptyShown = false;
        titleBar.setTitle("角色");

        updateContentState();
        updateUserInfo();
        setLoadingState(true, "未有游戏资料");
    }

    /**
     * 解析游戏角色选中状态，如果当前游戏角色未选择，则选择
     *
     * @return
     */
    final boolean resolveRoleSelection() {
        // In other-user mode the viewed user is the account and nothing counts as changed. In self
        // mode the selection is rebuilt only when no role is chosen, the key is empty, or the
        // current account is no longer in accountRoles.
        boolean changed = false;
        if (!isSelfMode()) {
            accountKey = userId;
            return changed;
        }
        String selfAccount = AuthorizeSession.getInstance().getSessionId();
        boolean roleChanged;
        // Starts as changed when nothing is selected yet but a saved role exists, because the
        // saved role is about to be adopted.
        if (selectedRoleId == -1 && AccountHelper.getRoleId(selfAccount) > 0) {
            roleChanged = true;
        } else {
            roleChanged = false;
        }
        if (selectedRoleId == -1
                || TextUtils.isEmpty(accountKey)
                || AccountHelper.isAccountRemoved(accountKey, accountRoles)) {
            // 未设置游戏角色，默认为上次选择游戏角色
            selectedRoleId = AccountHelper.getRoleId(selfAccount);
            accountKey = AccountHelper.getAccountKey(selfAccount);
            roleKey = AccountHelper.getRoleKey(selfAccount);
            // 上次选择的游戏角色被删除，则默认选择自己
            if (AccountHelper.isAccountRemoved(accountKey, accountRoles)) {
                selectedRoleId = -1;
                roleKey = "";
                accountKey = AuthorizeSession.getInstance().getSessionId();
                AccountHelper.saveSelection(AuthorizeSession.getInstance().getSessionId(), "", -1, "");
                roleChanged = true;
            }
            // 如果游戏角色仍未选中，则选择第一个有角色的账号
            if (selectedRoleId == -1) {
                AccountRole myAccountRole = null;
                for (AccountRole accountRole : accountRoles) {
                    if (myAccountRole == null && accountRole.pcRoleList != null && accountRole.pcRoleList.size() > 0) {
                        myAccountRole = accountRole;
                    }
                    if (accountRole.getAccount().equals(accountKey) && selectedRoleId == -1 && accountRole.pcRoleList != null && accountRole.pcRoleList.size() > 0) {
                        selectedRoleId = accountRole.pcRoleList.get(0).getAreaId();
                        roleKey = accountRole.pcRoleList.get(0).getRoleId();
                        roleChanged = true;
                    }
                }

                if (selectedRoleId == -1 && myAccountRole != null) {
                    selectedRoleId = myAccountRole.pcRoleList.get(0).getAreaId();
                    accountKey = myAccountRole.getAccount();
                    roleKey = myAccountRole.pcRoleList.get(0).getRoleId();
                    roleChanged = true;
                }
            }
            // Broadcasts the change only when a role ended up selected on the session's own
            // account.
            if (selectedRoleId != -1 && AuthorizeSession.getInstance().getSessionId().equals(accountKey)) {
                AccountHelper.notifySelectionChanged();
            }
            changed = roleChanged;
        }
        // Returns true only when the rebuild above adopted or replaced a role.
        return changed;
    }

    private void loadGameCards(String accountKey, int platId) {
        // Each call replaces cardListLoader with a new manager for the given account; results come
        // back through CardListCallback.
        cardListLoader = new GameAreaLoadManager(accountKey);
        cardListLoader.loadAreas(new CardListCallback(this));
    }

    public void setCardList(List<GameAreaEx> cardList) {
        // Null or empty results are ignored, so the previous list and layout stay on screen.
        if (cardList == null || cardList.size() == 0) {
            return;
        }
        this.cardList = cardList;

        if (gameAreaLayout != null) {
            gameAreaLayout.setAreas(userId, cardList);
            // The selection listener holds this exact list, and a later setCardList installs a new
            // listener with the new list.
            gameAreaLayout.setOnSelectedListener(new GameAreaSelectedListener(this, cardList));
        }
        updateContentState();
    }

    private GameAreaEx pickDefaultCard(List<GameAreaEx> cards) {
        GameAreaEx firstCard = null;

        // Returns null for an empty list. It first tries the card whose areaId equals
        // selectedRoleId (when above 0), then the last area saved for userId (default -1), then
        // the first card. The last two steps read the cardList field rather than the argument.
        if (cards.size() >= 1) {
            if (selectedRoleId > 0) {
                for (GameAreaEx role : cards) {
                    if (role.areaId == selectedRoleId) {
                        return role;
                    }
                }
            }
            // 查找最近登录的游戏区
            int logCfarea = AccountHelper.getLastAreaId(userId, -1);

            for (GameAreaEx card : cardList) {
                if (card.areaId == logCfarea) {
                    firstCard = card;
                    break;
                }
            }

            if (firstCard == null) {
                firstCard = cardList.get(0);
            }
        }
        return firstCard;
    }

    private void showEmptyState() {
        FragmentActivity activity = getActivity();
        // Does nothing until the title bar, activity, layouts and helper all exist, so calling it
        // too early has no effect.
        if (titleBar == null || activity == null || userTopLayout == null || contentLayout == null || emptyStateHelper == null)
            return;
        if (paddingTopLayout != null) {
            paddingTopLayout.setVisibility(View.GONE);
        }
        if (scrollView != null) {
            // Pulling is turned off while the empty state shows; showUserLayout restores
            // pull-from-start.
            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
            emptyStateHelper.attach(scrollView, userId);
        }
        contentLayout.setVisibility(View.GONE);
        setLoadingState(true, "未有游戏资料");
        emptyStateHelper.setVisible(true);
    }

    private void showUserLayout() {
        Activity activity = getActivity();
        if (titleBar == null || activity == null)
            return;

        emptyStateHelper.attach(scrollView, userId);
        contentLayout.setVisibility(View.VISIBLE);

        if (paddingTopLayout != null) {
            paddingTopLayout.setVisibility(View.VISIBLE);
        }
        // Other-user mode uses a 70 dp round head, the name, signature and age row, and no owner
        // text. Self mode uses a 50 dp head, owner text, padding under the title bar, no area
        // strip, and shortens the content and top padding to the top-height dimension minus 40 dp.
        if (!isSelfMode()) {
            ownerExtraView.setVisibility(View.INVISIBLE);
            emptyStateHelper.setVisible(false);
            userTopLayout.setBackgroundResource(R.drawable.user_info_bg2);
            extraInfoView.setVisibility(View.VISIBLE);
            yearLayout.setVisibility(View.VISIBLE);
            extraInfoView.setVisibility(View.VISIBLE);
            extraInfoView.setBackgroundDrawable(null);
            nameView.setBackgroundDrawable(null);
            DimensionUtils.setMargins(extraInfoView, 0, 0, 0, 0);

            DimensionUtils.setMargins(nameLayout, 0, DeviceUtils.dp2px(CFContext.getContext(), 5), 0, 0);
            DimensionUtils.setSize(headIcon, DimensionUtils.dp2px(70), DimensionUtils.dp2px(70));
            headIcon.setCornerRadius(DimensionUtils.dp2px(70) * 1f);
            nameView.setPadding(0, 0, 0, 0);
        } else {
            userTopLayout.setVisibility(View.VISIBLE);
            headIcon.setBorderWidth(0f);
            extraInfoView.setVisibility(View.INVISIBLE);
            DimensionUtils.applyBackground(ownerExtraView, R.drawable.mobile_user_info_text_bottom_bg, null);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            DimensionUtils.setMargins(nameLayout, 0, DeviceUtils.dp2px(CFContext.getContext(), 2), 0, 0);
            DimensionUtils.setSize(headIcon, DimensionUtils.dp2px(50), DimensionUtils.dp2px(50));
            nameView.setPadding(DimensionUtils.dp2px(10), 0, DimensionUtils.dp2px(10), 0);
            userTopLayout.setPadding(0, TitleBar.getHeight(activity), 0, 0);
            DimensionUtils.setMargins(headIcon, 0, DimensionUtils.dp2px(20), 0, 0);
            yearLayout.setVisibility(View.GONE);
            emptyStateHelper.setVisible(true);
            setNavTitleArrow(true);
            gameAreaLayout.setVisibility(View.GONE);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.user_view_top_height);
            DimensionUtils.setHeight(contentLayout, padding - DeviceUtils.dp2px(activity, 40));
            DimensionUtils.setHeight(paddingTopLayout, padding - DeviceUtils.dp2px(activity, 40));
        }

        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void setNavTitleArrow(boolean down) {
        Activity activity = getActivity();
        if (activity == null || titleBar == null)
            return;

        TextView title = (TextView) titleBar.findView(R.id.nav_title);
        Drawable arrowDrawable;
        // Down means the role picker is closed and up means it is open. Bounds are set by hand
        // because setCompoundDrawables draws using the drawable's own bounds.
        if (down) {
            arrowDrawable = activity.getResources().getDrawable(R.drawable.arrow_down);
        } else {
            arrowDrawable = activity.getResources().getDrawable(R.drawable.arrow_up);
        }
        arrowDrawable.setBounds(0, 0, DeviceUtils.dp2px(activity, 12), DeviceUtils.dp2px(activity, 8));
        title.setCompoundDrawables(null, null, arrowDrawable, null);
    }

    /**
     * 更新内容状态：
     * 是否加载错误、
     * 是否加载成功（Empty等）、
     * 是否隐藏（游戏资料未公开等）
     */
    final void updateContentState() {
        if (contentLayout == null || emptyLayout == null)
            return;

        // The profile header is shown once per list. Hidden data shows its message and hides the
        // action bar. Visible data reads from cache with isResetState true, so loadCardData only
        // loads when the game view has not loaded yet. Because loadCardData calls back here only
        // for hidden cards, the two never recurse into each other.
        if (cardList != null && cardList.size() >= 1) {
            if (!headerShown) {
                showUserLayout();
                headerShown = true;
            }
            if (!isSelfMode()) {
                gameAreaLayout.setSelecteGameArea(selectedCard);
            }
            boolean gameDataHidden = isCardHidden(selectedCard);

            if (gameDataHidden) {
                // 隐藏游戏资料
                setLoadingState(true, "游戏资料未公开");
                hideActionBar();
                gameAreaLayout.setVisibility(View.VISIBLE);
                tabsView.setVisibility(View.VISIBLE);
            } else {
                // 显示游戏资料
                setLoadingState(false, null);

                boolean forceRefresh = false; // 默认读缓存
                loadCardData(forceRefresh, true);
                updateUserInfo();
            }
        } else if (noDataLoaded) {
            if (!emptyShown) {
                showEmptyState();
                emptyShown = true;
            }
        } else if (loadError) {
            setLoadingState(true, "加载网络数据失败，请稍后再试！");
        }
    }

    public void setLoadingState(boolean isLoading, String message) {
        // Loading hides the data, tabs and area strip (the strip only in other-user mode) and
        // shows the placeholder; it also clears the tab selection and turns off pull-up. Finishing
        // restores the tab that matches the pager page.
        if (gameAreaLayout != null) {
            if (!isSelfMode()) {
                gameAreaLayout.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            }
            emptyLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);

            gameDataView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            tabsView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            if (isLoading) {
                tabsView.clearSelection();
                setRefreshEnabled(false);
            } else {
                if (gameDataView.viewPager != null)
                    tabsView.setSelectIndex(gameDataView.viewPager.getCurrentItem());
            }
        }
        // Only after layout (parent height above 0), the placeholder fills the parent minus the
        // top padding, for example 1200 − 400 = 800 px. If the padding is hidden, as in the empty
        // state, it is sized to the screen height minus 60 dp instead.
        if (isLoading && emptyLayout != null && paddingTopLayout != null) {
            ViewGroup parent = (ViewGroup) emptyLayout.getParent();
            if (parent != null && parent.getHeight() > 0) {
                int height = parent.getHeight();
                int h;
                if (paddingTopLayout.getVisibility() == View.VISIBLE) {
                    h = height - paddingTopLayout.getHeight();
                } else {
                    gameDataView.setVisibility(View.GONE);
                    h = DeviceUtils.getScreenHeight(getContext()) - DeviceUtils.dp2px(getContext(), 60);
                }
                DimensionUtils.setHeight(emptyLayout, h);
            }
        }
        if (isLoading && emptyText != null) {
            // While a load is running, the loading text replaces the caller's message; a null
            // message becomes an empty string.
            if (dataCallback.isLoading()) {
                emptyText.setText("拼命的加载中");
            } else
                emptyText.setText(message == null ? "" : message);
        }
    }

    public void setSelectedCard(GameAreaEx selectedLoginInfo) {
        // Null is ignored. On a change it forces a remote reload and sets needRefreshCard so the
        // praise bar resets; the data view is cleared after the load is started.
        if (selectedLoginInfo == null)
            return;
        boolean isChanging = selectedCard != selectedLoginInfo;

        if (isChanging) {
            selectedCard = selectedLoginInfo;
            needRefreshCard = true;
            loadCardData(true, false);
            if (null != gameDataView)
                gameDataView.clear();
        }
    }

    final void loadCardData(boolean forceRefresh, boolean isResetState) {
        // 未设置userId，则不需要请求数据
        if (userId == null || selectedCard == null)
            return;

        // With isResetState true, the load runs only when the game view has not loaded. Forced
        // loads fetch VIP info remotely, and the others use HYBRID. Praise state is requested for
        // the card's areaId in both cases, and hidden cards go back to updateContentState instead
        // of loading game data.
        if (!isResetState || !gameDataView.hasLoaded()) {
            DataLoader.LoadType loadType = forceRefresh ? DataLoader.LoadType.REMOTE : DataLoader.LoadType.HYBRID;
            new CFVipUserLoader(userId).load(loadType, new VipInfoCallback(this));

            boolean arenaHidden = isCardHidden(selectedCard);
            loadBattleState(selectedCard.areaId, needRefreshCard);
            // 保证仅仅触发一次
            needRefreshCard = false;
            if (arenaHidden) {
                updateContentState();
            } else {
                gameDataView.loadUser(this, userId, selectedCard, forceRefresh);
            }
        }

    }

    public int getScrollHeight() {
        // 0 before the view exists.
        return (scrollView == null) ? 0 : scrollView.getHeight();
    }

    private void updateVipIcon(CFVipUser vipInfo) {
        // Self mode never changes the icon. VIP levels 1 to 6 get their own drawables, while any
        // other level, a non-VIP user or null gets the level 0 drawable.
        if (nameView == null || isSelfMode())
            return;
        if (vipInfo != null && vipInfo.isVip) {
            switch (vipInfo.level) {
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
        } else {
            vipIcon.setImageResource(R.drawable.ic_vip0);
        }
    }

    private void setUserVipInfo(CFVipUser vipInfo) {
        userVipInfo = vipInfo;
        updateVipIcon(vipInfo);
    }

    final boolean hasGameData() {
        // False until a user and a card are set, whatever the view holds.
        if (gameDataView == null || userId == null || selectedCard == null)
            return false;
        return gameDataView.hasGameData();
    }

    /**
     * 是否隐藏游戏资料
     *
     * @return
     */
    protected boolean isCardHidden(GameAreaEx selectedLoginInfo) {
        // True when no user is set and false for the signed-in user's own profile. Another user's
        // card is hidden when it is null or its privacy is 0; for example, a card with privacy 1
        // is shown.
        return userId == null ? true : !userId.equals(AuthorizeSession.getInstance().getUserId()) && (selectedLoginInfo == null || selectedLoginInfo.privacy == 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 with RESULT_OK evicts the head image from the memory and disk caches
        // under its URL, so the next display downloads it again. It then shows the locally held
        // contact of the signed-in user and asks the network for a fresh copy through
        // contactCallback.
        if (resultCode == FragmentActivity.RESULT_OK) {
            if (3 == requestCode) {
                // 删除缓存中的图片。
                if (contact != null) {
                    String key = contact.getHeadUrl(0);
                    if (key != null) {
                        // 清理内存和硬盘缓存
                        ImageLoader.getInstance().getMemoryCache().remove(key);
                        File file = ImageLoader.getInstance().getDiskCache().get(key);
                        if (file != null && file.exists()) {
                            if (!file.delete()) {
                                TLog.d("UserInfoFragment", "delete error");
                            }
                        }
                    }

                }

                contact = IMManager.getInstance()
                        .getContact(SNSContact.class, SNSContact.transID(AuthorizeSession.getInstance().getUserId()));

                updateUserInfo();
                // 读取远程数据
                IMManager.getInstance().loadContact(SNSContact.class,
                        contactMap,
                        LatteIM.LoadDataType.GET_FROM_NET,
                        SNSContact.transID(AuthorizeSession.getInstance().getUserId()),
                        AuthorizeSession.getInstance().getUserId(),
                        contactCallback);
            }
        }
    }

    final void updateUserInfo() {
        // Returns before the views exist; without a contact or a userId it only hides the add/chat
        // buttons.
        if (headIcon == null)
            return;

        GameAreaEx selectedLoginInfo = selectedCard;
        if (contact == null || TextUtils.isEmpty(userId)) {
            navRightText.setVisibility(View.INVISIBLE);
            navRightIcon.setVisibility(View.INVISIBLE);
            return;
        }

        String headUrl = null;
        // In other-user mode the extra line joins card info and signature, so "A" and "B" give "A
        // | B" and an empty card info gives just the signature. Gender 1 selects the male icon and
        // background, and any other value the female ones.
        if (!isSelfMode()) {
            titleBar.setTitle(contact.userName == null ? "" : contact.userName);
            headUrl = contact.getHeadUrl(0);
            if (contact.userName != null)
                nameView.setText(contact.userName);
            String cardInfo = ContactTextUtils.getCardInfo(contact);
            String signtureInfo = ContactTextUtils.getSignature(contact);
            if (!TextUtils.isEmpty(cardInfo)) {
                if (!TextUtils.isEmpty(signtureInfo)) {
                    cardInfo += " | " + signtureInfo;
                }
            } else {
                cardInfo = signtureInfo;
            }
            extraInfoView.setText(cardInfo);
            if (contact.gender == 1) {
                genderIcon.setImageResource(R.drawable.male);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_boy);
            } else {
                genderIcon.setImageResource(R.drawable.female);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_girl);
            }
            int age = contact.getAge();
            yearView.setText(age + "");
        } else if (selectedLoginInfo != null) {
            titleBar.setTitle(selectedLoginInfo.areaName);
            headUrl = selectedLoginInfo.getIconUrl();
            String cardInfo = selectedLoginInfo.describe();
            String nickname = selectedLoginInfo.nickName != null ? selectedLoginInfo.nickName : "";
            nameView.setText(nickname);
            ownerExtraView.setText(cardInfo);
        }

        updateVipIcon(userVipInfo);

        if (headUrl != null) {
            HeadImageLoader.display(headUrl,
                    headIcon, R.drawable.image_default_icon);
        }
        // Add or chat appears only when viewing someone other than the signed-in user; the label
        // depends on whether the contact is already a friend.
        if (!isSelfMode() && !AuthorizeSession.getInstance().getUserId().equals(userId)) {
            navRightText.setVisibility(View.VISIBLE);
            navRightIcon.setVisibility(View.VISIBLE);
            if (FriendManager.getInstance().isFriend(contact.userId)) {
                navRightText.setText("聊几句");
                navRightIcon.setImageResource(R.drawable.ic_user_chat);
            } else {
                navRightText.setText("加为好友");
                navRightIcon.setImageResource(R.drawable.ic_user_add_frient);
            }
        } else {
            bottomLeftLayout.setVisibility(View.GONE);
            navRightText.setVisibility(View.INVISIBLE);
            navRightIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 点赞点击事件
     */
    private void onPraiseClick(View view) {
        // Ignored until BattleStateCallback has supplied praise state. The toggle is applied
        // locally first, and the count is clamped at 0, so un-praising from 0 shows 0, not −1. At
        // most one request is sent at a time.
        if (praiseState == null) {
            return;
        }
        int selectRoleID = praiseState.areaId;
        if (view == praiseOption) {
            praiseState.isPraise = !praiseState.isPraise;
            if (praiseState.isPraise)
                praiseState.praiseTotalNum++;
            else
                praiseState.praiseTotalNum--;
            if (praiseState.praiseTotalNum < 0) {
                praiseState.praiseTotalNum = 0;
            }
            updatePraiseView();
            boolean isPraised = praiseState.isPraise;
            if (!praiseRequesting) {
                praiseRequesting = true;
                new CFPraiseProfile().setUserPraise(userId,
                        isPraised,
                        selectRoleID, new PraiseCallback(this));
            }
        }
    }

    /**
     * The refresh start is deferred by 300 ms; finishRefresh runs it later. onRefreshCancel
     * drops the pending start by clearing every callback on uiHandler.
     */
    public void onRefreshStart() {
        uiHandler.postDelayed(new FinishRefreshTask(this), 300);
    }

    final void finishRefresh() {
        // Clears the stop mark so the next onRefreshCancel can set it again.
        isStopped = false;
    }

    /**
     * Removes all pending uiHandler tasks, including a deferred start. The cancel is marked only
     * once per start and only while the fragment is flagged visible.
     */
    public void onRefreshCancel() {
        uiHandler.removeCallbacksAndMessages(null);
        if (!isStopped && visibleFlag) {
            isStopped = true;
        }
    }

    /**
     * Hides the praise bar and its divider, turns off the data view's bottom padding and narrows
     * the cursor margins to match; it does nothing before the views exist.
     */
    private void hideActionBar() {
        if (actionLayout != null) {
            actionLayout.setVisibility(View.INVISIBLE);
            actionTopLine.setVisibility(View.INVISIBLE);
            gameDataView.setPaddingBottomValid(false);
            setCursorMargin(true);
        }
    }

    /**
     * 15 dp on every side without the action bar; with it, the bottom margin grows to 65 dp to
     * keep the cursor clear of the bar. It only applies when the cursor sits in a RelativeLayout.
     */
    private void setCursorMargin(boolean noAction) {
        ViewGroup.LayoutParams layoutParams = cursorView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) layoutParams;
            int dp15 = DeviceUtils.dp2px(CFContext
                    .getContext(), 15);
            if (noAction) {
                rp.setMargins(dp15, dp15, dp15, dp15);
            } else {
                int dp65 = DeviceUtils.dp2px(CFContext
                        .getContext(), 65);
                rp.setMargins(dp15, dp15, dp15, dp65);
            }
        }
    }

    /**
     * Callers pass the card's areaId as roleId. Clearing praiseState first makes praise clicks
     * no-ops until the new detail arrives through BattleStateCallback.
     */
    public void loadBattleState(int roleId, boolean isResetState) {
        if (gameDataView == null || actionLayout == null) {
            return;
        }
        if (userId == null) {
            return;
        }
        // 重置点赞状态
        praiseState = null;
        if (isResetState) {
            hideActionBar();
        }
        new CFPraiseProfile().getPraiseDetail(userId, roleId, new BattleStateCallback(this));
    }

    private void updatePraiseView() {
        // 更新赞
        praiseText.setText(String.format("赞一下(%s)", InfoUtils.formatCount(praiseState.praiseTotalNum)));
        if (!praiseState.isPraise) {
            // 未赞
            praiseOption.setSelected(false);
        } else {
            // 已赞
            praiseOption.setSelected(true);
        }
    }

    public void setSelectedRoleId(int roleId) {
        this.selectedRoleId = roleId;
    }

    public void setRoleKey(String key) {
        roleKey = key;
    }

    /**
     * Also retargets userId, so later loads use this key, but unlike setUserId it neither rebuilds
     * the loaders nor starts a load.
     */
    public void setAccountKey(String key) {
        accountKey = key;
        userId = key;
    }

    /**
     * Maps the loader's lifecycle onto the fragment UI. Start and error both go through the
     * non-synced onLoadFinished path, so the placeholder text and content state are redrawn on
     * each transition.
     */
    private class DataListener extends LoaderManager {

        @Override
        public void onLoadError() {
            // The flag is set before the UI pass so updateContentState can show the error; a
            // network toast appears only in other-user mode.
            loadError = true;
            onLoadFinished(false);

            if (!isSelfMode()) {
                UIUtil.showNetworkError(CFContext.getContext());
            }
        }

        @Override
        public void onLoadFinished(boolean isSynced) {
            // Nothing runs once the activity is gone. A synced result only cancels the refresh
            // state when no pull refresh is in progress. Otherwise the refresh start is deferred,
            // the pull indicator finishes, the content state is redrawn and game data is refreshed
            // on the next main-thread turn.
            if (UserInfoCommonFragment.this.isActivityGone())
                return;
            if (isSynced) {
                if (scrollView != null && !scrollView.isRefreshing()) {
                    UserInfoCommonFragment.this.onRefreshCancel();
                }

                return;
            }
            UserInfoCommonFragment.this.onRefreshStart();
            if (scrollView != null) {
                scrollView.onRefreshComplete();
            }
            updateContentState();
            if (gameDataView == null)
                return;
            delayHandler.post(new GameDataRefreshTask(UserInfoCommonFragment.this));
        }

        @Override
        public void onLoadStart() {
            super.onLoadStart();
            // The error flag is cleared before the UI pass so a previous failure message is not
            // shown again while the new load runs.
            loadError = false;

            onLoadFinished(false);
        }

        @Override
        public void onRelease() {
            super.onRelease();
        }
    }
}
