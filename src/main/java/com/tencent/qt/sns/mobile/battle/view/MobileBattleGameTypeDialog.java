/*
 * Shows a full-width drop-down list of every game_type value below an anchor view, marks the row
 * whose mode equals the mode passed in, and hands the tapped row to an OnSelectedListener. The
 * constructor inflates the list layout, wraps it in a separate inner PopupWindow and fills the
 * list. show() then dims the host Activity window to 40% alpha and opens that inner popup, and its
 * dismiss listener restores full alpha. The context must be an Activity, since both the dim and
 * the restore cast it to one.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.protocol.cfm_game_proxy_protos.game_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.GameModeInfo;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapterEx;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleGameTypeDialog extends PopupWindow {
    /**
     * Cast to Activity in show() and in the dismiss listener to reach its window.
     */
    private final Context context;
    protected final View anchorView;
    private View contentView;
    private ListView listView;
    private OnSelectedListener listener;

    /**
     * The window that is actually shown and dismissed; it wraps contentView, not this PopupWindow
     * instance itself.
     */
    private PopupWindow popupWindow;
    /**
     * Compared with each row's modeType to decide which row shows the check icon; it is fixed at
     * construction.
     */
    private int selectedMode;

    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public MobileBattleGameTypeDialog(Context context, View anchorView, int selectedMode) {
        super(anchorView);

        this.anchorView = anchorView;
        this.context = context;
        this.selectedMode = selectedMode;

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.mobile_battle_mode_list_layout, null);
        this.listView = ((ListView) contentView.findViewById(R.id.xListView));

        // popupWindow is created here, and show() and dismissPopup() work on it, so this must run
        // before either is called.
        setupPopup();
        populateList();
    }

    private void populateList() {
        List<GameModeInfo> list = new ArrayList<>();
        // One row per game_type constant, in enum declaration order, each built from the
        // constant's numeric value.
        for (game_type info : game_type.values()) {
            list.add(new GameModeInfo(info.getValue()));
        }

        final GameModeAdapter adapter = new GameModeAdapter();
        adapter.setData(list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no listener set, a tap does nothing and the list stays open; dismissal only
                // follows a delivered selection.
                if (listener != null) {
                    listener.onModeSelected(adapter.getItem(i));
                    dismissPopup();
                }
            }
        });


    }

    /**
     * Binds each row. The check icon is hidden with INVISIBLE rather than GONE so it keeps its
     * space, and names line up whether or not a row is selected.
     */
    private class GameModeAdapter extends ListAdapterEx<PopupViewItemViewHolder, GameModeInfo> {
        @Override
        public void bindView(PopupViewItemViewHolder holder, View convertView, GameModeInfo info, int i) {
            if (info.modeType == selectedMode) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            holder.nameText.setText(info.modeName);

        }
    }

    private void setupPopup() {
        // Matches the parent width so the list spans the screen below the anchor; the height
        // follows the rows.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.update();
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // Focusable so the popup takes key input, such as Back, while it is open.
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 dim applied in show(), however the popup was closed.
                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.alpha = 1.0f;
                window.setAttributes(attributes);
            }
        });
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        // Calling show() while the popup is open does nothing, so the dim is applied once per
        // opening.
        if (!(popupWindow.isShowing())) {
            // A fully transparent background, so only the inflated layout's own background is
            // visible.
            ColorDrawable cd = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(cd);

            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.alpha = 0.4f;
            window.setAttributes(attributes);

            popupWindow.update();
            popupWindow.showAsDropDown(anchorView);

        }
    }

    @ContentView(layoutId = R.layout.popup_game_mode_list_item)
    public static class PopupViewItemViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.iv_selected)
        ImageView selectedIcon;
        @InjectView(viewId = R.id.tv_game_mode_name)
        TextView nameText;
    }

    /**
     * Receives the tapped GameModeInfo; the list closes right after this call returns.
     */
    public interface OnSelectedListener {
        public void onModeSelected(GameModeInfo info);
    }
}
