/*
 * Shows one player's profile and battle record, either for a signed-in user id or, in guest mode,
 * for a game role picked by contact id or by explicit role fields. setupContent reads the
 * arguments first, because isGuest decides how the views are wired. It then builds the header
 * views (user info, role row for non-guests, total stats, battle header), which initListView
 * stacks as list headers above a paged battle list. Three protocol requests feed the screen: guild
 * and ladder info, history statistics, and battle flows paged by cursor. Each request's callback
 * is a helper object given this fragment. Pulling the list resizes the background header and shows
 * a spinning refresh icon once past a threshold.
 */
package com.tencent.qt.sns.mobile.user;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.CFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.title.TitleBarUtils;
import com.tencent.common.log.LogUtil;
import com.tencent.common.thread.MainThreadHandler;
import com.tencent.common.util.DeviceUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFFragment;
import com.tencent.latte.im.ContactCenter;
import com.tencent.protocol.cfm_game_proxy_protos.LadderMatchDetailInfo;
import com.tencent.qt.alg.display.DisplayUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.user.view.RoleEmbedLayout;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.qt.sns.mobile.battle.BattleListAdapter;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleFlowsProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleHistoryMatchStaticsProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserGuildAndLadderProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleHeaderView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleTotalInfoView;
import com.tencent.qt.sns.mobile.battle.view.ListSpacerFactory;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.uicomponent.common.SquareRelativeLayout;

import okio.ByteString;

public class MobileUserInfoFragment
        extends CFFragment {
    /**
     * Paging offset sent with each battle flow request; loadBattleList(true) sets it to null, so
     * the first page always goes out with a null offset.
     */
    public ByteString cursor;
    BattleListAdapter battleAdapter;
    String userId;
    int platId;
    int areaId;
    String openId;
    AccountRole.GameProfile accountRole;

    /**
     * Guards initListView so the header views and adapter are attached to the list only once, even
     * if it is called again.
     */
    private boolean listInitialized;

    @InjectView(R.id.xListView)
    CFPullToRefreshListView pullToRefreshListView;
    protected ListView listView;
    EmptyView emptyView;
    private MobileUserInfoView userInfoView;

    @InjectView(R.id.iv_battle_head_bkg)
    ImageView battleHeadBackground;

    @InjectView(R.id.pb_update_progress)
    ImageView updateProgressView;

    @InjectView(R.id.content_container)
    FrameLayout contentContainer;
    private int statusBarHeight;

    @InjectView(R.id.srl_bottom_container)
    SquareRelativeLayout bottomContainer;
    private RoleEmbedLayout roleEmbedLayout;
    private int screenWidth;

    MobileBattleTotalInfoView battleTotalInfoView;
    MobileBattleHeaderView battleHeaderView;
    LadderMatchDetailInfo ladderMatchDetailInfo;

    private String contactId;
    private String userName;
    private String userIcon;
    private CFMContact contact;

    private Animation refreshAnimation;

    float headerAlphaRatio;
    boolean loadingFlag = false;

    private boolean isGuest = false;

    /**
     * Puts the id under "userId"; a non-empty value makes readArguments take the non-guest path.
     * Returns null instead of throwing if building the bundle fails.
     */
    public static Bundle createUserArgs(String userId) {
        Bundle bundle = null;

        try {
            bundle = new Bundle();
            bundle.putString("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }

        return bundle;
    }

    /**
     * Leaves "userId" unset, so readArguments enters guest mode and resolves the role through
     * ContactCenter using this id.
     */
    public static Bundle createContactArgs(String contactId) {
        Bundle bundle = null;

        try {
            bundle = new Bundle();
            bundle.putString("contactId", contactId);
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }

        return bundle;
    }

    /**
     * Key names must match the ones readArguments reads in its guest branch; that branch uses them
     * only when no contactId is present.
     */
    public static Bundle createRoleArgs(String openId, String roleId, int areaId, int platId, String userName, String userIcon) {
        Bundle bundle = null;

        try {
            bundle = new Bundle();
            bundle.putString("openId", openId);
            bundle.putString("roleId", roleId);
            bundle.putInt("areaId", areaId);
            bundle.putInt("platId", platId);
            bundle.putString("userName", userName);
            bundle.putString("userIcon", userIcon);
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }

        return bundle;
    }

    /**
     * Order of choice: a non-empty userId means normal mode; otherwise a contactId is looked up in
     * ContactCenter; otherwise the role fields come straight from the bundle. Example: args from
     * createContactArgs for a contact ContactCenter doesn't know leave openId null, so the
     * activity is finished. Any exception is printed and the fields keep whatever was set before
     * it.
     */
    protected void readArguments() {
        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
                userId = bundle.getString("userId");
                contactId = bundle.getString("contactId");

                // Without a user id the page is shown in guest mode for a game role
                if (TextUtils.isEmpty(userId)) {
                    // This fixed string is what guest requests send as uuid.
                    userId = "GuestUuid";
                    isGuest = true;
                    if (!TextUtils.isEmpty(contactId)) {
                        contact = ContactCenter.getInstance().getContact(CFMContact.class, contactId);

                        if (contact != null) {
                            openId = contact.getOpenId();
                            areaId = contact.getAreaId();
                            platId = contact.getPlatId();
                            userName = contact.userName;
                            userIcon = contact.headUrl;
                        }
                    } else {
                        openId = bundle.getString("openId");
                        // Bundle.getInt returns 0 when the key is absent, so missing area or
                        // platform ids become 0.
                        areaId = bundle.getInt("areaId");
                        platId = bundle.getInt("platId");
                        userName = bundle.getString("userName");
                        userIcon = bundle.getString("userIcon");
                    }

                    // Without an openId none of the battle requests can name a role, so the page
                    // is closed.
                    if (TextUtils.isEmpty(openId)) {
                        getActivity().finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_userinfo_fragment;
    }

    @Override
    protected void onContentViewCreated(View view) {
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected void setupContent() {
        // Must run before setupViews and the branch below, both of which read isGuest.
        readArguments();
        refreshAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.mobile_battle_refresh_anim);
        initEmptyView();
        setupViews();
        // Guests load straight away. Other users get a DelayedLoadRunnable posted 200 ms later,
        // while initRoleArea has already started loading the role list.
        if (isGuest) {
            userInfoView.setHeadAndName(userIcon, userName);
            initListView();
            showProgressDialog(null);
            loadBattleData();
        } else {
            MainThreadHandler.get().postDelayed(new DelayedLoadRunnable(this), 200L);
        }
    }

    /**
     * Sizes the empty view to cover the screen below the 125dp header. Example: screen height
     * 1920, 125dp = 375 px at density 3, status bar 72 gives height 1920 - 375 - 72 = 1473 and top
     * margin 375 + 72 = 447.
     */
    private void initEmptyView() {
        emptyView = new EmptyView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int listHeight = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.dp2px(getContext(), 125.0F)
                - TitleBarUtils.getStatusBarHeight(getContext());
        params.topMargin = DisplayUtils.dp2px(getContext(), 125.0F) + TitleBarUtils.getStatusBarHeight(getContext());
        params.height = listHeight;
        emptyView.setLayoutParams(params);
        emptyView.setBackgroundColor(getResources().getColor(R.color.mobile_gray_bg));
        emptyView.setHint("没有游戏资料!");
    }

    protected final void showEmptyView() {
        // The visibility check makes repeated calls harmless. Both views are removed before being
        // added again, so neither is ever added to the container twice. The user info view is
        // moved into the container so the header still shows while the list is hidden, unless the
        // list already holds it as its header, where it stays.
        if (emptyView.getVisibility() != View.VISIBLE) {
            contentContainer.removeView(userInfoView);
            contentContainer.removeView(emptyView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, statusBarHeight, 0, 0);
            if (userInfoView.getParent() == null)
                contentContainer.addView(userInfoView, params);
            contentContainer.addView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.GONE);
        }
    }

    /**
     * Calls removeView unconditionally; a view the container doesn't hold, such as userInfoView
     * once it is a list header, stays where it is.
     */
    protected final void hideEmptyView() {
        contentContainer.removeView(userInfoView);
        contentContainer.removeView(emptyView);
        emptyView.setVisibility(View.GONE);
        pullToRefreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the list and the refresh icon below the status bar, and hides the pull header by
     * setting its alpha to 0. Creates userInfoView, the total and header views and, for
     * non-guests, the role row; initListView needs all of these before it runs.
     */
    private void setupViews() {
        pullToRefreshListView.getHeaderLayout().setAlpha(0.0F);
        statusBarHeight = TitleBarUtils.getStatusBarHeight(getContext());
        screenWidth = DeviceUtils.getScreenWidth(getContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pullToRefreshListView.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        pullToRefreshListView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) updateProgressView.getLayoutParams();
        layoutParams1.setMargins(DeviceUtils.dip2px(getContext(), 20.0F),
                DisplayUtils.dp2px(getContext(), 10.0F) + statusBarHeight, 0, 0);
        updateProgressView.setLayoutParams(layoutParams1);
        battleHeadBackground.setImageResource(R.drawable.user_info_bg2);
        userInfoView = new MobileUserInfoView(getContext());
        battleTotalInfoView = new MobileBattleTotalInfoView(getContext());
        // Only non-guests get a click listener on the total info view; guests get its guest mode
        // instead.
        if (!isGuest) {
            battleTotalInfoView.setOnClickListener(new TotalInfoClickListener(this));
        } else {
            battleTotalInfoView.setGuestMode();
        }
        battleHeaderView = new MobileBattleHeaderView(getContext());
        battleHeaderView.init();
        if (!isGuest) {
            initRoleArea();
        }
    }

    /**
     * Opens a progress dialog and starts the role list load for userId. The result goes to
     * RoleListListener, which holds this fragment. The row is given AbsListView params because
     * initListView adds it as a list header.
     */
    private void initRoleArea() {
        LogUtil.info("MobileUserInfoFragment", "initRoleAreaView");
        showProgressDialog(null);
        roleEmbedLayout = new RoleEmbedLayout(getContext());
        roleEmbedLayout.setRefreshFlag(false);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(getContext(), 40.0F));
        roleEmbedLayout.setLayoutParams(params);
        roleEmbedLayout.setGravity(Gravity.CENTER);
        roleEmbedLayout.setBackgroundColor(getResources().getColor(R.color.white));
        roleEmbedLayout.setOnRoleListListener(new RoleListListener(this));
        roleEmbedLayout.loadRoleList(2, userId, true, false);
        roleEmbedLayout.setRefreshFlag(false);
    }

    /**
     * Requests guild and ladder data for the current role; platId goes through
     * NumberUtils.safeValue before being sent.
     */
    private void requestBattleInfo() {
        MobileBattleUserGuildAndLadderProtocol.Param request = new MobileBattleUserGuildAndLadderProtocol.Param();
        request.areaId = areaId;
        request.gameOpenid = openId;
        request.platType = NumberUtils.safeValue(Integer.valueOf(platId));
        request.uuid = userId;

        new MobileBattleUserGuildAndLadderProtocol().request(request, new BattleInfoCallback(this));
    }

    /**
     * Clears the ladder detail and both battle header views, so stale data doesn't show while new
     * data loads.
     */
    final void resetBattleViews() {
        ladderMatchDetailInfo = null;
        battleTotalInfoView.reset();
        battleHeaderView.reset();
    }

    /**
     * Header order from top: user info, role row (non-guests only), 1 spacer, total info, 10
     * spacer, battle header, 10 spacer, default spacer. They are added before setAdapter, since
     * older ListView versions reject headers added after an adapter. Pull-to-refresh starts
     * DISABLED; applyRefreshMode can change that later.
     */
    final void initListView() {
        if (!listInitialized) {
            listInitialized = true;
            listView = (ListView) pullToRefreshListView.getListView();
            userInfoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            listView.addHeaderView(userInfoView);
            if (!isGuest) {
                listView.addHeaderView(roleEmbedLayout);
            }
            listView.addHeaderView(ListSpacerFactory.createSpacer(getContext(), 1));
            listView.addHeaderView(battleTotalInfoView);
            listView.addHeaderView(ListSpacerFactory.createSpacer(getContext(), 10));
            listView.addHeaderView(battleHeaderView);
            listView.addHeaderView(ListSpacerFactory.createSpacer(getContext(), 10));
            listView.addHeaderView(ListSpacerFactory.createDefaultSpacer(getContext()));
            battleAdapter = new BattleListAdapter(getContext());
            listView.setAdapter(battleAdapter);
            pullToRefreshListView.setOnPullScrollListener(new PullScrollListener(this));
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            pullToRefreshListView.setOnRefreshListener(new RefreshListener(this));
            pullToRefreshListView.setOnScrollListener(new ListScrollListener(this));
            // Clickability differs by mode, but the item click listener is attached in both.
            if (isGuest) {
                listView.setClickable(false);
            } else  {
               listView.setClickable(true);
            }
            listView.setOnItemClickListener(new BattleItemClickListener(this));
        }
    }

    /**
     * Fires three independent requests whose callbacks may arrive in any order.
     * loadBattleList(true) restarts paging from a null cursor.
     */
    final void loadBattleData() {
        LogUtil.debug("MobileUserInfoFragment", "loadBattleData");
        requestBattleInfo();
        requestBattleStats();
        loadBattleList(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * DataCenter returns a User right away, possibly null, which is shown at once.
     * UserInfoCallback is also handed this fragment for the hybrid fetch.
     */
    final void loadUserInfo() {
        refreshUserInfo(DataCenter.getInstance().getUser(userId, new UserInfoCallback(this), DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID));
    }

    /**
     * The title changes only when the show name is non-empty and the host is
     * MobileUserBattleActivity. setUser is called even with a null user.
     */
    void refreshUserInfo(User user) {
        LogUtil.info("MobileUserInfoFragment", "refreshUserInfo");
        if (user != null && !TextUtils.isEmpty(user.getShowName())) {
            LogUtil.info("MobileUserInfoFragment", "refreshUserInfo:" + user.getShowName());
            if (getActivity() instanceof MobileUserBattleActivity) {
                ((MobileUserBattleActivity) getActivity()).setTitleName(user.getShowName());
            }
        }
        userInfoView.setUser(user);
    }

    /**
     * first = true starts from the beginning by clearing cursor; false continues from the current
     * cursor. BattleListCallback receives the same flag.
     */
    void loadBattleList(boolean first) {
        // Only requested from the main thread
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (first) {
                cursor = null;
            }

            MobileBattleFlowsProtocol.Param request = new MobileBattleFlowsProtocol.Param();
            request.areaId = areaId;
            request.platType = NumberUtils.safeValue(Integer.valueOf(platId));
            request.gameOpenid = openId;
            request.offset = cursor;
            request.uuid = userId;

            new MobileBattleFlowsProtocol().request(request, new BattleListCallback(this, first));
        }
    }

    /**
     * Posts to the main thread, so callers on any thread can change the pull mode.
     */
    void applyRefreshMode(final PullToRefreshBase.Mode mode) {
        MainThreadHandler.get().post(new RefreshModeRunnable(this, mode));
    }

    /**
     * Fetches the history match statistics. Unlike the other two requests, platId is assigned here
     * without safeValue.
     */
    private void requestBattleStats() {
        MobileBattleHistoryMatchStaticsProtocol.Param request = new MobileBattleHistoryMatchStaticsProtocol.Param();
        request.areaId = areaId;
        request.gameOpenid = openId;
        request.platType = platId;
        request.uuid = userId;

        new MobileBattleHistoryMatchStaticsProtocol().request(request, new BattleStatsCallback(this));
    }

    /**
     * Offset is the pulled distance in pixels. Example with screenWidth 1080: offset 0 gives
     * 702/1080 = 0.65; offset 108 gives 810/1080 = 0.75, still not above 0.75, so the icon is
     * hidden; offset 120 gives 822/1080 ≈ 0.761, so it shows.
     */
    void updateHeaderRatio(int offset) {
        LogUtil.info("MobileUserInfoFragment", "handleBKSize:" + offset);
        // Header height grows from 65% of the screen width by the pulled offset
        float ratio = (float) ((screenWidth * 0.65 + offset) / screenWidth);
        bottomContainer.setHeightWidthRatio(ratio);
        bottomContainer.requestLayout();
        if (ratio > 0.75) {
            updateProgressView.setVisibility(View.VISIBLE);
            // The animation restarts only when it isn't the one running or has ended, so a stream
            // of scroll offsets doesn't restart it on every call.
            if (refreshAnimation != null
                    && (updateProgressView.getAnimation() != refreshAnimation || refreshAnimation.hasEnded())) {
                updateProgressView.startAnimation(refreshAnimation);
            }
        } else {
            hideUpdateProgress();
        }
    }

    /**
     * Stops the spin and removes the icon from layout; calling it when nothing is spinning changes
     * nothing.
     */
    protected void hideUpdateProgress() {
        if (refreshAnimation != null) {
            updateProgressView.clearAnimation();
        }
        updateProgressView.setVisibility(View.GONE);
    }

    /**
     * Stops the refresh animation when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideUpdateProgress();
    }
}
