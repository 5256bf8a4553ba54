/*
 * Shows a dialog that lists the user's game areas, each as role name plus area name, and lets the
 * user pick one. Callers pass a uid and an optional area list through setData, then call
 * showWithSelection. When no list is held, it loads the areas with the current session id, shows a
 * progress dialog while loading, and on success stores the list, fills the rows and shows itself
 * on the UI thread. Tapping a row only moves the highlight. On dismiss, the selected area is saved
 * for the uid and reported to the listener. The selected area id is shared by row ordering, row
 * binding and the dismiss handler.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.thread.MainLooper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapterEx;
import com.tencent.qt.sns.views.QTProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示用户所有游戏大区的弹出框
 */
public class GameAreaDialog extends Dialog {
    private List<GameAreaEx> areas = null;
    private String uid = null;
    /**
     * Set only by the confirm button, and nothing in this class resets it, so once pressed it
     * stays true for later dismissals.
     */
    private boolean confirmed = false;
    /**
     * Stays null until showWithSelection sets it or populateList defaults it to the first area;
     * the matching row is highlighted and moved to the top.
     */
    private Integer selectedAreaId;

    /**
     * These hold color resource ids, not color values; bindView resolves them through
     * getResources().getColor when a row is bound.
     */
    private int selectedColor = R.color.word_gray;
    private int normalColor = R.color.word_gray_light;
    private int unavailableColor = R.color.battle_mode_line_color;
    private OnSelectedListener listener;
    private QTProgressDialog progressDialog = null;
    private Activity activity;

    /**
     * The layout must contain gamecard_area_listview and btn_confirm, because populateList looks
     * both up by id.
     */
    public GameAreaDialog(Activity context, int theme, int layoutId) {
        super(context, theme);
        init(context, layoutId);
    }

    public GameAreaDialog(Activity context) {
        this(context, R.style.CfNoBorderDialogTheme, R.layout.dialog_game_area_list);
    }

    private void init(Activity context, int layoutId) {
        this.activity = context;
        setContentView(layoutId);
    }

    /**
     * A null list makes showWithSelection load the areas itself; a non-null list is used as given,
     * with no reload.
     */
    public void setData(final String uid, final List<GameAreaEx> areas) {
        this.areas = areas;
        this.uid = uid;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * While loading it reuses an existing progress dialog rather than stacking a new one, and 20
     * is passed to showWithTimeout as its timeout. Hiding it dismisses the dialog and clears the
     * field, so the next load creates a fresh one. It does nothing when activity is null.
     */
    private void toggleLoading(boolean isLoading, String message) {
        if (activity != null) {
            if (isLoading) {
                if (progressDialog == null) {
                    progressDialog = QTProgressDialog.showWithTimeout(activity, message, 20);
                }
                if (progressDialog != null) {
                    progressDialog.show();
                }
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    /**
     * A null areaId lets populateList pick the first area. On the loading path the dialog appears
     * only if the load succeeds; a failed load shows nothing and leaves areas null, so the next
     * call loads again.
     */
    public void showWithSelection(Integer areaId) {
        selectedAreaId = areaId;
        if (areas == null) {
            final GameAreaDialog dialog = this;
            GameAreaLoadManager loadMgr = new GameAreaLoadManager(AuthorizeSession.getInstance().getSessionId());
            loadMgr.loadAreas(new GameAreaLoadManager.LoaderCallback() {

                @Override
                public void onLoading(final boolean isLoading) {
                    // Posted to the UI thread because toggleLoading creates and dismisses views.
                    MainLooper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleLoading(isLoading, "加载游戏大区");
                        }
                    });
                }

                @Override
                public void onTimeout() {

                }

                @Override
                public void onResult(boolean success, List<GameAreaEx> datas) {
                    final List<GameAreaEx> data = datas;
                    final boolean scs = success;
                    MainLooper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped once the activity is finishing, since a dialog cannot be
                            // shown on a window that is going away.
                            if (!activity.isFinishing()) {
                                if (scs) {
                                    areas = data;
                                    populateList(areas);
                                    dialog.show();
                                }
                            }
                        }
                    });
                }

            });
        } else {
            populateList(areas);
            show();
        }
    }

    private void close() {
        GameAreaDialog.this.dismiss();
    }

    /**
     * A null list leaves the views untouched. Every call registers the confirm, row-click and
     * dismiss listeners again, replacing the previous ones.
     */
    private void populateList(final List<GameAreaEx> list) {
        if (list != null) {
            final ListView listView = (ListView) findViewById(R.id.gamecard_area_listview);
            findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmed = true;
                    close();
                }
            });
            // For example, with areas A(id 7) and B(id 9) and no preselection, selectedAreaId
            // becomes 7.
            if (selectedAreaId == null) {
                if (list.size() > 0) {
                    selectedAreaId = list.get(0).areaId;
                }
            }
            final GameAreaAdapter adapter = new GameAreaAdapter();
            adapter.populateList(list);
            listView.setAdapter(adapter);
            // A tap changes only the highlight: the row order set by the adapter stays the same
            // until the next populateList, and notifyDataSetChanged rebinds the rows so the icon
            // and colors follow the new id.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GameAreaEx selected = adapter.getItem(position);
                    selectedAreaId = selected.areaId;
                    adapter.notifyDataSetChanged();
                }
            });
            // Runs however the dialog closes (confirm, back key or cancel); confirmed tells the
            // listener which way it closed. Nothing is saved or reported when no id is selected or
            // when the id matches no area. Each matching entry is saved and reported, so duplicate
            // ids report more than once.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (selectedAreaId != null) {
                        for (GameAreaEx area : list) {
                            if (area.areaId == selectedAreaId) {
                                CFUserUtil.saveSelectedArea(uid, area);
                                if (listener != null) {
                                    listener.onSelected(confirmed, area);
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Formats as "role(area)", e.g. nickName "Tom" and areaName "North" give "Tom(North)". A null
     * nickName is shown as "[未命名]".
     */
    public String formatAreaName(GameAreaEx area) {
        String name = area.nickName;
        String result = String.format("%s(%s)", name == null ? "[未命名]" : name, area.areaName);
        return result;
    }

    @ContentView(layoutId = R.layout.popup_game_area_list_item_for_common)
    public static class PopupViewItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_gamecard_area)
        TextView nameView;

        @InjectView(viewId = R.id.icon_gamearea_selected)
        View selectedIcon;
    }

    /**
     * Adapter whose row order puts the selected area first; it reads selectedAreaId and the colors
     * from the enclosing dialog.
     */
    private class GameAreaAdapter extends ListAdapterEx<PopupViewItemViewHolder, GameAreaEx> {

        /**
         * Copies the list with the selected area moved to the front and the others in their
         * original order. For example, [A(7), B(9), C(11)] with selection 9 becomes [B, A, C].
         * Each match is inserted at index 0, so with duplicates the last match ends up first.
         */
        public void populateList(List<GameAreaEx> list) {
            List<GameAreaEx> all = new ArrayList<GameAreaEx>();
            for (GameAreaEx area : list) {
                if (selectedAreaId != null && selectedAreaId == area.areaId) {
                    all.add(0, area);
                } else {
                    all.add(area);
                }
            }
            setData(all);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position below the count is enabled, so every row can be tapped.
            return position < getCount();
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public void bindView(PopupViewItemViewHolder holder, View view, GameAreaEx info, int position) {
            final Context context = holder.nameView.getContext();
            // A null entry is drawn as a notice row in the unavailable color, with the icon
            // hidden.
            if (info == null) {
                holder.nameView.setText("*无法查询长时间没有登录的大区");
                holder.nameView.setTextColor(context.getResources().getColor(unavailableColor));
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            } else {
                // This white is always replaced by the selected or normal color in the branch
                // below.
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
                // With nothing selected, -1 is compared instead, so no row is highlighted unless
                // an area's id is -1.
                long areaId = (selectedAreaId != null ? selectedAreaId : -1);
                if (areaId == info.areaId) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(activity.getResources().getColor(selectedColor));
                } else {
                    holder.nameView.setTextColor(activity.getResources().getColor(normalColor));
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
                String areaName = formatAreaName(info);
                holder.nameView.setText(areaName);
            }
        }

    }

    /**
     * Called from the dismiss handler once per matching area; confirmed is true if the confirm
     * button has been pressed.
     */
    public interface OnSelectedListener {

        void onSelected(boolean confirmed, GameAreaEx area);
    }
}
