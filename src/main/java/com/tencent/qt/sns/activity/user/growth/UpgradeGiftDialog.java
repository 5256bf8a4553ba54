/*
 * Shows a dialog listing upgrade gifts in a horizontal list and lets the user claim the claimable
 * ones, choosing a game role first when a gift needs an area. A factory method sets the game type,
 * title and either a single gift or a target level. loadAndShow then shows that single gift
 * directly, or queries ScoreDataLoader and passes the gift map to updateGifts before showing.
 * updateGifts fills the adapter and reduces the gift statuses to one value in status, which drives
 * the confirm button, the dialog height and whether loadRoles runs. The confirm button leads to
 * claimGifts, which sends the claimable levels through ScoreProfile; after a success,
 * refreshGiftStatus merges fresh statuses into the shown list and runs updateGifts again.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.views.HorizontalListView;
import com.tencent.component.views.HorizontalListView.ScrollState;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.batch_getgift_source;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.lottery.LotteryInfoActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.dialog.OptionItemData;
import com.tencent.qt.sns.ui.common.dialog.UniOptionDialog;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 升级礼包对话框
 */
public class UpgradeGiftDialog extends Dialog {
    /**
     * Backs badgeListView. Its data is the list that the claim, merge and page-count logic all
     * read.
     */
    private UpgradeGiftItemAdapter adapter = new UpgradeGiftItemAdapter();
    private Activity activity;

    private HorizontalListView badgeListView;

    private TextView titleView;
    private TextView giftNumberView;
    private TextView pageTurnView;
    private Button confirmButton;
    private TextView roleNameView;
    private View topContainer;
    private TextView gotoTargetView;
    private int gameType;

    /**
     * Set only by createForGift. When non-null, loadAndShow shows this gift without any network
     * query.
     */
    private UpgradeGift single = null ;

    /**
     * The full gift list from onGiftListLoaded. findMatchingLevel uses it to decide whether the
     * pendant link is shown; it stays null until such a list arrives.
     */
    private ArrayList<UpgradeGift> gifts = null ;

    /**
     * Passed through to fetchGifts. It also picks the height rule: FROM_MY_GROUTH_PAGE gets a
     * fixed height.
     */
    private batch_getgift_source source = batch_getgift_source.FROM_SCORE_CENTER ;

    /**
     * Target level that the "前往领取" button passes to MyGrowthActivity. It is set only by
     * createWithMessage.
     */
    private int selectedLevel = -1;

    private QTProgressDialog progressDialog = null;

    private DialogInterface.OnDismissListener dismissListener = null;

    /**
     * Reported to the onFinished callback as shouldRefresh. It becomes false only when the user
     * leaves through the pendant link.
     */
    private boolean refreshOnDismiss = true;

    private View containerView;

    /**
     * Holds the role picker. It stays hidden until applyProfiles receives a non-empty profile
     * list, so the choose-area button can only be tapped once profiles exist.
     */
    private ViewGroup bottomLayout = null;
    /**
     * 是否需要角色
     */
    private boolean needsRole = false;

    /**
     * 当前领取状态
     */
    private int status = -1;

    private CommonCallback<List<UpgradeGift>> callback;

    private AccountRole.GameProfile selectedProfile;
    private List<AccountRole.GameProfile> profiles = null;

    private boolean goToGrowth;

    /**
     * Blocks a second claim while one fetchGifts request is outstanding.
     */
    private boolean requesting = false;

    /**
     * Views are bound in the constructor, so the factory methods can write to titleView right
     * after construction.
     */
    public UpgradeGiftDialog(Activity activity, int theme, int layoutId) {
        super(activity, theme);
        this.initViews(activity, layoutId);
    }

    public UpgradeGiftDialog(Activity activity) {
        this(activity, R.style.CfNoBorderDialogTheme, R.layout.dialog_updrade_gift);
    }

    /**
     * Builds a dialog whose button opens the growth page instead of claiming. goToGrowth also
     * stops updateGifts from loading roles.
     */
    public static UpgradeGiftDialog createWithMessage(int gameType, String message, int level, Activity activity, batch_getgift_source source) {
        UpgradeGiftDialog dialog = new UpgradeGiftDialog(activity);
        dialog.gameType = gameType;
        dialog.titleView.setText(message);
        dialog.selectedLevel = level;
        dialog.goToGrowth = true;
        dialog.source = source;
        return dialog;
    }

    /**
     * Builds a dialog for one gift that is already known. loadAndShow will show it without
     * querying.
     */
    public static UpgradeGiftDialog createForGift(int gameType, UpgradeGift gift, String title, Activity activity, batch_getgift_source source) {
        UpgradeGiftDialog dialog = new UpgradeGiftDialog(activity);
        dialog.gameType = gameType;
        dialog.titleView.setText(title);
        dialog.single = gift ;
        dialog.source = source ;
        return dialog;
    }


    public void setCallback(CommonCallback<List<UpgradeGift>> callback) {
        this.callback = callback;
    }

    /**
     * Only one progress dialog is kept. A repeated show call replays the animation on the existing
     * one instead of creating another, and hiding clears the field so the next show creates a
     * fresh one.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = QTProgressDialog.showWithTimeout(activity, activity.getResources().getString(R.string.loading_from_net), 20.0f);
            }
            if (progressDialog != null) {

                progressDialog.showWithAnimation();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * The listener is also kept in a field, which the close button checks. A later call replaces
     * it, and loadAndShow installs its own.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        this.dismissListener = listener;
    }

    /**
     * Loads and shows the dialog without a completion callback.
     */
    public void display() {
        loadAndShow(null);
    }

    /**
     * finished receives hasData=false only when the loaded map is empty, and then the dialog is
     * not shown. On the single-gift path it is told at once; on the loaded path it is told from
     * the dismiss listener, when the dialog closes.
     */
    public void loadAndShow(final onFinished finished) {
        if (single != null) {
            showLoading(false) ;

            showSingleGift(single);
            if (finished != null) {
                finished.onResult(true, refreshOnDismiss);
            }

            return;
        }
        showLoading(true);
        final UpgradeGiftDialog dialog=this;
        ScoreDataLoader.getInstance().queryPrivilegeConfig(gameType, new ScoreDataLoader.OnPrivilegeConfigListener() {
            @Override
            public void onGiftMapLoaded(int gameType, HashMap<Integer, UpgradeGift> map) {
                // Results that arrive after the host activity is finishing are dropped, and
                // finished is not called.
                if (activity != null && !activity.isFinishing()) {
                    Collection<UpgradeGift> data = map.values();
                    if (data == null || data.size() <= 0) {
                        if (finished != null) {
                            finished.onResult(false, refreshOnDismiss);
                        }
                        showLoading(false);
                    } else {
                        List<UpgradeGift> list = new ArrayList<>(data.size());
                        for (UpgradeGift gift : data) {
                            list.add(gift);
                        }
                        dialog.updateGifts(list);
                        // Installed through the overridden setter, so the close button sees a
                        // listener and can log its event. This replaces any listener set earlier.
                        dialog.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showLoading(false);
                                if (finished != null) {
                                    finished.onResult(true, refreshOnDismiss);
                                }
                            }
                        });

                        showLoading(false);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onGiftListLoaded(Downloader.ResultCode resultCode, int gameType, ArrayList<UpgradeGift> map) {
                if (map != null && map.size() > 0) {
                    gifts = map;
                }
            }
        });


    }

    /**
     * Reloads gift statuses after a claim and keeps the shown order. Each shown gift is replaced
     * by the fresh entry with the same id, or kept as is when the map lacks it. Rebuilding through
     * updateGifts recomputes the button, for example turning "领取礼包" into "已领取" once every gift
     * reports status 1.
     */
    public void refreshGiftStatus() {
        ScoreDataLoader.getInstance().queryGiftList(gameType, new ScoreDataLoader.OnPrivilegeConfigListener() {
            @Override
            public void onGiftMapLoaded(int gameType, HashMap<Integer, UpgradeGift> map) {
                List<UpgradeGift> previous = new ArrayList<>(adapter.getData()) ;

                List<UpgradeGift> data = new ArrayList<>(previous.size()) ;
                for (UpgradeGift gift : previous ) {
                    UpgradeGift temp = map.get(gift.id) ;
                    if (temp != null) {
                        data.add(temp) ;
                    } else {
                        data.add(gift) ;
                    }
                }

                updateGifts(data) ;


                // Hides the loading dialog that claimGifts opened when the request was sent.
                showLoading(false);
            }

            @Override
            public void onGiftListLoaded(Downloader.ResultCode resultCode, int gameType, ArrayList<UpgradeGift> map) {

            }
        });
    }

    private void showSingleGift(UpgradeGift gift) {
        List<UpgradeGift> list = new ArrayList<>(1);
        list.add(gift);
        updateGifts(list);

        show();
    }

    /**
     * Reduces the gift statuses in order: a status of 4 takes the next gift's status, 3 moves up
     * to 1 or 2, and 1 moves up to 2. Claimable therefore beats claimed, which beats locked.
     * Example: statuses [3, 1, 2] give 3, then 1, then 2. An empty list stays 4 and shows "未配置". A
     * status outside these values, once reached, is never changed by later gifts.
     */
    public void updateGifts(List<UpgradeGift> list) {
        adapter.setData(list);
        // 状态: 1 已领取, 2 可领取, 3 未解锁, 4 未配置
        int status = 4;
        boolean needsRole = false;
        boolean hasGift = false;
        for (int i = 0; i < list.size(); i++) {
            UpgradeGift gift = list.get(i);
            if (status == 4) {
                status = gift.status;
            } else if (status == 3) {
                if (gift.status == 2 || gift.status == 1) {
                    status = gift.status;
                }
            } else if (status == 1) {
                if (gift.status == 2) {
                    status = 2;
                }
            }
            // hasGift becomes true at the first gift with a non-null action and then stays true.
            if (hasGift == false && gift.action == null) {
                hasGift = false;
            } else {
                hasGift = true;
            }
            if (!needsRole && gift.needSelectArea) {
                needsRole = true;
            }
        }
        pageTurnView.setVisibility(View.GONE);

        // The count and page indicator appear only for more than one gift; the indicator starts at
        // "1/N".
        if (list.size() > 1) {
            giftNumberView.setVisibility(View.VISIBLE);
            pageTurnView.setVisibility(View.VISIBLE);
            updatePageText(0);
            giftNumberView.setText(String.format("获得%d个升级礼包", list.size()));
        } else {
            giftNumberView.setVisibility(View.GONE);
            pageTurnView.setVisibility(View.GONE);
        }


        // Orange text is the default for the claimed, locked and unconfigured states; the
        // orange-background branches switch it to white.
        confirmButton.setTextColor(Color.parseColor("#EB6C2E"));

        if (goToGrowth) {
            confirmButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            confirmButton.setText("前往领取");
            confirmButton.setTextColor(Color.WHITE);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        dismiss();

                        MyGrowthActivity.start(activity, "升级礼包对话框", gameType, selectedLevel);
                    }
                }
            });
        } else {
            // Except in the goToGrowth and lottery branches, the button keeps the listener set in
            // initViews, which calls claimGifts; that call acts only when status is 2.
            if (status == 2) {
                confirmButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                confirmButton.setText("领取礼包");
                confirmButton.setTextColor(Color.WHITE);
            } else if (status == 1) {
                if (hasGift) {
                    confirmButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                    confirmButton.setText("前往抽奖");
                    confirmButton.setTextColor(Color.WHITE);

                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity != null) {
                                dismiss();

                                LotteryInfoActivity.launch(activity);
                            }
                        }
                    });
                } else {

                    confirmButton.setBackgroundResource(R.drawable.btn_user_score_get);
                    confirmButton.setText("已领取");
                }
            } else if (status == 3) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable to clear the background.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    confirmButton.setBackground(null);
                } else {
                    confirmButton.setBackgroundDrawable(null);
                }

                confirmButton.setText("未解锁");
            } else {
                AndroidNewApi.setBackgroundCompat(confirmButton, null);
                confirmButton.setText("未配置");
            }
        }
        // A role is required only if at least one gift needs an area and the combined status is
        // claimable.
        needsRole = status == 2 && needsRole;
        this.needsRole = needsRole;
        this.status = status;

        {
            gotoTargetView.setVisibility(View.GONE);

            if (source == batch_getgift_source.FROM_MY_GROUTH_PAGE) {
                ViewUtil.setHeight(containerView, DeviceManager.dpToPx(CFContext.getContext(), 350));
            } else {
                // Unless opened from the growth page, the dialog height is built in dp: 390, or
                // 426 with the role row, plus 17 for the page indicator and 15 for the pendant
                // link. Example: role needed, three gifts, matching level gives 426 + 17 + 15 =
                // 458 dp.
                int addLevel = findMatchingLevel(list);
                int compensation = 0;
                if (addLevel != -1) {
                    compensation = 15;
                    gotoTargetView.setText("解锁全新头像挂件");
                    gotoTargetView.setVisibility(View.VISIBLE);
                    gotoTargetView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshOnDismiss = false;
                            dismiss();

                            MtaHelper.traceEvent("成长_点击弹窗查看解锁挂件");
                            MyGrowthActivity.start(activity, "升级礼包");
                        }
                    });
                }

                {
                    int height = 390;
                    if (needsRole) {
                        height = 426;
                    }
                    if (list.size() > 1) {
                        height = height + 17;
                    }

                    height = height + compensation;

                    ViewUtil.setHeight(containerView, DeviceManager.dpToPx(CFContext.getContext(), height));
                }
            }
        }

        // Roles load only when a claim needs one and the button actually claims.
        if (needsRole && !goToGrowth) {
            loadRoles();
        }
    }

    /**
     * Returns the distinct levels of the loaded gift list, in the set's iteration order, or null
     * while no list has been loaded.
     */
    private int[] collectLevels() {
        Set<Integer> levels = new HashSet<Integer>();
        if (gifts != null) {
            for (UpgradeGift gift : gifts) {
                levels.add(gift.level);
            }

            int[] ret = new int[levels.size()];
            Iterator<Integer> it = levels.iterator();
            int index = 0;
            while (it.hasNext()) {
                Integer value = it.next();
                ret[index] = value;
                index = index + 1;
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * Returns a level that appears both in the loaded list and in the given gifts, or -1 when
     * there is none or the list is not loaded. When several match, which one is returned follows
     * HashSet iteration order.
     */
    private int findMatchingLevel(List<UpgradeGift> user) {
        int[] levels = collectLevels() ;
        if (levels != null) {
            for (int level : levels) {
                boolean shouldStop = false ;
                for (UpgradeGift gift : user) {
                    if (gift.level == level) {
                        //找到
                        shouldStop = true ;
                        break;
                    }
                }
                if (shouldStop) {
                    return level ;
                }
            }
        }
        return -1 ;
    }

    /**
     * Binds every view and listener once, from the constructor. The role row is hidden at the end
     * so that only applyProfiles can show it.
     */
    private void initViews(Activity activity, int layoutId) {
        this.activity = activity;
        setContentView(layoutId);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        containerView = this.findViewById(R.id.layout_main_containter);
        titleView = (TextView) findViewById(R.id.dialog_title);

        badgeListView = (HorizontalListView) findViewById(R.id.lv_badge);
        giftNumberView = (TextView) findViewById(R.id.tv_gift_number);
        pageTurnView = (TextView) findViewById(R.id.tv_page_turn);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        gotoTargetView = (TextView) findViewById(R.id.tv_goto_target);
        topContainer = findViewById(R.id.dialog_top_container);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event is logged only when a dismiss listener is set and the list has
                // items.
                if (dismissListener != null && adapter.getCount() > 0) {
                    MtaHelper.traceEvent("成长_X掉一键领取弹窗", (Properties) null);
                }
                // dismiss() runs the dismiss listener, so the loadAndShow callback reaches its caller.
                dismiss();
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimGifts();
            }
        });

        badgeListView.setAdapter(adapter);
        // Sets the page number from visibility: it is the first visible position unless the last
        // visible child shows a wider visible area than the first child. Example: first=2, last=3,
        // the first child shows 40px and the last 200px, so the page is 3 and the text reads
        // "4/N".
        badgeListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {

                int first = badgeListView.getFirstVisiblePosition();
                int last = badgeListView.getLastVisiblePosition();
                Rect firstRect = null;
                View child = null;
                Rect lastRect = null ;

                child = badgeListView.getChildAt(0);
                if (child != null) {
                    firstRect = new Rect(0, 0, child.getWidth(), child.getHeight());
                    badgeListView.getChildVisibleRect(child, firstRect, null);
                }

                if (last != first) {
                    child = badgeListView.getChildAt(last - first);
                    if (child != null) {
                        lastRect = new Rect(0, 0, child.getWidth(), child.getHeight());
                        badgeListView.getChildVisibleRect(child, lastRect, null);
                    }
                }

                int page = first ;
                if (firstRect != null) {
                    if (lastRect != null) {
                        if (lastRect.width() > firstRect.width()) {
                            page = last ;
                        }
                    }
                }

                updatePageText(page);
            }
        });

        TextView chooseAreaButton = (TextView) findViewById(R.id.btn_choose_area);
        roleNameView = (TextView) findViewById(R.id.tv_role_name);

        chooseAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniOptionDialog dialog = new UniOptionDialog(activity);

                // The identity map works because each GameProfile is passed as an
                // OptionItemData.Option. The current selection is preselected by its index in
                // profiles.
                dialog.setOptions("角色选择", FPUtils.map(profiles, new FPUtils.MapOp<AccountRole.GameProfile, OptionItemData.Option>() {
                    @Override
                    public OptionItemData.Option apply(AccountRole.GameProfile data) {
                        return data;
                    }
                }), profiles.indexOf(selectedProfile), new UniOptionDialog.Listener() {
                    @Override
                    public void onOptionSelected(OptionItemData.Option option) {
                        selectProfile((AccountRole.GameProfile) option);
                    }
                });

                dialog.show();
            }
        });

        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Turns a zero-based index into "index+1/count", for example 0 with three gifts gives "1/3".
     * Nothing is written when the adapter is empty.
     */
    private void updatePageText(int index) {
        if (adapter.getCount() > 0 && pageTurnView != null) {
            pageTurnView.setText(String.format("%s/%s", index + 1, adapter.getCount()));
        }
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Profiles are fetched once and cached by applyProfiles; later calls reuse the cached list.
     */
    private void loadRoles() {
        if (profiles == null) {
            new AccountGroupProfile(getClass().getSimpleName())
                    .requestRolesForGame(AuthorizeSession.getInstance().getSessionId(), gameType, true, new AccountGroupProfile.OnAccountRoleListener() {

                        @Override
                        public void onRolesLoaded(List<AccountRole> roles) {
                            if (isActivityGone() || roles == null) {
                                return;
                            }

                            List<AccountRole.GameProfile> profiles = null;
                            for (AccountRole role : roles) {
                                // Only roles whose account equals the session id count. The list
                                // field is chosen by gameType 1, 2 or 3, and a later matching role
                                // overwrites an earlier one.
                                if (role.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                                    if (gameType == 1) {
                                        profiles = role.pcRoleList;
                                    } else if (gameType == 2) {
                                        profiles = role.mcfRoleList;
                                    } else if (gameType == 3) {
                                        profiles = role.wcfRoleList;
                                    }
                                }
                            }

                            // With no profiles the role row stays hidden, and claimGifts later
                            // refuses the claim because no profile is selected.
                            if (!CollectionUtils.isEmpty(profiles)) {
                                applyProfiles(profiles);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            if (isActivityGone()) {
                                return;
                            }

                        }
                    });
        } else {
            applyProfiles(profiles);
        }
    }


    private void selectProfile(AccountRole.GameProfile profile) {
        this.selectedProfile = profile;
        roleNameView.setText(profile.getOptionName());
    }

    /**
     * Shows the role row and stores the profiles. A previously selected profile is kept; otherwise
     * the first profile matching the logged-in area is chosen, with the platform also compared for
     * game types 2 and 3, and the first profile is the fallback. An empty list changes nothing.
     */
    public void applyProfiles(List<AccountRole.GameProfile> profiles) {
        if (CollectionUtils.isEmpty(profiles)) {
            return;
        }

        {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        this.profiles = profiles;
        AccountRole.GameProfile focused = selectedProfile;
        if (focused == null) {
            boolean found = false;
            for (AccountRole.GameProfile role : profiles) {
                if (gameType == 1) {
                    int areaId = CFUserUtil.getLoginPcArea();
                    found = (role.getAreaId() == areaId);
                } else if (gameType == 2) {
                    int areaId = CFUserUtil.getLoginMcfArea();
                    int platId = CFUserUtil.getLoginMcfPlat();
                    found = (role.getAreaId() == areaId && role.getPlatId() == platId);
                } else if (gameType == 3) {
                    int areaId = CFUserUtil.getLoginWcfArea();
                    int platId = CFUserUtil.getLoginWcfPlat();
                    found = (role.getAreaId() == areaId && role.getPlatId() == platId);
                }

                if (found) {
                    focused = role;
                    break;
                }
            }

            if (!found) {
                focused = focused != null ? focused : profiles.get(0);
            }
        }

        selectProfile(focused);
    }

    /**
     * Guards against double requests, non-claimable states and a missing role. It then sends the
     * levels of the status-2 gifts; the area is -1 and the platform 0 when no role is needed, and
     * the open id is sent whenever a profile is selected.
     */
    private void claimGifts()  {
        if (requesting || status != 2) {
            return;
        }
        if (needsRole) {
            if (selectedProfile == null) {
                UIUtil.showToast(getContext(), "未有游戏大区！", false);
                return;
            }
        }

        if (adapter.getCount() > 0) {
            MtaHelper.traceEvent("成长_一键领取多级礼包", (Properties) null);
        }

        List<UpgradeGift> gifts = adapter.getData() ;
        ArrayList<Integer> ids = new ArrayList<Integer>() ;
        for (UpgradeGift gift : gifts ) {
            if (gift.status == 2) {
                ids.add(gift.level) ;
            }
        }

        ScoreProfile profile = new ScoreProfile() ;
        boolean success = profile.fetchGifts(ids, gameType, selectedProfile != null ? selectedProfile.getOpenId() : null, needsRole ? selectedProfile.getAreaId() : -1,needsRole ? selectedProfile.getPlatId() : 0, source, new CommonCallback<Boolean>() {
            @Override
            public void onResult(boolean isSuccess, Boolean aBoolean) {
                requesting = false;
                if (isSuccess) {
                    // The Handler binds to the looper of the thread running this callback. After
                    // 500 ms the callback receives the adapter data, which still holds the old
                    // statuses, and refreshGiftStatus reloads them.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(true, adapter.getData());
                            }

                            refreshGiftStatus();
                        }
                    }, 500) ;
                } else {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showLoading(false) ;
                    UIUtil.showToast(CFContext.getContext(), "领取失败!", false);
                }
            }
        }) ;

        // A false return means the request was not sent, so the network error is shown and no
        // loading dialog is opened.
        if (!success) {
            requesting = false;
            UIUtil.showNetworkError(getContext());
        } else {
            showLoading(true);
            requesting = true;
        }
    }

    /**
     * Completion callback for loadAndShow. hasData is false only when the loaded gift map was
     * empty, and shouldRefresh mirrors refreshOnDismiss.
     */
    public interface onFinished {
        void onResult(boolean hasData, boolean shouldRefresh);
    }


    /**
     * Binds each gift's image and "L<level>: <name>" label, using a smaller text size for gifts
     * that have an action, and shows the claimed mark for status 1.
     */
    static public class UpgradeGiftItemAdapter extends ListAdapter<UpgradeGiftItemAdapter.DataViewHolder, UpgradeGift> {

        @Override
        public void bindView(DataViewHolder holder, UpgradeGift item, int position) {
            if (item != null && holder != null) {
                ImageLoader.getInstance().displayImage(item.imgUrl, holder.icon);
                boolean clickable = item.action != null;
                if (!clickable) {
                    holder.descText.setText(String.format("L%s: %s", item.level, item.name));
                    holder.descText.setTextSize(17.0f);
                } else {
                    holder.descText.setText(String.format("L%s: %s", item.level, item.name));
                    holder.descText.setTextSize(16.0f);
                }
                if (item.status == 1) {
                    holder.scoreGetIcon.setVisibility(View.VISIBLE);
                    holder.scoreGetIcon.setImageResource(R.drawable.cf_score_alredy_get);
                } else {
                    holder.scoreGetIcon.setVisibility(View.GONE);
                }
            } else {
                // 空的item
                TLog.d("FriendVideoItemAdapter", "item   : " + item);
            }
        }

        /**
         * The holder's view fields are filled from the item layout through the annotated view ids.
         */
        @ContentView(layoutId = R.layout.listitem_upgrade_gift)
        static public class DataViewHolder extends BaseViewHolder {
            @InjectView(viewId = R.id.item_iamgeView)
            ImageView icon;
            @InjectView(viewId = R.id.item_page_desc)
            TextView descText;

            @InjectView(viewId = R.id.img_score_get)
            ImageView scoreGetIcon;
        }

    }

}
