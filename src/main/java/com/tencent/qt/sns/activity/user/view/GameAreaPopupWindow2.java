/*
 * Shows a drop-down list of game areas under an anchor view and reports the area the user taps.
 * Callers set colors, the area list with its account id, and a listener before calling showPopup.
 * showPopup replaces any popup this object still has open with a fresh one as wide as the anchor.
 * A tap saves the choice for the account through CFUserUtil, tells the listener, closes the popup
 * and drops the listener. The list always ends with one extra note row that the adapter appends
 * after the areas and that cannot be clicked.
 */
package com.tencent.qt.sns.activity.user.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapterEx;

import java.util.List;

public class GameAreaPopupWindow2 {

    private Activity activity;

    /**
     * Area id whose row gets the selected mark; null marks no row.
     */
    private Integer selectedAreaId;
    private List<GameAreaEx> areaList = null;
    private String accountId = null;
    /**
     * Zero means keep the layout's own color, for the text here and for the background below, so
     * setting 0 leaves the layout color in place.
     */
    private int textColor = 0;
    private int backgroundColor = 0;
    /**
     * Null leaves the bottom line and the row dividers in the layout's color.
     */
    private Integer dividerColor = null;
    private OnSelectedListener selectedListener;

    /**
     * The popup now showing, kept so the next showPopup or a tap can dismiss it.
     */
    private PopupWindow popupWindow = null;

    public GameAreaPopupWindow2(Activity activity) {
        this.activity = activity;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setAreaData(String accountId, List<GameAreaEx> areaList) {
        this.areaList = areaList;
        this.accountId = accountId;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.selectedListener = onSelectedListener;
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
    }

    /**
     * Returns null and shows nothing when no areas were set or the list is empty; otherwise
     * returns the new popup, already on screen.
     */
    public PopupWindow showPopup(View parent, Integer selectedAreaId) {
        if (areaList != null && !areaList.isEmpty()) {
            this.selectedAreaId = selectedAreaId;
            // Dismisses the previous popup first, so each call leaves at most one popup from this
            // object open.
            dismissPopup();
            PopupWindow popupWindow = createPopupWindow(parent, areaList);
            popupWindow.showAsDropDown(parent);
            return popupWindow;
        } else {
            return null;
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Builds the window without showing it, and also stores it in popupWindow, which dismissPopup
     * relies on.
     */
    private PopupWindow createPopupWindow(View parent, final List<GameAreaEx> areas) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.popup_game_area_list, null);
        if (backgroundColor != 0) {
            contentView.setBackgroundColor(backgroundColor);
        }
        ListView listView = (ListView) contentView.findViewById(R.id.gamecard_area_listview);
        if (dividerColor != null) {
            contentView.findViewById(R.id.line_bottom).setBackgroundColor(dividerColor);
        }

        final AreaListAdapter adapter = new AreaListAdapter();
        adapter.setData(areas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isEnabled keeps the trailing note row from being clicked, so position here
                // indexes a real area.
                GameAreaEx item = adapter.getItem(position);
                if (areas != null) {
                    CFUserUtil.saveSelectedArea(accountId, item);
                    if (selectedListener != null) {
                        selectedListener.onAreaSelected(item);
                    }
                }
                dismissPopup();
                // The listener is cleared after one selection, so a caller who wants the next one
                // must set it again before reopening.
                selectedListener = null;
            }
        });

        // Width follows the anchor's current width, so the anchor must already be laid out; the
        // height wraps the rows.
        popupWindow = new PopupWindow(contentView, parent.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup, or the back key, close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        return popupWindow;
    }

    public static interface OnSelectedListener {
        void onAreaSelected(GameAreaEx gameArea);
    }

    private class AreaListAdapter extends ListAdapterEx<PopupViewItemViewHolder, GameAreaEx> {

        @Override
        public void setData(List<GameAreaEx> data) {
            super.setData(data);
        }

        /**
         * The last position is the note row and is the only disabled one.
         */
        @Override
        public boolean isEnabled(int position) {
            return position < getCount() - 1;
        }

        @Override
        public int getCount() {
            // One more than the data size, for the note row after the areas; an empty list still
            // yields that row, although showPopup never opens then.
            return super.getCount() + 1;
        }

        @Override
        public void bindView(PopupViewItemViewHolder holder, View root, GameAreaEx item, int position) {
            LinearLayout parent = (LinearLayout) holder.titleView.getParent();
            // Views are recycled, so the tag is hidden and the gravity reset on every bind before
            // either branch decides them.
            holder.selectedTag.setVisibility(View.INVISIBLE);
            parent.setGravity(Gravity.CENTER_VERTICAL);
            if (textColor != 0) {
                holder.titleView.setTextColor(textColor);
            }
            if (dividerColor != null) {
                holder.divider.setBackgroundColor(dividerColor);
            }
            if (position >= getCount() - 1) {
                holder.selectedTag.setVisibility(View.INVISIBLE);
                holder.rankIcon.setVisibility(View.GONE);
                holder.titleView.setText("*无法查询长时间没有登录的大区");
                parent.setGravity(Gravity.CENTER);
            } else {
                holder.rankIcon.setVisibility(View.VISIBLE);
                // A null selection becomes -1 so the comparison is between longs; e.g.
                // selectedAreaId 12 marks only the row whose areaId is 12.
                long areaId = selectedAreaId != null ? selectedAreaId : -1;
                long itemAreaId = item.areaId;
                if (areaId == itemAreaId) {
                    holder.selectedTag.setVisibility(View.VISIBLE);
                }
                holder.titleView.setText(item.describe());
                TGPImageLoader.displayImage(item.getIconUrl(), holder.rankIcon, R.drawable.image_default_icon);
            }
        }
    }

    @ContentView(layoutId = R.layout.popup_game_area_list_item2)
    static public class PopupViewItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_gamecard_area)
        TextView titleView;
        @InjectView(viewId = R.id.ic_gamearea_selected_tag)
        View selectedTag;
        @InjectView(viewId = R.id.icon_rank)
        ImageView rankIcon;
        @InjectView(viewId = R.id.item_divider)
        View divider;
    }
}
