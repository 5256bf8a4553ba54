/*
 * Shows a dialog listing the user's game roles for the current zone, lets the user mark one, and
 * reports the choice through OnSelectedListener when the dialog closes. show() closes any open
 * dialog and records the starting selection. It then either uses the list given to setProfiles or
 * loads roles asynchronously for the session account, choosing the list by zone number.
 * createDialog builds the list and adapter, and item taps update selectedProfile, which the
 * adapter uses for ordering and highlighting by area. The confirm button sets confirmed before
 * closing so the dismiss listener can tell a button close from any other close, and the listener
 * then resets it.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapterEx;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;
import com.tencent.qtcf.grabzone.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class GameProfilePopup {

    /**
     * Used to inflate the layout, create the dialog, resolve colors and show toasts; the load
     * callbacks check that it is still alive before using it.
     */
    private Activity activity = null;
    /**
     * When null at show(), this is filled by the asynchronous load and then reused by later show()
     * calls without loading again.
     */
    private List<AccountRole.GameProfile> profiles = null;

    /**
     * Shared by the item-click handler, the adapter and the dismiss listener; all of them compare
     * it to entries by area, not by identity.
     */
    private AccountRole.GameProfile selectedProfile = null;

    /**
     * These three fields hold color resource ids, not color values; bindView resolves them.
     */
    private int selectedTextColor = R.color.word_gray;
    private int normalTextColor = R.color.word_gray_light;
    private int emptyTextColor = R.color.battle_mode_line_color;
    private OnSelectedListener selectedListener = null;
    /**
     * Only the confirm button sets this to true, and the dismiss listener clears it after
     * reporting.
     */
    private boolean confirmed = false;

    /**
     * The dialog currently open, if any; dismissDialog clears it so a second dismiss call does
     * nothing.
     */
    private CommonDialog dialog = null;

    /**
     * Any replacement layout must contain views with the ids gamecard_area_listview and
     * btn_confirm, or createDialog fails when looking them up.
     */
    private int layoutRes = R.layout.popup_common_game_area_list;

    public GameProfilePopup(Activity activity) {
        this.activity = activity;
    }

    public GameProfilePopup(Activity activity, int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    public void setProfiles(List<AccountRole.GameProfile> profiles) {
        this.profiles = profiles;
    }

    /**
     * Passing false leaves the colors unchanged, so it does not restore the defaults after an
     * earlier call with true.
     */
    public void setLightStyle(boolean isLight) {
        if (isLight) {
            this.emptyTextColor = R.color.white;
            this.normalTextColor = R.color.white;
            this.selectedTextColor = R.color.white;
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * mine may be null; createDialog then selects the first entry of the list.
     */
    public void show(AccountRole.GameProfile mine) {
        dismissDialog();
        this.selectedProfile = mine;

        // Only null triggers a load. An empty list that is not null skips the load and opens a
        // dialog with no rows.
        if (profiles == null) {
            (new AccountGroupProfile(this.getClass().getSimpleName())).requestRolesForGame(AuthorizeSession.getInstance().getSessionId(),
                    ZoneManager.getInstance().getCurrentZone(), true, new AccountGroupProfile.OnAccountRoleListener() {
                        @Override
                        public void onRolesLoaded(List<AccountRole> accountRoleList) {
                            // The callback can arrive after the activity has closed, so nothing is
                            // shown in that case.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            // A null or empty result shows neither a dialog nor a toast.
                            if (!CollectionUtils.isEmpty(accountRoleList)) {
                                for (AccountRole role : accountRoleList) {
                                    // Only the role whose account equals the session id is used.
                                    // Zone 1 takes pcRoleList, zone 2 mcfRoleList and zone 3
                                    // wcfRoleList. Any other zone, or no matching account, leaves
                                    // profiles null, which ends in the toast below.
                                    if (role.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                                        if (ZoneManager.getInstance().getCurrentZone() == 1) {
                                            profiles = role.pcRoleList;
                                        } else if (ZoneManager.getInstance().getCurrentZone() == 2) {
                                            profiles = role.mcfRoleList;
                                        } else if (ZoneManager.getInstance().getCurrentZone() == 3) {
                                            profiles = role.wcfRoleList;
                                        }
                                        break;
                                    }
                                }

                                if (!CollectionUtils.isEmpty(profiles)) {
                                    CommonDialog dialog = createDialog(profiles);
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                } else {
                                    UIUtil.showToast(activity, "未拉到角色", false);
                                }
                            }
                        }

                        @Override
                        public void onFail(int i, String s) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            // The error code and message are ignored; only a fixed toast is shown.
                            UIUtil.showToast(activity, "拉取角色失败", false);
                        }
                    });
        } else {
            CommonDialog dialog = createDialog(profiles);
            if (dialog != null) {
                dialog.show();
            }
        }

    }


    /**
     * Dismissing fires the dismiss listener set in createDialog, so the selection callbacks run
     * from here as well.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Returns null only for a null list. The new dialog is also stored in this.dialog, so
     * dismissDialog can close it later.
     */
    private CommonDialog createDialog(final List<AccountRole.GameProfile> list) {
        if (list == null) {
            return null;
        }
        View contentView = activity.getLayoutInflater().inflate(layoutRes, null);
        ListView listView = (ListView) contentView.findViewById(R.id.gamecard_area_listview);
        View continueButton = contentView.findViewById(R.id.btn_confirm);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before dismissDialog, because the dismiss listener reads it
                // synchronously during the dismissal.
                confirmed = true;
                dismissDialog();
            }
        });
        // 默认选取第一个
        if (selectedProfile == null) {
            // An empty list leaves the selection null, so closing the dialog reports nothing.
            if (list.size() > 0) {
                selectedProfile = list.get(0);
            }
        }
        final AreaListAdapter adapter = new AreaListAdapter();
        adapter.populate(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem indexes the adapter's reordered list, not list. notifyDataSetChanged
                // only moves the check mark; the order is recomputed only by the next populate.
                selectedProfile = adapter.getItem(position);
                adapter.notifyDataSetChanged();
            }
        });

        CommonDialog dialog = new CommonDialog(this.activity);
        dialog.setContentView(contentView);
        dialog.setDimAmount(0.5f);
        this.dialog = dialog;
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Also runs on back or outside dismissal, with confirmed false unless the button
                // was pressed for this dialog. Every entry
                // in the same area as selectedProfile triggers a save and a callback, and the
                // callback gets that list entry. Zone 1 saves the area only, zone 2 saves area and
                // plat, and other zones save nothing.
                if (selectedProfile != null) {
                    for (AccountRole.GameProfile e : list) {
                        if (e.isSameArea(selectedProfile)) {
                            if (ZoneManager.getInstance().getCurrentZone() == 1) {
                                CFUserUtil.saveLoginPcArea(selectedProfile.getAreaId());
                            } else if (ZoneManager.getInstance().getCurrentZone() == 2) {
                                CFUserUtil.saveLoginMcfArea(selectedProfile.getAreaId());
                                CFUserUtil.saveLoginMcfPlat(selectedProfile.getPlatId());
                            }
                            if (selectedListener != null) {
                                selectedListener.onSelected(confirmed, e);
                            }
                        }
                    }

                }
                // Reset so the next dialog starts unconfirmed, whatever closed this one.
                confirmed = false;
            }
        });
        return this.dialog;
    }


    /**
     * Binds GameProfile rows into PopupViewItemViewHolder and puts entries in the selected area
     * first.
     */
    private class AreaListAdapter extends ListAdapterEx<PopupViewItemViewHolder, AccountRole.GameProfile> {

        /**
         * Each entry in the selected area is inserted at index 0, so when there are several
         * matches the last one ends up first. For [A1, B, A2], with A1 and A2 in the selected
         * area, the list grows as [A1], then [A1, B], then [A2, A1, B].
         */
        public void populate(List<AccountRole.GameProfile> list) {
            List<AccountRole.GameProfile> newList = new ArrayList<>();
            for (AccountRole.GameProfile p : list) {
                if (selectedProfile != null && selectedProfile.isSameArea(p)) {
                    newList.add(0, p);
                } else {
                    newList.add(p);

                }
            }
            setData(newList);
        }

        @Override
        public boolean isEnabled(int position) {
            // True for every position inside the list, so each row, including a null placeholder,
            // stays clickable.
            return position < getCount();
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            return count;
        }

        @Override
        public void bindView(PopupViewItemViewHolder viewHolder, View view, AccountRole.GameProfile gameProfile, int i) {
            Context context = viewHolder.nameText.getContext();
            // A null entry renders as a fixed notice in emptyTextColor, with no check mark.
            if (gameProfile == null) {
                viewHolder.nameText.setText("*无法查询长时间没有登录的大区");
                viewHolder.nameText.setTextColor(context.getResources().getColor(emptyTextColor));
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));

                // The check mark and selectedTextColor go to every row in the same area as the
                // selection, so more than one row can look selected.
                if (selectedProfile != null && gameProfile.isSameArea(selectedProfile)) {
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setTextColor(activity.getResources().getColor(selectedTextColor));
                } else {
                    viewHolder.nameText.setTextColor(activity.getResources().getColor(normalTextColor));
                    viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                }

                String roleAndAreaName = gameProfile.getRoleAndAreaName();
                viewHolder.nameText.setText(roleAndAreaName);
            }
        }
    }

    /**
     * isButtonConfirm is true only when the confirm button closed the dialog; profile is the
     * matching entry from the dialog's list.
     */
    public interface OnSelectedListener {
        public void onSelected(boolean isButtonConfirm, AccountRole.GameProfile profile);
    }

    /**
     * The layout and view fields are bound by the ContentView and InjectView annotations rather
     * than by findViewById.
     */
    @ContentView(layoutId = R.layout.popup_game_area_list_item_for_common)
    public static class PopupViewItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_gamecard_area)
        TextView nameText;
        @InjectView(viewId = R.id.icon_gamearea_selected)
        View checkIcon;
    }
}
