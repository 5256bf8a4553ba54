/*
 * Shows a confirm dialog for buying or exchanging an item, in which the user picks one of their
 * game roles. Each time the dialog is shown, it loads the session account's roles for the current
 * zone once and caches them. It then picks a default role, preferring the logged-in area, and
 * displays it. A popup lets the user change the role, and the dialog reports the final choice
 * through its own OnClickListener. Confirm passes the selected profile and does not dismiss.
 * Cancel and close report isConfirm false with a null profile and then dismiss.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;

import java.util.List;

/**
 * 购买/兑换物品对话框
 */
public class MallGoodsDialog extends Dialog {

    private Activity activity;
    private TextView goodsNameText;
    private TextView roleNameText;
    private List<AccountRole.GameProfile> gameProfiles = null;
    private AccountRole.GameProfile selectedProfile;
    private OnClickListener clickListener;
    private boolean darkTheme = false;

    /**
     * Uses the borderless dialog theme and the bet-confirm layout.
     */
    public MallGoodsDialog(Activity activity) {
        this(activity, R.style.CfNoBorderDialogTheme, R.layout.dialog_confirm_bet);
    }

    public MallGoodsDialog(Activity activity, int theme, int layout) {
        super(activity, theme);
        initViews(activity, layout);
    }

    public void setConfirmListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Safe to call right after construction, because the constructor has already inflated the
     * views.
     */
    public void setGoodsName(String goodsName) {
        goodsNameText.setText(goodsName);
    }

    private void initViews(Activity activity, int layout) {
        this.activity = activity;
        setContentView(layout);
        Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        roleNameText = (TextView) findViewById(R.id.tv_role_name);
        TextView chooseAreaBtn = (TextView) findViewById(R.id.btn_choose_area);

        findViewById(R.id.btn_close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndDismiss();
            }
        });

        chooseAreaBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new popup on each tap. It passes the cached profiles and the current
                // selection, which may be null before the roles arrive.
                GameProfilePopup gameProfilePopup;
                if (darkTheme) {
                    gameProfilePopup = new GameProfilePopup(MallGoodsDialog.this.activity, R.layout.popup_dark_game_area_list);
                    gameProfilePopup.setLightStyle(true);
                } else {
                    gameProfilePopup = new GameProfilePopup(MallGoodsDialog.this.activity);
                }

                gameProfilePopup.setProfiles(gameProfiles);
                gameProfilePopup.setOnSelectedListener(new GameProfilePopup.OnSelectedListener() {
                    @Override
                    public void onSelected(boolean isConfirm, AccountRole.GameProfile selectedProfile) {
                        if (isConfirm) {
                            MallGoodsDialog.this.showProfile(selectedProfile);
                        }
                        MallGoodsDialog.this.show();
                    }
                });
                gameProfilePopup.show(selectedProfile);
            }
        });


        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves dismissing to the listener. The profile passed may be null if no role has
                // been applied yet.
                if (clickListener != null) {
                    clickListener.onClick(MallGoodsDialog.this, true, selectedProfile);
                }
            }
        });
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndDismiss();
            }
        });

        super.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs on every show. The network is queried only until a role list has been
                // cached, and later shows reapply the cached list.
                MallGoodsDialog.this.loadRoles();
            }
        });
    }

    private void cancelAndDismiss() {
        if (clickListener != null) {
            clickListener.onClick(MallGoodsDialog.this, false, null);
        }
        dismiss();
    }

    private void loadRoles() {
        if (gameProfiles == null) {

            AccountGroupProfile accountGroupProfile = new AccountGroupProfile(getClass().getSimpleName());
            accountGroupProfile.requestAllRoles(AuthorizeSession.getInstance().getSessionId(), true, new AccountGroupProfile.OnAccountRoleListener() {
                @Override
                public void onRolesLoaded(List<AccountRole> accountRoles) {
                    // Drops the result if the owning activity is gone or finishing. An empty role
                    // list is ignored silently, so gameProfiles stays null and the next show
                    // retries.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (CollectionUtils.isEmpty(accountRoles)) {
                        return;
                    }

                    // Uses only the role entry whose account equals the session id. Zone 1 takes
                    // the PC list, zone 2 the mcf list and zone 3 the wcf list.
                    for (AccountRole role : accountRoles) {
                        if (role.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                            if (ZoneManager.getInstance().getCurrentZone() == 1) {
                                applyGameProfiles((role.pcRoleList));
                            } else if (ZoneManager.getInstance().getCurrentZone() == 2) {
                                applyGameProfiles(role.mcfRoleList);
                            } else if (ZoneManager.getInstance().getCurrentZone() == 3) {
                                applyGameProfiles(role.wcfRoleList);
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onFail(int i, String s) {
                    if (activity != null && !activity.isFinishing()) {
                        UIUtil.showToast(activity, "拉取角色失败", false);
                    }
                }
            });
        } else {
            applyGameProfiles(gameProfiles);
        }
    }

    /**
     * A null list shows an error while the dialog is visible and keeps gameProfiles null, so the
     * roles are requested again later. Otherwise the list is cached, and an existing selection is
     * kept.
     */
    private void applyGameProfiles(List<AccountRole.GameProfile> accountRoles) {
        if (accountRoles == null) {
            if (isShowing()) {
                UIUtil.showConfirmDialog(activity, "错误", "无游戏大区数据!", "关闭");
            }
            return;
        }

        gameProfiles = accountRoles;
        AccountRole.GameProfile selected = selectedProfile;
        if (selected == null && !gameProfiles.isEmpty()) {
            // 优先选择当前登录的大区
            for (AccountRole.GameProfile profile : gameProfiles) {
                // Zone 1 matches only on the logged-in PC area, and zone 2 matches on both mcf
                // area and platform. Other zones have no preference, so the first profile is
                // taken.
                if (ZoneManager.getInstance().getCurrentZone() == 1) {
                    if (profile.getAreaId() == CFUserUtil.getLoginPcArea()) {
                        selected = profile;
                        break;
                    }
                } else if (ZoneManager.getInstance().getCurrentZone() == 2) {
                    if (profile.getAreaId() == CFUserUtil.getLoginMcfArea() && profile.getPlatId() == CFUserUtil.getLoginMcfPlat()) {
                        selected = profile;
                        break;
                    }
                }
            }

            if (selected == null) {
                selected = gameProfiles.get(0);
            }
        }

        // Reached only for an empty list. The notice's positive button also dismisses this dialog.
        if (selected == null) {
            if (isShowing()) {
                UIUtil.showNoticeDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dismiss();
                        }
                    }
                }, "错误", "无游戏大区数据!", null, "关闭");
            }
        } else {
            showProfile(selected);
        }
    }

    private void showProfile(AccountRole.GameProfile profile) {
        // Shows "nickname(area name)", for example a role "Ace" in area "Area 1" reads "Ace(Area
        // 1)".
        selectedProfile = profile;
        roleNameText.setText(String.format("%s(%s)", profile.getRoleNickName(), profile.getAreaName()));
    }

    /**
     * isConfirm is true only from the confirm button, which passes the selected profile. Cancel
     * and close pass false and a null profile.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, boolean isConfirm, AccountRole.GameProfile profile);
    }
}
