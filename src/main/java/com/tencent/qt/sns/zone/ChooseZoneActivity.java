/*
 * Lets the signed-in account pick one of three game zones and then opens the main screen for that
 * zone. initLayout finds each zone card's child views; initData marks the PC card selected,
 * attaches one shared click listener to the cards and the enter button, loads the user profile and
 * requests the account's roles. The field zoneType carries the latest card choice to the enter
 * click, which saves it for the account and launches MainActivity. On a role response, the static
 * pick methods store one selected role per game type in AuthorizeSession, and the cards show role
 * names and counts.
 */
package com.tencent.qt.sns.zone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.qtcf.system.GlobalCfgManager;
import com.tencent.qtcf.system.MTACfgManager;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.List;

/**
 * initData uses the card views found in initLayout and the enterButton injected there, so
 * initLayout must run before initData.
 */
public class ChooseZoneActivity extends TitleBarActivity {

    /**
     * Set by InjectUtil.injectViews from the annotation's viewId during initLayout; like the other
     * injected fields it is null before that call.
     */
    @InjectView(viewId = R.id.iv_head)
    private RoundedImageView headImage;

    @InjectView(viewId = R.id.tv_nick)
    private TextView nickText;

    /**
     * All three cards reuse the same child ids (tv_zone, iv_check, iv_head, zone_bg, tv_total,
     * tv_role), so each child is looked up through its own card view; a lookup from the activity
     * root would return the first match and could not tell the cards apart.
     */
    private View pcZoneView;
    private View mobileZoneView;
    private View cfwZoneView;
    private ImageView pcCheckImage;
    private ImageView mobileCheckImage;
    private ImageView cfwCheckImage;
    private ImageView pcZoneBg;
    private ImageView mobileZoneBg;
    private ImageView cfwZoneBg;
    private TextView pcTotalText;
    private TextView mobileTotalText;
    private TextView cfwTotalText;
    private TextView pcRoleText;
    private TextView mobileRoleText;
    private TextView cfwRoleText;

    @InjectView(viewId = R.id.btn_enter)
    private Button enterButton;

    /**
     * Stays null unless DataCenter returns a user in initData or later delivers one through
     * dataListener; updateUserInfo is only called once it is non-null.
     */
    private User currentUser;
    /**
     * Session id of the current authorize session; it is the key for the user lookup and for the
     * zone saved when the enter button is tapped.
     */
    private String currentAccount;


    /**
     * Opens this screen with an empty intent; everything it shows comes from the session and data
     * center, not from extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseZoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * The page name splits only on the QQ flag, so any session that is not a QQ account reports
     * the WX name.
     */
    @Override
    public String getPageName() {
        boolean qqLogin = AuthorizeSession.getInstance().isQQAccount();
        return qqLogin ? "QQChooseZoneActivity" : "WXChooseZoneActivity";
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills headImage, nickText and enterButton from their annotations; the card fields below
        // are found by hand instead.
        InjectUtil.injectViews(this, this);

        // Each card's title and icon are fixed here, while its background image, border and check
        // mark are set in initData and changed by zoneClickListener.
        pcZoneView = findViewById(R.id.zone_pc);
        ((TextView)pcZoneView.findViewById(R.id.tv_zone)).setText("穿越火线专区");
        pcCheckImage = (ImageView)pcZoneView.findViewById(R.id.iv_check);
        ((ImageView)pcZoneView.findViewById(R.id.iv_head)).setImageResource(R.drawable.pc_icon);
        pcZoneBg = (ImageView)pcZoneView.findViewById(R.id.zone_bg);
        pcTotalText = (TextView)pcZoneView.findViewById(R.id.tv_total);
        pcRoleText = (TextView)pcZoneView.findViewById(R.id.tv_role);

        mobileZoneView = findViewById(R.id.zone_mobile);
        ((TextView)mobileZoneView.findViewById(R.id.tv_zone)).setText("CF手游专区");
        mobileCheckImage = (ImageView)mobileZoneView.findViewById(R.id.iv_check);
        ((ImageView)mobileZoneView.findViewById(R.id.iv_head)).setImageResource(R.drawable.mcf_icon);
        mobileZoneBg = (ImageView)mobileZoneView.findViewById(R.id.zone_bg);
        mobileTotalText= (TextView)mobileZoneView.findViewById(R.id.tv_total);
        mobileRoleText = (TextView) mobileZoneView.findViewById(R.id.tv_role);

        cfwZoneView = findViewById(R.id.zone_cfw);
        ((TextView)cfwZoneView.findViewById(R.id.tv_zone)).setText("CF微端专区");
        cfwCheckImage = (ImageView)cfwZoneView.findViewById(R.id.iv_check);
        ((ImageView)cfwZoneView.findViewById(R.id.iv_head)).setImageResource(R.drawable.cfw_icon);
        cfwZoneBg = (ImageView)cfwZoneView.findViewById(R.id.zone_bg);
        cfwTotalText= (TextView)cfwZoneView.findViewById(R.id.tv_total);
        cfwRoleText= (TextView)cfwZoneView.findViewById(R.id.tv_role);

        // The two flags are independent: the web-client card as a whole appears only when MTA
        // config is enabled, and its bottom container only when the cfw role switch is on, so the
        // card can show without that container.
        final boolean cfwRoleOpen = GlobalCfgManager.isCfwRoleOpen();
        cfwZoneView.findViewById(R.id.ll_bottom_container).setVisibility(cfwRoleOpen ? View.VISIBLE : View.GONE);
        cfwZoneView.setVisibility(MTACfgManager.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_zone;
    }

    /**
     * Runs ensureLogin on every resume, not only at creation, so coming back to this screen
     * repeats it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ConnectorService.getDefault().ensureLogin();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Back is routed to the logout confirmation instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        confirmLogout();
    }

    @Override
    protected void initData() {
        super.initData();

        TitleBgUtil.applyDarkTitleStyle(titleView);
        setTitle("请选择专区");
        hideTitleBarDivider();
        // A text button for logout goes to the right of the title, sized to the navigation bar
        // minimum dimensions, with opaque white text (0xffffffff), and opens the same confirmation
        // as Back.
        QTImageButton rightButtonView = new QTImageButton(this);
        rightButtonView.setText("注销");
        rightButtonView.setMinimumHeight((int) getResources().getDimension(R.dimen.navigation_bar_min_height));
        rightButtonView.setMinimumWidth((int) getResources().getDimension(R.dimen.navigation_bar_min_width));
        rightButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
        rightButtonView.setTextColor(0xffffffff);
        titleView.addRightView(rightButtonView);

        // The three cards and the enter button share zoneClickListener, which branches on the
        // clicked view's id.
        pcZoneView.setOnClickListener(zoneClickListener);
        mobileZoneView.setOnClickListener(zoneClickListener);
        cfwZoneView.setOnClickListener(zoneClickListener);
        // Initial marks match the zone_pc branch of zoneClickListener and the default zoneType, so
        // PC is selected until another card is tapped; the enter button keeps its layout text
        // until then.
        pcCheckImage.setImageResource(R.drawable.select_icon_red);
        mobileCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
        cfwCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
        pcZoneView.setBackgroundResource(R.drawable.zone_select_border);
        mobileZoneView.setBackgroundResource(R.drawable.zone_unselect_border);
        cfwZoneView.setBackgroundResource(R.drawable.zone_unselect_border);

        pcZoneBg.setImageResource(R.drawable.cf_zone_bg);
        mobileZoneBg.setImageResource(R.drawable.mcf_zone_bg);
        cfwZoneBg.setImageResource(R.drawable.cfw_zone_bg);
        enterButton.setOnClickListener(zoneClickListener);

        currentAccount = CFApplication.getCurrentAuthorizeSession(getApplicationContext()).getSessionId();
        // A non-null return is shown at once; dataListener handles data delivered afterwards, so
        // the header can be updated twice.
        currentUser = DataCenter.getInstance().getUser(currentAccount, dataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
        if(currentUser != null) {
            updateUserInfo();
        }
        // Roles are requested whether or not a user profile was found.
        loadAccountRoles();
    }

    /**
     * Only BUTTON_POSITIVE logs out through ConnectorService and then restarts via
     * LaunchActivity.restartForLogout; any other button value matches no case, so this listener
     * does nothing for it.
     */
    private void confirmLogout() {
        Dialog dialog = UIUtil.showNoticeDialog(ChooseZoneActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ConnectorService.getDefault().logout();
                        LaunchActivity.restartForLogout(ChooseZoneActivity.this);
                        break;
                }
            }
        }, "", " 退出登录 ", "取消", "确定");
        // showNoticeDialog may return null, in which case the padding step is skipped; otherwise
        // the tip text gets 20 dp of top and bottom padding, converted to pixels for this device.
        if (dialog != null) {
            TextView contentView = (TextView) dialog.findViewById(R.id.tv_tip_content);
            int padding = DeviceManager.dpToPx(ChooseZoneActivity.this.activity, 20);
            contentView.setPadding(0, padding, 0, padding);
        }
    }

    /**
     * Zone chosen on this screen as a GameType value; it starts at the PC value 1 to match the
     * card selected in initData and is read only when the enter button is tapped.
     */
    int zoneType = GameType.GT_CF_PC.getValue();

    /**
     * Each card branch gives its own card the red check and select border, clears the other two,
     * sets the enter text and zoneType; for example, tapping the mobile card sets zoneType to 2.
     */
    private View.OnClickListener zoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zone_pc:
                    pcCheckImage.setImageResource(R.drawable.select_icon_red);
                    mobileCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
                    cfwCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
                    pcZoneView.setBackgroundResource(R.drawable.zone_select_border);
                    mobileZoneView.setBackgroundResource(R.drawable.zone_unselect_border);
                    cfwZoneView.setBackgroundResource(R.drawable.zone_unselect_border);
                    enterButton.setText("进入穿越火线专区");
                    zoneType = GameType.GT_CF_PC.getValue();
                    break;
                case R.id.zone_mobile:
                    mobileCheckImage.setImageResource(R.drawable.select_icon_red);
                    pcCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
                    cfwCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
                    mobileZoneView.setBackgroundResource(R.drawable.zone_select_border);
                    pcZoneView.setBackgroundResource(R.drawable.zone_unselect_border);
                    cfwZoneView.setBackgroundResource(R.drawable.zone_unselect_border);
                    enterButton.setText("进入CF手游专区");
                    zoneType = GameType.GT_CF_MOBILE.getValue();
                    break;
                case R.id.zone_cfw:
                    cfwCheckImage.setImageResource(R.drawable.select_icon_red);
                    pcCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
                    mobileCheckImage.setImageResource(R.drawable.unselect_icon_transparent);
                    cfwZoneView.setBackgroundResource(R.drawable.zone_select_border);
                    pcZoneView.setBackgroundResource(R.drawable.zone_unselect_border);
                    mobileZoneView.setBackgroundResource(R.drawable.zone_unselect_border);
                    enterButton.setText("进入CF微端专区");
                    zoneType = GameType.GT_CF_WEB.getValue();
                    break;
                case R.id.btn_enter:
                    // The zone is saved for currentAccount before launching, and MainActivity
                    // receives the same zoneType directly with null as its second argument.
                    ZoneManager.saveChosenZone(zoneType, currentAccount);
                    MainActivity.launch(ChooseZoneActivity.this, null, zoneType);
                    break;
            }
        }
    };

    /**
     * Null data and errors are ignored; any non-null data is cast to User, so this listener must
     * only be passed to user lookups, as initData does.
     */
    DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (data != null) {
                currentUser = (User) data;
                updateUserInfo();
            }
        }

        @Override
        public void onError(int i) {
        }
    };

    /**
     * Requires a non-null currentUser, which both callers check; the head image comes from
     * getHeadUrl(0) through the shared ImageLoader.
     */
    private void updateUserInfo() {
        ImageLoader.getInstance().displayImage(currentUser.getHeadUrl(0), headImage);
        nickText.setText(currentUser.name);
    }

    /**
     * Both callbacks return before touching any view or the progress dialog when the activity is
     * finishing or destroyed, because the response can arrive after the screen is gone.
     */
    private void loadAccountRoles() {
        showProgressDialog();
        AccountGroupProfile ui = new AccountGroupProfile(this.getClass().getSimpleName());

        ui.requestAllRoles(AuthorizeSession.getInstance().getSessionId(), false, new AccountGroupProfile.OnAccountRoleListener() {
            @Override
            public void onRolesLoaded(final List<AccountRole> accountRoleList) {
                if (isFinishingOrDestroyed()) return;
                dismissProgressDialog();
                // An empty list returns before the resets below, so selected roles from an earlier
                // response stay in the session and the cards keep their texts.
                if (CollectionUtils.isEmpty(accountRoleList)) {
                    return;
                }
                // 清除上次账号选择信息
                AuthorizeSession.getInstance().resetSelectedGameRole(GameType.GT_CF_PC.getValue());
                AuthorizeSession.getInstance().resetSelectedGameRole(GameType.GT_CF_MOBILE.getValue());
                AuthorizeSession.getInstance().resetSelectedGameRole(GameType.GT_CF_WEB.getValue());

                // The resets above must come first: each pick call stores its chosen role in the
                // session, and a game type with no role at all stays reset. When no entry has a
                // role of a type, the session's own entry can still be returned with an empty
                // list, which the size check skips.
                AccountRole pcAccountRole = pickPcRole(accountRoleList);
                if(pcAccountRole!= null && pcAccountRole.pcRoleList != null && pcAccountRole.pcRoleList.size() > 0) {
                    AccountRole.GameProfile gameProfile = pcAccountRole.pcRoleList.get(0);
                    pcRoleText.setText(gameProfile.getRoleAndAreaName());
                }

                AccountRole mcfAccountRole = pickMcfRole(accountRoleList);
                if(mcfAccountRole!= null && mcfAccountRole.mcfRoleList != null && mcfAccountRole.mcfRoleList.size() > 0) {
                    AccountRole.GameProfile gameProfile = mcfAccountRole.mcfRoleList.get(0);
                    mobileRoleText.setText(gameProfile.getRoleAndAreaName());
                }

                AccountRole wcfAccountRole = pickWcfRole(accountRoleList);
                if(wcfAccountRole!= null && wcfAccountRole.wcfRoleList != null && wcfAccountRole.wcfRoleList.size() > 0) {
                    AccountRole.GameProfile gameProfile = wcfAccountRole.wcfRoleList.get(0);
                    cfwRoleText.setText(gameProfile.getRoleAndAreaName());
                }

                // Totals sum the role lists of every entry, not only the picked one; for example,
                // entries with 2 and 3 PC roles show 等5个角色. A zero total leaves the layout's text
                // unchanged.
                int totalPcRoles = 0;
                int totalMobileRoles = 0;
                int totalCfwRoles = 0;

                for(int i = 0; i < accountRoleList.size(); i++) {
                    AccountRole accountRole = accountRoleList.get(i);
                    if(accountRole.pcRoleList != null) {
                        totalPcRoles += accountRole.pcRoleList.size();
                    }
                    if(accountRole.mcfRoleList != null) {
                        totalMobileRoles += accountRole.mcfRoleList.size();
                    }
                    if(accountRole.wcfRoleList != null) {
                        totalCfwRoles += accountRole.wcfRoleList.size();
                    }
                }

                if(totalPcRoles > 0) {
                    pcTotalText.setText(String.format("等%s个角色", totalPcRoles));
                }
                if(totalMobileRoles > 0) {
                    mobileTotalText.setText(String.format("等%s个角色", totalMobileRoles));
                }
                if(totalCfwRoles > 0) {
                    cfwTotalText.setText(String.format("等%s个角色", totalCfwRoles));
                }
            }

            @Override
            public void onFail(final int errorCode, final String errorMessage) {
                // On failure every card shows the no-role text and blank totals; the session's
                // selected roles are untouched, since resets happen only on a non-empty success.
                if (isFinishingOrDestroyed()) return;
                dismissProgressDialog();
                pcRoleText.setText("暂无角色");
                mobileRoleText.setText("暂无角色");
                cfwRoleText.setText("暂无角色");
                pcTotalText.setText("");
                mobileTotalText.setText("");
                cfwTotalText.setText("");
            }
        });

    }


    /**
     * Prefers the entry whose account equals the session id and has PC roles: its first role is
     * stored as the selected PC role and the has-PC-role flag is marked. Otherwise the first entry
     * in list order with any PC role is stored and returned, without marking the flag. Example:
     * entries A (session, no PC roles), B (2 roles), C (1 role) give B's first role. areaId is
     * only a flag here, -1 until a session role is stored. Returns null only when no entry matches
     * the session and none has PC roles.
     */
    public static AccountRole pickPcRole(List<AccountRole> accountRoleList) {
        int areaId = -1;
        AccountRole availableRole = null;
        AccountRole pickedAccountRole = null;

        for (AccountRole accountRole : accountRoleList) {
            if (availableRole == null) {
                if (accountRole.pcRoleList != null && accountRole.pcRoleList.size() > 0) {
                    availableRole = accountRole;
                }
            }
            // equals is called on getAccount(), so every entry must have a non-null account. With
            // several entries matching the session id, each one with PC roles overwrites the
            // stored role, so the last one wins.
            if (accountRole.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                if (accountRole.pcRoleList != null && accountRole.pcRoleList.size() > 0) {
                    areaId = accountRole.pcRoleList.get(0).getAreaId();
                    AccountRole.PlatProfile platProfile = accountRole.platProfile;
                    AccountRole.GameProfile gameProfile = accountRole.pcRoleList.get(0);
                    AuthorizeSession.getInstance().setSelectedGameRole(GameType.GT_CF_PC.getValue(), platProfile, gameProfile);
                    CFUserUtil.markHasPcRole();
                }
                pickedAccountRole = accountRole;
            }
        }
        // get(0) needs no size check here because availableRole is only ever set to an entry whose
        // PC list is non-empty.
        if(areaId == -1 && availableRole != null) {
            AccountRole.PlatProfile platProfile = availableRole.platProfile;
            AccountRole.GameProfile gameProfile = availableRole.pcRoleList.get(0);
            AuthorizeSession.getInstance().setSelectedGameRole(GameType.GT_CF_PC.getValue(), platProfile, gameProfile);
            pickedAccountRole = availableRole;
        }
        return pickedAccountRole != null ? pickedAccountRole : availableRole;
    }


    /**
     * Same rules as pickPcRole for mobile roles, stored under GT_CF_MOBILE, except that no flag is
     * marked and the areaId check keeps the first matching entry's role stored, while the returned
     * account is still the last matching entry unless the fallback replaces it.
     */
    public static AccountRole pickMcfRole(List<AccountRole> accountRoleList) {
        int areaId = -1;
        AccountRole availableRole = null;
        AccountRole pickedAccountRole = null;

        for (AccountRole accountRole : accountRoleList) {
            if (availableRole == null) {
                if (accountRole.mcfRoleList != null && accountRole.mcfRoleList.size() > 0) {
                    availableRole = accountRole;
                }
            }
            if (accountRole.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                if (areaId == -1 && accountRole.mcfRoleList != null && accountRole.mcfRoleList.size() > 0) {
                    areaId = accountRole.mcfRoleList.get(0).getAreaId();
                    AccountRole.PlatProfile platProfile = accountRole.platProfile;
                    AccountRole.GameProfile gameProfile = accountRole.mcfRoleList.get(0);
                    AuthorizeSession.getInstance().setSelectedGameRole(GameType.GT_CF_MOBILE.getValue(), platProfile, gameProfile);
                }
                pickedAccountRole = accountRole;
            }
        }
        if(areaId == -1 && availableRole != null) {
            AccountRole.PlatProfile platProfile = availableRole.platProfile;
            AccountRole.GameProfile gameProfile = availableRole.mcfRoleList.get(0);
            AuthorizeSession.getInstance().setSelectedGameRole(GameType.GT_CF_MOBILE.getValue(), platProfile, gameProfile);
            pickedAccountRole = availableRole;
        }
        return pickedAccountRole != null ? pickedAccountRole : availableRole;
    }


    /**
     * Same as pickMcfRole but reads wcfRoleList and stores the role under GT_CF_WEB.
     */
    public static AccountRole pickWcfRole(List<AccountRole> accountRoleList) {
        int areaId = -1;
        AccountRole availableRole = null;
        AccountRole pickedAccountRole = null;

        for (AccountRole accountRole : accountRoleList) {
            if (availableRole == null) {
                if (accountRole.wcfRoleList != null && accountRole.wcfRoleList.size() > 0) {
                    availableRole = accountRole;
                }
            }
            if (accountRole.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                if (areaId == -1 && accountRole.wcfRoleList != null && accountRole.wcfRoleList.size() > 0) {
                    areaId = accountRole.wcfRoleList.get(0).getAreaId();
                    AccountRole.PlatProfile platProfile = accountRole.platProfile;
                    AccountRole.GameProfile gameProfile = accountRole.wcfRoleList.get(0);
                    AuthorizeSession.getInstance().setSelectedGameRole(GameType.GT_CF_WEB.getValue(), platProfile, gameProfile);
                }
                pickedAccountRole = accountRole;
            }
        }
        if(areaId == -1 && availableRole != null) {
            AccountRole.PlatProfile platProfile = availableRole.platProfile;
            AccountRole.GameProfile gameProfile = availableRole.wcfRoleList.get(0);
            AuthorizeSession.getInstance().setSelectedGameRole(GameType.GT_CF_WEB.getValue(), platProfile, gameProfile);
            pickedAccountRole = availableRole;
        }
        return pickedAccountRole != null ? pickedAccountRole : availableRole;
    }
}
