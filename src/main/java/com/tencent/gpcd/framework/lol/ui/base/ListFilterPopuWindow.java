/*
 * Full-screen, focusable popup listing text rows. A row flagged selected shows its check icon in
 * color C1, and the other rows hide the icon and use C9. The constructor builds everything through
 * init. Taps on the touch_view area dismiss the window, and the window's dismiss event is
 * forwarded to dismissListener when one is set. The list given at construction is handed to the
 * adapter as the same object.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gpcd.framework.lol.R;

import java.util.List;

public class ListFilterPopuWindow {


    private Context context;
    private PopupWindow popupWindow;

    private ListPopuWindowAdapter adapter;
    private ListView listView;

    private PopupWindow.OnDismissListener dismissListener;

    private List<ListPopuItem> items;

    public ListFilterPopuWindow(Context context, List<ListPopuItem> items) {
        this.context = context;
        this.items = items;

        init();

    }

    /**
     * Runs from the constructor; calling it again builds a new window, list and adapter and
     * replaces the old fields.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.list_popuwindow, null);
        // The true argument makes the window focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        listView = (ListView) contentView.findViewById(R.id.list);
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
        View touchView = contentView.findViewById(R.id.touch_view);
        touchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Setting a background drawable lets the framework handle outside touches and back-key
        // dismissal for the window; a transparent one adds no visible fill.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        adapter = new ListPopuWindowAdapter(context);
        // Items are set before the adapter is attached, so the list's first layout already has
        // them.
        adapter.setItems(items);

        listView.setAdapter(adapter);

        popupWindow.update();

    }


    public static class ListPopuItem {

        public String text;

        public boolean selected;

    }

    public static class ListPopuWindowAdapter extends BaseAdapter {

        private Context context;
        private List<ListPopuItem> items;

        public ListPopuWindowAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the reference without copying; a null list makes getCount throw.
         */
        public void setItems(List<ListPopuItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getListItem(i);
        }

        public ListPopuItem getListItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled, so both branches set the icon visibility and the text color;
         * INVISIBLE keeps the icon's space in the row.
         */
        @Override
        public View getView(int i, View converView, ViewGroup viewGroup) {
            ListPopuWindowViewHolder holer;
            if (converView == null) {
                converView = LayoutInflater.from(context).inflate(R.layout.list_popuwindow_item, viewGroup, false);
                holer = new ListPopuWindowViewHolder();
                holer.title = (TextView) converView.findViewById(R.id.title);
                holer.selectedIcon = (ImageView) converView.findViewById(R.id.selected);
                converView.setTag(holer);
            } else {
                holer = (ListPopuWindowViewHolder) converView.getTag();
            }

            ListPopuItem item = getListItem(i);

            holer.title.setText(item.text);
            if (item.selected) {
                holer.selectedIcon.setVisibility(View.VISIBLE);
                holer.title.setTextColor(holer.title.getResources().getColor(R.color.C1));
            } else {
                holer.selectedIcon.setVisibility(View.INVISIBLE);
                holer.title.setTextColor(holer.title.getResources().getColor(R.color.C9));
            }

            return converView;
        }
    }

    /**
     * Cached row views, kept in each row's tag so that rebinding skips findViewById.
     */
    public static class ListPopuWindowViewHolder {
        public TextView title;
        public ImageView selectedIcon;
    }

}
