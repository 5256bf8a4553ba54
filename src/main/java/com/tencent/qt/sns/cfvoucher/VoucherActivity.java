/*
 * Shows the voucher screen for the game role picked in the role tab: a header with rank icon,
 * nickname, rank level and voucher total, then four stacked sections (events, tasks and two weapon
 * lists) inside a pull-to-refresh scroll view. Picking the first role sets gameProfile and calls
 * refreshData(true), which loads the total, the tasks, the weapon lists and the events; a
 * pull-down calls refreshData(false), which reloads only the total and the tasks. Proxy results
 * come through taskCallback and weaponCallback, which post to the UI thread before touching views.
 * Claiming a reward goes through rewardListener and is blocked by rewardPending until
 * onRewardResult arrives.
 */
package com.tencent.qt.sns.cfvoucher;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.user.view.RoleTabTitleView;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.cfvoucher.proto.GetCFBProto;
import com.tencent.qt.sns.cfvoucher.proto.VoucherTaskProxy;
import com.tencent.qt.sns.cfvoucher.proto.VoucherWeaponProxy;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The content layout stays hidden from initData until showState(false, false, ...) makes it
 * visible.
 */
public class VoucherActivity extends TitleBarActivity {
    VoucherEventView eventView;
    VoucherTaskView taskView;
    VoucherWeaponView weaponView;
    VoucherWeaponView secondWeaponView;

    @InjectView(viewId = R.id.ll_voucher)
    private LinearLayout contentLayout;

    RoleTabTitleView roleTabView;
    private CommonDialog rewardDialog;
    VoucherTaskProxy taskProxy = new VoucherTaskProxy();
    VoucherWeaponProxy weaponProxy = new VoucherWeaponProxy();
    AccountRole.GameProfile gameProfile;
    @InjectView(viewId = R.id.head_icon)
    private ImageView headIcon;
    @InjectView(viewId = R.id.tv_nick)
    private TextView nickView;
    @InjectView(viewId = R.id.tv_level)
    private TextView levelView;
    @InjectView(viewId = R.id.tv_total)
    private TextView totalView;

    @InjectView(viewId = R.id.pull_refresh_scrollview)
    private CFPullToRefreshScrollView scrollView;

    /**
     * Local copy of the shown total: the server value from requestTotalVoucher, plus each reward
     * amount claimed since then.
     */
    private int voucherTotal;
    /**
     * Both methods post to the UI thread because they update views.
     */
    VoucherTaskProxy.VoucherTaskCallback taskCallback = new VoucherTaskProxy.VoucherTaskCallback() {
        @Override
        public void onTaskListLoaded(final boolean success, final List<VoucherTask> data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The refresh spinner is stopped on every task-list result, whether it
                    // succeeded or not.
                    finishRefresh();
                    // A failure, a null list and an empty list all show the same "all tasks done"
                    // empty state.
                    if (!success || data == null || data.size() == 0) {
                        taskView.setEmptyState(true, "您已经完成了全部任务,\n请等待明天更新吧");
                        return;
                    }
                    taskView.setData(data);
                }
            });
        }

        @Override
        public void onRewardResult(final boolean success, final int amount, final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success){
                        showRewardDialog(amount);
                        // The total is raised locally, not fetched again: with 120 shown and a
                        // reward of 30, the view reads 150.
                        voucherTotal = voucherTotal + amount;
                        totalView.setText(voucherTotal+"");
                        // The task list is reloaded so that the claimed task's state is updated.
                        requestTasks(false);
                    }else{
                        UIUtil.showToast(activity, msg, false);
                        // On failure the toast shows the server message and the task rows are
                        // redrawn, which resets any button the user pressed.
                        taskView.refresh();
                    }
                    // Cleared after either outcome, so the next reward click is accepted only
                    // after this result has been handled.
                    rewardPending = false;
                }
            });
        }
    };

    /**
     * True while a reward request is waiting for onRewardResult.
     */
    private boolean rewardPending;
    VoucherTaskView.GetRewardListener rewardListener = new VoucherTaskView.GetRewardListener() {
        @Override
        public void onRewardClick(String taskName) {
            // Extra clicks while a claim is pending are dropped, so one task cannot be claimed
            // twice at once.
            if (!rewardPending){
                rewardPending = true;
                taskProxy.requestReward(taskName, gameProfile.getAreaId());
            }
        }
    };

    VoucherWeaponProxy.VoucherWeaponCallback weaponCallback = new VoucherWeaponProxy.VoucherWeaponCallback() {
        @Override
        public void onVouchersLoaded(final List<VoucherWeapon> firstList, final List<VoucherWeapon> secondList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (firstList != null && firstList.size() != 0){
                        weaponView.setData(firstList);
                    }else{
                        weaponView.showEmptyState(true, "暂时没有该类型道具");
                    }

                    if (secondList != null && secondList.size() != 0){
                        secondWeaponView.setData(secondList);
                    }else{
                        secondWeaponView.showEmptyState(true, "暂时没有该类型道具");
                    }
                }
            });
        }

        @Override
        public void onPageLoaded(List<VoucherWeapon> voucherWeapons, boolean hasMore) {
        }

        // On error both weapon views show the same empty state.
        @Override
        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weaponView.showEmptyState(true, "暂时没有该类型道具");
                    secondWeaponView.showEmptyState(true, "暂时没有该类型道具");
                }
            });
        }
    };

    @Override
    protected void initLayout() {
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voucher;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (eventView != null){
            eventView.refreshItemViews();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Only pull-down is enabled, so onPullUpToRefresh below is never reached.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = scrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("加载中...");
        startLabels.setPullLabel("向下拉刷新");
        startLabels.setReleaseLabel("释放刷新");
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Passing false reloads only the total and the tasks; the weapon and event
                // sections keep their data.
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        contentLayout.setVisibility(View.GONE);
        initSectionViews();
        // The callbacks are set before the role tab is created and refreshed, because a role
        // selection starts proxy requests whose results come back through them.
        registerCallbacks();
        initRoleTab();

        // 延迟滚动到顶部
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
            }
        }, 500);

    }

    private void initSectionViews() {
        eventView = new VoucherEventView(this);
        taskView = new VoucherTaskView(this);
        taskView.setGetRewardListener(rewardListener);
        taskView.setEmptyState(true, "您已经完成了全部任务,\n请等待明天更新吧");

        weaponView = new VoucherWeaponView(this);
        weaponView.setType(VoucherConstants.weaponTypeFirst);

        secondWeaponView = new VoucherWeaponView(this);
        secondWeaponView.setType(VoucherConstants.weaponTypeSecond);

        contentLayout.addView(eventView);
        contentLayout.addView(taskView);
        contentLayout.addView(weaponView);
        contentLayout.addView(secondWeaponView);
    }

    private void registerCallbacks() {
        taskProxy.setCallback(taskCallback);
        weaponProxy.setCallback(weaponCallback);
    }

    private void initRoleTab() {
        View navBar = findViewById(R.id.nav_bar);
        roleTabView = new RoleTabTitleView(this, navBar, true);
        roleTabView.setNotificationEnabled(true);
        roleTabView.setSelectListener(new RoleTabTitleView.OnRoleSelectPopupListener() {
            @Override
            public void onRoleSelected(AccountRole.GameProfile profile, String roleId) {
                // needLoad is true only for the first role, so only that selection also loads the
                // weapon and event sections.
                boolean needLoad = false;
                dismissProgressDialog();
                if (profile == null) {
                    // No role on this account: show the empty view with no refresh action.
                    showState(false, true, false,"当前账号下没有游戏角色，快去游戏一局试试吧");
                    return;
                }
                if (gameProfile != null){
                    onRoleSwitched();
                }else{
                    needLoad = true;
                }
                // This compares references, so reselecting the same profile object reloads
                // nothing.
                if (gameProfile != profile){
                    gameProfile = profile;
                    updateRoleInfo();
                    refreshData(needLoad);
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed role load shows a refresh action that runs the role-tab query again
                // (showNavTab is true).
                showState(true, true, true, "网络异常,请稍后重试");
            }
        });

        roleTabView.refresh();
    }

    /**
     * requestRewardItems also loads the weapon lists and the event list. Without a network
     * connection, the empty view with a refresh action is shown and the spinner is stopped.
     */
    private void refreshData(boolean requestRewardItems) {
        if (!NetWorkHelper.isNetworkAvailable(CFApplication.getInstance())){
            showState(false, true, true, "网络异常,请稍后重试");
            finishRefresh();
        }else{
            // Hides the empty view and shows the content before any request returns.
            showState(false, false, false, "");
            requestTotalVoucher();
            requestTasks(true);
            if (requestRewardItems){
                // Asks for the first page of task-type vouchers, four per page; the results come
                // back as two lists in onVouchersLoaded.
                weaponProxy.loadVoucherList(VoucherConstants.voucherTypeTask, VoucherConstants.defaultPageSize, true);
                loadEventList();
            }
        }
    }


    /**
     * Guarded because this can run from callbacks.
     */
    private void finishRefresh() {
        if (scrollView != null) {
            this.scrollView.onRefreshComplete();
        }
    }

    /**
     * Returns false when no role is selected; otherwise returns the result of GetCFBProto.request.
     */
    private boolean requestTotalVoucher() {
        if (gameProfile == null){
            return false;
        }

        GetCFBProto.Param param = new GetCFBProto.Param(AuthorizeSession.getInstance().getSessionId(), gameProfile.getAreaId());
        return new GetCFBProto().request(param, new ProtocolCallback<GetCFBProto.Result>() {
            @Override
            public void onSuccess(GetCFBProto.Result data) {
                totalView.setText(data.voucherCount + "");
                // Setting voucherTotal from the server means later reward amounts are added to
                // this value.
                voucherTotal = data.voucherCount;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // On failure the view shows 0, but voucherTotal keeps its earlier value.
                totalView.setText("0");
            }
        });
    }


    /**
     * Loads the event list for the top event section. The query is appended directly because
     * newsActivityPath ends with "?".
     */
    private void loadEventList() {
        final List<CFNewsInfoItemActivity> items = new ArrayList<CFNewsInfoItemActivity>();
        String url = UrlUtil.resolveUrl(VoucherConstants.newsActivityPath + "page_num=2&last_timestamp=0");
        JsonListLoader loader = new JsonListLoader(url);

        loader.load(true, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(Downloader.ResultCode code, final JSONObject data) {
                // Results coded FROM_LOCAL are ignored, so the section is only updated by results
                // that were not read locally.
                if (code != Downloader.ResultCode.FROM_LOCAL) {
                    MainLooper.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // items is emptied first because the posted task refills it from
                                // scratch.
                                items.clear();
                                List<Object> list = JsonHelper.toList(data.getJSONArray("list"));
                                for (int i = 0; i < list.size(); i++) {
                                    Map<String, Object> item = (Map<String, Object>) list.get(i);
                                    CFNewsInfoItemActivity baseInfoItem = new CFNewsInfoItemActivity();
                                    baseInfoItem.initialize(item, null, 0, "");
                                    items.add(baseInfoItem);
                                }
                                // total is the server's count, not the number of items parsed;
                                // VoucherEventView uses it for the title and the "view all" link.
                                // A missing "list" or "total" key throws and is caught below,
                                // which leaves the section unchanged.
                                int total = data.getInt("total");
                                if (items.size() > 0) {
                                    eventView.setData(items, total);
                                } else {
                                    // With no parsed items, the whole event section is hidden.
                                    eventView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The flag is passed unchanged to requestTaskList. Without a role there is nothing to request,
     * so only the spinner is stopped.
     */
    private void requestTasks(boolean request) {
        if (gameProfile != null){
            taskProxy.requestTaskList(gameProfile.getAreaId(), request);
        }else{
            finishRefresh();
        }
    }

    private void updateRoleInfo() {
        if (gameProfile != null){
            // The head icon shows the role's rank image URL, not a portrait.
            TGPImageLoader.displayImage(gameProfile.getRankUrl(), headIcon);
            nickView.setText(gameProfile.getRoleNickName());
            levelView.setText(gameProfile.getRankLevel());
        }
    }

    private void onRoleSwitched() {
    }

    /**
     * No dialog is shown if the activity is finishing or destroyed.
     */
    private void showRewardDialog(int amount) {
        CommonDialog dialog = createRewardDialog(amount);
        if (dialog == null) return;

        dialog.show();
    }

    private CommonDialog createRewardDialog(int amount){
        if (isFinishingOrDestroyed()) {
            return null;
        }
        // Closes any earlier dialog first, so rewardDialog always holds at most one dialog.
        dismissRewardDialog();
        rewardDialog = new CommonDialog(this);
        rewardDialog.setContentView(R.layout.popup_get_voucher);
        rewardDialog.setDimAmount(0.5f);
        rewardDialog.setFocusable(true);
        // The fixed 220 × 150 dp size is converted to pixels for this device.
        int width = DeviceManager.dpToPx(activity, 220f);
        int height = DeviceManager.dpToPx(activity, 150f);
        rewardDialog.setWidth(width);
        rewardDialog.setHeight(height);

        TextView tv = (TextView)rewardDialog.findViewById(R.id.tv_voucher);
        // Shows the amount with a plus sign, for example "+30".
        tv.setText("+"+amount);
        rewardDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissRewardDialog();
            }
        });

        return rewardDialog;
    }

    private void dismissRewardDialog(){
        if (rewardDialog != null){
            rewardDialog.dismiss();
            rewardDialog = null;
        }
    }

    /**
     * showEmpty chooses between the empty view and the content. showRefresh adds a "刷新" action.
     * showNavTab decides what that action does: run the role-tab query again, or call
     * refreshData(true).
     */
    private void showState(final boolean showNavTab, boolean showEmpty, boolean showRefresh, String msg){
        if (showEmpty){
            contentLayout.setVisibility(View.GONE);
            showEmptyView();
            showEmptyHintUnchecked(msg);
            if (showRefresh){
                showEmptyAction("刷新", new SafeClickListener() {
                    @Override
                    protected void onClicked(View view) {
                        if (showNavTab){
                            roleTabView.refresh();
                        }else{
                            refreshData(true);
                        }
                    }
                });
            }
        }else{
            contentLayout.setVisibility(View.VISIBLE);
            hideEmptyView();
        }
    }
}
