/*
 * Grid adapter for filter cells, each an id plus a label, that draws the cell whose id equals
 * selectedId in the selected state. A new list replaces the current one only when the two differ
 * in size or in an id at some index. Every data-change notice first asks the attached
 * LolTabGridView to reapply its column count.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.gpcd.framework.lol.R;
import com.tencent.qt.alg.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterItemsAdapter extends BaseAdapter{


    protected Context context;

    protected List<FilterItem> items =  new ArrayList<FilterItem>();

    /**
     * -1 means nothing has been chosen yet; setItems sets it to the first item's id, and nothing
     * shown here changes it again.
     */
    private int selectedId = -1;

    private LolTabGridView gridView;

    public FilterItemsAdapter(Context context) {
        this.context = context;

    }

    public FilterItemsAdapter(Context context, LolTabGridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    /**
     * Null or empty input is ignored. Example: current ids [1,2,3] and new ids [1,2,4] differ at
     * index 2, so the list is replaced and redrawn; new ids [1,2,3] with new labels keep the old
     * list, old labels included.
     */
    public void setItems(List<FilterItem> items) {
        if (!CollectionUtils.isEmpty(items)) {
            if (CollectionUtils.isEmpty(this.items) || this.items.size() != items.size()) {
                this.items = items;
                notifyDataSetChanged();
            } else {
                int size = this.items.size();
                for (int i = 0; i < size; ++i) {
                    if (this.items.get(i).id != items.get(i).id) {
                        this.items = items;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }

            if (selectedId == -1 && !this.items.isEmpty()) {
                selectedId = this.items.get(0).id;
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getFilterItem(i);
    }

    public FilterItem getFilterItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.filter_item, viewGroup, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.news_topic_subname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FilterItem item = items.get(i);
        holder.title.setText(item.text);
        holder.title.setId(item.id);
        boolean selected = selectedId == item.id;
        holder.title.setSelected(selected);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        // Columns are reapplied before the base notice, so the grid redraws with the current
        // count.
        if (gridView != null) {
            gridView.refreshColumns();
        }

        super.notifyDataSetChanged();
    }

    protected static class ViewHolder {
        public TextView title;
    }


    public static class FilterItem {

        public FilterItem() {
        }

        public FilterItem(int id, String text) {

            this.id = id;
            this.text = text;
        }

        public int id;
        public String text;

    }




}
