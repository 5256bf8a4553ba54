/*
 * Keeps a list of icon-and-text rows and feeds it to a BaseAdapter. The adapter draws each row
 * with an optional left icon and a selected state. It picks a top, middle or bottom background by
 * position and puts a divider under every row but the last. The helper owns a single list object
 * that the adapter reads directly, and setItems refills it in place. The listener, delegate and
 * hide interfaces declare no methods.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.gpcd.framework.lol.R;
import com.tencent.qt.alg.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ListItemPopupHelper {

    private Context context;
    /**
     * Shared with the adapter after each setItems call; its contents are replaced, never the
     * object.
     */
    private List<ItemData> items = new ArrayList<>();
    private ListItemAdapter adapter;

    public ListItemPopupHelper(Context context) {
        this.context = context;
        adapter = new ListItemAdapter(context);
    }

    public ListItemPopupHelper(Context context, List<ItemData> items) {
        this.context = context;
        adapter = new ListItemAdapter(context);
        setItems(items);
    }

    /**
     * Copies the entries, so later edits to the caller's list do not show; null or empty input
     * leaves zero rows. Assigning the field from the outer class works because Java lets an
     * enclosing class read private members of its nested classes.
     */
    public void setItems(List<ItemData> items) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        adapter.items = this.items;
        adapter.notifyDataSetChanged();
    }

    public interface OnItemClickListener {

    }

    public static class ItemData {
        @DrawableRes
        public int iconRes; // 图标
        public String text; // 文字
        public boolean selected; // 是否选中

        /**
         * selected defaults to false.
         */
        public ItemData(@DrawableRes int iconRes, String text) {
            this(iconRes, text, false);
        }

        public ItemData(@DrawableRes int iconRes, String text, boolean selected) {
            this.iconRes = iconRes;
            this.text = text;
            this.selected = selected;
        }
    }

    public static class ViewHolder {
        public View itemView;
        public TextView text;
        public View divider;
    }

    public static class ListItemAdapter extends BaseAdapter {
        private Context context;
        private List<ItemData> items;

        public ListItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemData(position);
        }

        /**
         * Positions outside the list give null instead of throwing.
         */
        public ItemData getItemData(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If inflation throws, the exception is printed, holder stays null, binding is skipped
            // and null is returned.
            ViewHolder holder = null;
            if (convertView == null) {
                try {
                    convertView = LayoutInflater.from(context).inflate(R.layout.popu_listview_item, parent, false);
                    holder = new ViewHolder();
                    holder.divider = convertView.findViewById(R.id.divider);
                    holder.itemView = convertView.findViewById(R.id.item);
                    holder.text = (TextView) convertView.findViewById(R.id.item_text);
                    convertView.setTag(holder);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                bindView(holder, getItemData(position), position);
            }
            return convertView;
        }

        public void bindView(ViewHolder holder, @NonNull ItemData itemData, int position) {

            // Icon id 0 clears the compound drawables, which recycled rows need so that an earlier
            // row's icon does not remain.
            if (itemData.iconRes == 0) {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(itemData.iconRes, 0, 0, 0);
            }

            holder.text.setText(itemData.text);

            holder.text.setSelected(itemData.selected);

            // 设置选中背景
            if (position == 0) {
                // Position 0 is tested first, so a one-row list gets the top background. Example
                // with 3 rows: row 0 gets the top background, row 1 the middle and row 2 the
                // bottom; dividers show under rows 0 and 1.
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trend_menu_item_top_selector));
            } else if (getCount() > 0 && position == getCount() - 1) {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trend_menu_item_bottom_selector));
            } else {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trend_menu_item_selector));
            }

            // 设置分割线
            if (getCount() > 0 && position < getCount() - 1) {
                // A single row has no divider, since position 0 equals count minus 1.
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
    }


    public interface PositionDelegate {
    }

    public interface OnHideListener {
    }
}
