/*
 * Full-screen, focusable popup holding a LolTabGridView of filter cells backed by
 * FilterItemsAdapter. The constructors store the items and the column count, then init builds the
 * window. Listeners passed to the setters are read from the fields when events fire, so setting
 * them after construction works. Picking a cell calls the item listener and then dismisses, a tap
 * on the content view dismisses, and every dismissal is forwarded to the dismiss listener.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.tencent.gpcd.framework.lol.R;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.List;

public class LolGridFilterPopuWindow {

    private Context context;
    private PopupWindow popupWindow;

    protected FilterItemsAdapter adapter;
    private LolTabGridView gridView;

    private AdapterView.OnItemClickListener itemClickListener;

    private PopupWindow.OnDismissListener dismissListener;

    private List<FilterItemsAdapter.FilterItem> items;

    /**
     * Requested columns; LolTabGridView applies at most 4.
     */
    private int columns = 3;

    public LolGridFilterPopuWindow(Context context, List<FilterItemsAdapter.FilterItem> items) {
        this.context = context;
        this.items = items;

        init();

    }

    public LolGridFilterPopuWindow(Context context, List<FilterItemsAdapter.FilterItem> items, int columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;

        init();

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }


    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {

        dismissListener = listener;
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.lol_grid_popuwindow, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        gridView = (LolTabGridView) contentView.findViewById(R.id.grid);
        gridView.setMyNumColumns(columns);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View afterClickView, int i, long l) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, afterClickView, i, l);
                }
                // The listener runs before dismissal, so callers update their own state before the
                // dismiss callback fires.
                dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.wizardpopwindow_anim_style2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {

                    dismissListener.onDismiss();
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // ARGB 0x66000000 is black at alpha 0x66 of 0xFF, about 40 percent, dimming the screen
        // behind the grid.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));

        adapter = new FilterItemsAdapter(context, gridView);
        // The adapter is attached before the items are set, so the change notice from setItems
        // reaches the grid's refreshColumns with the adapter present; cell 0 is then checked.
        gridView.setAdapter(adapter);
        adapter.setItems(items);
        if (adapter.getCount() > 0) {
            gridView.setItemChecked(0, true);
        }

        popupWindow.update();

    }

    public void show(View anchor) {
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(anchor);
        } else {
            // 7.0 及以上手动计算位置，显示在锚点下方
            int[] location = new int[2];
            // Example: an anchor with its top at y 200 and a height of 100 gives y 300. On API 25
            // and later, with a screen height of 1920, the window height becomes 1620; API 24
            // keeps MATCH_PARENT.
            anchor.getLocationOnScreen(location);
            int y = location[1] + anchor.getHeight();
            if (Build.VERSION.SDK_INT >= 25) {
                // 高度限制为锚点以下的屏幕空间
                int height = DeviceUtils.getScreenHeight(context);
                popupWindow.setHeight(height - y);
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y);
        }
        // Notifies the adapter after showing, so the grid re-reads the items and the columns.
        refresh();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public FilterItemsAdapter.FilterItem getFilterItem(int position) {
        FilterItemsAdapter.FilterItem filterItem;
        // A position past the end yields a new empty item with id 0 and null text rather than
        // throwing.
        if (position < adapter.getCount()) {
            filterItem = adapter.getFilterItem(position);
        } else {
            filterItem = new FilterItemsAdapter.FilterItem();
        }
        return filterItem;
    }

}
